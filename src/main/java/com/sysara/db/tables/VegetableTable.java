/*
 * Defines the vegetables table with its URIs, MIME types and column names, and fills it from a
 * comma-separated raw resource. createTable runs the CREATE statement and then populateDatabase,
 * which maps each line's five fields onto a Vegetable and inserts its content values.
 * onUpgradeTable drops the table and runs creation again, so every upgrade reloads the rows from
 * the resource.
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
import com.sysara.db.model.Vegetable;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class VegetableTable extends DbTable {
    public static final int PATH_TOKEN = 510;
    public static final int PATH_FOR_ID_TOKEN = 520;
    public static final String TABLE_NAME = "vegetables";
    public static final String PATH = "vegetables";
    /**
     * "*" matches any single text segment, so the item path accepts non-numeric ids.
     */
    public static final String PATH_FOR_ID = PATH + "/*";
    public static final Uri CONTENT_URI = DbSchema.BASE_CONTENT_URI.buildUpon().appendPath(PATH).build();
    public static final String CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE + "/vegetables";
    public static final String CONTENT_ITEM_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE + "/vegetable";
    public static final String CONTENT_TOPIC = "topic/com.sysara" + "." + TABLE_NAME;
    private static final String LOG_TAG = VegetableTable.class.getName();

    public VegetableTable()
    {

    }

    @Override
    public void registerWithUriMatcher(UriMatcher matcher) {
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
        // All four data columns are NOT NULL text, and the loader below sets each of them straight
        // from its field, with no blank check.
        sb.append(Cols.NAME + " " + "TEXT" + " NOT NULL, ");
        sb.append(Cols.CONTENT_FILE + " " + "TEXT" + " NOT NULL, ");
        sb.append(Cols.IMAGE_FILE + " " + "TEXT" + " NOT NULL, ");
        sb.append(Cols.THUN_TYPE + " " + "TEXT" + " NOT NULL ");
        sb.append(");");
        db.execSQL(sb.toString());
        populateDatabase(applicationContext, db);
    }

    private void populateDatabase(Context applicationContext, SQLiteDatabase db)
    {
        Resources res = applicationContext.getResources();
        // The reader wraps this raw resource stream and is closed in the finally block below.
        InputStream is = res.openRawResource(R.raw.db_data_vegetable);
        BufferedReader in = new BufferedReader(new InputStreamReader(is));

        String line;
        try {
            while ((line = in.readLine()) != null) {
                // Every comma splits, so no field may contain one. The limit of -1 keeps trailing
                // empty fields for the index lookups.
                String[] lineArr = line.split(",", -1);

                Vegetable vegetable = new Vegetable();
                // Fields are read in a fixed order: id, name, content file, image file, type. A
                // line with fewer than five fields or a non-numeric id throws and ends the load.
                vegetable.setId(Long.parseLong(lineArr[0]));
                vegetable.setName(lineArr[1]);
                vegetable.setContentFile(lineArr[2]);
                vegetable.setImageFile(lineArr[3]);
                vegetable.setThunType(lineArr[4]);

                db.insert(TABLE_NAME, null, vegetable.toSQLiteContentValues());
            }
        } catch (Exception e) {
            Log.e(LOG_TAG, "Filling database failed: " + e.getMessage());
        } finally {
            try {
                in.close();
            } catch (IOException e) {
                Log.e(LOG_TAG, "Closing resource failed: " + e.getMessage());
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
        public static final String NAME = "name";
        public static final String CONTENT_FILE = "content_file";
        public static final String IMAGE_FILE = "image_file";
        public static final String THUN_TYPE = "thun_type";
    }
}
