/*
 * Reports banner, splash and promotion events from an activity to three sinks: the shops backend,
 * Firebase Analytics and the activity-tracking client. For the backend, each event gets its own
 * background task. The constructor fixes the credentials and builds the tracking client once,
 * while getT4SClient builds a fresh backend client inside each task. reportView, reportClick,
 * reportPartnerClick and reportOpen use all three sinks; reportDefaultBannerView and
 * reportSplashView only start a backend task. A null promotion or partner skips the backend task,
 * but the Firebase and tracking steps still run.
 */
package com.sysara.partners;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.JsonObject;
import com.sysara.R;
import com.sysara.rest.clients.ActivityTrackingClient;
import com.sysara.rest.clients.Sysara4ShopsClient;
import com.sysara.rest.model.ActivityRecord;
import com.sysara.rest.model.PromotivityJson;
import com.sysara.utils.FeaturesUtils;

import java.net.InetAddress;

public class PromotivityStatsReporter {
    private static final String LOG_TAG = BannerFragment.class.getName();

    String mUsername;
    String mPassword;
    /**
     * Passed unchanged to every backend report.
     */
    Long mUserId;
    /**
     * Must be non-null at construction and whenever a task runs, since the endpoints are read from
     * its resources; the report methods check it only before Firebase logging.
     */
    Activity mActivity;
    ActivityTrackingClient atc;

    public PromotivityStatsReporter(String username, String password,
                                    Long userId, Activity activity) {
        mUsername = username;
        mPassword = password;
        mUserId = userId;
        mActivity = activity;

        // Tracking falls back to the partner user id when no username is given. Only the username
        // is checked here, whereas getT4SClient needs both username and password.
        if (mUsername == null) {
            atc = new ActivityTrackingClient(mActivity.getString(R.string.api_end_point),
                    FeaturesUtils.getPartnerUserId(mActivity.getApplicationContext()));
        } else {
            atc = new ActivityTrackingClient(mActivity.getString(R.string.api_end_point),
                    mUsername, mPassword);
        }
    }

    /**
     * Authenticates only when both username and password are set; otherwise it builds an anonymous
     * client. A new client is made on each call, so every task has its own.
     */
    private Sysara4ShopsClient getT4SClient() {
        Sysara4ShopsClient client;
        if (mUsername != null && mPassword != null) {
            client = new Sysara4ShopsClient(mActivity.getString(R.string.t4s_api_end_point),
                    mUsername, mPassword);
        } else {
            client = new Sysara4ShopsClient(mActivity.getString(R.string.t4s_api_end_point));
        }

        return client;
    }

    /**
     * A null promotion skips the server report, but the Firebase event and the tracking record,
     * whose value is null, are still sent.
     */
    public void reportView(PromotivityJson promotivity) {
        if (promotivity != null) {
            // execute() queues the task on AsyncTask's default serial executor, so reports go out
            // one at a time, off the UI thread.
            new ReportViewTask(promotivity).execute();
        }

        Bundle bundle = new Bundle();
        bundle.putString("event_category", "banner");
        bundle.putString("event_action", "view");
        if (mActivity != null) {
            FirebaseAnalytics.getInstance(mActivity).logEvent("ad_banner_event", bundle);
        }

        trackUserActivity(ActivityRecord.ActivityObjects.AD, ActivityRecord.ActivityTypes.VIEW, null);
    }

    /**
     * Only the server is told; no Firebase event or tracking record is produced.
     */
    public void reportDefaultBannerView(JsonObject partner) {
        if (partner != null) {
            new ReportDefaultBannerViewTask(partner).execute();
        }
    }

    /**
     * Like reportDefaultBannerView, but reported to the backend as a splash view.
     */
    public void reportSplashView(JsonObject partner) {
        if (partner != null) {
            new ReportSplashViewTask(partner).execute();
        }
    }

    /**
     * The displayed URL labels both the Firebase event and the tracking record.
     */
    public void reportClick(PromotivityJson promotivity, String displayedUrl) {
        if (promotivity != null) {
            new ReportClickTask(promotivity).execute();
        }

        Bundle bundle = new Bundle();
        bundle.putString("event_category", "banner");
        bundle.putString("event_action", "open");
        bundle.putString("event_label", displayedUrl);
        if (mActivity != null) {
            FirebaseAnalytics.getInstance(mActivity).logEvent("ad_banner_event", bundle);
        }

        trackUserActivity(ActivityRecord.ActivityObjects.AD, ActivityRecord.ActivityTypes.OPEN, displayedUrl);
    }

    /**
     * Uses the default-banner click report on the server, with the given name as label for
     * Firebase and tracking.
     */
    public void reportPartnerClick(JsonObject partner, String partnerName) {
        if (partner != null) {
            new ReportDefaultBannerClickTask(partner).execute();
        }

        Bundle bundle = new Bundle();
        bundle.putString("event_category", "banner");
        bundle.putString("event_action", "open");
        bundle.putString("event_label", partnerName);
        if (mActivity != null) {
            FirebaseAnalytics.getInstance(mActivity).logEvent("ad_banner_event", bundle);
        }

        trackUserActivity(ActivityRecord.ActivityObjects.AD, ActivityRecord.ActivityTypes.OPEN, partnerName);
    }

    /**
     * isUrl is forwarded only to the server report; Firebase and tracking get the display name.
     */
    public void reportOpen(PromotivityJson promotivity, Boolean isUrl, String displayName) {
        if (promotivity != null) {
            new ReportOpenTask(promotivity, isUrl).execute();
        }

        Bundle bundle = new Bundle();
        bundle.putString("event_category", "banner");
        bundle.putString("event_action", "open");
        bundle.putString("event_label", displayName);
        if (mActivity != null) {
            FirebaseAnalytics.getInstance(mActivity).logEvent("ad_banner_event", bundle);
        }

        trackUserActivity(ActivityRecord.ActivityObjects.AD, ActivityRecord.ActivityTypes.OPEN, displayName);
    }

