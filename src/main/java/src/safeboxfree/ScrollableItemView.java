/*
 * Shows one secret item in a themed dialog, with its title in the window title and its secret in
 * the body; touches reset the ExitTimer singleton before normal dispatch.
 */
package src.safeboxfree;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.Window;
import android.widget.TextView;

public class ScrollableItemView extends Dialog 
{
	private SecretItem m_Item;

	public ScrollableItemView(Context context, SecretItem item) 
	{
		// Uses its own style resource instead of the default dialog theme.
		super(	context, R.style.scrollableitemviewdialogTheme);
		m_Item = item;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_LEFT_ICON);
		setContentView(R.layout.scrollableitemview);
		setFeatureDrawableResource(Window.FEATURE_LEFT_ICON, R.drawable.icon);
		initControls();
	}

	private void initControls() 
	{
		setTitle(m_Item.getTitle());
		TextView text = findViewById(R.id.siv_text);
		text.setText(m_Item.getSecret());
	}
	
    public boolean dispatchTouchEvent (MotionEvent e) 
    {
 	   Log.i("MotionEvent", "Motion Event !");
 	   ExitTimer.getInstance().Reset();
 	   return super.dispatchTouchEvent(e);
    }	
}
