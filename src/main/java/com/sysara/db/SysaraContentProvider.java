/*
 * Exposes the app's SQLite tables through content URIs: each call matches the URI against
 * DbSchema.URI_MATCHER, picks a table or a join with calendar_days from the match code, and
 * forwards the work to one SysaraDatabaseAdapter opened in onCreate. Whole-table codes pass the
 * caller's selection through, while row codes replace it with an _id test built from the URI's
 * last path segment. Every successful insert, and every update or delete that changes at least one
 * row, notifies the ContentResolver so observers of that URI can reload. A code missing from a
 * method's switch raises an exception rather than returning an empty result.
 */
package com.sysara.db;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.util.Log;

import com.sysara.db.tables.CalendarDayTable;
import com.sysara.db.tables.CheatsheetActivityTable;
import com.sysara.db.tables.GardeningActivityTable;
import com.sysara.db.tables.NoteTable;
import com.sysara.db.tables.VegetableTable;
import com.sysara.db.tables.VoActivityTable;
import com.sysara.db.tables.WeatherForecastTable;

import java.sql.SQLException;

public class SysaraContentProvider extends ContentProvider {

    private static final String LOG_TAG = SysaraContentProvider.class.getName();

    /**
     * Created and opened in onCreate; all queries and writes go through this one writable
     * connection.
     */
    private SysaraDatabaseAdapter mDbAdapter;

    /**
     * Shared matcher built once in DbSchema's static initializer from every registered table, so
     * the match codes in the switches below are the ones those tables register.
     */
    private static final UriMatcher mUriMatcher = DbSchema.URI_MATCHER;

    /**
     * @see ContentProvider#onCreate()
     */
    @Override
    public boolean onCreate() {

        Log.d(LOG_TAG, "Creating Sysara content provider.");

        // The adapter's helper does not open the database file until openWritable below, which is
        // where schema creation or upgrade runs.
        mDbAdapter = new SysaraDatabaseAdapter(getContext());

        try {
            // Opening here means a pending schema creation or upgrade runs when the provider
            // starts rather than on the first query.
            mDbAdapter.openWritable();
        }
        catch (SQLException ex) {
            Log.e(LOG_TAG, "Sysara content provider creation failed.", ex);
            // Returning false reports to the system that the provider could not start.
            return false;
        }

        return true;
    }


    /**
     * @see ContentProvider#insert(Uri, ContentValues)
     */
    @Override
    public synchronized Uri insert(Uri uri, ContentValues values) {

        // The method is synchronized on the provider instance, so concurrent inserts run one at a
        // time; query, update and delete take no such lock.
        Log.d(LOG_TAG, "insert()");

        // Only whole-table codes insert; each row-level partner is rejected because an insert
        // cannot target an existing row id. Codes not listed, including the ones only query
        // handles, fall to the default and throw.
        switch (mUriMatcher.match(uri)) {
            // calendar days
            case 110:
                return insert("calendar_days", CalendarDayTable.CONTENT_URI, values);

            case 120:
                throw new IllegalArgumentException("Unsupported URI, unable to insert into specific row: " + uri);

            // notes
            case 310:
                return insert("notes", NoteTable.CONTENT_URI, values);

            case 320:
                throw new IllegalArgumentException("Unsupported URI, unable to insert into specific row: " + uri);

            // vegetables
            case 510:
                return insert("vegetables", VegetableTable.CONTENT_URI, values);

            case 520:
                throw new IllegalArgumentException("Unsupported URI, unable to insert into specific row: " + uri);

            // weather forecasts
            case 610:
                return insert("weather_forecasts", WeatherForecastTable.CONTENT_URI, values);

            case 620:
                throw new IllegalArgumentException("Unsupported URI, unable to insert into specific row: " + uri);

            // gardening activities
            case 210:
                return insert("gardening_activities", GardeningActivityTable.CONTENT_URI, values);

            case 220:
                throw new IllegalArgumentException("Unsupported URI, unable to insert into specific row: " + uri);

            default:
                throw new IllegalArgumentException("Unsupported URI: " + uri);
        }
    }

