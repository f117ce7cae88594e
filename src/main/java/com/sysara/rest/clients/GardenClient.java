/*
 * Authenticated Retrofit client for the user's gardens: it reads them from one endpoint in two
 * shapes, creates a garden and updates one, with each call blocking until the reply arrives.
 */
package com.sysara.rest.clients;

import android.util.Log;

import com.sysara.rest.RestClient;
import com.sysara.rest.model.GardenJson;

import java.util.ArrayList;
import java.util.List;

import retrofit.http.Body;
import retrofit.http.GET;
import retrofit.http.POST;

public class GardenClient extends RestClient {

    private static final String LOG_TAG = GardenClient.class.getName();

    private RemoteGardenService mGardenService;

    public GardenClient(String endpoint, String email, String password) {
        super(endpoint, email, password);
        Log.i(LOG_TAG, "Creating client for for accessing Garden REST service");
        mGardenService = mRestAdapter.create(RemoteGardenService.class);
    }

    /**
     * Both getters call the same endpoint; this one returns only the first garden, or null when
     * the list is null or empty.
     */
    public GardenJson getForUser() {
        Log.i(LOG_TAG, "Getting garden for user.");
        List<GardenJson> gardenJsonList = mGardenService.getForUser();
        if (gardenJsonList != null &&
                gardenJsonList.size() > 0) {
            return gardenJsonList.get(0);
        } else {
            return null;
        }
    }

    /**
     * Never returns null: a null or empty reply gives a new empty ArrayList.
     */
    public List<GardenJson> getGardensForUser() {
        Log.i(LOG_TAG, "Getting garden for user.");
        List<GardenJson> gardenJsonList = mGardenService.getForUser();
        if (gardenJsonList != null &&
                gardenJsonList.size() > 0) {
            return gardenJsonList;
        } else {
            return new ArrayList<GardenJson>();
        }
    }


    /**
     * Returns the Long the server replies with for the created garden.
     */
    public Long create(GardenJson garden) {
        return mGardenService.insert(garden);
    }

    public String update(GardenJson garden) { return mGardenService.update(garden); }


    interface RemoteGardenService {

        /**
         * The path is fixed; the client adds no user id or other parameter.
         */
        @GET("/garden/get-for-user/2")
        List<GardenJson> getForUser();

        @POST("/garden/create")
        Long insert(@Body GardenJson garden);
        @POST("/garden/update")
        String update(@Body GardenJson garden);
    }
}
