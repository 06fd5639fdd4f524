/*
 * Lets the user replace the master password: the old password must equal the one given at
 * construction, and the two new entries must match each other. On a valid OK press the new text
 * goes to the ModifyPasswordReadyListener, a confirmation message is shown and the dialog closes;
 * a failed check shows an inline message and the dialog stays open. When the current password is
 * empty the old-password field is disabled, and its empty text then matches.
 */
package src.safeboxfree;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

public class ModifyPasswordDialog extends Dialog implements View.OnClickListener 
{
	private Context m_Context;  
	private ModifyPasswordReadyListener m_ReadyListener;
	private EditText m_OldPassword;
	private EditText m_NewPassword;
	private EditText m_ReNewPassword;
	private String m_CurrentPassword;
	private boolean m_IsCurrentPasswordEmpty;
	/**
	 * Set by buildReplacedPassword just before the listener is called; null until the first valid
	 * OK press.
	 */
	private String m_ReplacedPassword;
	
	public static interface ModifyPasswordReadyListener
	{
		public void ready(String replacedPassword);
	}

	public ModifyPasswordDialog(Context context, String currentPassword, ModifyPasswordReadyListener listener) 
	{
		super(context);
		m_Context = context;
		m_CurrentPassword = currentPassword;
		m_ReadyListener = listener;
		// currentPassword must be non-null, because its length is read; an empty one disables the
		// old-password field in initControls.
		m_IsCurrentPasswordEmpty = m_CurrentPassword.length() == 0;
	}
	
	private void raiseReadyEvent()
	{
		// fire the event
		m_ReadyListener.ready(m_ReplacedPassword);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_LEFT_ICON);
		setContentView(R.layout.modifypassword);
		setFeatureDrawableResource(Window.FEATURE_LEFT_ICON, R.drawable.icon);
		initControls();
		initAcceptButton();
	}

	private void initControls() 
	{
		m_OldPassword = findViewById(R.id.mp_currentpassword_input);
		if (m_IsCurrentPasswordEmpty)
		{
			m_OldPassword.setEnabled(false);
			m_OldPassword.setFocusable(false);
		}
		
		m_NewPassword = findViewById(R.id.mp_newpassword_input);
		m_ReNewPassword = findViewById(R.id.mp_renewpassword_input);
		// All three fields show their text masked.
		m_OldPassword.setTransformationMethod(new PasswordTransformationMethod());
		m_NewPassword.setTransformationMethod(new PasswordTransformationMethod());
		m_ReNewPassword.setTransformationMethod(new PasswordTransformationMethod());
		setTitle(m_Context.getString(R.string.s_change_password));
	}

	private void initAcceptButton() 
	{
        ImageView acceptButton = findViewById(R.id.mp_but_ok);
        acceptButton.setOnClickListener(this);
		
	}

	private void buildReplacedPassword()
	{
		m_ReplacedPassword = m_NewPassword.getText().toString();
	}
	
	@Override
	public void onClick(View v) 
	{
		switch (v.getId()) 
		{
			case R.id.mp_but_ok:
				// A failed check leaves the dialog open, with the reason already written into the
				// message view.
				if (!validate())
					break;
				
				// The value has to be built first, because raiseReadyEvent reads
				// m_ReplacedPassword.
				buildReplacedPassword();
				raiseReadyEvent();
				new AlertShower().showMessage(this.getContext(), m_Context.getString(R.string.s_password_updated));   
				this.dismiss();
				break;
		}
	}

	private boolean validate() 
	{
		// Checked first, so a wrong old password is reported even when the new entries also
		// differ. Two empty new fields pass, giving an empty new password.
		if (!m_OldPassword.getText().toString().equals(m_CurrentPassword))
		{
			TextView message = findViewById(R.id.mp_message);
			message.setText(m_Context.getString(R.string.s_incorrect_current_password));
			return false;
		}

		if (!m_NewPassword.getText().toString().equals(m_ReNewPassword.getText().toString()))
		{
			TextView message = findViewById(R.id.mp_message);
			message.setText(m_Context.getString(R.string.s_passwords_dont_match));
			return false;
		}
		
		return true;
	}
	
    public boolean dispatchTouchEvent (MotionEvent e) 
    {
 	   Log.i("MotionEvent", "Motion Event !");
 	   // Each touch on the dialog resets the shared ExitTimer before normal dispatch.
 	   ExitTimer.getInstance().Reset();
 	   return super.dispatchTouchEvent(e);
    }	
}
