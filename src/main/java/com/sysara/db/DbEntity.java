package com.sysara.db;

import android.content.ContentValues;

/**
 * Base of the database models. Each subclass names its table and fills its own columns; the id
 * column "_id" is added here when the id is set, so rows loaded from the raw data files keep the
 * ids that other tables refer to.
 */
public abstract class DbEntity {

    protected Long id;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public ContentValues toSQLiteContentValues() {
        ContentValues values = new ContentValues();
        fillContentValues(values);
        if (id != null) {
            values.put("_id", id);
        }
        return values;
    }

    public abstract DbTable getTable();

    protected abstract void fillContentValues(ContentValues values);
}
