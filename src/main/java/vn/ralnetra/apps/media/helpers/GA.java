/*
 * Keeps one process-wide Google Analytics tracker and sends screen-view and event hits through it.
 * Every send catches and prints its own exceptions, so tracking failures never reach the caller.
 */
package vn.ralnetra.apps.media.helpers;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class GA{
	private static final String GA_ID = "UA-XXXXXXXX-X";
	private static GA instance = null;
	private Context context;
	private Tracker tracker;
	
	private GA(Context context)
	{ 
		GoogleAnalytics analytics = GoogleAnalytics.getInstance(context.getApplicationContext());
		tracker = analytics.newTracker(GA_ID);
		// Only the application context is kept, so the singleton does not hold on to the activity
		// that created it.
		this.context = context.getApplicationContext();
	}
	
	public static GA getInstance(Context context)
	{
		// The first caller's context builds the tracker, and later contexts are ignored.
		if(instance == null)
			instance = new GA(context);
		
		return instance;
	}

		/**
		 * Send a screen view hit
		 * @param activity
		 * @param screenName
		 */
		public void sendGAScreenView(Activity activity, String screenName)
		{
				try {
					tracker.setScreenName(screenName);
					tracker.send(new HitBuilders.AppViewBuilder().build());
				} catch (Exception e) {
					e.printStackTrace();
				}
				
		}
		
		public void sendGAEvent(Activity activity, String categoryId, String actionId, String labelId)
		{
				try {
					
					tracker.send(new HitBuilders.EventBuilder()
			        .setCategory(categoryId)
			        .setAction(actionId)
			        .setLabel(labelId)
			        .build());
				} catch (Exception e) {
					e.printStackTrace();
				}
				
		}
		
		
		public void sendGAEvent(Activity activity,String categoryId, String actionId)
		{
				// The label joins both ids, for example "android:abc-device:123". When an id
				// lookup fails, its "" default yields "android:-device:".
				sendGAEvent(activity, categoryId, actionId,  "android:" + AppHelper.getAndroidID(context, "") + "-" + "device:" + AppHelper.getDeviceID(activity, ""));
		}
}
