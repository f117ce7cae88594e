package com.sysara.biodynamiccalendar.alarm;

/**
 * Indicates an exception when an operation on an alarm is attempted to be executed but the related
 * alarm doesn't exist locally in an invocation to Android Alarm Manager
 */
public class AlarmNotFoundException extends Exception {

    /**
     * Checked exception with no message; callers of disableAlarm and changeAlarm must handle it.
     */
    public AlarmNotFoundException() {

    }

}
