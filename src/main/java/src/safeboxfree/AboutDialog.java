/*
 * Shows the About dialog: on creation it fills a version label from the package manager, makes
 * three views open the store listing and the OK button dismiss, and can hide the email rows. Store
 * launches go through startUriIntent, and any exception becomes a toast through AlertShower. Every
 * touch restarts the shared ExitTimer countdown before normal dispatch, so using the dialog keeps
 * the auto-exit from firing.
 */
package src.safeboxfree;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

public class AboutDialog extends Dialog implements View.OnClickListener {

	private Context m_Context;
    /**
     * When true, initControls hides both the email label and the description views.
     */
    private boolean m_hideEmail=false;
	    
    public AboutDialog(Context context,boolean hideEmail) {
		super(context);
		m_hideEmail=hideEmail;
		m_Context=context;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	    // The window feature has to be requested before setContentView, and the icon can only be
	    // set after it.
	    requestWindowFeature(Window.FEATURE_LEFT_ICON);
	    setContentView(R.layout.about);
	    setFeatureDrawableResource(Window.FEATURE_LEFT_ICON, R.drawable.icon);

		initControls();
	}
	
	private void initControls(){
        setTitle(R.string.s_about);   
        
        TextView tv=findViewById(R.id.ab_version);
        PackageInfo pInfo;
        try {
        	// Looks up this app's own package; if the lookup fails, the label shows "-" instead.
        	pInfo=m_Context.getPackageManager().getPackageInfo(m_Context.getPackageName(), 0);
            // Get app version name
            String version = pInfo.versionName;
        	tv.setText(version);
		} catch (PackageManager.NameNotFoundException e2) {
        	tv.setText("-");
		}
         
        findViewById(R.id.ab_fivestars).setOnClickListener(new View.OnClickListener() {        	
        	@Override
        	public void onClick(View v) {
        		openGooglePlay();
        	}
		});
        findViewById(R.id.ab_rate_now).setOnClickListener(new View.OnClickListener() {        	
        	@Override
        	public void onClick(View v) {
        		openGooglePlay();
        	}
		});
        findViewById(R.id.ab_googleplay).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				openGooglePlay();
			}
		});
        
        if (m_hideEmail)
        {
        	findViewById(R.id.email_label).setVisibility(View.GONE);
        	findViewById(R.id.email_descr).setVisibility(View.GONE);
        }        
        findViewById(R.id.ab_but_ok).setOnClickListener(this);
        
	}
	
	private void openGooglePlay()
	{
		// Any exception from parsing the URL or starting the activity, such as no app handling the
		// view intent, becomes a connection-error toast instead of propagating.
		try
		{
			startUriIntent(Uri.parse(m_Context.getString(R.string.s_google_safeboxfree_market_url)));
		}
		catch(Exception e)
		{
			new AlertShower().showMessage(m_Context, m_Context.getString(R.string.s_connection_error));
		}
	}
	
	private void startUriIntent(Uri uri)
	{
		Intent i = new Intent(Intent.ACTION_VIEW);
		i.setData(uri);
		// NO_HISTORY keeps the launched viewer off the back stack once the user leaves it.
		i.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
		m_Context.startActivity(i);
	}
	
	@Override
	public void onClick(View v) {
		dismiss();
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent motionEvent) {
		Log.i("MotionEvent", "Motion Event !");
		// Restarts the inactivity countdown on each touch; the event is still passed on, so clicks
		// work normally.
		ExitTimer.getInstance().Reset();
		return super.dispatchTouchEvent( motionEvent );
	}	
}
