/*
 * Decides on each app start whether to ask the user to rate or share the app, keeping its state in
 * the private preferences file app_rater: two launch counters, the first-launch time and two
 * do-not-show flags. app_launched must run once per launch; it stages all updates on one editor,
 * shows at most one dialog and applies the batch. Each dialog's buttons log a Firebase event, and
 * the accepting ones also post an activity record and open the store page or a share target,
 * setting the matching flag so that prompt stops.
 */
package com.sysara;

import android.accounts.AccountManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.sysara.auth.SysaraAccountManager;
import com.sysara.rest.clients.ActivityTrackingClient;
import com.sysara.rest.model.ActivityRecord;
import com.sysara.utils.FeaturesUtils;

public class AppRating {
	
	private static final String LOG_TAG = AppRating.class.getCanonicalName();
	
	ActivityTrackingClient atc;
	
	/**
	 * Store package id used in the market link; it equals BuildConfig.APPLICATION_ID.
	 */
	private static final String APP_PNAME = "si.posadi";
	
	/**
	 * A prompt needs both its launch count and its days since first launch: rate after 7 launches
	 * and 3 days, share after 9 launches and 7 days.
	 */
	private static final int DAYS_UNTIL_PROMPT_RATE = 3;
	private static final int LAUNCHES_UNTIL_PROMPT_RATE = 7;
	private static final int DAYS_UNTIL_PROMPT_SHARE = 7;
	private static final int LAUNCHES_UNTIL_PROMPT_SHARE = 9;
	
	/**
	 * Application context saved by app_launched; getUserCredentials reads it, so app_launched must
	 * run first. Holding the application context rather than the caller's keeps no activity alive.
	 */
	private static Context mContext;

	/**
	 * Builds a record of the given object and action and posts it through a client made from the
	 * api_end_point string and the partner user id.
	 */
	private static void trackUserActivity(Context activity, ActivityRecord.ActivityObjects objectType, ActivityRecord.ActivityTypes activityType, String objectId)
	{
		// Create activity report
		ActivityRecord record = new ActivityRecord(objectType, activityType, objectId);

		//get activity client
		ActivityTrackingClient client = new ActivityTrackingClient(activity.getString(R.string.api_end_point), FeaturesUtils.getPartnerUserId(activity));
		
		client.postActivity(record);		
	}
	
	public static void app_launched(final Context context) {
    	mContext = context.getApplicationContext();
    	
        final SharedPreferences prefs = mContext.getSharedPreferences(PREFERENCES, 0); 
        final SharedPreferences.Editor editor = prefs.edit();
        
        Log.d(LOG_TAG, LAUNCH_COUNT_RATE + prefs.getLong(LAUNCH_COUNT_RATE, 0) + " " + LAUNCH_COUNT_SHARE + prefs.getLong(LAUNCH_COUNT_SHARE, 0));
        
        // Increment launch counter
        long launch_count_rate = prefs.getLong(LAUNCH_COUNT_RATE, 0) + 1;   
        long launch_count_share = prefs.getLong(LAUNCH_COUNT_SHARE, 0) + 1;        
        
        // Counts are only staged here; nothing is stored until apply at the end, so a launch that
        // dies before then is not counted.
        editor.putLong(LAUNCH_COUNT_RATE, launch_count_rate).putLong(LAUNCH_COUNT_SHARE, launch_count_share);
        
        // Get date of first launch
        Long date_firstLaunch = prefs.getLong(FIRST_LAUNCH, 0);
        // A stored 0 means no first launch has been recorded yet, so the current time becomes the
        // start of both waiting periods.
        if (date_firstLaunch == 0) {
            date_firstLaunch = System.currentTimeMillis();
            editor.putLong(FIRST_LAUNCH, date_firstLaunch);
        }
        
        // Wait at least n days before opening
        if (launch_count_rate >= LAUNCHES_UNTIL_PROMPT_RATE && !prefs.getBoolean(DO_NOT_SHOW_AGAIN_RATE, false)) {
            // The waiting period is int arithmetic: 3 × 24 × 60 × 60 × 1000 = 259,200,000 ms,
            // widened to long only when added; day counts of 25 or more would exceed the int
            // range.
            if (System.currentTimeMillis() >= date_firstLaunch + 
                    (DAYS_UNTIL_PROMPT_RATE * 24 * 60 * 60 * 1000)) {
            	// Example: launch 7, more than three days after the first, shows the dialog and
            	// stages the counter back to 0, so the next launch counts 1. If launch 7 comes
            	// before day 3, the count keeps rising and the prompt shows on the first launch
            	// after day 3.
            	showRateDialog(context, editor);
            	//Reset launch counter to prevent opening rate dialog too soon
            	editor.putLong(LAUNCH_COUNT_RATE, 0);
            }
        }
        
        // Wait at least n days before opening        
        if (launch_count_share >= LAUNCHES_UNTIL_PROMPT_SHARE && !prefs.getBoolean(DO_NOT_SHOW_AGAIN_SHARE, false)) {
            // Same check for sharing: 7 days is 604,800,000 ms.
            if (System.currentTimeMillis() >= date_firstLaunch + 
                    (DAYS_UNTIL_PROMPT_SHARE * 24 * 60 * 60 * 1000)) {
            	// The share dialog is skipped whenever the rate count has reached its threshold
            	// while the rate prompt is still active, so the two dialogs never appear on the same launch.
            	if (launch_count_rate < LAUNCHES_UNTIL_PROMPT_RATE || prefs.getBoolean(DO_NOT_SHOW_AGAIN_RATE, false)) {
                	showShareDialog(context, editor);
                	//Reset launch counter to prevent opening share dialog too soon
                	editor.putLong(LAUNCH_COUNT_SHARE, 0);
            	}
            }
        }
        
        // apply writes the whole batch asynchronously; dialog.show above returns at once, so this
        // runs while the dialog is still open.
        editor.apply();    
    }

