/*
 * Models one calendar day row: its date, an optional moon phase string and sunrise and sunset
 * integers, with conversions to and from a SQLite cursor, ContentValues and an Android Parcel. The
 * date is stored as epoch milliseconds of its midnight in the default time zone and is read back
 * using the default zone as well. Equality and hashing ignore the inherited id, so a saved and an
 * unsaved copy with the same data compare equal.
 */
package com.sysara.db.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.sysara.db.DbEntity;
import com.sysara.db.DbTable;
import com.sysara.db.tables.CalendarDayTable;

import java.util.Date;

import org.joda.time.LocalDate;

public class CalendarDay extends DbEntity implements Parcelable {

    private LocalDate day;
    private String moonPhase;
    private Integer sunrise;
    private Integer sunset;

    public CalendarDay() {
    }

    public CalendarDay(LocalDate day, String moonPhase, Integer sunrise, Integer sunset) {
        this.day = day;
        this.moonPhase = moonPhase;
        this.sunrise = sunrise;
        this.sunset = sunset;
    }

    /**
     * Columns are looked up by name, so the cursor must include _id, day, moon_phase, sunrise and
     * sunset. Because getInt returns a primitive, sunrise and sunset are always non-null Integers
     * after this.
     */
    public static CalendarDay fromSQLiteCursor(Cursor cursor) {
        CalendarDay day = new CalendarDay();
        day.setId(cursor.getLong(cursor.getColumnIndex("_id")));
        // The stored long is epoch milliseconds; fromDateFields keeps the year, month and day of
        // that instant as seen in the default zone.
        day.setDay(LocalDate.fromDateFields(new Date(cursor.getLong(cursor.getColumnIndex("day")))));
        day.setMoonPhase(cursor.getString(cursor.getColumnIndex("moon_phase")));
        day.setSunrise(cursor.getInt(cursor.getColumnIndex("sunrise")));
        day.setSunset(cursor.getInt((cursor.getColumnIndex("sunset"))));
        return day;
    }

    public LocalDate getDay() {        return day;    }

    public void setDay(LocalDate day) {
        this.day = day;
    }

    public String getMoonPhase() {
        return moonPhase;
    }

    public void setMoonPhase(String moonPhase) {
        this.moonPhase = moonPhase;
    }

    public Integer getSunrise() {
        return sunrise;
    }

    public void setSunrise(Integer sunrise) {
        this.sunrise = sunrise;
    }

    public Integer getSunset() {
        return sunset;
    }

    public void setSunset(Integer sunset) {
        this.sunset = sunset;
    }

    @Override
    public String toString() {
        return "CalendarDay{" +
                "day=" + day +
                ", moonPhase='" + moonPhase + '\'' +
                ", sunrise=" + sunrise +
                ", sunset=" + sunset +
                '}';
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        CalendarDay that = (CalendarDay) o;

        if (day != null ? !day.equals(that.day) : that.day != null) return false;
        if (moonPhase != null ? !moonPhase.equals(that.moonPhase) : that.moonPhase != null) return false;
        if (sunrise != null ? !sunrise.equals(that.sunrise) : that.sunrise != null) return false;
        return !(sunset != null ? !sunset.equals(that.sunset) : that.sunset != null);

    }

    @Override
    public int hashCode() {
        // Folds the same four fields that equals compares, with multiplier 31 and null counting as
        // 0, so equal objects hash alike; with only sunrise = 5 set, the result goes 0, 0, 5, then
        // 31 * 5 + 0 = 155.
        int result = day != null ? day.hashCode() : 0;
        result = 31 * result + (moonPhase != null ? moonPhase.hashCode() : 0);
        result = 31 * result + (sunrise != null ? sunrise.hashCode() : 0);
        result = 31 * result + (sunset != null ? sunset.hashCode() : 0);
        return result;
    }

    @Override
    protected void fillContentValues(ContentValues contentValues) {
        // day is dereferenced without a check, so it must be set before saving. The other three
        // columns are put only when non-null, so they are left out of the insert or update values.
        contentValues.put("day", day.toDate().getTime());
        if (moonPhase != null) {
            contentValues.put("moon_phase", moonPhase);
        }
        if (sunrise != null) {
            contentValues.put("sunrise", sunrise);
        }
        if (sunset != null) {
            contentValues.put("sunset", sunset);
        }
    }

    @Override
    public DbTable getTable() {
        return new CalendarDayTable();
    }

    /*
    PARCELABLE RELATED CODE ===================================================
     */
    public static final Creator<CalendarDay> CREATOR = new Creator<CalendarDay>() {
        @Override
        public CalendarDay createFromParcel(Parcel in) {
            return new CalendarDay(in);
        }

        @Override
        public CalendarDay[] newArray(int size) {
            return new CalendarDay[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // The private Parcel constructor reads fields back in exactly this order. The id goes last
        // and uses writeValue, so a null id survives the trip.
        parcel.writeSerializable(this.day);
        parcel.writeString(this.moonPhase);
        parcel.writeValue(this.sunrise);
        parcel.writeValue(this.sunset);
        parcel.writeValue(this.id);
    }

    private CalendarDay(Parcel parcel) {
        this.day = (LocalDate) parcel.readSerializable();
        this.moonPhase = parcel.readString();
        this.sunrise = (Integer) parcel.readValue(Integer.class.getClassLoader());
        this.sunset = (Integer) parcel.readValue(Integer.class.getClassLoader());
        this.id = (Long) parcel.readValue(Long.class.getClassLoader());
    }

}
