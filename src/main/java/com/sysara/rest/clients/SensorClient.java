/*
 * Authenticated Retrofit client for sensors. It reads sensor data, either the latest or for a
 * range given by two strings, lists the user's sensors as a raw JSON array, and registers or
 * unregisters a sensor by id. Every call blocks until the server replies.
 */
package com.sysara.rest.clients;

import android.util.Log;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sysara.rest.RestClient;
import com.sysara.rest.model.SensorDataJson;

import java.util.List;

import retrofit.http.Body;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.Path;

public class SensorClient extends RestClient {

    private static final String LOG_TAG = SensorClient.class.getName();

    private RemoteSensorService mSensorService;

    public SensorClient(String endpoint, String email, String password) {
        super(endpoint, email, password);

        Log.i(LOG_TAG, "Creating client for accessing Sensor REST service");
        mSensorService = mRestAdapter.create(RemoteSensorService.class);
    }

    public List<SensorDataJson> getLastDataForSensor(Long sensorId) {
        Log.i(LOG_TAG, String.format("Retrieving last data for sensor %d", sensorId));
        return mSensorService.getLastDataForSensor(sensorId);
    }

    /**
     * fromDate and toDate go into path segments unchecked and unformatted, so sensor 7 with values
     * F and T requests /sensor/data/get-by-sensor/7/F/T.
     */
    public List<SensorDataJson> getDataForSensor(Long sensorId, String fromDate, String toDate) {
        Log.i(LOG_TAG, String.format("Retrieving data for sensor %d, fromDate=%s, toDate=%s",
                sensorId, fromDate, toDate));
        return mSensorService.getDataForSensor(sensorId, fromDate, toDate);
    }

    /**
     * Returns Gson's JsonArray tree as received, not mapped to a model type.
     */
    public JsonArray getSensorsForUser() {
        Log.i(LOG_TAG, "Getting sensors for user.");
        return mSensorService.getSensorsForUser();
    }

    public String registerSensor(Long sensorId) {
        Log.i(LOG_TAG, "Registering sensor with id: " + sensorId);
        // The id is wrapped in an object, so sensor 42 posts {"sensorId":42}; unregisterSensor
        // builds the same body.
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("sensorId", sensorId);
        return mSensorService.register(jsonObject);
    }

    public String unregisterSensor(Long sensorId) {
        Log.i(LOG_TAG, "Unregistering sensor with id: " + sensorId);
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("sensorId", sensorId);
        return mSensorService.unregister(jsonObject);
    }

    interface RemoteSensorService {
        /**
         * Shares its prefix with the range request below, which adds the two date segments.
         */
        @GET("/sensor/data/get-by-sensor/{sensorId}")
        List<SensorDataJson> getLastDataForSensor(@Path("sensorId") Long sensorId);

        @GET("/sensor/data/get-by-sensor/{sensorId}/{dayFrom}/{dayTo}")
        List<SensorDataJson> getDataForSensor(@Path("sensorId") Long sensorId,
                                              @Path("dayFrom") String fromDate,
                                              @Path("dayTo") String toDate);

        @GET("/sensor/get-by-user")
        JsonArray getSensorsForUser();

        @POST("/sensor/register")
        String register(@Body JsonObject request);

        @POST("/sensor/unregister")
        String unregister(@Body JsonObject request);

    }
}
