/*
 * Models a note on a calendar day, carrying a UUID shared with a server, the local day id, text, a
 * synchronized flag and an optional alarm time. Notes arrive from the local database through
 * fromSQLiteCursor or from the server through fromJson. They leave through fillContentValues and
 * toJson, and travel between Android components as a Parcel. The synchronized flag is stored as
 * the integer 1 or 0, and alarm times cross each boundary as epoch milliseconds read in the
 * default time zone. Equality and hashing use the five data fields and not the inherited id.
 */
package com.sysara.db.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.sysara.db.DbEntity;
import com.sysara.db.DbTable;
import com.sysara.db.tables.NoteTable;
import com.sysara.rest.model.NoteJson;

import java.util.Date;
import java.util.UUID;

import org.joda.time.DateTimeZone;
import org.joda.time.LocalDateTime;

public class Note extends DbEntity implements Parcelable {

    /**
     * These are the integer encodings of the flag in the is_synchronized column; any stored value
     * other than 1 reads back as false.
     */
    public static final int FALSE_AS_INT = 0;
    public static final int TRUE_AS_INT = 1;

    private UUID globalNoteId;
    private Long calendarDayId;
    private String content;
    private Boolean isSynchronized;
    private LocalDateTime alarm;

    public Note() {
    }

    /**
     * Creates a fresh random global id and marks the note as not yet synchronized.
     */
    public Note(Long calendarDayId, String content, LocalDateTime time) {
        this(UUID.randomUUID(), calendarDayId, content, false, time);
    }

    public Note(UUID globalNoteId, Long calendarDayId, String content, LocalDateTime alarm) {
        this(globalNoteId, calendarDayId, content, false, alarm);
    }

    public Note(UUID globalNoteId, Long calendarDayId, String content, Boolean isSynchronized, LocalDateTime alarm) {
        this.globalNoteId = globalNoteId;
        this.calendarDayId = calendarDayId;
        this.content = content;
        this.isSynchronized = isSynchronized;
        this.alarm = alarm;
    }

    public static Note fromSQLiteCursor(Cursor cursor) {
        Note note = new Note();
        note.setId(cursor.getLong(cursor.getColumnIndex("_id")));
        // UUID.fromString throws if global_note_id does not hold a valid UUID string.
        note.setGlobalNoteId(UUID.fromString(cursor.getString(cursor.getColumnIndex("global_note_id"))));
        note.setCalendarDayId(cursor.getLong(cursor.getColumnIndex("day_id")));
        note.setContent(cursor.getString(cursor.getColumnIndex("content")));
        note.setIsSynchronized(int2boolean(cursor.getInt(cursor.getColumnIndex("is_synchronized"))));
        // The column is checked for NULL first because getLong returns a primitive and cannot
        // report NULL. When the column is NULL, alarm stays null.
        if (!cursor.isNull(cursor.getColumnIndex("alarm")))
            note.setAlarm(long2LocalDateTime(cursor.getLong(cursor.getColumnIndex("alarm"))));
        return note;
    }

    /**
     * Notes built from the server's JSON start synchronized, and id is not set. The alarm instant
     * becomes wall-clock time in the current default zone.
     */
    public static Note fromJson(NoteJson jsonObject) {
        Note note = new Note();
        note.setGlobalNoteId(UUID.fromString(jsonObject.getGlobalNoteId()));
        note.setCalendarDayId(jsonObject.getDayId());
        note.setContent(jsonObject.getContent());
        note.setIsSynchronized(true);
        if (jsonObject.getAlarm() != null)
            note.setAlarm(new LocalDateTime(jsonObject.getAlarm(), DateTimeZone.getDefault()));
        return note;
    }

    /**
     * Returns null for a null input. Otherwise the millis become local date-time fields in the
     * default zone, which reverses how fillContentValues stores alarm.toDate().getTime().
     */
    public static LocalDateTime long2LocalDateTime(Long time) {
        LocalDateTime result = null;
        if (time != null) {
            Date date = new Date(time);
            result = LocalDateTime.fromDateFields(date);
        }
        return result;
    }

    public UUID getGlobalNoteId() {
        return globalNoteId;
    }

    public void setGlobalNoteId(UUID globalNoteId) {
        this.globalNoteId = globalNoteId;
    }

    public Long getCalendarDayId() {
        return calendarDayId;
    }

