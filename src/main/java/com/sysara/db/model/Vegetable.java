/*
 * Maps one row of the vegetable table to a plain object and back. fromSQLiteCursor reads a row,
 * and fillContentValues writes the fields under the same column names for insert or update.
 * getTable names the table that the base class works against. Equality and hashing cover only the
 * four text fields, so two rows with different ids but the same data compare equal.
 */
package com.sysara.db.model;

import android.content.ContentValues;
import android.database.Cursor;

import com.sysara.db.DbEntity;
import com.sysara.db.DbTable;
import com.sysara.db.tables.VegetableTable;

public class Vegetable extends DbEntity {

	private String name;
	private String contentFile;
	private String imageFile;
	private String thunType;

	public Vegetable() {
	}

	/**
	 * Reads the row the cursor is currently positioned on, so every listed column, including _id,
	 * must be in the query's projection. The id goes through the inherited setter because it
	 * belongs to the base entity.
	 */
	public static Vegetable fromSQLiteCursor(Cursor cursor) {
		Vegetable vegetable = new Vegetable();
		vegetable.setId(cursor.getLong(cursor.getColumnIndex("_id")));
		vegetable.setName(cursor.getString(cursor.getColumnIndex("name")));
		vegetable.setContentFile(cursor.getString(cursor.getColumnIndex("content_file")));
		vegetable.setImageFile(cursor.getString(cursor.getColumnIndex("image_file")));
		vegetable.setThunType(cursor.getString(cursor.getColumnIndex("thun_type")));

		return vegetable;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getContentFile() {
		return contentFile;
	}

	public void setContentFile(String contentFile) {
		this.contentFile = contentFile;
	}

	public String getImageFile() {
		return imageFile;
	}

	public void setImageFile(String imageFile) {
		this.imageFile = imageFile;
	}

	public String getThunType() {
		return thunType;
	}

	public void setThunType(String thunType) {
		this.thunType = thunType;
	}

	@Override
	public String toString() {
		return "Vegetable{" +
				"name='" + name + '\'' +
				", contentFile='" + contentFile + '\'' +
				", imageFile='" + imageFile + '\'' +
				", thunType='" + thunType + '\'' +
				'}';
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		Vegetable vegetable = (Vegetable) o;

		// Each field is compared null-safely, so two nulls count as equal, and the id is left out
		// of the comparison.
		if (contentFile != null ? !contentFile.equals(vegetable.contentFile) : vegetable.contentFile != null)
			return false;
		if (imageFile != null ? !imageFile.equals(vegetable.imageFile) : vegetable.imageFile != null) return false;
		if (name != null ? !name.equals(vegetable.name) : vegetable.name != null) return false;
		if (thunType != null ? !thunType.equals(vegetable.thunType) : vegetable.thunType != null) return false;

		return true;
	}

	@Override
	public int hashCode() {
		// Combines the same four fields as equals with the usual multiply-by-31 scheme, and a null
		// field adds 0.
		int result = name != null ? name.hashCode() : 0;
		result = 31 * result + (contentFile != null ? contentFile.hashCode() : 0);
		result = 31 * result + (imageFile != null ? imageFile.hashCode() : 0);
		result = 31 * result + (thunType != null ? thunType.hashCode() : 0);
		return result;
	}

	@Override
	protected void fillContentValues(ContentValues values) {
		// _id is not put, so these values carry only the data columns.
		values.put("name", name);
		values.put("content_file", contentFile);
		values.put("image_file", imageFile);
		values.put("thun_type", thunType);
	}

	@Override
	public DbTable getTable() {
		// A new table object is created on every call.
		return new VegetableTable();
	}
}
