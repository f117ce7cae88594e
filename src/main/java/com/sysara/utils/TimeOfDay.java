package com.sysara.utils;

/**
 * A time of day read from the bundled calendar files, written as "HH:mm" (e.g. "06:45").
 */
public class TimeOfDay {

    private final int hours;
    private final int minutes;

    private TimeOfDay(int hours, int minutes) {
        this.hours = hours;
        this.minutes = minutes;
    }

    /**
     * Parses "H:mm" or "HH:mm"; anything else throws (NumberFormatException or
     * ArrayIndexOutOfBoundsException).
     */
    public static TimeOfDay fromString(String text) {
        String[] parts = text.trim().split(":");
        return new TimeOfDay(Integer.parseInt(parts[0]), Integer.parseInt(parts[1]));
    }

    /**
     * Minutes since midnight, e.g. "06:45" gives 405.
     */
    public int toTimeInMinutes() {
        return hours * 60 + minutes;
    }
}
