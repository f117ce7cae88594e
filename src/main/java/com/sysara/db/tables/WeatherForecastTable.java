/*
 * Defines the SQLite table of per-day weather forecasts and the content URIs, MIME types and
 * matcher tokens used to reach it, including a join path toward calendar days. createTable only
 * builds the schema and adds no rows, so the table starts empty. onUpgradeTable drops the table
 * and rebuilds it, which deletes every stored forecast whatever the old and new versions are.
 */
package com.sysara.db.tables;

import android.content.ContentResolver;
import android.content.Context;
import android.content.UriMatcher;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.BaseColumns;
import android.util.Log;

import com.sysara.db.DbSchema;
import com.sysara.db.DbTable;

public class WeatherForecastTable extends DbTable {
    private static final String LOG_TAG = WeatherForecastTable.class.getName();

    // Table :: WeatherForecasts
    public static final String PATH = "weather-forecasts";
    public static final String TABLE_NAME = "weather_forecasts";
    /**
     * Projection of all seven columns, each passed through the base class's getFullName with this
     * table's name.
     */
    public static final String[] ALL_COLUMNS_PROJECTION = new String[]{
            getFullName(TABLE_NAME, Cols._ID),
            getFullName(TABLE_NAME, Cols.DAY_ID),
            getFullName(TABLE_NAME, Cols.WEATHER),
            getFullName(TABLE_NAME, Cols.MIN_TEMP),
            getFullName(TABLE_NAME, Cols.MAX_TEMP),
            getFullName(TABLE_NAME, Cols.WIND_DIRECTION),
            getFullName(TABLE_NAME, Cols.WIND_SPEED),
    };

    public static class Cols implements BaseColumns {
        public static final String DAY_ID = "day_id";
        public static final String WEATHER = "weather";
        public static final String MIN_TEMP = "min_temp";
        public static final String MAX_TEMP = "max_temp";
        public static final String WIND_DIRECTION = "wind_direction";
        public static final String WIND_SPEED = "wind_speed";

    }

    public static final Uri CONTENT_URI = DbSchema.BASE_CONTENT_URI.buildUpon().appendPath(PATH).build();

    // Content types (MIME types)
    public static final String CONTENT_ITEM_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE + "/weather_forecast";
    public static final String CONTENT_TOPIC = "topic/com.sysara.weather_forecasts";
    public static final String CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE + "/weather_forecasts";

    // Paths
    public static final String PATH_FOR_ID = PATH + "/*";
    /**
     * Tokens 610 to 630 sit apart from those of the other tables. The matcher returns only the
     * int, so each token must be unique across every table registered with it.
     */
    public static final int PATH_TOKEN = 610;
    public static final int PATH_FOR_ID_TOKEN = 620;

    // Paths links
    public static final String PATH_JOIN_CALENDAR_DAY = "weather-forecast-calendar-day";

    // Paths links_tokens
    public static final int PATH_JOIN_CALENDAR_DAY_TOKEN = 630;

    // Joins
    public static final Uri CONTENT_JOIN_CALENDAR_DAY_URI = DbSchema.BASE_CONTENT_URI.buildUpon().appendPath(PATH_JOIN_CALENDAR_DAY).build();

    @Override
    public void registerWithUriMatcher(android.content.UriMatcher uriMatcher) {
        uriMatcher.addURI("com.sysara", PATH, PATH_TOKEN);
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

        // Only day_id is NOT NULL, so a forecast row can be stored with any of weather,
        // temperatures or wind left empty.
        final String SQL_CREATE_TABLE = "CREATE TABLE " + TABLE_NAME + "(" +
                Cols._ID + "  INTEGER PRIMARY KEY AUTOINCREMENT, " +
                Cols.DAY_ID + " INTEGER NOT NULL, " +
                Cols.WEATHER + " TEXT, " +
                Cols.MIN_TEMP + " REAL, " +
                Cols.MAX_TEMP + " REAL, " +
                Cols.WIND_DIRECTION + " TEXT, " +
                Cols.WIND_SPEED + " REAL" +
                ");";
        db.execSQL(SQL_CREATE_TABLE);
    }

    @Override
    public void onUpgradeTable(Context context, SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.i(LOG_TAG, "Upgrading database table: " + TABLE_NAME);
        String SQL_DROP_TABLE = "DROP TABLE IF EXISTS " + TABLE_NAME;
        // IF EXISTS lets this run even when the table was never created. Because createTable adds
        // no rows, the table ends up empty.
        db.execSQL(SQL_DROP_TABLE);
        createTable(context, db);
    }
}
