/*
 * Turns a Repository into an encrypted string and back: Java serialization, then Base64, then
 * Encryptor's AES with its own Base64 layer on top. Decryption undoes the same layers in reverse
 * order. A failure in either direction is printed and returns null, which callers such as
 * BackupManager treat as a wrong password or bad data.
 */
package src.safeboxfree;

import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class EncryptorSerializer {
	String m_Key;
	public EncryptorSerializer(String key) {
		m_Key = key;
	}
	public String encryptRepository(Repository repository) {
		String encryptedObjectString = null;
		try {
			ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();  
			ObjectOutputStream out = new ObjectOutputStream(byteArrayOutputStream);   
			out.writeObject(repository);  
			out.close();  
			// Get the bytes of the serialized object  
			byte[] buf = byteArrayOutputStream.toByteArray();
			encryptedObjectString =(new Encryptor(m_Key)).encrypt(new String(Base64.encode(buf, Base64.DEFAULT)));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return encryptedObjectString;
	}
	public Repository decryptRepository(String encryptedObjectString) {
		Repository repository=null;
        try {
			// If Encryptor.decrypt returns null, decode throws and the exception is caught below,
			// so the result is still null.
			byte[] base64Serialized = Base64.decode((new Encryptor(m_Key)).decrypt(encryptedObjectString), Base64.DEFAULT);
	        ObjectInputStream objectInputStream = new ObjectInputStream(new ByteArrayInputStream(base64Serialized));  
	        repository = (Repository) objectInputStream.readObject();
	        objectInputStream.close(); 
		} catch (Exception e) {
			e.printStackTrace();
		}
		return repository;
	}
	
}
