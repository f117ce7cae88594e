package com.sysara.biodynamiccalendar.alarm;

import android.accounts.AccountManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.media.AudioAttributes;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.content.FileProvider;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.sysara.MainActivity;
import com.sysara.Preferences;
import com.sysara.R;
import com.sysara.auth.SysaraAccountManager;
import com.sysara.db.model.CheatsheetActivity;
import com.sysara.db.model.Note;
import com.sysara.db.model.VoActivity;
import com.sysara.db.services.NoteService;
import com.sysara.db.services.VoActivityService;
import com.sysara.rest.clients.ActivityTrackingClient;
import com.sysara.rest.model.ActivityRecord;
import com.sysara.utils.FeaturesUtils;
import com.sysara.utils.LocaleHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.util.HashMap;
import java.util.Map;

/**
 *
 * A BroadcastReceiver which is responsible for receiving (broadcasted) alarm intents.
 * On reception of the alarm intent, this receiver will show a system notification with
 * appropriate message (which contains the message stored in {@link com.sysara.db.model.Note}.
 * The {@link com.sysara.db.model.Note} is retrieved from the database based on the id stored in
 * alarm intent.
 *
 *
 */

public class DisplayAlarmNotificationReceiver extends BroadcastReceiver {

    private static final String LOG_TAG = DisplayAlarmNotificationReceiver.class.getName();
    String FILES_DIR;
    /**
     * On API 26+ the channel's sound and importance are fixed once created on a device, so
     * changing them for existing installs needs a new channel id.
     */
    private static final String CHANNEL_ID = "SYSARA_ALARMS";

    ActivityTrackingClient atc;

    private void trackUserActivity(ActivityRecord.ActivityObjects object, ActivityRecord.ActivityTypes type, String relative, Context context) {
        ActivityRecord activityRecord = new ActivityRecord(object, type, relative);
        atc.postActivity(activityRecord);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Runs on every broadcast. On API 26+ a notification posted to a channel that does not
        // exist is not shown, and re-creating an existing channel leaves its sound and importance
        // unchanged.
        createNotificationChannel(context);
        // A missing extra yields id 0 and type 0, and type 0 goes to the Note branch.
        Long alarmId = intent.getLongExtra("alarm_id", (long)0);
        int alarmType = intent.getIntExtra("alarm_type", 0);
        String alaramTitle = intent.getStringExtra("alarm_title");

        Log.i(LOG_TAG, "Displaying alarm notification: id=" + alarmId);

        String userCredentials = getUserCredentials(context);

        // With no stored username, tracking uses the partner user id. atc must be assigned before
        // any show method runs, since trackUserActivity uses it.
        if (userCredentials == null) {
            atc = new ActivityTrackingClient(context.getString(R.string.api_end_point), FeaturesUtils.getPartnerUserId(context));
        } else {
            // Limit 2 splits only at the first colon, so a password containing colons stays whole:
            // "ana:p:w" gives "ana" and "p:w".
            String username = userCredentials.split(":", 2)[0];
            String password = userCredentials.split(":", 2)[1];
            atc = new ActivityTrackingClient(context.getString(R.string.api_end_point), username, password);
        }

        // Must be set before getStringPathForNote, which reads notePhotos.ser from this directory.
        FILES_DIR = context.getFilesDir().toString();

        //VO
        if (alarmType == 1) {

            // Type 1 looks up a VoActivity, type 2 posts nothing, and every other value is treated
            // as a Note id.
            VoActivity voActivity = VoActivityService.findById(context.getContentResolver(), alarmId);
            if (voActivity != null) {
                //Disable the triggered alarm
                try {
                    // Disabled before showing, so a triggered alarm does not stay enabled. If the
                    // alarm is not found this is only logged and the notification still goes out.
                    AlarmEnabler.getInstance().disableAlarm(context, alarmId, alarmType);
                } catch (AlarmNotFoundException e) {
                    Log.e(LOG_TAG, "Alarm disabling failed.");
                }
                // The alarm is already disabled at this point, so with calendar notifications
                // turned off it is consumed without being shown.
                Preferences<Boolean> preferences = new Preferences<>(context);
                if (preferences.getNotificationState("CALENDAR"))
                    showVoAlarmNotification(context, voActivity, alarmId);
            } else {
                //The note was deleted but we still have its alarm scheduled (just ignoring it)
                Log.e(LOG_TAG, "Alarm was triggered but the corresponding note wasn't found: id=" + alarmId);
            }
        }
        else if(alarmType == 2){
            //Cheatsheet alarms show no notification here
        }
        else {
            //Try to find the Note with the id as stored in alarm
            Note note = NoteService.findById(context.getContentResolver(), alarmId);
            if (note != null) {

                //Disable the triggered alarm
                try {
                    AlarmEnabler.getInstance().disableAlarm(context, alarmId, alarmType);
                } catch (AlarmNotFoundException e) {
                    Log.e(LOG_TAG, "Alarm disabling failed.");
                }

                showAlarmNotification(context, note, alarmId);
            } else {
                //The note was deleted but we still have its alarm scheduled (just ignoring it)
                Log.e(LOG_TAG, "Alarm was triggered but the corresponding note wasn't found: id=" + alarmId);
            }
        }
    }

