/*
 * Retrofit client for ads, usable with or without Basic auth: it fetches the ad for the user and
 * reports a click by ad id.
 */
package com.sysara.rest.clients;

import android.util.Log;

import com.sysara.rest.RestClient;
import com.sysara.rest.model.AdJson;

import retrofit.http.Body;
import retrofit.http.GET;
import retrofit.http.POST;

public class AdClient extends RestClient {

    private static final String LOG_TAG = AdClient.class.getName();

    private RemoteAdService mAdService;

    public AdClient(String endpoint) {
        super(endpoint);
        Log.i(LOG_TAG, "Creating client for accessing Ad REST service");
        mAdService = mRestAdapter.create(RemoteAdService.class);
    }

    public AdClient(String endpoint, String email, String password) {
        super(endpoint, email, password);
        Log.i(LOG_TAG, "Creating client for accessing Ad REST service");
        mAdService = mRestAdapter.create(RemoteAdService.class);
    }

    public AdJson getAdForUser() {
        Log.i(LOG_TAG, "Getting ad for user.");
        return mAdService.getAdForUser();
    }

    /**
     * The Void result can only be null; a failed report surfaces instead as an exception from the
     * shared error handler.
     */
    public Void clicked(Long adId) {
        Log.i(LOG_TAG, "Reporting user clicked on ad.");
        return mAdService.clicked(adId);
    }

    interface RemoteAdService {

        @GET("/ad/get-for-user")
        AdJson getAdForUser();

        /**
         * The id is sent as the whole JSON body, a bare number.
         */
        @POST("/ad/clicked")
        Void clicked(@Body Long adId);
    }
}
