package com.sysara.db.services;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import androidx.loader.content.CursorLoader;

import com.sysara.db.model.CalendarDay;
import com.sysara.db.model.WeatherForecast;
import com.sysara.db.tables.CalendarDayTable;
import com.sysara.db.tables.WeatherForecastTable;

import org.joda.time.LocalDate;

/**
 * Provides static methods to query the {@link WeatherForecastTable} in the database.
 */
public class WeatherForecastService {

    private static final String LOG_TAG = WeatherForecastService.class.getName();

    /**
     * Create a {@link CursorLoader} to query related {@link WeatherForecast}s and {@link CalendarDay}s
     * for the given month and year.
     *
     * @param context {@link Context}
     * @param month   {@link LocalDate}
     * @return a new {@link CursorLoader} instance
     */
    public static CursorLoader createCursorLoaderGetForMonthAndYear(Context context, LocalDate month) {
        // The join URI gives each row its calendar day. Bounds are midnight of the month's first
        // and last day in epoch millis, inclusive.
        return new CursorLoader(
                context,
                WeatherForecastTable.CONTENT_JOIN_CALENDAR_DAY_URI,
                null,
                "day BETWEEN ? AND ?",
                new String[]{
                        Long.toString(month.dayOfMonth().withMinimumValue().toDate().getTime()),
                        Long.toString(month.dayOfMonth().withMaximumValue().toDate().getTime())
                },
                "day ASC");
    }

    /**
     * Retrieve a {@link WeatherForecast} instance that is related to {@link CalendarDay} for the
     * given id.
     *
     * @param contentResolver {@link ContentResolver}
     * @param calendarDayId   {@link Long}
     * @return {@link WeatherForecast}
     */
    public static WeatherForecast findByCalendarId(ContentResolver contentResolver, Long calendarDayId) {
        Log.i(LOG_TAG, "Retrieving weather forecast for calendar day id: " + calendarDayId);

        WeatherForecast weatherForecast;

        // calendarDayId must not be null. If several forecasts share the day_id, only the first
        // returned is used; null is returned when there is none.
        Cursor cursor = contentResolver.query(
                WeatherForecastTable.CONTENT_URI,
                null,
                "day_id=?",
                new String[]{calendarDayId.toString()},
                null);

        if (cursor.moveToFirst()) {
            weatherForecast = WeatherForecast.fromSQLiteCursor(cursor);
            Log.d(LOG_TAG, "Forecast found: " + weatherForecast.toString());
        } else {
            weatherForecast = null;
            Log.d(LOG_TAG, "No forecast was found.");
        }

        cursor.close();
        return weatherForecast;
    }

    /**
     * Get the date of the most recently stored {@link WeatherForecast} instance.
     *
     * @param contentResolver {@link ContentResolver}
     * @return {@link LocalDate}
     */
    public static LocalDate findMostRecentForecastDate(ContentResolver contentResolver) {
        Log.i(LOG_TAG, "Retrieving the most recently stored weather forecast.");

        // Stays null when there is no forecast or when its calendar day row cannot be found.
        LocalDate day = null;

        // Get the Forecast with the highest day id (i.e. the one most recently inserted into
        // the database)
        Cursor cursor = contentResolver.query(
                WeatherForecastTable.CONTENT_URI,
                null,
                null,
                null,
                "day_id DESC");

        if (cursor.moveToFirst()) {
            // Only the day_id of the first row is needed.
            Long dayId = cursor.getLong(cursor.getColumnIndex("day_id"));
            // The first cursor is closed here because the variable is reused below and the final
            // close only reaches the second one.
            cursor.close();
            // dayId is a number, so it is concatenated into the selection instead of bound as an
            // argument.
            cursor = contentResolver.query(
                    CalendarDayTable.CONTENT_URI,
                    null,
                    "_id = " + dayId,
                    null,
                    null);

            // A forecast whose calendar day row is missing still yields null.
            if (cursor.moveToFirst()) {
                CalendarDay calendarDay = CalendarDay.fromSQLiteCursor(cursor);
                day = calendarDay.getDay();
                Log.d(LOG_TAG, "Forecast found: " + day.toString());
            }

        } else {
            Log.d(LOG_TAG, "No forecast was found.");
        }

        // Closes whichever cursor is current: the calendar day query when a forecast was found,
        // otherwise the forecast query.
        cursor.close();
        return day;
    }

}
