package com.sysara.db.services;

import android.content.Context;

import androidx.loader.content.CursorLoader;

import com.sysara.db.tables.GardeningActivityTable;

import org.joda.time.LocalDate;

/**
 * Builds CursorLoaders over GardeningActivityTable.
 */
public class GardeningActivityService {

    /**
     * Create a {@link CursorLoader} to query GardeningActivity table for the given month and year.
     *
     * @param context {@link Context}
     * @param month   {@link LocalDate}
     * @return a new {@link CursorLoader} instance
     */
    public static CursorLoader createCursorLoaderGetForMonthAndYear(Context context, LocalDate month) {
        // Matches rows whose day lies between midnight of the month's first day and midnight of
        // its last day, inclusive, in epoch millis.
        return new CursorLoader(
                context,
                GardeningActivityTable.CONTENT_URI,
                null,
                "day BETWEEN ? AND ?",
                new String[]{
                        Long.toString(month.dayOfMonth().withMinimumValue().toDate().getTime()),
                        Long.toString(month.dayOfMonth().withMaximumValue().toDate().getTime())
                },
                "day ASC");
    }
}