    public void setCalendarDayId(Long calendarDayId) {
        this.calendarDayId = calendarDayId;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public Boolean getIsSynchronized() {
        return isSynchronized;
    }

    public void setIsSynchronized(Boolean isSynchronized) {
        this.isSynchronized = isSynchronized;
    }

    public LocalDateTime getAlarm() {
        return alarm;
    }

    public void setAlarm(LocalDateTime alarm) {
        this.alarm = alarm;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Note note = (Note) o;

        if (alarm != null ? !alarm.equals(note.alarm) : note.alarm != null) return false;
        if (calendarDayId != null ? !calendarDayId.equals(note.calendarDayId) : note.calendarDayId != null)
            return false;
        if (content != null ? !content.equals(note.content) : note.content != null) return false;
        if (globalNoteId != null ? !globalNoteId.equals(note.globalNoteId) : note.globalNoteId != null)
            return false;
        return !(isSynchronized != null ? !isSynchronized.equals(note.isSynchronized) : note.isSynchronized != null);

    }

    @Override
    public int hashCode() {
        // With all fields null the result is 0; each non-null field adds its hash after the
        // running value is multiplied by 31.
        int result = globalNoteId != null ? globalNoteId.hashCode() : 0;
        result = 31 * result + (calendarDayId != null ? calendarDayId.hashCode() : 0);
        result = 31 * result + (content != null ? content.hashCode() : 0);
        result = 31 * result + (isSynchronized != null ? isSynchronized.hashCode() : 0);
        result = 31 * result + (alarm != null ? alarm.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "Note{" +
                "globalNoteId=" + globalNoteId +
                ", calendarDayId=" + calendarDayId +
                ", content='" + content + '\'' +
                ", isSynchronized=" + isSynchronized +
                ", alarm=" + alarm +
                '}';
    }

    @Override
    protected void fillContentValues(ContentValues contentValues) {
        // globalNoteId and isSynchronized must be non-null here: the first is dereferenced, and
        // the second is unboxed into boolean2int's primitive parameter. The alarm column is put
        // only when an alarm exists.
        contentValues.put("global_note_id", globalNoteId.toString());
        contentValues.put("day_id", calendarDayId);
        contentValues.put("content", content);
        contentValues.put("is_synchronized", boolean2int(isSynchronized));
        if (alarm != null)
            contentValues.put("alarm", alarm.toDate().getTime());
    }

    @Override
    public DbTable getTable() {
        return new NoteTable();
    }

    public NoteJson toJson(Long dayRemoteId) {
        Long millis = null;
        // Converts the wall-clock alarm to an instant in the default zone; a missing alarm is sent
        // as null millis. dayRemoteId is passed alongside the local calendarDayId.
        if (alarm != null) millis = alarm.toDateTime(DateTimeZone.getDefault()).getMillis();
        return new NoteJson(dayRemoteId, globalNoteId.toString(), calendarDayId, content, millis);
    }

    public static int boolean2int(boolean bool) {
        return (bool) ? TRUE_AS_INT : FALSE_AS_INT;
    }

    /**
     * Only exactly 1 counts as true, so 2 or -1 map to false.
     */
    public static boolean int2boolean(int i) {
        return i == TRUE_AS_INT;
    }

    /*
    PARCELABLE RELATED CODE =================================================
     */
    public static final Creator<Note> CREATOR = new Creator<Note>() {
        @Override
        public Note createFromParcel(Parcel in) {
            return new Note(in);
        }

        @Override
        public Note[] newArray(int size) {
            return new Note[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // The private Parcel constructor reads fields back in this same order. Here id sits before
        // alarm, unlike the other models, which write id last.
        parcel.writeSerializable(this.globalNoteId);
        parcel.writeValue(this.calendarDayId);
        parcel.writeString(this.content);
        parcel.writeValue(this.isSynchronized);
        parcel.writeValue(this.id);
        parcel.writeSerializable(this.alarm);
    }

    private Note(Parcel parcel) {
        // UUID and LocalDateTime go through Java serialization, while the boxed Long and Boolean
        // use readValue, which preserves null.
        this.globalNoteId = (UUID) parcel.readSerializable();
        this.calendarDayId = (Long) parcel.readValue(Long.class.getClassLoader());
        this.content = parcel.readString();
        this.isSynchronized = (Boolean) parcel.readValue(Boolean.class.getClassLoader());
        this.id = (Long) parcel.readValue(Long.class.getClassLoader());
        this.alarm = (LocalDateTime) parcel.readSerializable();
    }
}
