package com.sysara.biodynamiccalendar.alarm;

import java.io.Serializable;

import org.joda.time.LocalDateTime;

/**
 * Model class for an alarm.
 */
public class Alarm implements Serializable {

    /**
     * Alarms are stored with Java serialization and no serialVersionUID is declared, so changing
     * these fields changes the computed one and saved alarm files stop reading.
     */
    private long mId;
    private int mType;
    private LocalDateTime mTime;

    /**
     *
     * @param alarmId unique identifier for alarm
     * @param alarmType type of alarm
     * @param alarmTime time for notification of alarm
     */
    public Alarm(long alarmId, int alarmType, LocalDateTime alarmTime) {
        this.mId = alarmId;
        this.mType = alarmType;
        this.mTime = alarmTime;
    }

    /**
     *
     * @return unique identifier for alarm
     */
    public long getId() {
        return mId;
    }

    /**
     *
     * @return type of alarm
     */
    public int getType() {
        return mType;
    }

    /**
     *
     * @return time for notification of alarm
     */
    public LocalDateTime getTime() {
        return mTime;
    }

    /**
     *
     * @param time time for notification of alarm
     */
    public void setTime(LocalDateTime time) {
        // The time is not part of the key, so changing it does not move the alarm's map entry.
        this.mTime = time;
    }

    /**
     *
     * @return combination of type of alarm and the unique identifier
     */
    public String getKey() {
        // Must match the static getKey, which AlarmEnabler uses for lookups. Example: type 2, id
        // 15 gives "2-15".
        return mType + "-" + mId;
    }

    /**
     *
     * @param type type of alarm
     * @param id unique identifier of alarm
     * @return key associated with type of alarm and unique identifier
     */
    public static String getKey(int type, long id) {
        return type + "-" + id;
    }

}
