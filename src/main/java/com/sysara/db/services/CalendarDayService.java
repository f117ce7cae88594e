package com.sysara.db.services;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import androidx.loader.content.CursorLoader;

import com.sysara.db.model.CalendarDay;
import com.sysara.db.tables.CalendarDayTable;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.LocalDate;

/**
 * Static helpers that read CalendarDayTable through a ContentResolver or a CursorLoader.
 */
public class CalendarDayService {

    private static final String LOG_TAG = CalendarDayService.class.getName();

    /**
     * Create a {@link CursorLoader} to query {@link CalendarDay} table for the given month and year.
     *
     * @param context {@link Context}
     * @param month   {@link LocalDate}
     * @return a new {@link CursorLoader} instance
     */
    public static CursorLoader createCursorLoaderGetForMonthAndYear(Context context, LocalDate month) {
        // Bounds are the first and last day of the month as epoch millis at midnight in the
        // default time zone, e.g. the 1st and the 30th of a 30-day month. BETWEEN is inclusive, so
        // a day value later than midnight on the last day falls outside.
        return new CursorLoader(
                context,
                CalendarDayTable.CONTENT_URI,
                null,
                "day BETWEEN ? AND ?",
                new String[]{
                        Long.toString(month.dayOfMonth().withMinimumValue().toDate().getTime()),
                        Long.toString(month.dayOfMonth().withMaximumValue().toDate().getTime())
                },
                "day ASC");
    }

    public static CursorLoader createCursorLoaderGet(Context context) {
        return new CursorLoader(
                context,
                CalendarDayTable.CONTENT_URI,
                null,
                null,
                null,
                "day ASC");
    }

    /**
     * Retrieve a {@link CalendarDay} instance from the database for the given id.
     *
     * @param contentResolver {@link ContentResolver}
     * @param id              {@link Long}
     * @return {@link CalendarDay}
     */
    public static CalendarDay findById(ContentResolver contentResolver, Long id) {
        Log.i(LOG_TAG, "Retrieving calendar day by id: " + id);

        CalendarDay calendarDay;

        // id must not be null; id.toString() throws otherwise.
        Cursor cursor = contentResolver.query(
                CalendarDayTable.CONTENT_URI,
                null,
                "_id=?",
                new String[]{id.toString()},
                null);

        // Only the first matching row is read; null is returned when none matches.
        if (cursor.moveToFirst()) {
            calendarDay = CalendarDay.fromSQLiteCursor(cursor);
            Log.d(LOG_TAG, "Calendar day found: " + calendarDay.toString());
        } else {
            calendarDay = null;
            Log.d(LOG_TAG, "No calendar day was found.");
        }

        cursor.close();
        return calendarDay;
    }

    /**
     * Search the database for calendar days with the given ids.
     *
     * @param contentResolver {@link ContentResolver}
     * @param idList          comma separated String
     * @return {@link List} of matching {@link CalendarDay}s
     */
    public static List<CalendarDay> findByIds(ContentResolver contentResolver, String idList) {
        Log.i(LOG_TAG, "Retrieving calendar days by ids: " + idList);

        // idList goes into the SQL text as-is, not bound, so it must already be a comma separated
        // list of ids such as "3,7,12".
        Cursor cursor = contentResolver.query(
                CalendarDayTable.CONTENT_URI,
                null,
                String.format("%s.%s IN (%s)",
                        "calendar_days",
                        "_id",
                        idList),
                null,
                null);

        // No sort order is requested, so the list follows the provider's row order; it is empty
        // when nothing matches.
        List<CalendarDay> calendarDayList = new ArrayList<>();
        while (cursor.moveToNext()) {
            calendarDayList.add(CalendarDay.fromSQLiteCursor(cursor));
        }
        cursor.close();
        return calendarDayList;
    }
}
