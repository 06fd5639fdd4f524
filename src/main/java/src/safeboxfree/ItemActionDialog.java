/*
 * Shows a small dialog that names one list item and offers three actions on it: copy to clipboard,
 * modify and delete. Each button hands the item position stored at construction back to the owning
 * SecretItemsListActivity, and only then dismisses the dialog, so the activity does the real work.
 * Touches on the dialog reset the ExitTimer singleton before normal dispatch.
 */
package src.safeboxfree;

import android.app.Dialog;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

public class ItemActionDialog extends Dialog{
	
	private SecretItemsListActivity m_SecretItemsListActivity;  
	/**
	 * Index of the item in the activity's list, passed unchanged to whichever activity method a
	 * button calls.
	 */
	private int m_ItemPosition;
	private String m_ItemName;

	public ItemActionDialog(SecretItemsListActivity secretItemsListActivity,
			int itemPosition, String itemName) 
	{
		super(secretItemsListActivity);
		m_SecretItemsListActivity = secretItemsListActivity;
		m_ItemPosition = itemPosition;
		m_ItemName = itemName;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to run before setContentView, or the window rejects the
		// request; the icon drawable is set only once the content exists.
		requestWindowFeature(Window.FEATURE_LEFT_ICON);
		setContentView(R.layout.itemactions);
		setFeatureDrawableResource(Window.FEATURE_LEFT_ICON, R.drawable.icon);
		setTitle(R.string.s_select_action);
		initMessage();
		initCopyClipboardButton();
		initModifyButton();
		initDeleteButton();
	}

	private void initMessage() 
	{
		TextView item_name = findViewById(R.id.io_item_name);
		// Wraps the name in double quotes, so Mail is shown as "Mail".
		item_name.setText("\"" + m_ItemName + "\"");
	}

	private void initDeleteButton() 
	{
        Button deleteBtn = findViewById(R.id.io_delete);
        deleteBtn.setOnClickListener(new View.OnClickListener() 
        {
        	public void onClick(View v) 
        	{
        		// The dialog only asks the activity for a delete confirmation; it removes nothing
        		// itself.
        		m_SecretItemsListActivity.ShowDeleteItemConfirmation(m_ItemPosition);
        		dismiss();
        	}
        });
	}

	private void initModifyButton() 
	{
    	Button modifyBtn = findViewById(R.id.io_modify);
        modifyBtn.setOnClickListener(new View.OnClickListener() 
        {
        	public void onClick(View v) 
        	{
        		m_SecretItemsListActivity.ShowModifyDialog(m_ItemPosition);
        		dismiss();
        	}
        });		
	}

	private void initCopyClipboardButton() 
	{
    	Button copyBtn = findViewById(R.id.io_copy_to_clipboard);
        copyBtn.setOnClickListener(new View.OnClickListener() 
        {
        	public void onClick(View v) 
        	{
        		m_SecretItemsListActivity.CopyContentToClipboard(m_ItemPosition);
        		dismiss();
        	}
        });		
	}

    public boolean dispatchTouchEvent (MotionEvent e) 
    {
 	   Log.i("MotionEvent", "Motion Event !");
 	   // Each touch on the dialog resets the shared ExitTimer, and the event is then passed on
 	   // unchanged.
 	   ExitTimer.getInstance().Reset();
 	   return super.dispatchTouchEvent(e);
    }	
}
