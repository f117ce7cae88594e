/*
 * Handles Firebase Cloud Messaging callbacks: a new registration token is stored in Preferences
 * with the need-update flag set, and each received message becomes a local notification that opens
 * MainActivity. sendNotification copies the data payload's type, ids, code and links into the
 * launch Intent, drops blog messages whose locale does not fit the app language, runs the
 * promotivity synchronizer for promotivity messages, and then posts the notification. Title and
 * body come only from the data payload.
 */
package com.sysara.notification;

import android.accounts.AccountManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.sysara.MainActivity;
import com.sysara.Preferences;
import com.sysara.R;
import com.sysara.auth.SysaraAccountManager;
import com.sysara.sync.synchronizers.PromotivitySynchronizer;
import com.sysara.utils.LocaleHelper;

public class SysaraFirebaseMessaging extends FirebaseMessagingService {

    private static final String TAG = "SysaraFirebaseMessagin";

    /**
     * Called when message is received.
     *
     * @param remoteMessage Object representing the message received from Firebase Cloud Messaging.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);

        Log.i(TAG, "FCM received");

        sendNotification(remoteMessage);
    }


    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);

        Preferences prefs = new Preferences(getApplicationContext());
        prefs.setNotificationToken(token);
        prefs.setNeedUpdate(true);
    }


    /**
     * Create and show a simple notification containing the received FCM message.
     */
    private void sendNotification(RemoteMessage remoteMessage) {

        RemoteMessage.Notification notification = remoteMessage.getNotification();
        String notificationBody = null;
        String notificationTitle = null;

        if (notification != null) {
            notificationBody = notification.getBody();
            notificationTitle = notification.getTitle();
        }

        // A missing title or body becomes an empty string, so the notification still shows, with
        // blank text.
        String title = remoteMessage.getData().containsKey("title") ? (String) remoteMessage.getData().get("title") : "";
        String body = remoteMessage.getData().containsKey("body") ? (String) remoteMessage.getData().get("body") : "";

        // type has no default, so every message must carry one; the equals checks below would
        // otherwise throw.
        String type = (String) remoteMessage.getData().get("type");

        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra("type", type);
        if (remoteMessage.getData().containsKey("exchange_id"))
                intent.putExtra("exchange_id", (String) remoteMessage.getData().get("exchange_id"));

        // The id must be a decimal string that fits a long; otherwise Long.parseLong throws, the
        // exception leaves this method and no notification is shown.
        if (remoteMessage.getData().containsKey("id"))
                intent.putExtra("id", Long.parseLong((String) remoteMessage.getData().get("id")));

        if (remoteMessage.getData().containsKey("code"))
                intent.putExtra("code", (String) remoteMessage.getData().get("code"));

        if (type.equals("new_link") && remoteMessage.getData().containsKey("link_url"))
                intent.putExtra("link_url", (String) remoteMessage.getData().get("link_url"));

        if (type.equals("new_blog")) {
                intent.putExtra("blog_url", (String) remoteMessage.getData().get("blog_url"));
                intent.putExtra("locale", (String) remoteMessage.getData().get("locale"));

                // With the check below, a blog notification is kept only when app language and
                // message locale are both "sl" or both "it"; for example "de" with "de" returns
                // without a notification.
                String language = LocaleHelper.getLanguage(this);

                // Check if language versions match, dismiss notification if not
                if (!(language.equals("sl") && ((String) remoteMessage.getData().get("locale")).equals("sl")) &&
                            !(language.equals("it") && ((String) remoteMessage.getData().get("locale")).equals("it")))
                    return;
        }

        if (type.equals("new_promotivity")) {
                AccountManager manager = AccountManager.get(this);
                SysaraAccountManager tomAccountManager = new SysaraAccountManager(this, manager);
                String username = tomAccountManager.getUsername();
                String password = tomAccountManager.getPassword();

                // This runs before the notification is built, so posting waits until the
                // synchronizer call returns.
                PromotivitySynchronizer promoSync = new PromotivitySynchronizer(getApplicationContext());
                promoSync.sync(username, password);
        }

        // With request code 0 and FLAG_UPDATE_CURRENT, a new message replaces the extras of an
        // earlier pending intent to MainActivity; FLAG_ONE_SHOT lets it fire once and
        // FLAG_IMMUTABLE keeps its extras from being filled in by the sender.
        PendingIntent pendingIntent = PendingIntent.getActivity(
                this,
                0,
                intent,
                PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(this, getString(R.string.default_notification_channel_id))
                        .setContentTitle(title)
                        .setSmallIcon(R.drawable.logo_colour)
                        .setContentText(body)
                        .setAutoCancel(true)
                        .setSound(defaultSoundUri)
                        .setContentIntent(pendingIntent);

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // The fixed id 0 makes each new notification replace the one shown before.
        notificationManager.notify(0, notificationBuilder.build());

    }
}
