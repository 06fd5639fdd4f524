/*
 * Asks for a search text and hands it to a SearchReadyListener when the search button is pressed,
 * then closes. Blank input, including input made only of spaces, is refused with a message, the
 * field is cleared, and the dialog stays open. Touches reset the ExitTimer singleton before normal
 * dispatch.
 */
package src.safeboxfree;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

public class SearchDialog extends Dialog 
{
	private Context m_Context;  
	private SearchReadyListener m_SearchReadyListener;
	private TextView m_SearchText;
	
	public static interface SearchReadyListener
	{
		public void ready(String searchText);
	}

	public SearchDialog(Context context, SearchReadyListener searchReadyListener) 
	{
		super(context);
		m_Context = context;
		m_SearchReadyListener= searchReadyListener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_LEFT_ICON);
		setContentView(R.layout.search);
		setFeatureDrawableResource(Window.FEATURE_LEFT_ICON, R.drawable.icon);
		setTitle(R.string.s_find_item_by_name);	
		initSearchButton();

		// Looked up after setContentView, which the click handler needs, since it reads this field
		// once a click arrives after onCreate.
		m_SearchText = findViewById(R.id.s_searchtext);
	}

	private void raiseReadyEvent()
	{
		// fire the event
		m_SearchReadyListener.ready(m_SearchText.getText().toString());
	}
	
	private void initSearchButton() 
	{
        ImageView searchBtn = findViewById(R.id.s_but_search);
        searchBtn.setOnClickListener(new View.OnClickListener()
        {
        	public void onClick(View v) 
        	{
        		// Only the trimmed text is tested; a text such as "  bank " is passed on with its
        		// spaces.
        		if (m_SearchText.getText().toString().trim().equals(""))
        		{
        				AlertShower alertShower = new AlertShower();
						alertShower.showMessage(m_Context, m_Context.getString(R.string.s_blank_text_not_allowed));   	
						m_SearchText.setText("");
						return;
        		}
				
				raiseReadyEvent();
        		dismiss();
        	}
        });		
	}
	
    public boolean dispatchTouchEvent (MotionEvent e) 
    {
 	   Log.i("MotionEvent", "Motion Event !");
 	   ExitTimer.getInstance().Reset();
 	   return super.dispatchTouchEvent(e);
    }	
}
