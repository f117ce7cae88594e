package com.sysara.biodynamiccalendar.alarm;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import com.sysara.R;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.joda.time.LocalDateTime;

/**
 * Persists alarms to a file and registers them with AlarmManager. Every public call reloads the
 * file, drops past alarms and re-registers the rest, so the file, not mInstance, holds the state.
 */
public class AlarmEnabler {

    private final static String LOG_TAG = AlarmEnabler.class.getCanonicalName();

    public static final String ALARM_FILE = "alarm.ser";

    public static final int MY_PERMISSIONS_REQUEST_SCHEDULE_EXACT_ALARM = 678;

    public static final int ALARM_TYPE_NOTE = 0;
    public static final int ALARM_TYPE_VO_ACTIVITY = 1;
    public static final int ALARM_TYPE_CHEATSHEET_ACTIVITY = 2;

    public static final String KEY_ALARM_ID = "alarm_id";
    public static final String KEY_ALARM_TYPE = "alarm_type";
    public static final String KEY_ALARM_TITLE = "alarm_title";

    public String FILES_DIR = "";

    private Map<String, Alarm> mSavedAlarms = new HashMap<>();

    protected AlarmEnabler() {}

    private static AlarmEnabler mInstance;

    /**
     *
     * @return a singleton instance of the alarm enabler to expose individual alarms related logic
     */
    public static AlarmEnabler getInstance() {
        // Created lazily on first use; the same instance is then returned for the life of the
        // process.
        if (mInstance == null) {
            mInstance = new AlarmEnabler();
        }

        return mInstance;
    }