	/**
	 * Builds the rating dialog on the caller's context rather than mContext, since a dialog window
	 * needs an activity-bound context. The editor is the one from app_launched; the rate and never
	 * buttons set the rate flag on it and commit synchronously.
	 */
	public static void showRateDialog(final Context context, final SharedPreferences.Editor editor) {
		
		int title = R.string.app_title;

		final Dialog dialog = new Dialog(context);
		dialog.setContentView(R.layout.dialog_app_rating);
		dialog.setTitle(context.getString(title));

		TextView tv = (TextView) dialog.findViewById(R.id.rate_content);
        tv.setText(context.getString(R.string.share_rate_dialog_text));
		
		Button btn = (Button) dialog.findViewById(R.id.rate_button);
		btn.setText(context.getString(R.string.rate_app));  
		btn.setOnClickListener(new View.OnClickListener() {
		public void onClick(View v) {
			
			Bundle bundle = new Bundle();
        	bundle.putString("event_category", "button");
        	bundle.putString("event_action", "rate");
        	bundle.putString("event_label", "now");
        	FirebaseAnalytics.getInstance(context).logEvent("app_rating_event", bundle);            
			
			trackUserActivity(context, ActivityRecord.ActivityObjects.CONTENT, ActivityRecord.ActivityTypes.OPEN, "rate");
				
			// Opens the store listing through the market scheme for APP_PNAME.
			context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + APP_PNAME)));
			
				// Setting the flag makes app_launched skip the rate branch from now on and lets
				// the share prompt appear even when the rate count is high.
				editor.putBoolean(DO_NOT_SHOW_AGAIN_RATE, true);
				editor.commit();
			dialog.dismiss();
			}
		});
		
		Button later = (Button) dialog.findViewById(R.id.not_now_button);
		later.setText(context.getString(R.string.not_now));
		later.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) 
			{
				Bundle bundle = new Bundle();
            	bundle.putString("event_category", "button");
            	bundle.putString("event_action", "rate");
            	bundle.putString("event_label", "not_now");            	
            	FirebaseAnalytics.getInstance(context).logEvent("app_rating_event", bundle);            
				
				// Leaves the flag unset; since the counter was reset when the dialog appeared, the
				// next rate prompt comes after seven more launches.
				dialog.dismiss();
			}
		});
		
		Button never = (Button) dialog.findViewById(R.id.never_button);
		never.setText(context.getString(R.string.no_thanks));
		never.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) 
			{
				// A null editor is tolerated here; the choice is then simply not saved.
				if (editor != null) {
					editor.putBoolean(DO_NOT_SHOW_AGAIN_RATE, true);
					editor.commit();
				}
				Bundle bundle = new Bundle();
            	bundle.putString("event_category", "button");
            	bundle.putString("event_action", "rate");
            	bundle.putString("event_label", "never");            	
            	FirebaseAnalytics.getInstance(context).logEvent("app_rating_event", bundle);            
				
				dialog.dismiss();
			}
		});
		
		dialog.show();  
	}
	

	/**
	 * Mirrors showRateDialog for sharing, using the share layout and the share flag.
	 */
	public static void showShareDialog(final Context context, final SharedPreferences.Editor editor) {
		
		int title = R.string.app_title;
		
        final Dialog dialog = new Dialog(context);
        dialog.setContentView(R.layout.dialog_app_share); 
        dialog.setTitle(context.getString(title));
        
        TextView tv = (TextView) dialog.findViewById(R.id.share_content);
        tv.setText(context.getString(R.string.share_rate_dialog_text));
        
        Button btn = (Button) dialog.findViewById(R.id.share_button);
        btn.setText(context.getString(R.string.rate_app));  
        btn.setOnClickListener(new View.OnClickListener() {
        public void onClick(View v) {
        	
        	Bundle bundle = new Bundle();
        	bundle.putString("event_category", "button");
        	bundle.putString("event_action", "share");
        	bundle.putString("event_label", "now");
        	FirebaseAnalytics.getInstance(context).logEvent("app_rating_event", bundle);            
        	
        	
        	trackUserActivity(context, ActivityRecord.ActivityObjects.CONTENT, ActivityRecord.ActivityTypes.OPEN, "share");
        	
        	// Sends a plain ACTION_SEND intent; the system picks the receiving app.
        	context.startActivity(AppRating.getShareIntent(context));
            
                editor.putBoolean(DO_NOT_SHOW_AGAIN_SHARE, true);
                editor.commit();
            dialog.dismiss();
            }
        });

        Button later = (Button) dialog.findViewById(R.id.not_now_button);
        later.setText(context.getString(R.string.not_now));
        later.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) 
            {
            	Bundle bundle = new Bundle();
            	bundle.putString("event_category", "button");
            	bundle.putString("event_action", "share");
            	bundle.putString("event_label", "not_now");            	
            	FirebaseAnalytics.getInstance(context).logEvent("app_rating_event", bundle);            
                
                // Flag stays unset; with the counter reset at display, the share prompt returns
                // after nine more launches.
                dialog.dismiss();
            }
        });
        
        Button never = (Button) dialog.findViewById(R.id.never_button);
        never.setText(context.getString(R.string.no_thanks));
        never.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) 
            {
                if (editor != null) {
                    editor.putBoolean(DO_NOT_SHOW_AGAIN_SHARE, true);
                    editor.commit();
                }
                
                Bundle bundle = new Bundle();
            	bundle.putString("event_category", "button");
            	bundle.putString("event_action", "share");
            	bundle.putString("event_label", "never");            	
            	FirebaseAnalytics.getInstance(context).logEvent("app_rating_event", bundle);            
                
                dialog.dismiss();
            }
        });
        
        dialog.show();  
	}
	
	/**
	 * Plain-text share with the app title as subject and the share_text string as body.
	 */
	private static Intent getShareIntent(Context context) {
		
		Intent shareIntent = new Intent();
		shareIntent.setAction(Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		shareIntent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.app_title));
		shareIntent.putExtra(Intent.EXTRA_TEXT, context.getString(R.string.share_text));
		return shareIntent;
	}
	
    /**
     * Preference file name and keys; changing any string leaves values stored under the old one
     * unread.
     */
    private static final String PREFERENCES = "app_rater";
    private static final String LAUNCH_COUNT_RATE = "launch_count_rate";
    private static final String LAUNCH_COUNT_SHARE = "launch_count_share";
    private static final String DO_NOT_SHOW_AGAIN_RATE = "dont_show_again_rate";
    private static final String DO_NOT_SHOW_AGAIN_SHARE = "dont_show_again_share";
    private static final String FIRST_LAUNCH = "date_first_launch";

    /**
     * Reads the stored account through SysaraAccountManager on mContext and returns
     * username:password, or null when no username is stored.
     */
    private String getUserCredentials() {
        AccountManager am = AccountManager.get(mContext);
        SysaraAccountManager tam = new SysaraAccountManager(mContext, am);
        String username = tam.getUsername();

        if (username != null) {
            return username + ":" + tam.getPassword();
        }

        return null;
    }
    
}