    private void trackUserActivity(ActivityRecord.ActivityObjects activityObject,
                                    ActivityRecord.ActivityTypes activityType, String activityValue) {
        ActivityRecord activityRecord = new ActivityRecord(activityObject, activityType, activityValue);
        atc.postActivity(activityRecord);
    }

    /**
     * As an inner class, it reads mUserId and getT4SClient from its reporter.
     */
    public class ReportViewTask extends AsyncTask<String, Void, Void> {

        PromotivityJson promotivity;

        public ReportViewTask(PromotivityJson promotivity) {
            this.promotivity = promotivity;
        }

        @Override
        protected Void doInBackground(String... urls) {
            Log.i(LOG_TAG, "Reporting promotivity view to server.");
            try {
                // The DNS lookup throws UnknownHostException when the host cannot be resolved, and
                // the catch logs it, so the report is skipped when offline.
                InetAddress ipAddr = InetAddress.getByName("api.gardenapp.example");
                if (!ipAddr.equals("")) {
                    getT4SClient().reportPromotivityView(promotivity.getId(), promotivity.getPartner(), mUserId);
                }
            } catch (Exception e) {
                // Any failure, including one from the client, is only logged; nothing is retried.
                Log.e(LOG_TAG, "View reporting failed.", e);
            }
            return null;
        }

    }

    public class ReportDefaultBannerViewTask extends AsyncTask<String, Void, Void> {

        JsonObject partner;

        public ReportDefaultBannerViewTask(JsonObject partner) {
            this.partner = partner;
        }

        @Override
        protected Void doInBackground(String... urls) {
            Log.i(LOG_TAG, "Reporting partner default banner view to server.");
            try {
                // Same host lookup as in ReportViewTask; an unresolved host skips the report.
                InetAddress ipAddr = InetAddress.getByName("api.gardenapp.example");
                if (!ipAddr.equals("")) {
                    // The partner object must carry a numeric id; a missing one throws, and the
                    // catch logs it.
                    getT4SClient().reportDefaultBannerView(partner.get("id").getAsLong(), mUserId);
                }
            } catch (Exception e) {
                Log.e(LOG_TAG, "View reporting failed.", e);
            }
            return null;
        }

    }

    public class ReportSplashViewTask extends AsyncTask<String, Void, Void> {

        JsonObject partner;

        public ReportSplashViewTask(JsonObject partner) {
            this.partner = partner;
        }

        @Override
        protected Void doInBackground(String... urls) {
            Log.i(LOG_TAG, "Reporting partner default banner view to server.");
            try {
                InetAddress ipAddr = InetAddress.getByName("api.gardenapp.example");
                if (!ipAddr.equals("")) {
                    // Sends the partner's id and the user id to the splash-view report.
                    getT4SClient().reportSplashView(partner.get("id").getAsLong(), mUserId);
                }
            } catch (Exception e) {
                Log.e(LOG_TAG, "View reporting failed.", e);
            }
            return null;
        }

    }

    public class ReportClickTask extends AsyncTask<String, Void, Void> {

        PromotivityJson promotivity;

        public ReportClickTask(PromotivityJson promotivity) {
            this.promotivity = promotivity;
        }

        @Override
        protected Void doInBackground(String... urls) {
            Log.i(LOG_TAG, "Reporting promotivity click to server.");
            try {
                InetAddress ipAddr = InetAddress.getByName("api.gardenapp.example");
                if (!ipAddr.equals("")) {
                    // Sends the promotion's id and partner with the user id, as the view report
                    // does.
                    getT4SClient().reportPromotivityClick(promotivity.getId(), promotivity.getPartner(), mUserId);
                }
            } catch (Exception e) {
                Log.e(LOG_TAG, "Click reporting failed.", e);
            }
            return null;
        }

    }

    public class ReportDefaultBannerClickTask extends AsyncTask<String, Void, Void> {

        JsonObject partner;

        public ReportDefaultBannerClickTask(JsonObject partner) {
            this.partner = partner;
        }

        @Override
        protected Void doInBackground(String... urls) {
            Log.i(LOG_TAG, "Reporting partner default banner click to server.");
            try {
                InetAddress ipAddr = InetAddress.getByName("api.gardenapp.example");
                if (!ipAddr.equals("")) {
                    // Sends the partner's id and the user id to the default-banner click report.
                    getT4SClient().reportDefaultBannerClick(partner.get("id").getAsLong(), mUserId);
                }
            } catch (Exception e) {
                Log.e(LOG_TAG, "View reporting failed.", e);
            }
            return null;
        }

    }

    public class ReportOpenTask extends AsyncTask<String, Void, Void> {

        PromotivityJson promotivity;
        Boolean isUrl;

        public ReportOpenTask(PromotivityJson promotivity, Boolean isUrl) {
            this.promotivity = promotivity;
            this.isUrl = isUrl;
        }

        @Override
        protected Void doInBackground(String... urls) {
            Log.i(LOG_TAG, "Reporting promotivity open to server.");
            try {
                InetAddress ipAddr = InetAddress.getByName("api.gardenapp.example");
                if (!ipAddr.equals("")) {
                    // isUrl from the constructor is passed as the last argument.
                    getT4SClient().reportPromotivityOpen(promotivity.getId(), promotivity.getPartner(), mUserId, isUrl);
                }
            } catch (Exception e) {
                Log.e(LOG_TAG, "Open reporting failed.", e);
            }
            return null;
        }

    }
}
