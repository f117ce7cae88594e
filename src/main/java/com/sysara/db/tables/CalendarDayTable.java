/*
 * Defines the calendar_days table, with its content URIs, MIME types and column names, and fills
 * it from a comma-separated raw resource. createTable runs the CREATE statement and then
 * populateDatabase, which turns each line into a CalendarDay and inserts its content values.
 * onUpgradeTable drops the table and repeats that same path, so the data is reloaded from the
 * resource and no existing rows survive an upgrade.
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
import com.sysara.db.model.CalendarDay;
import com.sysara.utils.TimeOfDay;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.joda.time.LocalDate;

public class CalendarDayTable extends DbTable {
    public static final int PATH_TOKEN = 110;
    public static final int PATH_FOR_ID_TOKEN = 120;
    public static final String TABLE_NAME = "calendar_days";
    public static final String PATH = "calendar-days";
    /**
     * The "*" wildcard lets the item path match any single text segment, so the id segment need
     * not be numeric.
     */
    public static final String PATH_FOR_ID = PATH + "/*";
    public static final Uri CONTENT_URI = DbSchema.BASE_CONTENT_URI.buildUpon().appendPath(PATH).build();
    public static final String CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE + "/calendar_days";
    public static final String CONTENT_ITEM_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE + "/calendar_day";
    public static final String CONTENT_TOPIC = "topic/com.sysara" + "." + TABLE_NAME;
    private static final String LOG_TAG = CalendarDayTable.class.getName();

    public CalendarDayTable()
    {

    }

    @Override
    public void registerWithUriMatcher(UriMatcher matcher) {
        // Both paths are registered under the "com.sysara" authority and map to the two tokens
        // above.
        matcher.addURI("com.sysara", PATH, PATH_TOKEN);
        matcher.addURI("com.sysara", PATH_FOR_ID, PATH_FOR_ID_TOKEN);
    }

    @Override
    public void createTable(Context applicationContext, SQLiteDatabase db) {
        Log.i(LOG_TAG, "Creating database table: " + TABLE_NAME);
        StringBuilder sb = new StringBuilder();
        sb.append("CREATE TABLE ");
        sb.append(TABLE_NAME);
        sb.append("(");
        sb.append(Cols._ID + " " + " INTEGER PRIMARY KEY AUTOINCREMENT, ");
        // DAY is the only required data column; moon phase, sunrise and sunset stay null when
        // their source field is blank.
        sb.append(Cols.DAY + " " + "INTEGER" + " NOT NULL, ");
        sb.append(Cols.MOON_PHASE + " " + "TEXT" + ", ");
        // Sunrise and sunset hold integer minutes from TimeOfDay.toTimeInMinutes, not text.
        sb.append(Cols.SUNRISE + " " + "INTEGER" + ", ");
        sb.append(Cols.SUNSET + " " + "INTEGER");
        sb.append(");");
        db.execSQL(sb.toString());
        // Seeding runs right after the CREATE, so a new table always starts with the resource
        // rows.
        populateDatabase(applicationContext, db);
    }

    private void populateDatabase(Context applicationContext, SQLiteDatabase db)
    {
        Resources res = applicationContext.getResources();
        InputStream is = res.openRawResource(R.raw.db_data_calendar_day);
        BufferedReader in = new BufferedReader(new InputStreamReader(is));

        String line;
        try {
            while ((line = in.readLine()) != null) {
                // The limit of -1 keeps trailing empty fields, so a line ending in an empty sunset
                // still gives five entries.
                String[] lineArr = line.split(",", -1);

                CalendarDay calendarDay = new CalendarDay();
                // Field 0 is the row id and field 1 the date string parsed by LocalDate; a bad
                // number or date throws and ends the whole load at this line.
                calendarDay.setId(Long.parseLong(lineArr[0]));
                calendarDay.setDay(new LocalDate(lineArr[1]));

                // A field counts as empty when it is blank or holds only a pair of double quotes;
                // in both cases the setter is skipped and the value stays unset.
                if(!lineArr[2].equals("") && !lineArr[2].equals("\"\"")) {
                    calendarDay.setMoonPhase(lineArr[2]);
                }

                if(!lineArr[3].equals("") && !lineArr[3].equals("\"\"")) {
                    calendarDay.setSunrise(TimeOfDay.fromString(lineArr[3]).toTimeInMinutes());
                }

                if(!lineArr[4].equals("") && !lineArr[4].equals("\"\"")) {
                    calendarDay.setSunset(TimeOfDay.fromString(lineArr[4]).toTimeInMinutes());
                }

                db.insert(TABLE_NAME, null, calendarDay.toSQLiteContentValues());
            }
        } catch (Exception e) {
            Log.e(LOG_TAG, "Filling database failed: " + e.getMessage());
        } finally {
            try {
                // Closing the reader also closes the raw resource stream it wraps.
                in.close();
            } catch (IOException e) {
                Log.w(LOG_TAG, "Closing data resource failed: " + e.getMessage());
            }
        }
    }

    @Override
    public void onUpgradeTable(Context applicationContext, SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.i(LOG_TAG, "Upgrading database table: " + TABLE_NAME);
        // The version numbers are ignored: every upgrade drops and rebuilds the table from the
        // resource.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
        createTable(applicationContext, db);
    }

    @Override
    public String getName() {
        return TABLE_NAME;
    }

    public static class Cols implements BaseColumns {
        public static final String DAY = "day";
        public static final String MOON_PHASE = "moon_phase";
        public static final String SUNRISE = "sunrise";
        public static final String SUNSET = "sunset";
    }
}