    /**
     * Shared insert path: removes any caller-supplied _id, inserts, and returns the new row's URI,
     * e.g. row id 42 on NoteTable.CONTENT_URI gives that URI with /42 appended.
     */
    private Uri insert(String tableName, final Uri tableContentUri, final ContentValues values) {
        Log.d(LOG_TAG, "Inserting content values: " + values);

        // Removing the key changes the caller's ContentValues object in place and leaves SQLite to
        // assign the row id.
        if (values.containsKey("_id")) {
            values.remove("_id");
        }
        // SQLiteDatabase.insert reports failure by returning -1 instead of throwing, which is why
        // the sign is checked below.
        long id = mDbAdapter.insert(tableName, values);

        if (id < 0) {
            Log.e(LOG_TAG, "Data insertion failed.");
            // Failure yields null rather than an exception, so callers must check the returned
            // URI.
            return null;
        }

        // Notification uses the new row's URI; observers registered on the table URI with
        // descendants enabled receive it as well.
        Uri insertedEntity = ContentUris.withAppendedId(tableContentUri, id);

        // notify content resolver
        getContext().getContentResolver().notifyChange(insertedEntity, null, false );

        return ContentUris.withAppendedId(tableContentUri, id);
    }

    /**
     * @see ContentProvider#getType(Uri)
     */
    @Override
    public String getType(Uri uri) {

        Log.d(LOG_TAG, "getType()");

        // Whole-table codes map to vnd.android.cursor.dir types and row codes to
        // vnd.android.cursor.item types; codes handled only by query have no type here and throw.
        switch (mUriMatcher.match(uri)) {
            case 110:
                return "vnd.android.cursor.dir/calendar_days";
            case 120:
                return "vnd.android.cursor.item/calendar_day";

            case 310:
                return "vnd.android.cursor.dir/notes";
            case 320:
                return "vnd.android.cursor.item/note";

            case 510:
                return "vnd.android.cursor.dir/vegetables";
            case 520:
                return "vnd.android.cursor.item/vegetable";

            case 610:
                return "vnd.android.cursor.dir/weather_forecasts";
            case 620:
                return "vnd.android.cursor.item/weather_forecast";

            case 210:
                return "vnd.android.cursor.dir/gardening_activities";
            case 220:
                return "vnd.android.cursor.item/gardening_activity";

            default:
                throw new UnsupportedOperationException("URI " + uri + " is not supported.");
        }

    }


