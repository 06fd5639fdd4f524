/*
 * Process-wide inactivity timer: after ten minutes without a Reset, it cancels a notification and
 * ends the process. Initialize starts the countdown once, and dialogs call Reset from their touch
 * dispatch to restart it. On each one-second tick it checks whether about 30 or 10 seconds remain
 * and shows a warning toast at those points.
 */
package src.safeboxfree;

import android.app.NotificationManager;
import android.content.Context;
import android.os.CountDownTimer;
import android.util.Log;

public class ExitTimer {
	private CountDownTimer m_CountDownTimer;
	private static final int TIMEOUT_10_MINUTES = 10 * 60 * 1000;
	private static final int TICK_INTERVAL_ONE_SECOND = 1000; 
	private static final int NOTIFICATION_EX=1;
	
	private ExitTimer(){}

	/**
	 * SingletonHolder is loaded on the first execution of Singleton.getInstance() 
	 * or the first access to SingletonHolder.INSTANCE, not before.
	 */
	private static class SingletonHolder { 
	        private static final ExitTimer INSTANCE = new ExitTimer();
	}

	static ExitTimer getInstance() {
	        return SingletonHolder.INSTANCE;
	}

	/**
	 * Static, and set only after the first Initialize, so later calls are ignored and the timer
	 * keeps the first context.
	 */
	private static boolean m_Initialized=false;
	
	public void Initialize(final Context baseContext){
		if(m_Initialized)
			return;
		
		m_CountDownTimer = new CountDownTimer(TIMEOUT_10_MINUTES, TICK_INTERVAL_ONE_SECOND) {
		     public void onTick(long millisUntilFinished) {
		    	Log.i("ExitCountDown", String.valueOf(millisUntilFinished));
		    	ShowExitAlert(millisUntilFinished, baseContext, 30);
		    	ShowExitAlert(millisUntilFinished, baseContext, 10);
		    }

		     public void onFinish() {
		    	Log.i("ExitTimer", "Timer Finished, ExitApplication !");
		    	ExitApplication(baseContext); 
		     }
		};
		m_CountDownTimer.start();
		m_Initialized=true;
	}
	
	private void ShowExitAlert(long millisUntilFinished, Context context, int seconds) {
		int thresholdMillis=seconds*TICK_INTERVAL_ONE_SECOND;
		// The window is one tick wide, so each warning fires once: for 30 seconds it matches only
		// when the time left is above 29000 and at most 30000 ms.
		if(millisUntilFinished>(thresholdMillis-TICK_INTERVAL_ONE_SECOND) && millisUntilFinished<=thresholdMillis) {
			AlertShower alert = new AlertShower();
			alert.showMessage(context, String.format(context.getString(R.string.s_autoexit_warning),seconds));
		}
	}
	
	private void ExitApplication(Context context){
		NotificationManager notificationManager = (NotificationManager)
			context.getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.cancel(NOTIFICATION_EX);
		System.exit(1);
	}
	
	public void Reset() {
		// Before Initialize there is no timer, so Reset does nothing.
		if(m_CountDownTimer==null)
			return;
		m_CountDownTimer.cancel();
		m_CountDownTimer.start();
		Log.i("ExitCountDown", "ExitCountDown Restarted");		
	}
}
