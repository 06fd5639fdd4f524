/*
 * Groups the app's simple user prompts: a long toast, a yes/no dialog offering to set a password,
 * and a free-version notice with a purchase button. Answering yes to the password prompt opens
 * ModifyPasswordDialog and passes the chosen password to RepositoryManager.setNewKey. The purchase
 * button opens the store URL and finishes the calling activity. The dialogs are cancelable, and
 * their negative or OK buttons only close them.
 */
package src.safeboxfree;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

public class AlertShower {
	public AlertShower() {
	}
	public void showMessage(Context context, String message) {
		Toast.makeText(context, message, Toast.LENGTH_LONG).show();
	}
	
	/**
	 * The context is final because the nested click listeners capture it to build the follow-up
	 * dialog and the repository manager.
	 */
	public void suggestToChangeEmptyPassword(final Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(context.getString(R.string.s_warning))
            .setMessage(context.getString(R.string.s_password_empty_message)) 
            .setIcon(R.drawable.iconlite)
            .setCancelable(true)
            .setPositiveButton(context.getString(R.string.s_yes), 
               new DialogInterface.OnClickListener() {
                   public void onClick(DialogInterface dialog, int id) {
                	    // The password dialog opens only after the user picks yes; "no" and cancel
                	    // leave the password unchanged.
                	    ModifyPasswordDialog modifyDialog = new ModifyPasswordDialog(context, "",
                	    	new ModifyPasswordDialog.ModifyPasswordReadyListener() {
                        		@Override
                        		public void ready(String newPassword) {
                        			RepositoryManager repositoryManager = new RepositoryManager(context, "");
                        			repositoryManager.setNewKey(newPassword);
                        		}
                    	});
                	    modifyDialog.show();
                   }
       		})
       		.setNegativeButton(context.getString(R.string.s_no), new DialogInterface.OnClickListener() {
           		public void onClick(DialogInterface dialog, int id) {
        		}
       		});
        AlertDialog alert = builder.create();
        alert.show();
        
	}
	
	public void showFreeVersionAlert(final Activity activity) {
		// Both strings are read up front and captured as finals by the purchase listener.
		final String marketName = activity.getString(R.string.s_google_market_name);
		final String marketUrl = activity.getString(R.string.s_google_safebox_market_url);
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(activity.getString(R.string.s_free_version_limitation))
            .setMessage(String.format("%s %s", activity.getString(R.string.s_free_version_limitation_message), marketName)) 
            .setIcon(R.drawable.iconlite)
            .setCancelable(true)
            .setNeutralButton(activity.getString(R.string.s_purchase), 
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                			try
                			{
         		                Intent i = new Intent(Intent.ACTION_VIEW);
        		                i.setData(Uri.parse(marketUrl));
        		                i.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        		     
        		                activity.startActivity(i);
                		        // The activity is finished only after startActivity returns; if
                		        // the launch throws, the activity stays open and a
                		        // connection-error toast appears instead.
                		        activity.finish();
                			}
                			catch(Exception e)
                			{
                				showMessage(activity, activity.getString(R.string.s_connection_error));
                			}
                        }
            })       			
       		.setPositiveButton(activity.getString(R.string.s_OK), new DialogInterface.OnClickListener() {
           		public void onClick(DialogInterface dialog, int id) {
        		}
       		});
        AlertDialog alert = builder.create();
        alert.show();		
	}
}
