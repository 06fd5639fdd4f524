/*
 * Asks for the master key and opens the secret list only when RepositoryManager accepts it. The
 * key field is cleared on every resume, pause and failed attempt, and the Done action on the soft
 * keyboard runs the same login as the button. On resume the activity also checks whether the
 * stored key is empty, suggesting a change if so, and it shows the About dialog once per app
 * version name.
 */
package src.safeboxfree;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

public class LoginActivity extends Activity 
{
	/**
	 * Id passed to NotificationManager.cancel; only a notification posted under this same id is
	 * removed.
	 */
	private static final int NOTIFICATION_EX = 1;

   
    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);      
        setContentView(R.layout.loginactivity);
        
        removeNotification();
        initializeControls();
    }

	private void initializeControls() 
	{
        EditText key = findViewById(R.id.la_key);
        key.setOnEditorActionListener(new EditText.OnEditorActionListener()
        {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) 
			{
				if (actionId == EditorInfo.IME_ACTION_DONE)
				{
					executeLogin(v);
				}
				// Returning false leaves the action unconsumed, so the default IME handling still
				// runs after the login attempt.
				return false;
			}
        	
        });
        
        TextView unlockText = findViewById(R.id.la_unlock);
    	unlockText.setTypeface(AppFont.get(this));         
    	
        TextView versioninfo = findViewById(R.id.la_versioninfo);
		PackageInfo pinfo;
		// Shown as the version if the package lookup fails, giving for example "v@ - " followed by
		// the vendor string.
		String version = "@";
		try 
		{
			pinfo = getPackageManager().getPackageInfo(getPackageName(), 0);
			version = pinfo.versionName;
		} 
		catch (PackageManager.NameNotFoundException e) 
		{
			e.printStackTrace();
		}
		
        versioninfo.setText(String.format("v%s - %s", version, getString(R.string.s_vendor)));        
	}

	@Override
	protected void onResume() 
	{
		super.onResume();
		refreshLoginActivity();
		
		// Built with an empty key, so Validate succeeds only when the stored key is itself empty,
		// as in a new Repository whose key defaults to "".
		RepositoryManager repoMngr = new RepositoryManager(this, "");
		if (repoMngr.Validate())
		{
			AlertShower alertShower = new AlertShower();
			alertShower.suggestToChangeEmptyPassword(this);
		}
		
		if (repoMngr.IsFirstOpenForVersion())
		{
			AboutDialog dialog = new AboutDialog(this, true);
			dialog.show();
			// Records the current version name, so the About dialog stays hidden until that name
			// changes.
			repoMngr.MarkFirstOpenForVersion();
		}
	}

	@Override
	protected void onPause() 
	{
		super.onPause();
		refreshLoginActivity();
	}

	private void refreshLoginActivity() 
	{
		EditText key = findViewById(R.id.la_key);
        key.setText("");
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) 
	{
		super.onConfigurationChanged(newConfig);
	}

	public void executeLogin(View view) 
	{
		EditText key = findViewById(R.id.la_key);
		// Reads the typed key; on a mismatch an error is shown and the field is cleared without
		// leaving the screen.
		RepositoryManager repoMngr = new RepositoryManager(this, key.getText().toString());
		if (!repoMngr.Validate())
		{
			AlertShower alertShower = new AlertShower();
			alertShower.showMessage(this, LoginActivity.this.getString(R.string.s_incorrect_password));   	
			
			key.setText("");
			return;
		}
		
	    Intent intent = new Intent(view.getContext(), SecretItemsListActivity.class);
	    Bundle bundle = new Bundle();
	    // The list activity receives, under "Key", the key read back from the decrypted
	    // repository.
	    bundle.putString("Key", repoMngr.getKey());

	    intent.putExtras(bundle);

		// Started for a result with request code 0.
		startActivityForResult(intent, 0);
	}

	private void removeNotification() 
	{
        NotificationManager mNotificationMgr;
		String ns = Context.NOTIFICATION_SERVICE;
		mNotificationMgr = (NotificationManager) getSystemService(ns);
		mNotificationMgr.cancel(NOTIFICATION_EX);
	}

}
