/*
 * Writes the encrypted repository string from settings to a user-chosen file and restores it from
 * one. Backup copies the stored text as it is, so the file stays encrypted under the current key.
 * Restore asks for the backup password through BackupRestoreDialog and test-decrypts the file with
 * EncryptorSerializer. On confirmation it stores the raw file text in settings, switches the
 * activity's Key to that password and refills the list.
 */
package src.safeboxfree;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.InputStream;

public class BackupManager {
	/**
	 * Serves both as the Context for the resolver, settings and dialogs and as the holder of the
	 * current Key, which restore replaces.
	 */
	SecretItemsListActivity m_ItemsListActivity;
	public BackupManager(SecretItemsListActivity itemsListActivity) {
		m_ItemsListActivity = itemsListActivity;
	}
	public void backup(Uri fileUri) {		
		RepositoryManager repositoryManager = new RepositoryManager(m_ItemsListActivity, m_ItemsListActivity.Key);
		String s = repositoryManager.getRepositoryFromSettings();
		try {
			try (ParcelFileDescriptor pfd = m_ItemsListActivity.getContentResolver()
					.openFileDescriptor(fileUri, "w");
				FileOutputStream fileOutputStream = new FileOutputStream(pfd.getFileDescriptor())) {
				// getBytes uses the platform default charset, which matches the new String built
				// when the file is read back in getRawRepositoryFromFile.
				fileOutputStream.write(s.getBytes());
			}
			
			AlertShower alertShower = new AlertShower();
			alertShower.showMessage(m_ItemsListActivity, m_ItemsListActivity.getString(R.string.s_backup_completed));
		} catch (Exception e) {
			// Any failure, including an open or write error, shows the backup-error toast; the
			// completion toast is reached only after the streams close without error.
			e.printStackTrace();
			AlertShower alertShower = new AlertShower();
			alertShower.showMessage(m_ItemsListActivity, m_ItemsListActivity.getString(R.string.s_backup_error));
		}
	}
	
	public void restore(Uri fileUri) {
		BackupRestoreDialog.BackupPasswordReadyListener readyListener = new BackupRestoreDialog.BackupPasswordReadyListener() {
			@Override
			public void ready(Uri fileUri, final String password) {
				String rawFile = getRawRepositoryFromFile(fileUri);
				EncryptorSerializer enc = new EncryptorSerializer(password);
				// Decryption doubles as the password check: a failure at any step, including an
				// unreadable file where rawFile is null, yields null and the restore is refused.
				Repository repository = enc.decryptRepository(rawFile);
				if (repository != null) {
		    	    AlertDialog.Builder builder = new AlertDialog.Builder(m_ItemsListActivity);
		    	    builder.setTitle(m_ItemsListActivity.getString(R.string.s_confirm_restore_operation))
		    	        .setMessage(m_ItemsListActivity.getString(R.string.s_alert_restore_operation_overwrite_current_data)) 
		    	        .setIcon(R.drawable.iconlite)
		    	        .setCancelable(true)
		    	        .setPositiveButton(m_ItemsListActivity.getString(R.string.s_yes), 
		    	           new DialogInterface.OnClickListener() {
		    	               public void onClick(DialogInterface dialog, int id) {
		    	            	   RepositoryManager repositoryManager = new RepositoryManager(m_ItemsListActivity, password);
		    	            	   // The undecoded file text is stored rather than re-encrypted,
		    	            	   // so settings now hold data encrypted under the backup
		    	            	   // password; that is why Key is switched to it next.
		    	            	   repositoryManager.setRepositoryToSettings(rawFile);
		    	            	   m_ItemsListActivity.Key = password;
		    	            	   m_ItemsListActivity.fillListView(false);
		    	            	   (new AlertShower()).showMessage(m_ItemsListActivity, m_ItemsListActivity.getString(R.string.s_restore_completed));
		    	            }
		    	                })
		    	    	           .setNegativeButton(m_ItemsListActivity.getString(R.string.s_no), new DialogInterface.OnClickListener() {
		    	    	           		public void onClick(DialogInterface dialog, int id) {
		    	    	        		}
		    	    	       		});
		    	    AlertDialog alert = builder.create();
		    	    alert.show();
				} else {
					AlertShower alertShower = new AlertShower();
					alertShower.showMessage(m_ItemsListActivity, m_ItemsListActivity.getString(R.string.s_restore_aborted_or_password_not_match));
				}
			}
       };
		new BackupRestoreDialog(m_ItemsListActivity, fileUri, readyListener).show();
	}
	
	private String getRawRepositoryFromFile(Uri backupFileUri) {
		int nextByte;
		try (InputStream fileInputStream = m_ItemsListActivity.getContentResolver().openInputStream(backupFileUri)) {
			ByteArrayOutputStream bs = new ByteArrayOutputStream();
			// Reads one byte at a time into memory until end of stream; any open or read error
			// returns null.
			while ((nextByte = fileInputStream.read()) != -1) {
			   bs.write(nextByte);
			}
			bs.flush();
			String rawFile = new String(bs.toByteArray());
			bs.close();
			return rawFile;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
}
