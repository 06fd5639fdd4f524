/*
 * Serializable container for the master key and the list of secret items, which RepositoryManager
 * encrypts and stores as one unit.
 */
package src.safeboxfree;

import java.io.Serializable;
import java.util.ArrayList;

public class Repository implements Serializable 
{
    private static final long serialVersionUID = 1L;

	/**
	 * Empty by default, so a new Repository validates against an empty key.
	 */
	private String m_Password = "";

    private ArrayList<SecretItem> m_SecretItems = new ArrayList<SecretItem>();    
    
	public void setKey(String key) 
	{
		m_Password = key;
	}

	public String getKey() 
	{
		return m_Password;
	}
	
	public ArrayList<SecretItem> getSecretItems() 
	{
		return m_SecretItems;
	}

	public void setSecretItems(ArrayList<SecretItem> secretItems) 
	{
		m_SecretItems = secretItems;
	}
}
