/*
 * Settings dialog whose four buttons call back into the owning SecretItemsListActivity for backup,
 * restore, password change and the about screen, and close the dialog after each call. The
 * left-icon window feature is requested before setContentView, as Android requires for window
 * features. Touches reset the ExitTimer as they do in the activity, so time spent in the dialog
 * counts as activity.
 */
package src.safeboxfree;

import android.app.Dialog;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;

public class SettingsDialog extends Dialog {

    /**
     * The owning activity; every button delegates its work here.
     */
    SecretItemsListActivity m_SecretItemsListActivity;

    public SettingsDialog(SecretItemsListActivity sila) {
        super(sila);
        m_SecretItemsListActivity = sila;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, or the window rejects the feature request.
        this.requestWindowFeature(Window.FEATURE_LEFT_ICON);
        this.setContentView(R.layout.settings);

        // The icon can only be set once the feature has been requested and the content set.
        this.setFeatureDrawableResource(Window.FEATURE_LEFT_ICON, R.drawable.icon);
        setTitle(R.string.s_settings);

        initBackupButton();
        initRestoreButton();
        initChangePasswordButton();
        initAboutButton();
    }

    private void initBackupButton() {

        Button backupButton = this.findViewById(R.id.io_backup);

        backupButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The activity starts the document picker before the dialog closes; the picker's
                // result goes to the activity's onActivityResult, not to this dialog.
                m_SecretItemsListActivity.backup();
                SettingsDialog.this.dismiss();
            }
        });
    }

    private void initRestoreButton() {
        Button restoreButton = this.findViewById(R.id.io_restore);

        restoreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                m_SecretItemsListActivity.restore();
                SettingsDialog.this.dismiss();
            }
        });
    }

    private void initChangePasswordButton() {
        Button changePasswordButton = this.findViewById(R.id.io_change_password);

        changePasswordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The password dialog is owned by the activity, so it stays open after this dialog
                // is dismissed.
                m_SecretItemsListActivity.showModifyPasswordDialog();
                SettingsDialog.this.dismiss();
            }
        });
    }

    private void initAboutButton() {
        Button aboutButton = this.findViewById(R.id.io_about);

        aboutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                m_SecretItemsListActivity.openAboutDialog();
                SettingsDialog.this.dismiss();
            }
        });
    }
    @Override
    public boolean dispatchTouchEvent(MotionEvent motionEvent) {
        Log.i("MotionEvent","Motion Event !");
        // Resets the shared exit timer, as the activity does, so the countdown does not expire
        // while the user works in settings.
        ExitTimer.getInstance().Reset();
        return super.dispatchTouchEvent(motionEvent);
    }
}