    private void showVoAlarmNotification(Context context, VoActivity voActivity, Long alarmId) {
        Bundle bundle = new Bundle();
        bundle.putString("event_category", "notification");
        bundle.putString("event_action", "alarm");
        bundle.putString("event_label", "show");
        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
        mFirebaseAnalytics.logEvent("alarm_event", bundle);

        trackUserActivity(ActivityRecord.ActivityObjects.VO_ACTIVITY, ActivityRecord.ActivityTypes.VIEW, "alarm", context);

        Log.i(LOG_TAG, "Displaying the alarm notification.");
        //Build a system notification and post it to the system notification bar
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setAutoCancel(true)
                .setSmallIcon(R.drawable.logo_white_no_title)
                .setWhen(System.currentTimeMillis())
                .setContentTitle(context.getString(R.string.alarm_notification))
                .setContentText("[Jutri] " + voActivity.getContent())
                .setVibrate(new long[]{200, 1500})
                .setPriority(NotificationCompat.PRIORITY_MAX);

        //SET NOTIFICATION SOUND FOR API 26 BELOW - FOR API 26 + SOUND IS SET WHEN CREATING CHANNEL
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.O)
            builder.setSound(Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.sound));

        //Build an intent which will be fired when user taps on notification in the notification bar
        Intent mainActivityIntent = new Intent(context, MainActivity.class);
        mainActivityIntent.putExtra("type", "new_vo_activity");
        mainActivityIntent.setAction("new_vo_activity");
        mainActivityIntent.putExtra("id", alarmId);
        // The request code is the alarm id, so each alarm gets its own PendingIntent. Intent
        // equality ignores extras, so under FLAG_UPDATE_CURRENT a shared code would let the latest
        // alarm's "id" overwrite the earlier ones; the action keeps alarms of other types with the
        // same id apart. Integer.parseInt throws NumberFormatException
        // for ids outside the int range, e.g. 3000000000. FLAG_IMMUTABLE is required when
        // targeting Android 12 and later.
        PendingIntent pendingIntent =
                PendingIntent.getActivity(context, Integer.parseInt(String.valueOf(alarmId)), mainActivityIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        builder.setContentIntent(pendingIntent);

        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // A notification with the same id replaces the earlier one. intValue keeps only the low 32
        // bits of the id.
        notificationManager.notify(voActivity.getId().intValue(), builder.build());


    }

    private void showCheatsheetAlarmNotification(Context context, CheatsheetActivity cheatsheetActivity, Long alarmId, String alarmTitle) {
        Bundle bundle = new Bundle();
        bundle.putString("event_category", "notification");
        bundle.putString("event_action", "alarm");
        bundle.putString("event_label", "show");
        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
        mFirebaseAnalytics.logEvent("alarm_event", bundle);

        trackUserActivity(ActivityRecord.ActivityObjects.CHEATSHEET_ACTIVITY, ActivityRecord.ActivityTypes.VIEW, "alarm", context);

        Log.i(LOG_TAG, "Displaying the alarm notification.");

        String content = "";
        String locale = LocaleHelper.getLanguage(context);

        // Languages other than sl, en, it and de leave the text empty.
        if(locale.equals("sl"))
            content = cheatsheetActivity.getContentSi();
        else if(locale.equals("en"))
            content = cheatsheetActivity.getContentEn();
        else if(locale.equals("it"))
            content = cheatsheetActivity.getContentIt();
        else if(locale.equals("de"))
            content = cheatsheetActivity.getContentDe();


        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setAutoCancel(true)
                .setSmallIcon(R.drawable.logo_white_no_title)
                .setWhen(System.currentTimeMillis())
                .setContentTitle(alarmTitle)
                .setContentText(content)
                .setVibrate(new long[]{200, 1500})
                .setPriority(NotificationCompat.PRIORITY_MAX);

        //SET NOTIFICATION SOUND FOR API 26 BELOW - FOR API 26 + SOUND IS SET WHEN CREATING CHANNEL
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.O)
            builder.setSound(Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.sound));

        //Build an intent which will be fired when user taps on notification in the notification bar
        Intent mainActivityIntent = new Intent(context, MainActivity.class);
        mainActivityIntent.putExtra("type", "new_cheatsheet_activity");
        mainActivityIntent.setAction("new_cheatsheet_activity");
        mainActivityIntent.putExtra("id", alarmId);
        PendingIntent pendingIntent =
                PendingIntent.getActivity(context, Integer.parseInt(String.valueOf(alarmId)), mainActivityIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        builder.setContentIntent(pendingIntent);

        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(cheatsheetActivity.getId().intValue(), builder.build());

    }

    private void showAlarmNotification(Context context, Note note, Long alarmId) {
        Bundle bundle = new Bundle();
        bundle.putString("event_category", "notification");
        bundle.putString("event_action", "alarm");
        bundle.putString("event_label", "show");
        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
        mFirebaseAnalytics.logEvent("alarm_event", bundle);

        trackUserActivity(ActivityRecord.ActivityObjects.NOTE, ActivityRecord.ActivityTypes.VIEW, "alarm", context);

        Log.i(LOG_TAG, "Displaying the alarm notification.");
        //Create intent which will be fired when user taps on Share action
        String photoPath = getStringPathForNote(note.getId());
        Intent shareActionIntent = new Intent();
        shareActionIntent.setAction(Intent.ACTION_SEND);
        // Wildcard type because the stream extra is attached only when the note has a decodable
        // photo.
        shareActionIntent.setType("*/*");
        shareActionIntent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.alarm_notification));
        shareActionIntent.putExtra(Intent.EXTRA_TEXT, note.getContent());
        if (photoPath != null) {
            // The authority must match a FileProvider declared in the manifest, and the file must
            // lie under its configured paths, otherwise getUriForFile throws
            // IllegalArgumentException.
            shareActionIntent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(context, "si.posadi.provider",new File(photoPath)));
        }
        // This uses the same alarm-id request code as the content intent below, but the two
        // intents differ in action and component, so the system keeps them as separate
        // PendingIntents.
        PendingIntent sharePendingIntent =
                PendingIntent.getActivity(context, Integer.parseInt(String.valueOf(alarmId)), shareActionIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        //Build a system notification and post it to the system notification bar
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setAutoCancel(true)
                .setSmallIcon(R.drawable.logo_white_no_title)
                .setWhen(System.currentTimeMillis())
                .setContentTitle(context.getString(R.string.alarm_notification))
                .setContentText(note.getContent())
                .setVibrate(new long[]{200, 1500})
                .addAction(R.drawable.ic_share, context.getString(R.string.menu_share), sharePendingIntent)
                .setPriority(NotificationCompat.PRIORITY_MAX);

        //SET NOTIFICATION SOUND FOR API 26 BELOW - FOR API 26 + SOUND IS SET WHEN CREATING CHANNEL
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.O)
            builder.setSound(Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.sound));


            // The photo is reached only when the path was already probed as decodable.
            // getBitmapForNote reloads the map and probes the same path again.
            if (photoPath != null) {
                NotificationCompat.BigPictureStyle s = new NotificationCompat.BigPictureStyle();

                s.bigPicture(getBitmapForNote(note.getId()));
                s.setBigContentTitle(context.getString(R.string.alarm_title));
                s.setSummaryText(note.getContent());
                builder.setStyle(s);
            }

        //Build an intent which will be fired when user taps on notification in the notification bar
        Intent mainActivityIntent = new Intent(context, MainActivity.class);
        mainActivityIntent.putExtra("type", "note_alarm");
        mainActivityIntent.setAction("note_alarm");
        mainActivityIntent.putExtra("id", alarmId);
        PendingIntent pendingIntent =
                PendingIntent.getActivity(context, Integer.parseInt(String.valueOf(alarmId)), mainActivityIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        builder.setContentIntent(pendingIntent);

        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Keyed by the global note id's hash, the same key DisplayAlarmNotificationService uses,
        // so a repeat for one note replaces the earlier notification.
        notificationManager.notify(note.getGlobalNoteId().hashCode(), builder.build());


    }

    /**
     * Returns the mapped path only if the file still decodes as an image. A missing entry, a
     * deleted file or an undecodable file gives null.
     */
    public String getStringPathForNote(Long id) {

        Map<Long, String> photosMap = loadNotePhotosMap();

        if (photosMap.get(id) != null ) {
            Bitmap testBitmap = null;
            String photoPath = photosMap.get(id);
            // A 1x1 request makes the sample size as large as the image allows, e.g. 4000x3000
            // gives 3000 and decodes to a few pixels, so this decodability check costs little
            // memory.
            testBitmap = getScaledBitmap(photoPath, 1, 1);

            if (testBitmap != null)
                return photoPath;
        }

        return null;
    }


    /**
     * Returns a Photo associated with note, with id == noteId
     * @return Bitmap object representing a photo associated with specified note.
     */
    public Bitmap getBitmapForNote(Long id) {

        String photoPath = getStringPathForNote(id);
        Log.i(LOG_TAG, "Returning Bitmap for note id=" + id);

        // Decoded at reduced size for the big-picture style rather than at full resolution.
        Bitmap bitmap = getScaledBitmap(photoPath, 300, 300);



        // Any failure reading EXIF or rotating is caught, and the bitmap is returned unrotated.
        try {
            ExifInterface exif = null;
            exif = new ExifInterface(photoPath);

            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            int exifRotation = exifRotation(orientation);

            Matrix matrix = new Matrix();
            // Only the 90, 180 and 270 orientations rotate. Mirrored orientations map to 0 and are
            // left as they are.
            if (exifRotation != 0f)
                matrix.preRotate(exifRotation);

            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        }
        catch (Exception e) {e.printStackTrace();}
        return bitmap;
    }


    /**
     * Any failure, such as a missing file, an unreadable stream or a different stored class,
     * yields an empty map, so notes are treated as having no photo. The cast is unchecked.
     */
    private Map<Long, String> loadNotePhotosMap() {

        Log.d(LOG_TAG, "Reading Note Photos Map from file.");
        Map<Long, String> map = new HashMap<>();

        try (FileInputStream streamIn = new FileInputStream(FILES_DIR + "/notePhotos.ser");
             ObjectInputStream objectinputstream = new ObjectInputStream(streamIn)) {
            map = (Map<Long, String>)objectinputstream.readObject();
        } catch (Exception e) { e.printStackTrace();}
        return map;
    }

    private Bitmap getScaledBitmap(String photoPath, int reqWidth, int reqHeight) {

            BitmapFactory.Options ops = new BitmapFactory.Options();
            ops.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(photoPath, ops);

            int scale = calculateInSampleSize(ops, reqWidth, reqHeight);
            ops.inJustDecodeBounds = false;
            ops.inSampleSize = scale;//change to '2' to make the bitmap smaller
            Bitmap bitmap = BitmapFactory.decodeFile(photoPath, ops);

           return bitmap;
    }
    /**
     * Returns the smaller of the two rounded ratios, so the decoded image stays close to or above
     * the requested size. Example: 4000x3000 with 300x300 gives round(13.3)=13 and round(10.0)=10,
     * so 10. BitmapFactory then uses a power of two at or below that, here 8.
     */
    private int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        // 1 means full size, so images within both limits are not downsampled.
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {

            // Use the smaller of the rounded height and width ratios.
            inSampleSize = Math.round((float)height/ (float)reqHeight);
            int inSampleSize2 = Math.round((float)width/ (float)reqWidth);
            if(inSampleSize > inSampleSize2) {inSampleSize = inSampleSize2;}
        }

        return inSampleSize;
    }

    /**
     * Returns "username:password", or null when no username is stored. onReceive splits this at
     * the first colon.
     */
    private String getUserCredentials(Context context) {

        AccountManager am = AccountManager.get(context);
        SysaraAccountManager tam = new SysaraAccountManager(context, am);
        String username = tam.getUsername();

        if (username != null)
            return username + ":" + tam.getPassword();

        return null;
    }





    private void createNotificationChannel(Context context) {
        Uri myUri = Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.sound);

        // Create the NotificationChannel, but only on API 26+ because
        // the NotificationChannel class is new and not in the support library
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CharSequence name = context.getString(R.string.alarm_title);
            String description = context.getString(R.string.alarm_notification);
            int importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, name, importance);
            channel.setDescription(description);
            channel.setLightColor(Color.GREEN);
            channel.enableLights(true);
            AudioAttributes audioAttributes = new AudioAttributes.Builder()
                    // Setting the AudioAttributes is important as it identifies the purpose of your
                    // notification sound.
                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                    .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                    .build();


            channel.setSound(myUri, audioAttributes);

            // Register the channel with the system; you can't change the importance
            // or other notification behaviors after this
            NotificationManager notificationManager = context.getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(channel);
        }


    }

    /**
     * This method converts the EXIF interface value to rotation degrees.
     *
     * @param exifOrientation exif interface value.
     * @return An integer value representing the rotation degrees.
     */
    private static int exifRotation(int exifOrientation) {
        if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_90) return 90;
        else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_180) return 180;
        else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_270) return 270;
        else return 0;
    }
}
