package com.sysara.rest.model;

/**
 * Element of GET /calendar-day/get/{year}. No code reads its members.
 */
public class CalendarDayJson {
}
