/*
 * Collects a password for restoring the given backup file, then passes the file and password to a
 * listener when accept is pressed and dismisses. The password field is masked, and touches restart
 * the shared ExitTimer. The dialog does no checking itself; the listener BackupManager supplies
 * does the decryption and reports failure.
 */
package src.safeboxfree;

import android.app.Dialog;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

public class BackupRestoreDialog extends Dialog {
	
	public interface BackupPasswordReadyListener {
		void ready(Uri backupFileUri, String inputPassword);
	}
	
	private Uri   m_BackupFileUri;
	private TextView m_BackupPasswordText;
	private BackupPasswordReadyListener m_BackupPasswordReadyListener;
	
	public BackupRestoreDialog(Context context, Uri backupFileUri, BackupPasswordReadyListener backupPasswordReadyListener) {
		super(context);
		m_BackupFileUri = backupFileUri;
		m_BackupPasswordReadyListener = backupPasswordReadyListener;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	    // The window feature has to be requested before setContentView, and the icon set after it.
	    requestWindowFeature(Window.FEATURE_LEFT_ICON);
	    setContentView(R.layout.backuprestore);
	    setFeatureDrawableResource(Window.FEATURE_LEFT_ICON, R.drawable.icon);

		setTitle(R.string.s_restore);

	    initBackupPasswordText();
		initAcceptButton();		
	}
	
	private void initBackupPasswordText() {
		m_BackupPasswordText = findViewById(R.id.br_backup_password_text);
	    // Masks the typed characters on screen while getText still returns the real text.
	    m_BackupPasswordText.setTransformationMethod(new PasswordTransformationMethod());
	}
	
	private void raiseReadyEvent() {
		m_BackupPasswordReadyListener.ready(m_BackupFileUri, m_BackupPasswordText.getText().toString());
	}
	
	private void initAcceptButton() {
		ImageView acceptButton = findViewById(R.id.br_but_ok);
		acceptButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The listener is called before dismiss, so it runs while the dialog is still
				// open, and it gets the text exactly as typed, possibly empty.
				raiseReadyEvent();
				dismiss();
			}
		});
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent motionEvent) {
		Log.i("MotionEvent", "Motion Event !");
		ExitTimer.getInstance().Reset();
		return super.dispatchTouchEvent( motionEvent );
	}
}