    /**
     * @see ContentProvider#query(Uri, String[], String, String[], String)
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {

        Log.d(LOG_TAG, String.format("query(%s, %s, %s, %s)", uri, projection, selection, selectionArgs, sortOrder));

        Cursor cursor;

        // Each branch sets cursor; plain codes read one table, while the activity, note-listing
        // and forecast-listing codes read a join with calendar_days so each row carries its day.
        switch (mUriMatcher.match(uri)) {

            // calendar days
            case 110:
                cursor = mDbAdapter.query("calendar_days", projection, selection, selectionArgs, sortOrder);
                break;

            case 120:
                // The id comes from the last path segment and goes straight into the where clause,
                // e.g. a URI ending in /7 gives "_id = 7"; the caller's selection is dropped,
                // though selectionArgs are still passed on.
                String whereClause = "_id = " + uri.getLastPathSegment();

                cursor = mDbAdapter.query("calendar_days", projection, whereClause, selectionArgs, sortOrder);
                break;

            // gardening activities
            case 210:
                SQLiteQueryBuilder gardeningActivityQueryBuilder = new SQLiteQueryBuilder();
                // The format reuses %1$s and %2$s, producing gardening_activities INNER JOIN
                // calendar_days ON gardening_activities.day_id = calendar_days._id; an activity
                // whose day_id matches no day is left out by the inner join.
                gardeningActivityQueryBuilder.setTables(
                        String.format("%1$s INNER JOIN %2$s ON %1$s.%3$s = %2$s.%4$s",
                                "gardening_activities", "calendar_days",
                                "day_id", "_id"
                        ));

                // groupBy and having are null; with a null projection the builder selects every
                // column of both joined tables.
                cursor = mDbAdapter.queryWithQueryBuilder(gardeningActivityQueryBuilder, projection, selection, selectionArgs, null, null, sortOrder);
                break;

            case 220:
                SQLiteQueryBuilder gardeningActivityQueryBuilderDetail = new SQLiteQueryBuilder();
                gardeningActivityQueryBuilderDetail.setTables(
                        String.format("%1$s INNER JOIN %2$s ON %1$s.%3$s = %2$s.%4$s",
                                "gardening_activities", "calendar_days",
                                "day_id", "_id"
                        ));

                String tableName = "gardening_activities";
                // Both joined tables have an _id column, so the lookup is qualified with the table
                // name, e.g. a URI ending in /5 gives "gardening_activities._id = 5"; it replaces
                // the caller's selection.
                String gardeningActivityLookupCriteria =
                            String.format("%s.%s = %s", tableName, "_id", uri.getLastPathSegment());

                cursor = mDbAdapter.queryWithQueryBuilder(gardeningActivityQueryBuilderDetail, projection, gardeningActivityLookupCriteria, selectionArgs, null, null, sortOrder);
                break;

            // notes
            case 310:
                cursor = mDbAdapter.query("notes", projection, selection, selectionArgs, sortOrder);
                break;

            case 320:
                String noteWhereClause = "_id = " + uri.getLastPathSegment();

                cursor = mDbAdapter.query("notes", projection, noteWhereClause, selectionArgs, sortOrder);
                break;

            case 330:
                SQLiteQueryBuilder allNotesQueryBuilder = new SQLiteQueryBuilder();
                // Same join pattern as for gardening activities, linking each note to its calendar
                // day through day_id.
                allNotesQueryBuilder.setTables(
                        String.format("%1$s INNER JOIN %2$s ON %1$s.%3$s = %2$s.%4$s", "notes", "calendar_days", "day_id", "_id"));

                // Without a projection, NoteTable.ALL_COLUMNS_PROJECTION is used instead of every
                // column of the join.
                if (projection == null) {
                    projection = NoteTable.ALL_COLUMNS_PROJECTION;
                }

                cursor = mDbAdapter.queryWithQueryBuilder(allNotesQueryBuilder, projection, selection, selectionArgs, null, null, sortOrder);
                break;

            // vo activities
            case 410:
                SQLiteQueryBuilder voActivityQueryBuilder = new SQLiteQueryBuilder();
                voActivityQueryBuilder.setTables(
                        String.format("%1$s INNER JOIN %2$s ON %1$s.%3$s = %2$s.%4$s",
                                "vo_activities", "calendar_days",
                                "day_id", "_id"
                        ));

                // Default columns are qualified by table because both tables have _id, and
                // calendar_days.day is added so each activity comes with its day value.
                String[] voActivityProjection = new String[] {
                        "vo_activities._id",
                        "vo_activities.day_id",
                        "vo_activities.content",
                        "calendar_days.day"
                };

                if (projection == null) {
                    projection = voActivityProjection;
                }

                cursor = mDbAdapter.queryWithQueryBuilder(voActivityQueryBuilder, projection, selection, selectionArgs, null, null, sortOrder);
                break;

            case 420:
                SQLiteQueryBuilder voActivityQueryBuilderDetail = new SQLiteQueryBuilder();
                voActivityQueryBuilderDetail.setTables(
                        String.format("%1$s INNER JOIN %2$s ON %1$s.%3$s = %2$s.%4$s",
                                "vo_activities", "calendar_days",
                                "day_id", "_id"
                        ));

                // Qualified for the same reason as the gardening lookup; the caller's selection is
                // replaced by this id test.
                String voActivityLookupCriteria =
                        String.format("%s.%s = %s", "vo_activities", "_id", uri.getLastPathSegment());

                cursor = mDbAdapter.queryWithQueryBuilder(voActivityQueryBuilderDetail, projection, voActivityLookupCriteria, selectionArgs, null, null, sortOrder);
                break;

            case 430:
                SQLiteQueryBuilder voAllActivitiesQueryBuilder = new SQLiteQueryBuilder();
                voAllActivitiesQueryBuilder.setTables(
                        String.format("%1$s INNER JOIN %2$s ON %1$s.%3$s = %2$s.%4$s",
                                "vo_activities", "calendar_days",
                                "day_id", "_id"
                        ));

                // Same join as the 410 code, but the default columns come from
                // VoActivityTable.ALL_COLUMNS_PROJECTION rather than the local list.
                if (projection == null) {
                    projection = VoActivityTable.ALL_COLUMNS_PROJECTION;
                }

                cursor = mDbAdapter.queryWithQueryBuilder(voAllActivitiesQueryBuilder, projection, selection, selectionArgs, null, null, sortOrder);
                break;

            // cheatsheet activities
            case 710:
                SQLiteQueryBuilder cheatsheetActivityQueryBuilder = new SQLiteQueryBuilder();
                cheatsheetActivityQueryBuilder.setTables(
                        String.format("%1$s INNER JOIN %2$s ON %1$s.%3$s = %2$s.%4$s",
                                "cheatsheet_activities", "calendar_days",
                                "day_id", "_id"));

                // Default columns return all four content columns side by side, plus the day from
                // calendar_days, each qualified by its table.
                String[] cheatsheetActivityProjection = new String[] {
                        "cheatsheet_activities._id",
                        "cheatsheet_activities.day_id",
                        "cheatsheet_activities.content_si",
                        "cheatsheet_activities.content_en",
                        "cheatsheet_activities.content_it",
                        "cheatsheet_activities.content_de",
                        "calendar_days.day"
                };

                if (projection == null) {
                    projection = cheatsheetActivityProjection;
                }

                cursor = mDbAdapter.queryWithQueryBuilder(cheatsheetActivityQueryBuilder, projection, selection, selectionArgs, null, null, sortOrder);
                break;

            case 720:
                SQLiteQueryBuilder cheatsheetActivityQueryBuilderDetail = new SQLiteQueryBuilder();
                cheatsheetActivityQueryBuilderDetail.setTables(
                        String.format("%1$s INNER JOIN %2$s ON %1$s.%3$s = %2$s.%4$s",
                                "cheatsheet_activities", "calendar_days",
                                "day_id", "_id"));

                // Qualified id lookup on the joined tables; the caller's selection is dropped.
                String cheatsheetActivityLookupCriteria =
                        String.format("%s.%s = %s", "cheatsheet_activities", "_id", uri.getLastPathSegment());

                cursor = mDbAdapter.queryWithQueryBuilder(cheatsheetActivityQueryBuilderDetail, projection, cheatsheetActivityLookupCriteria, selectionArgs, null, null, sortOrder);
                break;

            case 730:
                SQLiteQueryBuilder cheatsheetAllActivitiesQueryBuilder = new SQLiteQueryBuilder();
                cheatsheetAllActivitiesQueryBuilder.setTables(
                        String.format("%1$s INNER JOIN %2$s ON %1$s.%3$s = %2$s.%4$s",
                                "cheatsheet_activities", "calendar_days",
                                "day_id", "_id"));

                // Default columns here come from CheatsheetActivityTable.ALL_COLUMNS_PROJECTION
                // rather than the local list used by the 710 code.
                if (projection == null) {
                    projection = CheatsheetActivityTable.ALL_COLUMNS_PROJECTION;
                }

                cursor = mDbAdapter.queryWithQueryBuilder(cheatsheetAllActivitiesQueryBuilder, projection, selection, selectionArgs, null, null, sortOrder);
                break;

            // vegetables
            case 510:
                cursor = mDbAdapter.query("vegetables", projection, selection, selectionArgs, sortOrder);
                break;

            case 520:
                // Same id-from-path rule as the single calendar day case, applied to the
                // vegetables table alone.
                String vegetableWhereClause = "_id = " + uri.getLastPathSegment();

                cursor = mDbAdapter.query("vegetables", projection, vegetableWhereClause, selectionArgs, sortOrder);
                break;

            // weather forecasts
            case 610:
                cursor = mDbAdapter.query("weather_forecasts", projection, selection, selectionArgs, sortOrder);
                break;

            case 620:
                String forecastWhereClause = "_id = " + uri.getLastPathSegment();

                cursor = mDbAdapter.query("weather_forecasts", projection, forecastWhereClause, selectionArgs, sortOrder);
                break;

            case 630:
                SQLiteQueryBuilder allForecastsQueryBuilder = new SQLiteQueryBuilder();
                // Forecast rows are joined to their calendar day through day_id like the activity
                // tables.
                allForecastsQueryBuilder.setTables(
                        String.format("%1$s INNER JOIN %2$s ON %1$s.%3$s = %2$s.%4$s",
                                "weather_forecasts", "calendar_days",
                                "day_id", "_id"));

                // Without a projection, WeatherForecastTable.ALL_COLUMNS_PROJECTION is used.
                if (projection == null) {
                    projection = WeatherForecastTable.ALL_COLUMNS_PROJECTION;
                }

                cursor = mDbAdapter.queryWithQueryBuilder(allForecastsQueryBuilder, projection, selection, selectionArgs, null, null, sortOrder);
                break;

            default:
                // An unmatched code throws instead of returning a null cursor.
                throw new UnsupportedOperationException("URI " + uri + " is not supported.");
        }

        // getCount makes the cursor execute and count its rows before it is handed back.
        if (cursor != null) {
            Log.d(LOG_TAG, String.format("number of elements found: %s, %d", uri, cursor.getCount()));
        } else {
            Log.d(LOG_TAG, "number of elements found: null");
        }

        return cursor;
    }


    /**
     * @see ContentProvider#delete(Uri, String, String[])
     */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {

        // Whole-table codes pass the caller's selection, so a null selection deletes every row of
        // that table; row codes replace it with an _id test, e.g. a notes URI ending in /3 deletes
        // with "_id = 3". Any other code throws IllegalArgumentException.
        switch (mUriMatcher.match(uri)) {
            case 110:
                return deleteAndNotify(uri, "calendar_days", selection, selectionArgs);

            case 120:
                return deleteAndNotify(
                        uri, "calendar_days", "_id = " + uri.getLastPathSegment(), selectionArgs);

            case 210:
                return deleteAndNotify(uri, "gardening_activities", selection, selectionArgs);

            case 220:
                return deleteAndNotify(
                        uri, "gardening_activities", "_id = " + uri.getLastPathSegment(), selectionArgs);

            case 310:
                return deleteAndNotify(uri, "notes", selection, selectionArgs);

            case 320:
                return deleteAndNotify(
                        uri, "notes", "_id = " + uri.getLastPathSegment(), selectionArgs);

            case 510:
                return deleteAndNotify(uri, "vegetables", selection, selectionArgs);

            case 520:
                return deleteAndNotify(
                        uri, "vegetables", "_id = " + uri.getLastPathSegment(), selectionArgs);


            case 610:
                return deleteAndNotify(uri, "weather_forecasts", selection, selectionArgs);

            case 620:
                return deleteAndNotify(
                        uri, "weather_forecasts", "_id = " + uri.getLastPathSegment(), selectionArgs);

            default:
                throw new IllegalArgumentException("Unsupported URI: " + uri);
        }
    }

