/*
 * Defines the SQLite table of activity texts, each linked to a calendar day, and the content URIs
 * and matcher tokens that point at it. The surrounding database code calls createTable when the
 * database is built and onUpgradeTable on a version change. Creating the table also fills it from
 * a bundled raw resource, so every fresh build and every upgrade leaves the same seed rows.
 */
package com.sysara.db.tables;

import android.content.Context;
import android.content.UriMatcher;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.BaseColumns;
import android.util.Log;

import com.sysara.R;
import com.sysara.db.DbSchema;
import com.sysara.db.DbTable;
import com.sysara.db.model.VoActivity;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class VoActivityTable extends DbTable {
    private static final String LOG_TAG = VoActivityTable.class.getName();

    // Table :: VoActivities
    public static final String PATH = "vo-activities";
    public static final String TABLE_NAME = "vo_activities";
    /**
     * Column list for queries that want every column, built with the base class's getFullName from
     * this table's name and each column name.
     */
    public static final String[] ALL_COLUMNS_PROJECTION = new String[]{
            getFullName(TABLE_NAME, Cols._ID),
            getFullName(TABLE_NAME, Cols.DAY_ID),
            getFullName(TABLE_NAME, Cols.CONTENT),
    };

    public static class Cols implements BaseColumns {
        public static final String DAY_ID = "day_id";
        public static final String CONTENT = "content";

    }

    public static final Uri CONTENT_URI = DbSchema.BASE_CONTENT_URI.buildUpon().appendPath(PATH).build();

    // Content types (MIME types)
    public static final String CONTENT_TOPIC = "topic/com.sysara.vo_activities";

    // Paths
    public static final String PATH_FOR_ID = PATH + "/*";
    /**
     * The UriMatcher only hands back these ints, so they must not clash with tokens that other
     * tables register on the same matcher.
     */
    public static final int PATH_TOKEN = 410;
    public static final int PATH_FOR_ID_TOKEN = 420;

    // Paths links
    public static final String PATH_JOIN_CALENDAR_DAY = "vo-activity-calendar-day";

    // Paths links_tokens
    public static final int PATH_JOIN_CALENDAR_DAY_TOKEN = 430;

    @Override
    public void registerWithUriMatcher(android.content.UriMatcher uriMatcher) {
        uriMatcher.addURI("com.sysara", PATH, PATH_TOKEN);
        // The "*" wildcard matches any single path segment, so any text after "vo-activities/" is
        // routed to PATH_FOR_ID_TOKEN, not just digits.
        uriMatcher.addURI("com.sysara", PATH_FOR_ID, PATH_FOR_ID_TOKEN);
        uriMatcher.addURI("com.sysara", PATH_JOIN_CALENDAR_DAY, PATH_JOIN_CALENDAR_DAY_TOKEN);
    }

    @Override
    public String getName() {
        return TABLE_NAME;
    }

    @Override
    public void createTable(Context context, SQLiteDatabase db) {
        Log.i(LOG_TAG, "Creating database table: " + TABLE_NAME);

        final String SQL_CREATE_TABLE = "CREATE TABLE " + TABLE_NAME + "(" +
                Cols._ID + "  INTEGER PRIMARY KEY AUTOINCREMENT, " +
                Cols.DAY_ID + " INTEGER NOT NULL, " +
                Cols.CONTENT + " TEXT NOT NULL " +
                ");";
        db.execSQL(SQL_CREATE_TABLE);
        // Seeding sits inside createTable, so every path that creates the table, including
        // onUpgradeTable, reloads the rows.
        populateDatabase(context, db);
    }

    /**
     * Each raw line is "dayId;content". For example, "12;Water the seedlings" inserts a row with
     * day_id 12 and that content. A line whose content holds another ";" keeps only the text
     * before it. A blank line, a line with no ";", or a non-numeric day id throws. The catch below
     * then ends the whole loop, and rows inserted before that line stay in the table.
     */
    private void populateDatabase(Context context, SQLiteDatabase db) {
        InputStream vaIS = context.getResources().openRawResource(R.raw.db_data_vo_activity);
        BufferedReader vaBuffer = new BufferedReader(new InputStreamReader(vaIS));

        String line;
        try {
            while ((line = vaBuffer.readLine()) != null) {
                String[] vaAsStr = line.split(";");

                VoActivity vo = new VoActivity();
                vo.setCalendarDayId(Long.parseLong(vaAsStr[0]));
                vo.setContent(vaAsStr[1]);

                db.insert(TABLE_NAME, null, vo.toSQLiteContentValues());
            }
        } catch (Exception e) {
            Log.e(LOG_TAG, "Filling database failed: " + e.getMessage());
        } finally {
            try {
                // Closing the BufferedReader also closes the raw resource stream it wraps.
                vaBuffer.close();
            } catch (IOException e) {
                Log.e(LOG_TAG, "Closing resource failed: " + e.getMessage());
            }
        }
    }

    @Override
    public void onUpgradeTable(Context context, SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.i(LOG_TAG, "Upgrading database table: " + TABLE_NAME);
        // Dropping and recreating ignores both version numbers. Any rows changed since seeding are
        // lost, and the table comes back with only the seed data.
        String SQL_DROP_TABLE = "DROP TABLE IF EXISTS " + TABLE_NAME;
        db.execSQL(SQL_DROP_TABLE);
        createTable(context, db);
    }
}
