/*
 * Edits one SecretItem, either a new one (constructed with null) or an existing one, and hands the
 * result to a listener. For an existing item, onCreate prefills the title and secret fields.
 * Pressing accept builds a fresh SecretItem from the fields, calls the listener, shows a created
 * or updated toast and dismisses. Touches restart the shared ExitTimer.
 */
package src.safeboxfree;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;

public class AddModifyDialog extends Dialog implements View.OnClickListener {
	
	public interface AddModifyReadyListener {
		void ready(SecretItem secretItem);
	}
	
	private Context m_Context;
	private SecretItem m_SecretItem;
	private AddModifyReadyListener m_ReadyListener;
	private EditText m_Title;
	private EditText m_Secret;
	private ImageView m_AcceptButton;
	private boolean m_IsNewItem;
	
	public AddModifyDialog(Context context, SecretItem secretItem, AddModifyReadyListener readyListener) {
		super(context);
		
		m_Context=context;
		m_SecretItem = secretItem;
		m_ReadyListener = readyListener;
		// A null item means add mode; this flag picks the dialog title, whether the fields are
		// prefilled and which toast is shown.
		m_IsNewItem = m_SecretItem == null;
	}
	
	private void raiseReadyEvent() {
		m_ReadyListener.ready(m_SecretItem);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	    requestWindowFeature(Window.FEATURE_LEFT_ICON);
	    setContentView(R.layout.addmodify);
	    setFeatureDrawableResource(Window.FEATURE_LEFT_ICON, R.drawable.icon);

		initControls();
		initAcceptButton();		
	}

	private void initControls(){
		m_Title = findViewById(R.id.am_title_input);
		m_Secret = findViewById(R.id.am_secret_input);
		m_AcceptButton=findViewById(R.id.am_but_ok);
		
		if (m_IsNewItem) {
	        setTitle(m_Context.getString(R.string.s_add_new_secret));   
		} else {
	        setTitle(R.string.s_modify_secret);
	        m_Title.setText(m_SecretItem.getTitle());
	        m_Secret.setText(m_SecretItem.getSecret());
		}
	}
	
	private void initAcceptButton() {
		m_AcceptButton.setOnClickListener(this);
	}
	
	private void buildItem() {
		// Always creates a new object, even when modifying, so the listener gets a different
		// instance from the one passed in; the original is not changed here.
		m_SecretItem = new SecretItem(m_Title.getText().toString(), m_Secret.getText().toString());		
	}
	
	@Override
	public void onClick(View v) {
	    switch (v.getId()) {
	    case R.id.am_but_ok:
	    	buildItem();
	    	// The listener runs before the toast and dismiss, so it sees the built item while the
	    	// dialog is still showing.
	    	raiseReadyEvent();
	    	String message;
	    	if (m_IsNewItem)
	    		message = m_Context.getString(R.string.s_secret_created);
	    	else
	    		message = m_Context.getString(R.string.s_secret_updated);
	    	AlertShower alert = new AlertShower();
	    	alert.showMessage(getContext(), message);
	        dismiss();
            break;
	    }
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent motionEvent) {
		Log.i("MotionEvent", "Motion Event !");
		ExitTimer.getInstance().Reset();
		return super.dispatchTouchEvent( motionEvent );
	}
}
