package com.sysara;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import com.sysara.rest.clients.UserClient;

/**
 * Check user credentials and activate license.
 */
public abstract class ActivateLicenseAbstractTask extends AsyncTask<String, Void, Intent> {

	private static String LOG_TAG = ActivateLicenseAbstractTask.class.getCanonicalName();

	/**
	 * Prefix of every error message put in the result; it is not set in this class.
	 */
	protected String mErrorString;
	private String mEmail;
	private String mPassword;
	private ActivateLicenseAbstractTaskListener mListener;
	protected String mApiEndpoint; //Needs to be set by inheriting class

	/**
	 * Perform activation of license.
	 */
	@Override
	protected final Intent doInBackground(String... params) {

		// First parameter is the username (email address)
		this.mEmail = params[0];

		// Second one the password
		this.mPassword = params[1];
		
		// Third one the license key
		String licenseKey = params[2];
		
		// Fourth one the promotional key
		String promotionKey = null;
		// Callers pass email, password and license key, plus an optional promotion key as the
		// fourth string.
		if (params.length > 3) {
		  promotionKey = params[3];
		}

		// Result data for activation progress - for failed activation - put
		// here error message
		Bundle data = new Bundle();

		// Any exception from the client becomes an error message instead of propagating, so the
		// task always returns an intent.
		try {
			// Get user client
			UserClient uc = new UserClient(mApiEndpoint, mEmail, mPassword);

			// Perform actual request
			boolean activated = promotionKey != null ? uc.activateLicense(licenseKey, promotionKey) : uc.activateLicense(licenseKey);
			
			// Return error
			if (!activated) {
			  // Failure is signalled only by the errorMessage extra.
			  data.putString("errorMessage", mErrorString);
			}

		} catch (Exception e) {
			Log.e(LOG_TAG, "Activate license failed: " + e.getMessage(), e);
			data.putString("errorMessage", mErrorString + " " + e.getMessage());
		}
		
		// Returns intent with data
		Intent res = new Intent();
		// After a successful activation the intent has no extras, so callers test for the
		// errorMessage key.
		res.putExtras(data);
		return res;
	}

	/**
	 * Listener for consuming asynchronous events as they arrive
	 */
	public static interface ActivateLicenseAbstractTaskListener {
		// Pre Execution Hook
		public void onPreExecuteConcluded();

		// Post Execution Hook
		public void onPostExecuteConcluded(Intent result);
	}

	/**
	 * Allows parent controller to define a listener for this object's events
	 */
	public final void setListener(ActivateLicenseAbstractTaskListener listener) {
		this.mListener = listener;
	}
}
