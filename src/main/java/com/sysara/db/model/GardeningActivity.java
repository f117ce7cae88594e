/*
 * Models one gardening activity tied to a calendar day row through calendarDayId, with an activity
 * type string and integer timeFrom and timeUntil values. It is read from a cursor row, written
 * back through ContentValues and passed between Android components as a Parcel. It compares and
 * hashes by its four data fields and leaves the inherited id out.
 */
package com.sysara.db.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.sysara.db.DbEntity;
import com.sysara.db.DbTable;
import com.sysara.db.tables.GardeningActivityTable;

public class GardeningActivity extends DbEntity implements Parcelable {

    private Long calendarDayId;
    private String activityType;
    private Integer timeFrom;
    private Integer timeUntil;

    public GardeningActivity() {
    }

    public GardeningActivity(Long calendarDayId, String activityType, Integer timeFrom, Integer timeUntil) {
        this.calendarDayId = calendarDayId;
        this.activityType = activityType;
        this.timeFrom = timeFrom;
        this.timeUntil = timeUntil;
    }

    /**
     * Requires the columns _id, day_id, activity_type, time_from and time_until. Because getLong
     * and getInt return primitives, calendarDayId, timeFrom and timeUntil are never null after
     * reading.
     */
    public static GardeningActivity fromSQLiteCursor(Cursor cursor) {
        GardeningActivity activity = new GardeningActivity();
        activity.setId(cursor.getLong(cursor.getColumnIndex("_id")));
        activity.setCalendarDayId(cursor.getLong(cursor.getColumnIndex("day_id")));
        activity.setActivityType(cursor.getString(cursor.getColumnIndex("activity_type")));
        activity.setTimeFrom(cursor.getInt(cursor.getColumnIndex("time_from")));
        activity.setTimeUntil(cursor.getInt(cursor.getColumnIndex("time_until")));
        return activity;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        GardeningActivity that = (GardeningActivity) o;

        // The field order here differs from hashCode, but both cover the same four fields, which
        // keeps equal objects hashing alike.
        if (activityType != null ? !activityType.equals(that.activityType) : that.activityType != null)
            return false;
        if (calendarDayId != null ? !calendarDayId.equals(that.calendarDayId) : that.calendarDayId != null)
            return false;
        if (timeFrom != null ? !timeFrom.equals(that.timeFrom) : that.timeFrom != null)
            return false;
        return !(timeUntil != null ? !timeUntil.equals(that.timeUntil) : that.timeUntil != null);

    }

    @Override
    public int hashCode() {
        // Example: calendarDayId 1, activityType null, timeFrom 8 and timeUntil 10 give 1, then
        // 31, then 31 * 31 + 8 = 969, then 31 * 969 + 10 = 30049.
        int result = calendarDayId != null ? calendarDayId.hashCode() : 0;
        result = 31 * result + (activityType != null ? activityType.hashCode() : 0);
        result = 31 * result + (timeFrom != null ? timeFrom.hashCode() : 0);
        result = 31 * result + (timeUntil != null ? timeUntil.hashCode() : 0);
        return result;
    }

    public Long getCalendarDayId() {
        return calendarDayId;
    }

    public void setCalendarDayId(Long calendarDayId) {
        this.calendarDayId = calendarDayId;
    }

    public String getActivityType() {
        return activityType;
    }

    public void setActivityType(String activityType) {
        this.activityType = activityType;
    }

    public Integer getTimeFrom() {
        return timeFrom;
    }

    public void setTimeFrom(Integer timeFrom) {
        this.timeFrom = timeFrom;
    }

    public Integer getTimeUntil() {
        return timeUntil;
    }

    public void setTimeUntil(Integer timeUntil) {
        this.timeUntil = timeUntil;
    }

    @Override
    public String toString() {
        return "GardeningActivity{" +
                "id=" + id +
                ", calendarDayId=" + calendarDayId +
                ", activityType='" + activityType + '\'' +
                ", timeFrom=" + timeFrom +
                ", timeUntil=" + timeUntil +
                '}';
    }

    @Override
    protected void fillContentValues(ContentValues contentValues) {
        // All four columns are put even when null, so a null time or type is written as NULL
        // rather than omitted.
        contentValues.put("day_id", calendarDayId);
        contentValues.put("activity_type", activityType);
        contentValues.put("time_from", timeFrom);
        contentValues.put("time_until", timeUntil);
    }

    @Override
    public DbTable getTable() {
        return new GardeningActivityTable();
    }

    /*
    PARCELABLE RELATED CODE =================================================
    */
    public static final Creator<GardeningActivity> CREATOR = new Creator<GardeningActivity>() {
        @Override
        public GardeningActivity createFromParcel(Parcel in) {
            return new GardeningActivity(in);
        }

        @Override
        public GardeningActivity[] newArray(int size) {
            return new GardeningActivity[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // The order here must match the Parcel constructor: day id, type, from, until, then id.
        // writeValue keeps null boxed values null on the other side.
        parcel.writeValue(this.calendarDayId);
        parcel.writeString(this.activityType);
        parcel.writeValue(this.timeFrom);
        parcel.writeValue(this.timeUntil);
        parcel.writeValue(this.id);
    }

    private GardeningActivity(Parcel parcel) {
        // Each readValue result is cast back to the type written in that slot, so reordering only
        // one side breaks the cast.
        this.calendarDayId = (Long) parcel.readValue(Long.class.getClassLoader());
        this.activityType = parcel.readString();
        this.timeFrom = (Integer) parcel.readValue(Integer.class.getClassLoader());
        this.timeUntil = (Integer) parcel.readValue(Integer.class.getClassLoader());
        this.id = (Long) parcel.readValue(Long.class.getClassLoader());
    }
}
