/*
 * Abstract contract for every table listed in DbSchema.ENTITIES: a name, creation and version
 * upgrade on a given SQLiteDatabase, and registration of its URIs with the shared UriMatcher.
 */
package com.sysara.db;

import android.content.Context;
import android.content.UriMatcher;
import android.database.sqlite.SQLiteDatabase;

public abstract class DbTable {

    public abstract String getName();

    public abstract void createTable(Context context, SQLiteDatabase db);

    public abstract void onUpgradeTable(Context context, SQLiteDatabase db, int oldVersion, int newVersion);

    public abstract void registerWithUriMatcher(UriMatcher uriMatcher);


    /**
     * Builds a qualified column name, e.g. ("notes", "_id") gives "notes._id", for use where
     * joined tables share column names.
     */
    public static String getFullName(String tableSimpleName, String columnSimpleName) {
        return String.format("%s.%s", tableSimpleName, columnSimpleName);
    }



}
