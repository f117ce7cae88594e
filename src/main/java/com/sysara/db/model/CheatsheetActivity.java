/*
 * Models one cheatsheet entry tied to a calendar day row through calendarDayId, holding four text
 * variants named by the suffixes Si, En, It and De. Rows come in through fromSQLiteCursor and go
 * out through fillContentValues, and the entry moves between Android components as a Parcel; each
 * path handles the same five data fields plus the inherited id. Equality and hashing cover the
 * five data fields but not id, while toString does include id.
 */
package com.sysara.db.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.sysara.db.DbEntity;
import com.sysara.db.DbTable;
import com.sysara.db.tables.CheatsheetActivityTable;

public class CheatsheetActivity extends DbEntity implements Parcelable {

    private Long calendarDayId;
    private String contentSi;
    private String contentEn;
    private String contentIt;
    private String contentDe;

    public CheatsheetActivity() {
    }

    public CheatsheetActivity(Long calendarDayId, String contentSi, String contentEn, String contentIt, String contentDe) {
        this.calendarDayId = calendarDayId;
        this.contentSi = contentSi;
        this.contentEn = contentEn;
        this.contentIt = contentIt;
        this.contentDe = contentDe;
    }

    /**
     * Expects the columns _id, day_id, content_si, content_en, content_it and content_de by name.
     * getLong returns a primitive, so calendarDayId is always non-null after this.
     */
    public static CheatsheetActivity fromSQLiteCursor(Cursor cursor) {
        CheatsheetActivity item = new CheatsheetActivity();
        item.setId(cursor.getLong(cursor.getColumnIndex("_id")));
        item.setCalendarDayId(cursor.getLong(cursor.getColumnIndex("day_id")));
        item.setContentSi(cursor.getString(cursor.getColumnIndex("content_si")));
        item.setContentEn(cursor.getString(cursor.getColumnIndex("content_en")));
        item.setContentIt(cursor.getString(cursor.getColumnIndex("content_it")));
        item.setContentDe(cursor.getString(cursor.getColumnIndex("content_de")));
        return item;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        CheatsheetActivity that = (CheatsheetActivity) o;

        // The chained null-safe checks compare each field by value, so two entries with the same
        // day and texts but different ids are equal.
        if (calendarDayId != null ? !calendarDayId.equals(that.calendarDayId) : that.calendarDayId != null)
            return false;
        if (contentSi != null ? !contentSi.equals(that.contentSi) : that.contentSi != null)
            return false;
        if (contentEn != null ? !contentEn.equals(that.contentEn) : that.contentEn != null)
            return false;
        if (contentIt != null ? !contentIt.equals(that.contentIt) : that.contentIt != null)
            return false;
        return !(contentDe != null ? !contentDe.equals(that.contentDe) : that.contentDe != null);

    }

    @Override
    public int hashCode() {
        // Folds the same five fields with multiplier 31, with null counting as 0. For example,
        // calendarDayId 2 with all texts null gives 2, 62, 1922, 59582 and then 1847042.
        int result = calendarDayId != null ? calendarDayId.hashCode() : 0;
        result = 31 * result + (contentSi != null ? contentSi.hashCode() : 0);
        result = 31 * result + (contentEn != null ? contentEn.hashCode() : 0);
        result = 31 * result + (contentIt != null ? contentIt.hashCode() : 0);
        result = 31 * result + (contentDe != null ? contentDe.hashCode() : 0);
        return result;
    }

    public Long getCalendarDayId() {
        return calendarDayId;
    }

    public void setCalendarDayId(Long calendarDayId) {
        this.calendarDayId = calendarDayId;
    }

    public String getContentSi() {
        return contentSi;
    }

    public void setContentSi(String contentSi) {
        this.contentSi = contentSi;
    }

    public String getContentEn() {
        return contentEn;
    }

    public void setContentEn(String contentEn) {
        this.contentEn = contentEn;
    }

    public String getContentIt() {
        return contentIt;
    }

    public void setContentIt(String contentIt) {
        this.contentIt = contentIt;
    }

    public String getContentDe() {
        return contentDe;
    }

    public void setContentDe(String contentDe) {
        this.contentDe = contentDe;
    }

    @Override
    public String toString() {
        // Only contentSi is quoted here; the other three texts are printed bare.
        return "CheatsheetActivity{" +
                "id=" + id +
                ", calendarDayId=" + calendarDayId +
                ", contentSi='" + contentSi + '\'' +
                ", contentEn=" + contentEn +
                ", contentIt=" + contentIt +
                ", contentDe=" + contentDe +
                '}';
    }

    @Override
    protected void fillContentValues(ContentValues contentValues) {
        // Unlike CalendarDay, every column is put even when null, so an update built from these
        // values writes NULL over any existing text.
        contentValues.put("day_id", calendarDayId);
        contentValues.put("content_si", contentSi);
        contentValues.put("content_en", contentEn);
        contentValues.put("content_it", contentIt);
        contentValues.put("content_de", contentDe);
    }

    @Override
    public DbTable getTable() {
        // Returns a fresh table descriptor on each call rather than a shared one.
        return new CheatsheetActivityTable();
    }

    /*
    PARCELABLE RELATED CODE =================================================
    */
    public static final Creator<CheatsheetActivity> CREATOR = new Creator<CheatsheetActivity>() {
        @Override
        public CheatsheetActivity createFromParcel(Parcel in) {
            return new CheatsheetActivity(in);
        }

        @Override
        public CheatsheetActivity[] newArray(int size) {
            return new CheatsheetActivity[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // The Parcel constructor reads in this same order: day id, the texts Si, En, It and De,
        // then id. writeValue lets the Long fields be null.
        parcel.writeValue(this.calendarDayId);
        parcel.writeString(this.contentSi);
        parcel.writeString(this.contentEn);
        parcel.writeString(this.contentIt);
        parcel.writeString(this.contentDe);
        parcel.writeValue(this.id);
    }

    private CheatsheetActivity(Parcel parcel) {
        // Each cast assumes the writer's order, so changing the order on one side only would
        // assign the wrong fields or throw ClassCastException.
        this.calendarDayId = (Long) parcel.readValue(Long.class.getClassLoader());
        this.contentSi = parcel.readString();
        this.contentEn = parcel.readString();
        this.contentIt = parcel.readString();
        this.contentDe = parcel.readString();
        this.id = (Long) parcel.readValue(Long.class.getClassLoader());
    }
}
