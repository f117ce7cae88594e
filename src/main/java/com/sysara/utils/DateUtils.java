package com.sysara.utils;

import java.util.Locale;

import org.joda.time.LocalDate;

/**
 * Localized month and weekday names, capitalized, e.g. "March" or "Wednesday" for English.
 */
public class DateUtils {

    public static String getMonthName(LocalDate date, Locale locale) {
        return capitalize(date.monthOfYear().getAsText(locale), locale);
    }

    public static String getDayOfWeekName(LocalDate date, Locale locale) {
        return capitalize(date.dayOfWeek().getAsText(locale), locale);
    }

    private static String capitalize(String name, Locale locale) {
        return name.substring(0, 1).toUpperCase(locale) + name.substring(1);
    }
}
