/*
 * Handles any broadcast it is registered for by having the shared AlarmEnabler reload the saved
 * alarms, drop those already past and schedule the rest again with AlarmManager.
 */
package com.sysara.biodynamiccalendar.alarm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * Re-enables all saved alarms
 */
public class AlarmsReEnableReceiver extends BroadcastReceiver {

    private final static String LOG_TAG = AlarmsReEnableReceiver.class.getCanonicalName();

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.i(LOG_TAG, "Re-initializing alarms.");
        AlarmEnabler.getInstance().refreshAlarms(context);
    }
}
