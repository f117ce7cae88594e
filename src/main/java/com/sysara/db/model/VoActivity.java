/*
 * Holds a piece of text tied to a calendar day and moves it between a database row, ContentValues
 * and an Android Parcel. The cursor factory and fillContentValues share the column names day_id
 * and content. The Parcel path writes and reads calendarDayId, content and id in one fixed order.
 * Equality ignores the database id.
 */
package com.sysara.db.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.sysara.db.DbEntity;
import com.sysara.db.DbTable;
import com.sysara.db.tables.VoActivityTable;

/**
 * Model aktywności użytkownika w danym dniu
 */
public class VoActivity extends DbEntity implements Parcelable {

	private Long calendarDayId;
	private String content;

	public VoActivity() {
	}

	public VoActivity(Long calendarDayId, String content) {
		this.calendarDayId = calendarDayId;
		this.content = content;
	}

	/**
	 * The cursor must be positioned on a row whose projection includes _id, day_id and content.
	 */
	public static VoActivity fromSQLiteCursor(Cursor cursor) {
		VoActivity voActivity = new VoActivity();
		voActivity.setId(cursor.getLong(cursor.getColumnIndex("_id")));
		voActivity.setCalendarDayId(cursor.getLong(cursor.getColumnIndex("day_id")));
		voActivity.setContent(cursor.getString(cursor.getColumnIndex("content")));

		return voActivity;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		VoActivity that = (VoActivity) o;

		// A matching day id and text make two activities equal even if their database ids differ.
		if (calendarDayId != null ? !calendarDayId.equals(that.calendarDayId) : that.calendarDayId != null)
			return false;
		if (content != null ? !content.equals(that.content) : that.content != null) return false;

		return true;
	}

	@Override
	public int hashCode() {
		int result = calendarDayId != null ? calendarDayId.hashCode() : 0;
		result = 31 * result + (content != null ? content.hashCode() : 0);
		return result;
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

	@Override
	public String toString() {
		return "VoActivity{" +
				"calendarDayId=" + calendarDayId +
				", content='" + content +
				'}';
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	protected void fillContentValues(ContentValues values) {
		values.put("day_id", this.calendarDayId);
		values.put("content", this.content);
	}

	@Override
	public DbTable getTable() {
		return new VoActivityTable();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The id is written last and as a value, so an activity that has not been saved yet, with
		// a null id, survives the round trip.
		dest.writeValue(this.calendarDayId);
		dest.writeString(this.content);
		dest.writeValue(this.id);
	}

	/**
	 * Reads fields in exactly the order writeToParcel wrote them, so changing one side without the
	 * other would misread the parcel.
	 */
	private VoActivity(Parcel in) {
		this.calendarDayId = (Long) in.readValue(Long.class.getClassLoader());
		this.content = in.readString();
		this.id = (Long) in.readValue(Long.class.getClassLoader());
	}

	/**
	 * Android looks up this static field by name to rebuild instances from a Parcel.
	 */
	public static final Creator<VoActivity> CREATOR = new Creator<VoActivity>() {
		public VoActivity createFromParcel(Parcel source) {
			return new VoActivity(source);
		}

		public VoActivity[] newArray(int size) {
			return new VoActivity[size];
		}
	};
}
