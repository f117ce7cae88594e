/*
 * Thin wrapper around one SQLiteDatabase obtained from SysaraDatabaseHelper: callers open it with
 * openWritable or openReadable, then use the query, insert, update, delete and transaction
 * methods, each of which logs and forwards to that database. An open method must be called first,
 * because every other method uses the stored handle. The DbEntity overloads turn an entity into
 * ContentValues and take the table name from the entity's DbTable.
 */
package com.sysara.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.util.Log;

import java.sql.SQLException;

public class SysaraDatabaseAdapter {

    private static final String LOG_TAG = SysaraDatabaseAdapter.class.getName();

    private SysaraDatabaseHelper mDbHelper;
    /**
     * Null until an open method runs; a later open call replaces it with whatever handle the
     * helper returns.
     */
    private SQLiteDatabase mDb;


    public SysaraDatabaseAdapter(Context context) {
        mDbHelper = new SysaraDatabaseHelper(context);
    }

    public SysaraDatabaseAdapter openWritable() throws SQLException {
        Log.d(LOG_TAG, "Opening writeable database.");

        // getWritableDatabase creates or upgrades the schema through SysaraDatabaseHelper when
        // needed.
        mDb = mDbHelper.getWritableDatabase();
        return this;
    }

    public SysaraDatabaseAdapter openReadable() throws SQLException {
        Log.d(LOG_TAG, "Opening readable database.");

        mDb = mDbHelper.getReadableDatabase();
        return this;
    }

    public SQLiteDatabase getDatabase() {
        return mDb;
    }

    public void close() {
        Log.d(LOG_TAG, "Closing database.");

        mDb.close();
    }

    public Cursor query(String tableName, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Log.d(LOG_TAG, "Retrieving data from database: " + tableName);

        return mDb.query(tableName,
                projection,
                selection,
                selectionArgs,
                null,
                null,
                sortOrder);
    }

    public Cursor rawQuery(String raw, String[] selectionArgs) {
        Log.d(LOG_TAG, "Retrieving data using raw query: " + raw);

        return mDb.rawQuery(raw, selectionArgs);
    }

    public Cursor queryWithQueryBuilder(SQLiteQueryBuilder queryBuilder, String[] projection, String selection, String[] selectionArgs, String groupBy, String having, String sortOrder) {
        Log.d(LOG_TAG, "Retrieving data using query builder: " + queryBuilder);

        return queryBuilder.query(mDb, projection, selection, selectionArgs, groupBy, having, sortOrder);
    }

    public long insert(String tableName, ContentValues values) {
        Log.d(LOG_TAG, "Inserting data into database: " + tableName);

        // With a null nullColumnHack an empty ContentValues cannot be inserted; the result is the
        // new row id, or -1 on failure.
        return mDb.insert(tableName, null, values);
    }

    public long insert(DbEntity entity) {
        Log.d(LOG_TAG, "Inserting entity into database: " + entity);

        ContentValues values = entity.toSQLiteContentValues();

        return mDb.insert(entity.getTable().getName(), null, values);
    }

    public int delete(String tableName, String where, String[] whereArgs) {
        Log.d(LOG_TAG, String.format("Deleting entity from database table=%s: %s", tableName, where));

        return mDb.delete(tableName, where, whereArgs);
    }

    public int update(String tableName, ContentValues values, String where, String[] whereArgs) {
        Log.d(LOG_TAG, "Updating data in database: " + tableName);

        return mDb.update(tableName, values, where, whereArgs);
    }

    public int update(DbEntity entity, String where, String[] whereArgs) {
        Log.d(LOG_TAG, "Updating entity in database: " + entity);

        ContentValues values = entity.toSQLiteContentValues();

        return mDb.update(entity.getTable().getName(), values, where, whereArgs);
    }

    /**
     * Transactions nest on the database; endTransaction commits only if setTransactionSuccessful
     * was called on the handle from getDatabase, otherwise it rolls back.
     */
    public void startTransaction() {
        Log.d(LOG_TAG, "Starting transaction.");
        mDb.beginTransaction();
    }

    public void endTransaction() {
        Log.d(LOG_TAG, "Ending transaction.");
        mDb.endTransaction();
    }

    @Override
    protected void finalize() throws Throwable {
        try {
            // If no open method ever ran, mDb is null and the resulting exception is caught and
            // logged here.
            mDb.close();
        } catch(Exception e) {
            Log.e(LOG_TAG, "Exception on finalize():" + e.getMessage(), e);
        }

        super.finalize();
    }
}
