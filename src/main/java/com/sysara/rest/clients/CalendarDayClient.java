/*
 * Unauthenticated Retrofit client that fetches the list of calendar days for one year; the call
 * blocks until the server replies.
 */
package com.sysara.rest.clients;

import android.util.Log;

import com.sysara.rest.RestClient;
import com.sysara.rest.model.CalendarDayJson;

import java.util.List;

import retrofit.http.GET;
import retrofit.http.Path;

public class CalendarDayClient extends RestClient {

    private static final String LOG_TAG = CalendarDayClient.class.getName();

    private RemoteCalendarDayService mCalendarDayService;

    public CalendarDayClient(String endpoint) {
        super(endpoint);
        Log.i(LOG_TAG, "Creating client for accesing CalendarDay REST service.");
        mCalendarDayService = mRestAdapter.create(RemoteCalendarDayService.class);
    }

    public List<CalendarDayJson> getForYear(Integer year) {
        Log.i(LOG_TAG, "Retrieving calendar days for year: " + year);
        return mCalendarDayService.getForYear(year);
    }

    interface RemoteCalendarDayService {
        /**
         * The year is placed in the path, so year n requests /calendar-day/get/n relative to the
         * endpoint.
         */
        @GET("/calendar-day/get/{year}")
        List<CalendarDayJson> getForYear(@Path("year") Integer year);
    }

}
