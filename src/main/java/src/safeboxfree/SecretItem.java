/*
 * Serializable pair of a title and a secret, with only getters; items are stored inside Repository
 * and sorted by title when saved.
 */
package src.safeboxfree;

import java.io.Serializable;

public class SecretItem implements Serializable 
{
    private static final long serialVersionUID = 1L;
	private String m_Title; 
	private String m_Secret;
	
	public SecretItem(String title, String secret) 
	{
		m_Title = title;
		m_Secret = secret;
	}
	
	public String getTitle() 
	{
		return m_Title;
	}
	
	public String getSecret() 
	{
		return m_Secret;
	}
}
