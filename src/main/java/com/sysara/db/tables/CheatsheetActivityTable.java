/*
 * Defines the cheatsheet_activities table, which holds text for each day in four languages, along
 * with its URIs, MIME types, a full column projection and the column names. createTable creates
 * the table and calls populateDatabase. That method parses a JSON raw resource whose top-level
 * keys are day ids and whose values hold "si", "en", "it" and "de" arrays. join collapses each
 * array into one string, and one row is inserted per day. onUpgradeTable drops the table and
 * reruns creation, so the rows are rebuilt from the resource on every upgrade.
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
import com.sysara.db.model.CheatsheetActivity;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Set;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

public class CheatsheetActivityTable extends DbTable {
    public static final int PATH_TOKEN = 710;
    public static final int PATH_FOR_ID_TOKEN = 720;
    /**
     * Besides the collection and item paths, a third token marks a path for joining with calendar
     * days; this class only registers that path.
     */
    public static final int PATH_JOIN_CALENDAR_DAY_TOKEN = 730;
    public static final String TABLE_NAME = "cheatsheet_activities";
    public static final String PATH = "cheatsheet-activities";
    private static final String LOG_TAG = CheatsheetActivityTable.class.getName();

    /**
     * Lists all six columns, each built by DbTable.getFullName from the table name and a column
     * name.
     */
    public static final String[] ALL_COLUMNS_PROJECTION = new String[] {
            DbTable.getFullName(TABLE_NAME, Cols._ID),
            DbTable.getFullName(TABLE_NAME, Cols.DAY_ID),
            DbTable.getFullName(TABLE_NAME, Cols.CONTENT_SI),
            DbTable.getFullName(TABLE_NAME, Cols.CONTENT_EN),
            DbTable.getFullName(TABLE_NAME, Cols.CONTENT_IT),
            DbTable.getFullName(TABLE_NAME, Cols.CONTENT_DE),
    };

    public static final String PATH_FOR_ID = PATH + "/*";
    public static final String PATH_JOIN_CALENDAR_DAY = "cheatsheet-activity-calendar-day";
    public static final Uri CONTENT_URI = DbSchema.BASE_CONTENT_URI.buildUpon().appendPath(PATH).build();
    /**
     * The join URI is built from the same base URI as CONTENT_URI but uses its own path segment,
     * matching PATH_JOIN_CALENDAR_DAY.
     */
    public static final Uri CONTENT_JOIN_CALENDAR_DAY_URI = DbSchema.BASE_CONTENT_URI.buildUpon()
            .appendPath(PATH_JOIN_CALENDAR_DAY).build();
    public static final String CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE + "/cheatsheet_activities";
    public static final String CONTENT_ITEM_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE + "/cheatsheet_activity";
    public static final String CONTENT_TOPIC = "topic/com.sysara" + "." + TABLE_NAME;

    public CheatsheetActivityTable()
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
        // All four language columns are NOT NULL; join returns an empty string for an empty array,
        // which still satisfies that rule.
        sb.append(Cols.CONTENT_SI + " " + "TEXT" + " NOT NULL, ");
        sb.append(Cols.CONTENT_EN + " " + "TEXT" + " NOT NULL, ");
        sb.append(Cols.CONTENT_IT + " " + "TEXT" + " NOT NULL, ");
        sb.append(Cols.CONTENT_DE + " " + "TEXT" + " NOT NULL ");
        sb.append(");");
        db.execSQL(sb.toString());
        populateDatabase(applicationContext, db);
    }

    /**
     * Builds one string from the array by concatenating each element's toString with a newline
     * between neighbours; for example ["Sow", "Water"] gives "Sow\nWater", and an empty array
     * gives "".
     */
    private String join(JSONArray jsonArray)
    {
        String result = "";
        for(int i = 0; i < jsonArray.size(); i++)
        {
            // The separator is added only once result already holds text, so the string never
            // starts with a newline.
            if(result != "")
            {
                result += "\n";
            }
            result += jsonArray.get(i).toString();
        }
        return result;
    }

    private void populateDatabase(Context applicationContext, SQLiteDatabase db)
    {
        JSONParser parser = new JSONParser();
        try {
            Resources res = applicationContext.getResources();
            InputStream is = res.openRawResource(R.raw.db_data_cheatsheet_activity);
            BufferedReader in = new BufferedReader(new InputStreamReader(is));
            JSONObject jsonObject;
            try {
                // The reader is closed in the inner finally as soon as parsing ends, whether or
                // not parsing succeeded, before any insert runs.
                jsonObject = (JSONObject)parser.parse(in);
            } finally {
                in.close();
            }

            // Rows are inserted in the iteration order of the parsed object's key set, which need
            // not match the order in the file.
            Set<String> dayIds = (Set<String>) jsonObject.keySet();
            for(String dayId : dayIds)
            {
                // Each key is a day id held as a string and is parsed to a Long for the DAY_ID
                // column.
                Long dayIdLong = Long.parseLong(dayId);

                JSONObject dataObj = (JSONObject)jsonObject.get(dayId);
                JSONArray contentSiArr = (JSONArray)dataObj.get("si");
                JSONArray contentEnArr = (JSONArray)dataObj.get("en");
                JSONArray contentItArr = (JSONArray)dataObj.get("it");
                JSONArray contentDeArr = (JSONArray)dataObj.get("de");

                // Each day yields one row whose four content columns hold the newline-joined lines
                // for each language.
                CheatsheetActivity cheatsheetActivity = new CheatsheetActivity(
                        dayIdLong,
                        join(contentSiArr),
                        join(contentEnArr),
                        join(contentItArr),
                        join(contentDeArr));

                db.insert(TABLE_NAME, null, cheatsheetActivity.toSQLiteContentValues());
            }
        } catch (IOException e) {
            e.printStackTrace();
            Log.e(LOG_TAG, "Filling database failed: " + e.getMessage());
        } catch (ParseException e) {
            e.printStackTrace();
            Log.e(LOG_TAG, "Filling database failed: " + e.getMessage());
        }
    }

    @Override
    public void onUpgradeTable(Context applicationContext, SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.i(LOG_TAG, "Upgrading database table: " + TABLE_NAME);
        // The version numbers are ignored; every upgrade replaces all rows with the resource's
        // contents.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
        createTable(applicationContext, db);
    }

    @Override
    public String getName() {
        return TABLE_NAME;
    }


    public static class Cols implements BaseColumns {
        public static final String DAY_ID = "day_id";
        public static final String CONTENT_SI = "content_si";
        public static final String CONTENT_EN = "content_en";
        public static final String CONTENT_IT = "content_it";
        public static final String CONTENT_DE = "content_de";
    }
}
