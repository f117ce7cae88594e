package com.sysara.biodynamiccalendar.alarm;

import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.app.TaskStackBuilder;

import com.sysara.R;
import com.sysara.biodynamiccalendar.note.NoteDetailsActivity;
import com.sysara.db.model.Note;
import com.sysara.db.services.CalendarDayService;
import com.sysara.db.services.NoteService;

/**
 *
 * An IntentService which is responsible for receiving (broadcasted) alarm intents.
 * On reception of the alarm intent, this service will show a system notification with
 * appropriate message (which contains the message stored in {@link com.sysara.db.model.Note}.
 * The {@link com.sysara.db.model.Note} is retrieved from the database based on the id stored in
 * alarm intent.
 *
 *
 */
public class DisplayAlarmNotificationService extends IntentService {

    private static final String LOG_TAG = DisplayAlarmNotificationService.class.getName();

    /**
     * Constructs an instance of DisplayAlarmNotificationService. The instance is named
     * DisplayAlarmNotificationService (used for debugging purposes, also required by
     * IntentService's constructor).
     */
    public DisplayAlarmNotificationService() {
        super(DisplayAlarmNotificationService.class.getSimpleName());
    }

    /**
     * Start (invoke) the DisplayAlarmNotificationService.
     *
     * @param context Context required to start the service.
     * @param alarmId Alarm ID of alarm whose notification will be shown
     * @param type    Type of the alarm
     */
    public static void start(Context context, Long alarmId, int type) {
        Intent serviceIntent = new Intent(context, DisplayAlarmNotificationService.class);
        serviceIntent.putExtra("alarm_id", alarmId);
        serviceIntent.putExtra("alarm_type", type);
        context.startService(serviceIntent);
    }

    /**
     * IntentService calls this on a worker thread, so the content-resolver lookups do not block
     * the main thread.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        //Read the alarm ID stored in the intent
        Long alarmId = intent.getLongExtra("alarm_id", (long)0);
        int alarmType = intent.getIntExtra("alarm_type", 0);

        // Only type 0, which is also the default for a missing extra, shows a notification here.
        // Other types are only logged.
        if (alarmType == 0 ) {
            //Try to find the Note with the id as stored in alarm
            Note note = NoteService.findById(getContentResolver(), alarmId);
            if (note != null) {
                Log.i(LOG_TAG, "Posting the alarm notification to the screen.");
                //Build a system notification and post it to the system notification bar
                NotificationCompat.Builder builder = new NotificationCompat.Builder(this)
                        .setSmallIcon(R.drawable.logo)
                        .setContentTitle(getString(R.string.alarm_title))
                        .setContentText(note.getContent());

                //Build an intent which will be fired when user taps on notification in the notification bar
                Intent noteDetailsIntent =
                        NoteDetailsActivity.newInstance(
                                this,
                                CalendarDayService.findById(getContentResolver(),  note.getCalendarDayId()),
                                note);

                // addParentStack adds the parents declared for NoteDetailsActivity in the
                // manifest, so Back from the details screen returns to them instead of leaving the
                // app.
                TaskStackBuilder taskStackBuilder = TaskStackBuilder.create(this);
                taskStackBuilder.addParentStack(NoteDetailsActivity.class);
                taskStackBuilder.addNextIntent(noteDetailsIntent);

                // Each note uses its own request code, so FLAG_UPDATE_CURRENT only replaces the
                // extras of that note's existing PendingIntent.
                PendingIntent pendingIntent = taskStackBuilder.getPendingIntent(note.getGlobalNoteId().hashCode(), PendingIntent.FLAG_UPDATE_CURRENT);

                builder.setContentIntent(pendingIntent);

                NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

                // Same id scheme as DisplayAlarmNotificationReceiver, so both post a note's alarm
                // under one notification id.
                notificationManager.notify(note.getGlobalNoteId().hashCode(), builder.build());
            } else {
                //The note was deleted but we still have its alarm scheduled (just ignoring it)
                Log.e(LOG_TAG, "Alarm was triggered but the corresponding note wasn't found: id=" + alarmId);
            }
        } else
            Log.e(LOG_TAG, "Alarm was triggered.");
    }
}
