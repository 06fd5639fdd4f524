/*
 * Loads, checks and saves the encrypted Repository, which is kept as one string in private
 * SharedPreferences. The Repository is decrypted lazily with the key given at construction and
 * then cached, so each later read or save on the same instance uses that copy. Saving sorts the
 * items by title, replaces the list and re-encrypts the whole repository under the current key. It
 * also stores the last app version opened, so callers can detect the first launch after an update.
 */
package src.safeboxfree;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class RepositoryManager 
{
	private Context m_Context;
	private String m_Key;
	private String SHARED_PREFS = "SafeBoxFreeRepository";
	private String REPOSITORY = "Repository";
	private String FIRST_OPEN_MARK = "FirstOpenMark";
	
	/**
	 * Cached decrypted repository, null until getRepository first loads it; Validate treats a null
	 * here as failure.
	 */
	private Repository m_Repository;

	public RepositoryManager(Context context, String key) 
	{
		m_Context = context;
		m_Key = key;
	}

	public void setNewKey(String newPassword) 
	{
		getRepository().setKey(newPassword);
		// The key must change before persisting, because encryption uses m_Key; without this step
		// the repository would be re-encrypted under the old key.
		m_Key = newPassword;
		persistRepository();
	}

	public String getKey() 
	{
		return getRepository().getKey();
	}

	public boolean Validate() 
	{
		Repository repository = getRepository();
		if (repository == null)
			return false;
		
		// Passes only when the key stored inside the decrypted repository equals the key given to
		// this manager; a default empty repository holds "", so an empty key passes.
		return repository.getKey().equals(m_Key);
	}

	public ArrayList<SecretItem> load() 
	{
		return getRepository().getSecretItems();
	}

	public void save(ArrayList<SecretItem> secretItems) 
	{
		// Sorts the caller's own list in place, so the caller sees the new order as well.
		sortItems(secretItems);
		getRepository().setSecretItems(secretItems);
		persistRepository();
	}

	private void sortItems(ArrayList<SecretItem> secretItems) 
	{
		Collections.sort(secretItems, new Comparator<SecretItem>()
		{
			@Override
			public int compare(SecretItem si1, SecretItem si2)
			{
				// The comparison ignores case, so "bank" sorts before "Email"; every title must be
				// non-null.
				return si1.getTitle().compareToIgnoreCase(si2.getTitle());
			}
		});
	}

	private Repository getRepository() 
	{
		if (m_Repository == null)
			loadRepository();
		
		return m_Repository;
	}

	public String getRepositoryFromSettings()
	{
		SharedPreferences settings = m_Context.getSharedPreferences(SHARED_PREFS, Context.MODE_PRIVATE);
		// When nothing has been stored yet, the default is an empty Repository encrypted with the
		// empty key.
		String emptyrepository = getEmptyRepositoryEncString();
		String repository = settings.getString(REPOSITORY, emptyrepository);
		return repository;
	}

	public void setRepositoryToSettings(String repository) 
	{
		SharedPreferences settings = m_Context.getSharedPreferences(SHARED_PREFS, Context.MODE_PRIVATE);
 		SharedPreferences.Editor edit = settings.edit();
 		edit.putString(REPOSITORY, repository);
 		// commit writes the change synchronously before returning.
 		edit.commit();
	}

	private void loadRepository() 
	{
		String encRepository = getRepositoryFromSettings();
		m_Repository = fillRepository(encRepository);
	}

	private String getEmptyRepositoryEncString() 
	{
		EncryptorSerializer serializer = new EncryptorSerializer("");
		String emptyrepository = serializer.encryptRepository(new Repository());
		return emptyrepository;
	}

	private Repository fillRepository(String encRepositoryString) 
	{
		EncryptorSerializer serializer = new EncryptorSerializer(m_Key);
		Repository repository = serializer.decryptRepository(encRepositoryString);
		return repository;
	}

	private String stringifyRepository(Repository repository) 
	{
		EncryptorSerializer serializer = new EncryptorSerializer(m_Key);
		String encryptedFile = serializer.encryptRepository(m_Repository);
		return encryptedFile;
	}

	private void persistRepository() 
	{
		String encryptedFile = stringifyRepository(getRepository());
		setRepositoryToSettings(encryptedFile);
	}

	public boolean IsFirstOpenForVersion() 
	{
		SharedPreferences settings = m_Context.getSharedPreferences(SHARED_PREFS, Context.MODE_PRIVATE);
		String appversion = settings.getString(FIRST_OPEN_MARK, "");
		// Any difference, including the empty default on a first install, counts as a first open.
		if (!appversion.equals(GetVersionName()))
		{
			return true;
		}
		return false;
	}

	public void MarkFirstOpenForVersion() 
	{
		SharedPreferences settings = m_Context.getSharedPreferences(SHARED_PREFS, Context.MODE_PRIVATE);
 		SharedPreferences.Editor edit = settings.edit();
 		
 		edit.putString(FIRST_OPEN_MARK, GetVersionName());

 		edit.commit();
	}

	private String GetVersionName() 
	{
		try 
		{
			String packageName = m_Context.getPackageName();
			PackageInfo packageInfo = m_Context.getPackageManager().getPackageInfo(packageName, 0);
			return packageInfo.versionName;
		} 
		catch (PackageManager.NameNotFoundException e) 
		{
			// this can't happen ... nevertheless...
			return "0.0";
		}
	}

}
