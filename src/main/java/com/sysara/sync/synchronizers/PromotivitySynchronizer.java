/*
 * Downloads the promotivities for the stored local partner and saves them in preferences. It also
 * holds helpers that turn a list of promotivities into Android notifications. sync only proceeds
 * when a partner id is stored. It then posts to the main looper, so the AsyncTask is created and
 * started there. The task fetches the list on a background thread with the credentials passed to
 * sync, and onPostExecute writes it to preferences. The notification helpers build one
 * notification per promotivity; when there are several, they are grouped under a summary. Each
 * notification's int id is the hash of a title string.
 */
package com.sysara.sync.synchronizers;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.sysara.MainActivity;
import com.sysara.Preferences;
import com.sysara.R;
import com.sysara.rest.clients.Sysara4ShopsClient;
import com.sysara.rest.model.PromotivityJson;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class PromotivitySynchronizer {
    private static final String LOG_TAG = PromotivitySynchronizer.class.getName();

    /**
     * Created in the constructor and read both by sync and by the background task, so every step
     * reads the partner id from the same store.
     */
    Preferences mPreferences;
    List<PromotivityJson> mPromotivitiesLocalPartner;

    private Context mContext;

    public PromotivitySynchronizer(Context context) {
        mContext = context;
        mPreferences = new Preferences(mContext);
    }

    public void sync(String username, String password) {
        Log.i(LOG_TAG, "Syncing promotivities.");

        // -1 means no partner id is stored; then nothing is downloaded and only the log line above
        // is written.
        if (mPreferences.getT4SPartnerId() != -1) {
            // AsyncTask instances are meant to be created and executed on the UI thread, so the
            // task is started from a runnable posted to the main looper. sync itself returns at
            // once, without waiting for the download.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                        new PromotivitiesLocalPartnerDownloadTask().execute(username, password);
                }
            });
        }
    }

    private class PromotivitiesLocalPartnerDownloadTask extends AsyncTask<String, Void, List<PromotivityJson>> {

        @Override
        protected List<PromotivityJson> doInBackground(String... params) {
            // params holds the two strings passed by sync: params[0] is the username and params[1]
            // is the password.
            Log.i(LOG_TAG, "Retrieving the promotivities for local partner from the server.");
            List<PromotivityJson> promotivitiesJson = null;

            try {

                Log.i(LOG_TAG, "PartnerId: " + Long.toString(mPreferences.getT4SPartnerId()));
                Sysara4ShopsClient client = new Sysara4ShopsClient(mContext.getString(R.string.t4s_api_end_point), params[0], params[1]);
                // The partner id is read again here on the background thread rather than captured
                // in sync.
                promotivitiesJson = client.getPromotivitiesForLocalPartner(mPreferences.getT4SPartnerId());
                Log.i(LOG_TAG, "Promotivities: " + Integer.toString(promotivitiesJson.size()));
            } catch (Exception e) {
                Log.e(LOG_TAG, "Promotivities retrieval failed for local partner.", e);
            }

            return promotivitiesJson;
        }

        /**
         * Runs on the main thread. The result is stored only when the download succeeded; on
         * failure null is passed and the stored promotivities are kept.
         */
        @Override
        protected void onPostExecute(List<PromotivityJson> promotivitiesJson) {
            if (promotivitiesJson != null) {
                mPreferences.setT4SLocalPartnerPromotivities(promotivitiesJson);
            }
        }

        /**
         * With more than one promotivity, each is posted as a grouped child followed by a group
         * summary; otherwise the single one is posted ungrouped. The list must be non-empty: with
         * no entries the else branch reads element 0 and throws IndexOutOfBoundsException.
         */
        private void notifyNewPromotivities(ArrayList<PromotivityJson> promotivitiesJson) {
            final String PROMOTIVITIES_GROUP_ID = "com.sysara.PromotivityNotifications";

            NotificationManager firstNotificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);

            // Notification channels exist only from Android 8.0 (API 26) on, so older versions
            // skip channel creation.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                firstNotificationManager.createNotificationChannel(new NotificationChannel(
                                "",
                                "Channel human readable title",
                                NotificationManager.IMPORTANCE_DEFAULT
                        )
                );
            }

            ArrayList<SysaraNotification> notifications = new ArrayList<>();

            if (promotivitiesJson.size() > 1) {
                for (PromotivityJson promotivityJson : promotivitiesJson) {
                    notifications.add(newPromotivityNotification(promotivityJson, PROMOTIVITIES_GROUP_ID));
                }

                // The summary is added after the children, so it is posted last in the loop below.
                notifications.add(promoSummaryNotification(promotivitiesJson, PROMOTIVITIES_GROUP_ID));

                for (SysaraNotification notification: notifications) {
                    // notify with an id already showing replaces that notification. Ids are hashes
                    // of promotivity names, so two promotivities with the same name replace each
                    // other.
                    firstNotificationManager.notify(notification.getId(), notification.getNotification());
                }
            } else {
                SysaraNotification notification = newPromotivityNotification(promotivitiesJson.get(0));
                firstNotificationManager.notify(notification.getId(), notification.getNotification());
            }
        }

        /**
         * Opens MainActivity with "type" and "locale" extras and uses request code 0. The title
         * formats the count into the new_notifications string: three promotivities pass 3.
         */
        private SysaraNotification promoSummaryNotification(ArrayList<PromotivityJson> promotivitiesJson, String groupId) {
            Intent intent = new Intent(mContext, MainActivity.class);
            intent.putExtra("type", "new_blog");
            String locale = Locale.getDefault().getLanguage();
            intent.putExtra("locale", locale);
            PendingIntent pIntent = PendingIntent.getActivity(mContext, 0, intent, PendingIntent.FLAG_IMMUTABLE);

            String contentTitle = mContext.getString(R.string.new_notifications, promotivitiesJson.size());
            NotificationCompat.Builder builder = new NotificationCompat.Builder(mContext, "")
                    .setContentTitle(contentTitle)
                    .setSmallIcon(R.drawable.logo_colour)
                    .setContentText("")
                    .setAutoCancel(true)
                    .setSound(Uri.parse("android.resource://" + mContext.getPackageName() + "/2131689479"))
                    .setVibrate(new long[] { 200, 1500 })
                    .setContentIntent(pIntent);

            builder.setGroup(groupId);
            // Marks this as the summary of groupId, so the system bundles the children that were
            // posted with the same group under it.
            builder.setGroupSummary(true);

            // The id comes from the fixed text "SUMMARY", so each new summary replaces the
            // previous one.
            return new SysaraNotification("SUMMARY", builder.build());
        }

        /**
         * The grouped variant: it builds the same notification as the one-argument overload, then
         * adds the group key.
         */
        private SysaraNotification newPromotivityNotification(PromotivityJson promotivityJson, String group) {
            NotificationCompat.Builder builder = prebuildNotification(promotivityJson);
            builder.setGroup(group);

            return new SysaraNotification(promotivityJson.getName(), builder.build());
        }

        private SysaraNotification newPromotivityNotification(PromotivityJson promotivityJson) {
            NotificationCompat.Builder builder = prebuildNotification(promotivityJson);

            return new SysaraNotification(promotivityJson.getName(), builder.build());
        }

        /**
         * Builds a notification that opens MainActivity with the promotivity id, using its name as
         * the title and its description as the text. The vibration pattern waits 200 ms, then
         * vibrates for 1500 ms.
         */
        private NotificationCompat.Builder prebuildNotification(PromotivityJson promotivityJson) {
            Intent intent = new Intent(mContext, MainActivity.class);
            intent.putExtra("type", "new_promotivity");
            String locale = Locale.getDefault().getLanguage();
            intent.putExtra("locale", locale);
            intent.putExtra("promotivity_id", promotivityJson.getId());

            String contentText = promotivityJson.getDescription();

            // Extras are ignored when PendingIntents are matched. A distinct request code per name
            // keeps one promotivity's promotivity_id from being served by another's intent. It is
            // the same hash that SysaraNotification uses as the notification id.
            int notificationId = promotivityJson.getName().hashCode();
            PendingIntent pIntent = PendingIntent.getActivity(mContext, notificationId, intent, PendingIntent.FLAG_IMMUTABLE);

            NotificationCompat.Builder builder = new NotificationCompat.Builder(mContext, "")
                    .setContentTitle(promotivityJson.getName())
                    .setSmallIcon(R.drawable.logo_colour)
                    .setContentText(contentText)
                    .setAutoCancel(true)
                    .setSound(Uri.parse("android.resource://" + mContext.getPackageName() + "/2131689479"))
                    .setVibrate(new long[] { 200, 1500 })
                    .setContentIntent(pIntent);

            return builder;
        }
    }

    /**
     * Pairs a built notification with an int id derived from a title string. getNotification
     * returns the wrapped notification, and that is what gets posted.
     */
    private class SysaraNotification extends Notification {
        private int id;
        private Notification notification;

        public SysaraNotification(String contentTitle, Notification notification) {
            // Equal titles give equal ids, so posting a second notification with the same title
            // replaces the first.
            this.id = contentTitle.hashCode();

            this.notification = notification;
        }

        public int getId() {
            return id;
        }

        public Notification getNotification() {
            return notification;
        }
    }
}
