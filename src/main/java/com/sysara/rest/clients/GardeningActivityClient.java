/*
 * Unauthenticated Retrofit client that fetches the gardening activities for one year, blocking
 * until the server replies.
 */
package com.sysara.rest.clients;

import android.util.Log;

import com.sysara.rest.RestClient;
import com.sysara.rest.model.GardeningActivityJson;

import java.util.List;

import retrofit.http.GET;
import retrofit.http.Path;

public class GardeningActivityClient extends RestClient {

    private static final String LOG_TAG = CalendarDayClient.class.getName();

    private RemoteGardeningActivityService mGardeningActivityService;

    public GardeningActivityClient(String endpoint) {
        super(endpoint);
        Log.i(LOG_TAG, "Creating client for accesing GardeningActivity REST service.");
        // The service is created only after super has built mRestAdapter.
        mGardeningActivityService = mRestAdapter.create(RemoteGardeningActivityService.class);
    }

    /**
     * The year becomes a path segment, so year n requests /gardening-activity/get/n; a 400 reply
     * raises BadRequestException through the shared error handler.
     */
    public List<GardeningActivityJson> getForYear(Integer year) {
        Log.i(LOG_TAG, "Retrieving gardening activity for year: " + year);
        return mGardeningActivityService.getForYear(year);
    }

    interface RemoteGardeningActivityService {
        @GET("/gardening-activity/get/{year}")
        List<GardeningActivityJson> getForYear(@Path("year") Integer year);
    }

}
