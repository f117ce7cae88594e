package com.sysara;

import android.text.TextUtils;

import androidx.multidex.MultiDexApplication;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * Custom application class.
 */
public class ApplicationController extends MultiDexApplication {
	
	/** default TAG */
    public static final String TAG = "SYSARA_APP";

    /**
	 * Get instance for the singleton
	 */
	public static synchronized ApplicationController getInstance() {
		// Null until onCreate has run.
		return myInstance;
	}

	private RequestQueue mRequestQueue;

    // Preferences manager to be used throughout the app
    private static Preferences preferencesManager;
	
	private static ApplicationController myInstance;

	@Override
	public void onCreate() {
		super.onCreate();
        // Set when the process creates the application, before any activity starts.
        myInstance = this;
	}

	/**
	 * Get Request Queue as it might not been initialized yet
	 */
	public RequestQueue getmRequestQueue() {
        if (mRequestQueue == null) {
            // Created on first use and then reused by every request.
            mRequestQueue = Volley.newRequestQueue(getApplicationContext());
        }

        return mRequestQueue;
    }

	/**
	 * Add request queue with default TAG
	 */
    public <T> void addToRequestQueue(Request<T> req, String tag) {
        // set the default tag if tag is empty
        req.setTag(TextUtils.isEmpty(tag) ? TAG : tag);
        getmRequestQueue().add(req);
    }

    /**
     * Cancel pending requests by TAG if not null
     */
    public void cancelPendingRequests(String tag) {
        // With no queue ever created there is nothing to cancel, so none is created here.
        if (mRequestQueue != null) {
            mRequestQueue.cancelAll(tag);
        }
    }

	/**
	 * Get user preferences
	 *
	 * @return instance of user preferences manager
	 */
	public Preferences getTommapoPreferencesManager() {
		
		// Static, so one preferences manager is shared for the whole process.
		if(preferencesManager == null)
			preferencesManager = new Preferences(this);

		return preferencesManager;
	}
}
