package com.sysara.db.services;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import androidx.loader.content.CursorLoader;

import com.sysara.db.model.CalendarDay;
import com.sysara.db.model.VoActivity;
import com.sysara.db.tables.VoActivityTable;

import org.joda.time.LocalDate;

/**
 * Static helpers that read VoActivityTable through a ContentResolver or a CursorLoader.
 */
public class VoActivityService {

    private static final String LOG_TAG = VoActivityService.class.getName();

    /**
     * Create a {@link CursorLoader} to query VoActivity table for the given month and year.
     *
     * @param context {@link Context}
     * @param month   {@link LocalDate}
     * @return a new {@link CursorLoader} instance
     */
    public static CursorLoader createCursorLoaderGetForMonthAndYear(Context context, LocalDate month) {
        // Bounds are midnight of the month's first and last day in epoch millis, compared
        // inclusively.
        return new CursorLoader(
                context,
                VoActivityTable.CONTENT_URI,
                null,
                "day BETWEEN ? AND ?",
                new String[]{
                        Long.toString(month.dayOfMonth().withMinimumValue().toDate().getTime()),
                        Long.toString(month.dayOfMonth().withMaximumValue().toDate().getTime())
                },
                "day ASC");
    }

    /**
     * Create a {@link CursorLoader} to query VoActivity table for the given calendarDay.
     *
     * @param context     {@link Context}
     * @param calendarDay {@link CalendarDay}
     * @return a new {@link CursorLoader} instance
     */
    public static CursorLoader createCursorLoaderGetForDay(Context context, CalendarDay calendarDay) {
        // calendarDay must have a non-null id. Rows come back in vo_activities._id order, with the
        // table named explicitly as in findById.
        return new CursorLoader(
                context,
                VoActivityTable.CONTENT_URI,
                null,
                "day_id = ?",
                new String[]{calendarDay.getId().toString()},
                "vo_activities._id ASC");
    }

    public static CursorLoader createCursorLoaderGet(Context context) {
        // All rows, unfiltered, ordered by day ascending.
        return new CursorLoader(
                context,
                VoActivityTable.CONTENT_URI,
                null,
                null,
                null,
                "day ASC");
    }

    /**
     * Retrieve a {@link VoActivity} instance from the database for the given id.
     *
     * @param contentResolver {@link ContentResolver}
     * @param id              {@link Long}
     * @return {@link VoActivity}
     */
    public static VoActivity findById(ContentResolver contentResolver, Long id) {
        Log.i(LOG_TAG, "Retrieving vo-activity by id: " + id);

        VoActivity voActivity;

        // id must not be null; id.toString() throws otherwise.
        Cursor cursor = contentResolver.query(
                VoActivityTable.CONTENT_URI,
                null,
                "vo_activities._id=?",
                new String[]{id.toString()},
                null);

        // Only the first matching row is read; null is returned when none matches.
        if (cursor.moveToFirst()) {
            voActivity = VoActivity.fromSQLiteCursor(cursor);
            Log.d(LOG_TAG, "VoActivity found: " + voActivity.toString());
        } else {
            voActivity = null;
            Log.d(LOG_TAG, "No voActivity was found.");
        }

        cursor.close();
        return voActivity;
    }
}
