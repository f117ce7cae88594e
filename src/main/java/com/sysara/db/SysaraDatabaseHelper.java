/*
 * SQLiteOpenHelper for the database named and versioned in DbSchema; creation and upgrade are
 * handed to each DbTable in DbSchema.ENTITIES, in list order, with the stored Context passed
 * along.
 */
package com.sysara.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class SysaraDatabaseHelper extends SQLiteOpenHelper {

    private static final String LOG_TAG = SysaraDatabaseHelper.class.getName();

    private Context mContext;

    public SysaraDatabaseHelper(Context context) {
        this(context, null);
    }

    public SysaraDatabaseHelper(Context context, SQLiteDatabase.CursorFactory factory) {
        super(context, DbSchema.DATABASE_NAME, factory, DbSchema.DATABASE_VERSION);
        mContext = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        Log.i(LOG_TAG, "Creating database.");

        for (DbTable dbTable : DbSchema.ENTITIES) {
            dbTable.createTable(mContext, db);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.i(LOG_TAG, String.format("Upgrading database: oldVersion=%d, newVersion=%d", oldVersion, newVersion));

        // Each table receives the full old-to-new version range and decides what to change; the
        // helper itself drops nothing.
        for (DbTable dbTable : DbSchema.ENTITIES) {
            dbTable.onUpgradeTable(mContext, db, oldVersion, newVersion);
        }
    }

}
