/*
 * Encrypts and decrypts strings with AES, using a 16-byte key derived from a password string and
 * carrying the ciphertext as Base64 text. Both methods return null, after printing the stack
 * trace, when the cipher cannot be set up or the input cannot be processed.
 */
package src.safeboxfree;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class Encryptor {
	private byte [] m_ByteKey = new byte[16];
	
	public Encryptor(String key) {
			// Key is the first 16 bytes of the password, zero-padded
			byte [] passwordByteArray = key.getBytes();
			for(int i = 0; i<Math.min(passwordByteArray.length, 16); i++)
			    m_ByteKey[i]=passwordByteArray[i];
	}
	
	public String encrypt(String source) {
		String encryptedString=null;
		
			Cipher cipher;
			try {
			    // The bare "AES" transformation leaves the mode and padding to the provider
			    // default; decrypt uses the same string, so both sides match.
			    cipher = Cipher.getInstance("AES");
			    cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(m_ByteKey, "AES"));
			} catch (Exception e2) {
				e2.printStackTrace();
				return null;
			}

			try {
			    byte[] ciphertextBytes = cipher.doFinal(source.getBytes("UTF8"));
			    encryptedString=new String(Base64.encode(ciphertextBytes, Base64.DEFAULT));
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		return encryptedString;
	}
	
	public String decrypt(String encryptedString) {
		String str=null;
			
			byte[] ciphertextBytes;
			try {
				ciphertextBytes = Base64.decode(encryptedString.getBytes(),Base64.DEFAULT);
			} catch (Exception e2) {
				e2.printStackTrace();
				return null;
			}

			Cipher cipher;
			try {
			    cipher = Cipher.getInstance("AES");
			    cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(m_ByteKey, "AES"));
			} catch (Exception e2) {
				e2.printStackTrace();
				return null;
			}

			try {
			    // Any exception here, such as a padding failure, leaves str null.
			    byte[] cleartextBytes = cipher.doFinal(ciphertextBytes);
			    str=new String(cleartextBytes, "UTF8");
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		return str;
	}
}
