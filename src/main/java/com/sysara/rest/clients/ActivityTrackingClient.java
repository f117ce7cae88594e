/*
 * Posts ActivityRecord objects to the activity tracking endpoint on a background AsyncTask, so the
 * blocking Retrofit call stays off the calling thread. The anonymous constructor stores a partner
 * user id that postActivity copies into each record. The credential constructor leaves that id
 * null, so records keep whatever partner id they already carry.
 */
package com.sysara.rest.clients;

import android.os.AsyncTask;
import android.util.Log;

import com.sysara.rest.RestClient;
import com.sysara.rest.model.ActivityRecord;

import java.net.InetAddress;

import retrofit.http.Body;
import retrofit.http.POST;

public class ActivityTrackingClient extends RestClient {

    private static final String LOG_TAG = ActivityTrackingClient.class.getName();

    private RemoteActivityTrackingService mActivityTrackingService;
    /**
     * Null unless the anonymous constructor set it; only values above zero are written into
     * records.
     */
    private Long partnerUserId;

    public ActivityTrackingClient(String endpoint, Long partnerUserId) {
        super(endpoint);
        Log.i(LOG_TAG, "Creating client for anonymous tracking user activity.");
        mActivityTrackingService = mRestAdapter.create(RemoteActivityTrackingService.class);
        this.partnerUserId = partnerUserId;
    }


    public ActivityTrackingClient(String endpoint, String email, String password) {
        super(endpoint, email, password);
        Log.i(LOG_TAG, "Creating client for tracking user activity.");
        mActivityTrackingService = mRestAdapter.create(RemoteActivityTrackingService.class);
    }

    public void postActivity(ActivityRecord activityRecord) {
        Log.i(LOG_TAG, "Tracking user activity.");
        if (partnerUserId != null && partnerUserId > 0) {
            activityRecord.setPartnerUserId(partnerUserId);
        }
        // A new task per call, as an AsyncTask instance can be executed only once.
        new ActivityTrackingTask(activityRecord).execute();
    }

    private class ActivityTrackingTask extends AsyncTask<String, Void, String> {

        ActivityRecord activityRecord;

        public ActivityTrackingTask(ActivityRecord activityRecord) {
            this.activityRecord = activityRecord;
        }

        @Override
        protected String doInBackground(String... params) {
            Log.i(LOG_TAG, "Tracking user activity to server.");
            // Any exception, from the lookup or from the POST, including a BadRequestException for
            // a 400 reply, is logged, and the task yields null.
            try {
                // Host lookup throws when the server can't be resolved
                if (!InetAddress.getByName("api.garden-service.example").equals("")) {
                    String response = mActivityTrackingService.postActivity(activityRecord);
                    Log.d(LOG_TAG, "Response: " + response);
                    return response;
                }
            } catch (Exception e) {
                Log.e(LOG_TAG, "Activity tracking failed.", e);
            }
            return null;
        }
    }

    interface RemoteActivityTrackingService {

        /**
         * The path is relative to the endpoint given to the constructor; the call blocks until the
         * reply is converted to a String.
         */
        @POST("/activity/track")
        String postActivity(@Body ActivityRecord activityRecord);

    }
}