    /**
     * Runs the delete and notifies observers of the given URI only when rows were removed, so a
     * delete that matches nothing triggers no reload; it returns the row count
     * SQLiteDatabase.delete reports.
     */
    private int deleteAndNotify(Uri uri, String tableName, String selection, String[] selectionArgs) {
        Log.d(LOG_TAG, String.format("Provider delete(), table=%s: %s", tableName, uri));

        int affectedColumns = mDbAdapter.delete(tableName, selection, selectionArgs);

        if (affectedColumns > 0) {
            // The false argument is syncToNetwork, so the change is not offered to a sync adapter.
            getContext().getContentResolver().notifyChange(uri, null, false);
        }
        return affectedColumns;
    }


    /**
     * @see android.content.ContentProvider#update(Uri, ContentValues, String, String[])
     */
    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        Log.d(LOG_TAG, "update()");

        // Only calendar days, gardening activities, notes and weather forecasts can be updated
        // here; row codes use the _id from the last path segment in place of the caller's
        // selection, and every other code throws.
        switch (mUriMatcher.match(uri)) {
            case 110:
                return updateAndNotify(uri, "calendar_days", values, selection, selectionArgs);

            case 120:
                return updateAndNotify(uri,
                        "calendar_days",
                        values,
                        "_id = " + uri.getLastPathSegment(),
                        selectionArgs);

            case 210:
                return updateAndNotify(uri, "gardening_activities", values, selection, selectionArgs);

            case 220:
                return updateAndNotify(uri,
                        "gardening_activities",
                        values,
                        "_id = " + uri.getLastPathSegment(),
                        selectionArgs);

            case 310:
                return updateAndNotify(uri, "notes", values, selection, selectionArgs);

            case 320:
                return updateAndNotify(uri,
                        "notes",
                        values,
                        "_id = " + uri.getLastPathSegment(),
                        selectionArgs);

            case 610:
                return updateAndNotify(uri, "weather_forecasts", values, selection, selectionArgs);

            case 620:
                return updateAndNotify(uri,
                        "weather_forecasts",
                        values,
                        "_id = " + uri.getLastPathSegment(),
                        selectionArgs);

            default:
                throw new IllegalArgumentException("Unsupported URI: " + uri);
        }
    }

    /**
     * Mirrors deleteAndNotify: notifies only when SQLiteDatabase.update reports at least one
     * changed row, so an update that matches nothing returns 0 and notifies nobody.
     */
    private int updateAndNotify(Uri uri, String tableName, ContentValues values, String selection, String[] selectionArgs) {
        int affectedColumns = mDbAdapter.update(tableName, values, selection, selectionArgs);

        if (affectedColumns > 0) {
            getContext().getContentResolver().notifyChange(uri, null, false);
        }

        return affectedColumns;
    }

}
