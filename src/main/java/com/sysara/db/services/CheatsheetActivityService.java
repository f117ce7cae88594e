package com.sysara.db.services;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import androidx.loader.content.CursorLoader;

import com.sysara.db.model.CalendarDay;
import com.sysara.db.model.CheatsheetActivity;
import com.sysara.db.tables.CheatsheetActivityTable;

import org.joda.time.LocalDate;

/**
 * Static helpers that read CheatsheetActivityTable through a ContentResolver or a CursorLoader.
 */
public class CheatsheetActivityService {

    private static final String LOG_TAG = CheatsheetActivityService.class.getName();

    /**
     * Create a {@link CursorLoader} to query CheatsheetActivity table for the given month and year.
     *
     * @param context {@link Context}
     * @param month   {@link LocalDate}
     * @return a new {@link CursorLoader} instance
     */
    public static CursorLoader createCursorLoaderGetForMonthAndYear(Context context, LocalDate month) {
        // Same month bounds as the other services: midnight of the first and of the last day, in
        // epoch millis, compared inclusively.
        return new CursorLoader(
                context,
                CheatsheetActivityTable.CONTENT_URI,
                null,
                "day BETWEEN ? AND ?",
                new String[]{
                        Long.toString(month.dayOfMonth().withMinimumValue().toDate().getTime()),
                        Long.toString(month.dayOfMonth().withMaximumValue().toDate().getTime())
                },
                "day ASC");
    }

    /**
     * Create a {@link CursorLoader} to query CheatsheetActivity table for the given calendarDay.
     *
     * @param context     {@link Context}
     * @param calendarDay {@link CalendarDay}
     * @return a new {@link CursorLoader} instance
     */
    public static CursorLoader createCursorLoaderGetForDay(Context context, CalendarDay calendarDay) {
        // calendarDay must have a non-null id. The sort column names the cheatsheet_activities
        // table explicitly, as the findById selection does.
        return new CursorLoader(
                context,
                CheatsheetActivityTable.CONTENT_URI,
                null,
                "day_id = ?",
                new String[]{calendarDay.getId().toString()},
                "cheatsheet_activities._id ASC");
    }

    /**
     * Every row, unfiltered, oldest day first.
     */
    public static CursorLoader createCursorLoaderGet(Context context) {
        return new CursorLoader(
                context,
                CheatsheetActivityTable.CONTENT_URI,
                null,
                null,
                null,
                "day ASC");
    }

    /**
     * Retrieve a {@link CheatsheetActivity} instance from the database for the given id.
     *
     * @param contentResolver {@link ContentResolver}
     * @param id              {@link Long}
     * @return {@link CheatsheetActivity}
     */
    public static CheatsheetActivity findById(ContentResolver contentResolver, Long id) {
        Log.i(LOG_TAG, "Retrieving cheatsheet-activity by id: " + id);

        CheatsheetActivity cheatsheetActivity;

        // id must not be null; id.toString() throws otherwise.
        Cursor cursor = contentResolver.query(
                CheatsheetActivityTable.CONTENT_URI,
                null,
                "cheatsheet_activities._id=?",
                new String[]{id.toString()},
                null);

        // Only the first matching row is read; null is returned when none matches.
        if (cursor.moveToFirst()) {
            cheatsheetActivity = CheatsheetActivity.fromSQLiteCursor(cursor);
            Log.d(LOG_TAG, "CheatsheetActivity found: " + cheatsheetActivity.toString());
        } else {
            cheatsheetActivity = null;
            Log.d(LOG_TAG, "No cheatsheetActivity was found.");
        }

        cursor.close();
        return cheatsheetActivity;
    }
}