    @SuppressWarnings("unchecked")
    private Map<String, Alarm> loadPendingIntentMap() {
        Log.d(LOG_TAG, "Reading Pending Intent Map from file.");
        Map<String, Alarm> map = new HashMap<>();
        FileInputStream fin;
        ObjectInputStream ois;
        try {
            fin = new FileInputStream(FILES_DIR + "/" + ALARM_FILE);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return map;
        }
        try {
            ois = new ObjectInputStream(fin);
        } catch (IOException e) {
            try {
                fin.close();
            } catch (IOException e1) {
                e1.printStackTrace();
            }
            return map;
        }

        // Under erasure the cast alone checks nothing; assigning each key to a String forces a
        // ClassCastException when an older map has Long keys.
        try { //Try to load newest map and check that all keys are Strings
            map = (Map<String, Alarm>) ois.readObject();
            for (Map.Entry<String, Alarm> entry : map.entrySet()) {
                String key = entry.getKey();
            }
        } catch (Exception e) { //If cast with old or other map fails load old map and convert
            // The first readObject consumed the stream, so the file is reopened before reading it
            // in the older format.
            try {
                ois.close();
                fin = new FileInputStream(FILES_DIR + "/" + ALARM_FILE);
                ois = new ObjectInputStream(fin);
                // The older format is a map from id to time with no type, so every converted entry
                // becomes a note alarm.
                Map<Long, LocalDateTime> oldMap = (Map<Long, LocalDateTime>) ois.readObject();
                map = new HashMap<>();
                for (Map.Entry<Long, LocalDateTime> entry : oldMap.entrySet()) {
                    long alarmId = entry.getKey();
                    LocalDateTime alarmTime = entry.getValue();
                    Alarm alarm = new Alarm(alarmId, ALARM_TYPE_NOTE, alarmTime);
                    map.put(alarm.getKey(), alarm);
                }
            } catch (Exception e1) {
                try {
                    fin.close();
                } catch (IOException e2) {
                    e2.printStackTrace();
                }
                return map;
            }
        }
        try {
            ois.close();
            fin.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return map;
    }

    private void savePendingIntentMap(Map<String, Alarm> map) {
        Log.d(LOG_TAG, "Saving Pending Intent Map to file.");
        FileOutputStream fout;
        ObjectOutputStream oos;
        try {
            fout = new FileOutputStream(FILES_DIR + "/" + ALARM_FILE);
            oos = new ObjectOutputStream(fout);
            oos.writeObject(map);
            oos.close();
            fout.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @SuppressWarnings("unchecked")
    private Map<String, Alarm> cleanPendingIntentMap(Map<String, Alarm> map) {
        Log.d(LOG_TAG, "Clean Pending Intent Map of old alarms.");
        // Keys are collected first and removed after the loop; removing while iterating entrySet
        // would throw ConcurrentModificationException.
        ArrayList<String> listOfIdsToRemove = new ArrayList<>();
        if (!map.isEmpty()) {
            /**
             * Clean map with old pending intent IDs
             */
            for (Map.Entry<String, Alarm> entry : map.entrySet()) {
                String id = entry.getKey();
                Alarm alarm = entry.getValue();
                // An alarm is dropped once its time is before now. The map passed in is changed
                // and returned, not copied.
                if (alarm.getTime().isBefore(LocalDateTime.now())) {
                    listOfIdsToRemove.add(id);
                }
            }
            if (listOfIdsToRemove.size() > 0) {
                for (String id : listOfIdsToRemove) {
                    //Remove old pending intent from Map
                    map.remove(id);
                }
            }
        } else {
            Log.d(LOG_TAG, "No alarms to clean, empty map.");
        }
        return map;
    }

    private void enableAlarms(Context context, Map<String, Alarm> map) {
        Log.d(LOG_TAG, "Enabling all alarms.");
        if (!map.isEmpty()) {
            //Enable all remaining pending intent in Map
            for (Map.Entry<String, Alarm> entry : map.entrySet()) {
                String id = entry.getKey();
                Alarm alarm = entry.getValue();
                long alarmId = alarm.getId();
                int alarmType = alarm.getType();
                LocalDateTime alarmTime = alarm.getTime();
                Intent intent = new Intent(context, DisplayAlarmNotificationReceiver.class);
                intent.putExtra(KEY_ALARM_ID, alarmId);
                intent.putExtra(KEY_ALARM_TYPE, alarmType);
                // Set the title to the same as the notification to appear
                intent.putExtra(KEY_ALARM_TITLE, context.getString(R.string.alarm_notification));
                intent.setAction(alarm.getKey());
                // The request code is the alarm id. A PendingIntent is matched by request code and
                // intent filter, ignoring extras, so the action holds the alarm key and cancel can
                // find it from the type and id. Ids outside the int range make parseInt throw
                // NumberFormatException.
                PendingIntent pendingIntent =
                        PendingIntent.getBroadcast(context,
                                Integer.parseInt(String.valueOf(alarmId)),
                                intent, PendingIntent.FLAG_IMMUTABLE);
                AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

                if (Build.VERSION.SDK_INT >= 31) {
                    if (alarmManager.canScheduleExactAlarms()) {
                        // 0 is AlarmManager.RTC_WAKEUP: wall-clock millis that wake the device.
                        // toDate reads the LocalDateTime in the default time zone.
                        alarmManager.setExactAndAllowWhileIdle(0, alarmTime.toDate().getTime(),
                                pendingIntent);
                    } else {
                        // Without exact-alarm permission this alarm is not scheduled; the user is
                        // sent to the system setting instead.
                        Intent intentAlarmSettings =
                                new Intent(Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM);
                        intentAlarmSettings.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intentAlarmSettings);
                    }
                } else {
                    alarmManager.setExactAndAllowWhileIdle(0, alarmTime.toDate().getTime(),
                            pendingIntent);
                }
            }
        } else {
            Log.d(LOG_TAG, "No alarms to enable, empty map.");
        }
    }

    /**
     * Enables alarms persisted in the alarm file and the one provided as an argument
     * @param context application context
     * @param alarmId unique identifier for the alarm
     * @param alarmType type of alarm
     * @param timeOfTriggering alarm time for notification
     */
    @SuppressWarnings("unchecked")
    public void enableAlarm(Context context, Long alarmId, int alarmType, LocalDateTime timeOfTriggering) {
        Log.i(LOG_TAG, String.format("Enabling alarm: id=%s, timeOfTriggering=%s", alarmId, timeOfTriggering));
        // Sets the directory before loadPendingIntentMap and savePendingIntentMap build the file
        // path.
        FILES_DIR = context.getFilesDir().toString();
        Map<String, Alarm> map = loadPendingIntentMap();
        mSavedAlarms = cleanPendingIntentMap(map);
        // Check if it is a past alarm or future one
        // and acts accordingly
        if (timeOfTriggering.isAfter(LocalDateTime.now())) {
            Alarm alarm = new Alarm(alarmId, alarmType, timeOfTriggering);
            // Back up alarm
            mSavedAlarms.put(alarm.getKey(), alarm);
        }

        //Save pending intent map to file
        savePendingIntentMap(mSavedAlarms);

        enableAlarms(context, mSavedAlarms);
    }

    /**
     * Disables an alarm in Android Alarm Manager.
     * @param context application context
     * @param alarmId unique identifier for alarm
     * @param alarmType type of the alarm
     * @throws AlarmNotFoundException when the alarm is not found locally in an invocation to
     * Android Alarm Manager
     */
    public void disableAlarm(Context context, Long alarmId, int alarmType) throws AlarmNotFoundException {
        Log.i(LOG_TAG, "Disabling alarm: id=" + alarmId);
        FILES_DIR = context.getFilesDir().toString();
        Map<String, Alarm> map = loadPendingIntentMap();
        map = cleanPendingIntentMap(map);
        mSavedAlarms = map;
        Alarm alarm = mSavedAlarms.get(Alarm.getKey(alarmType, alarmId));
        Intent intent = new Intent(context, DisplayAlarmNotificationReceiver.class);
        intent.putExtra(KEY_ALARM_ID, alarmId);
        intent.putExtra(KEY_ALARM_TYPE, alarmType);
        intent.setAction(Alarm.getKey(alarmType, alarmId));
        PendingIntent pendingIntent =
                PendingIntent.getBroadcast(context, Integer.parseInt(String.valueOf(alarmId)),
                        intent, PendingIntent.FLAG_IMMUTABLE);
        if (pendingIntent != null) {
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            alarmManager.cancel(pendingIntent);
            // The stored entry and the cancel above are both matched by type and id.
            if (alarm != null) {
                mSavedAlarms.remove(alarm.getKey());
            }
        } else {
            throw new AlarmNotFoundException();
        }
        //Save pending intent map to file
        savePendingIntentMap(mSavedAlarms);

        // Scheduling again with an equal PendingIntent replaces the earlier alarm, so
        // re-registering the remaining ones does not duplicate them.
        enableAlarms(context, mSavedAlarms);
    }

    /**
     * Sets a new notification time for an existing alarm notification
     * @param context application context
     * @param alarmId alarm id
     * @param alarmType alarm type
     * @param timeOfTriggering alarm notification time
     * @throws AlarmNotFoundException when the alarm is not found locally in an invocation to
     * Android Alarm Manager
     */
    @SuppressWarnings("unchecked")
    public void changeAlarm(Context context, Long alarmId, int alarmType,
                            LocalDateTime timeOfTriggering) throws AlarmNotFoundException {
        Log.i(LOG_TAG, String.format("Changing alarm: id=%s, timeOfTriggering=%s", alarmId, timeOfTriggering ));
        Log.i(LOG_TAG, "Disabling alarm: id=" + alarmId);
        FILES_DIR = context.getFilesDir().toString();
        Map<String, Alarm> map = loadPendingIntentMap();
        map = cleanPendingIntentMap(map);
        mSavedAlarms = map;
        final Alarm alarm = mSavedAlarms.get(Alarm.getKey(alarmType, alarmId));
        if (alarm != null) {
            Intent intent = new Intent(context, DisplayAlarmNotificationReceiver.class);
            intent.putExtra(KEY_ALARM_ID, alarmId);
            intent.putExtra(KEY_ALARM_TYPE, alarmType);
            intent.setAction(Alarm.getKey(alarmType, alarmId));
            PendingIntent pendingIntent =
                    PendingIntent.getBroadcast(context, Integer.parseInt(String.valueOf(alarmId)),
                            intent, PendingIntent.FLAG_IMMUTABLE);
            if (pendingIntent != null) {
                AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                alarmManager.cancel(pendingIntent);
                // Remove paused alarm
                mSavedAlarms.remove(alarm.getKey());
            } else {
                throw new AlarmNotFoundException();
            }
        } else {
            throw new AlarmNotFoundException();
        }

        Log.i(LOG_TAG, String.format("Enabling alarm: id=%s, timeOfTriggering=%s", alarmId, timeOfTriggering ));
        // Check if it is a past alarm or future one and acts accordingly
        if (timeOfTriggering.isAfter(LocalDateTime.now())) {
            alarm.setTime(timeOfTriggering);
            // Back up alarm
            mSavedAlarms.put(alarm.getKey(), alarm);
        }

        //Save pending intent map to file
        savePendingIntentMap(mSavedAlarms);

        enableAlarms(context, mSavedAlarms);
    }


    /**
     * Recreates alarm notifications from the alarm file
     * @param context application context
     */
    public void refreshAlarms(Context context) {
        // The cleaned map is not written back.
        FILES_DIR = context.getFilesDir().toString();
        Map<String, Alarm> map = loadPendingIntentMap();
        map = cleanPendingIntentMap(map);
        enableAlarms(context, map);
    }

}
