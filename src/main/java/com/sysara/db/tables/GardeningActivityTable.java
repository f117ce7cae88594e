/*
 * Defines the gardening_activities table, which links an activity type and a time window to a
 * calendar day, together with its URIs, MIME types and column names. createTable creates the table
 * and calls populateDatabase, which reads a comma-separated raw resource line by line, builds a
 * GardeningActivity from each line and inserts its content values. onUpgradeTable drops the table
 * and runs creation again, so every upgrade reloads the rows from the resource and discards the
 * existing ones.
 */
package com.sysara.db.tables;

import android.content.ContentResolver;
import android.content.Context;
import android.content.UriMatcher;
import android.content.res.Resources;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.BaseColumns;
import android.util.Log;

import com.sysara.R;
import com.sysara.db.DbSchema;
import com.sysara.db.DbTable;
import com.sysara.db.model.GardeningActivity;
import com.sysara.utils.TimeOfDay;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class GardeningActivityTable extends DbTable {

    public static final int PATH_TOKEN = 210;
    public static final int PATH_FOR_ID_TOKEN = 220;
    /**
     * A third token, next to the collection and item tokens, marks the path for joining activities
     * with calendar days.
     */
    public static final int PATH_JOIN_CALENDAR_DAY_TOKEN = 230;
    public static final String TABLE_NAME = "gardening_activities";
    public static final String PATH = "gardening-activities";
    /**
     * "*" matches any single text segment, so the item path accepts non-numeric ids.
     */
    public static final String PATH_FOR_ID = PATH + "/*";
    public static final String PATH_JOIN_CALENDAR_DAY = "gardening-activity-calendar-day";
    public static final Uri CONTENT_URI = DbSchema.BASE_CONTENT_URI.buildUpon().appendPath(PATH).build();
    public static final Uri CONTENT_JOIN_CALENDAR_DAY_URI = DbSchema.BASE_CONTENT_URI.buildUpon()
            .appendPath(PATH_JOIN_CALENDAR_DAY).build();
    public static final String CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE + "/gardening_activities";
    public static final String CONTENT_ITEM_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE + "/gardening_activity";
    public static final String CONTENT_TOPIC = "topic/com.sysara" + "." + TABLE_NAME;
    private static final String LOG_TAG = GardeningActivityTable.class.getName();

    public GardeningActivityTable()
    {

    }

    @Override
    public void registerWithUriMatcher(UriMatcher matcher) {
        matcher.addURI("com.sysara", PATH, PATH_TOKEN);
        matcher.addURI("com.sysara", PATH_FOR_ID, PATH_FOR_ID_TOKEN);
        matcher.addURI("com.sysara", PATH_JOIN_CALENDAR_DAY, PATH_JOIN_CALENDAR_DAY_TOKEN);
    }

    @Override
    public void createTable(Context applicationContext, SQLiteDatabase db) {
        Log.i(LOG_TAG, "Creating database table: " + TABLE_NAME);
        StringBuilder sb = new StringBuilder();
        sb.append("CREATE TABLE ");
        sb.append(TABLE_NAME);
        sb.append("( ");
        sb.append(Cols._ID + " " + " INTEGER PRIMARY KEY AUTOINCREMENT, ");
        sb.append(Cols.DAY_ID + " " + "INTEGER" + " NOT NULL, ");
        // Type and both times are NOT NULL, and the times are INTEGER because they hold minutes,
        // not text.
        sb.append(Cols.ACTIVITY_TYPE + " " + "TEXT" + " NOT NULL, ");
        sb.append(Cols.TIME_FROM + " " + "INTEGER" + " NOT NULL, ");
        sb.append(Cols.TIME_UNTIL + " " + "INTEGER" + " NOT NULL ");
        sb.append(");");
        db.execSQL(sb.toString());
        populateDatabase(applicationContext, db);
    }

    private void populateDatabase(Context applicationContext, SQLiteDatabase db)
    {
        Resources res = applicationContext.getResources();
        // The seed data comes from its own raw resource, separate from the calendar day data.
        InputStream is = res.openRawResource(R.raw.db_data_activity_for_calendar_day);
        BufferedReader in = new BufferedReader(new InputStreamReader(is));

        String line;
        try {
            while ((line = in.readLine()) != null) {
                // The limit of -1 keeps trailing empty fields, so a line ending in an empty time
                // still gives five entries.
                String[] lineArr = line.split(",", -1);

                GardeningActivity gardeningActivity = new GardeningActivity();
                // Field 0 is the row id and field 1 the calendar day id; both must parse as longs,
                // or the exception ends the whole load.
                gardeningActivity.setCalendarDayId(Long.parseLong(lineArr[1]));
                gardeningActivity.setId(Long.parseLong(lineArr[0]));

                // Blank fields and fields holding only a pair of double quotes are skipped, which
                // leaves that value unset on the activity.
                if(!lineArr[2].equals("") && !lineArr[2].equals("\"\"")) {
                    gardeningActivity.setActivityType(lineArr[2]);
                }

                if(!lineArr[3].equals("") && !lineArr[3].equals("\"\"")) {
                    // Times go through TimeOfDay and are stored as minutes, matching the INTEGER
                    // columns.
                    gardeningActivity.setTimeFrom(TimeOfDay.fromString(lineArr[3]).toTimeInMinutes());
                }

                if(!lineArr[4].equals("") && !lineArr[4].equals("\"\"")) {
                    gardeningActivity.setTimeUntil(TimeOfDay.fromString(lineArr[4]).toTimeInMinutes());
                }

                db.insert(TABLE_NAME, null, gardeningActivity.toSQLiteContentValues());
            }
        } catch (Exception e) {
            Log.e(LOG_TAG, "Filling database failed: " + e.getMessage());
        } finally {
            try {
                // Closing the reader also closes the raw resource stream it wraps; a failure here
                // is only logged.
                in.close();
            } catch (IOException e) {
                Log.e(LOG_TAG, "Closing data file failed: " + e.getMessage());
            }
        }
    }

    @Override
    public void onUpgradeTable(Context applicationContext, SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.i(LOG_TAG, "Upgrading database table: " + TABLE_NAME);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
        // The version numbers are ignored: every upgrade drops and rebuilds the table from the
        // resource.
        createTable(applicationContext, db);
    }

    @Override
    public String getName() {
        return TABLE_NAME;
    }


    public static class Cols implements BaseColumns {
        public static final String DAY_ID = "day_id";
        public static final String ACTIVITY_TYPE = "activity_type";
        public static final String TIME_FROM = "time_from";
        public static final String TIME_UNTIL = "time_until";
    }
}
