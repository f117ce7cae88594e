package com.sysara.db;

import android.content.UriMatcher;
import android.net.Uri;

import com.sysara.db.tables.CalendarDayTable;
import com.sysara.db.tables.CheatsheetActivityTable;
import com.sysara.db.tables.GardeningActivityTable;
import com.sysara.db.tables.NoteTable;
import com.sysara.db.tables.VegetableTable;
import com.sysara.db.tables.VoActivityTable;
import com.sysara.db.tables.WeatherForecastTable;

import java.util.ArrayList;
import java.util.List;

/**
 * Central schema definition: database file name and version, the content URI authority, the
 * registered tables, and the URI matcher built from them.
 */
public class DbSchema {

    public static final String DATABASE_NAME = "sysara.db";

    /**
     * SQLiteOpenHelper compares this with the version stored in the file. Raising it makes
     * onUpgrade run, passing the old and new version to every table in ENTITIES.
     */
    public static final int DATABASE_VERSION = 28;

    /**
     * Organizational name of the app.
     */
    public static final String ORGANIZATIONAL_NAME = "com.sysara";

    /**
     * The authority is the symbolic name for the provider class.
     */
    public static final String AUTHORITY = ORGANIZATIONAL_NAME;


    public static final Uri BASE_CONTENT_URI = new Uri.Builder().scheme("content").authority(AUTHORITY).build();

    public static final List<DbTable> ENTITIES;

    public static final UriMatcher URI_MATCHER;

    private DbSchema() {

    }

    static {
        // ENTITIES must be assigned before buildUriMatcher runs, because that method iterates
        // ENTITIES and would otherwise hit null.
        ENTITIES = registerEntities();
        URI_MATCHER = buildUriMatcher();
    }


    /**
     * Registers all existing entities.
     */
    private static List<DbTable> registerEntities() {

        // This order is the order in which SysaraDatabaseHelper creates and upgrades the tables.
        List<DbTable> entities = new ArrayList<>();

        entities.add(new CalendarDayTable());
        entities.add(new GardeningActivityTable());
        entities.add(new VoActivityTable());
        entities.add(new CheatsheetActivityTable());
        entities.add(new NoteTable());
        entities.add(new VegetableTable());
        entities.add(new WeatherForecastTable());

        return entities;
    }

    /**
     * Builds the UriMatcher that is used for determining the type of an Uri received.
     */
    private static UriMatcher buildUriMatcher() {

        // URIs that no table registers match NO_MATCH (-1), which reaches the default branches in
        // the provider.
        UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

        for (DbTable entity : ENTITIES) {
            entity.registerWithUriMatcher(uriMatcher);
        }

        return uriMatcher;
    }

}
