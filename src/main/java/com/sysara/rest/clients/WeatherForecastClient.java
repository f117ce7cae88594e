/*
 * Fetches weather forecasts and a region id for a coordinate pair through a Retrofit proxy of the
 * nested RemoteWeatherForecastService. The proxy is built from the inherited adapter in the only
 * constructor, which takes no credentials. Every query puts its arguments into URL path segments
 * and runs synchronously. The year variant is a convenience over the day-based query. The region
 * lookup is the only method that catches failures, returning null instead of throwing.
 */
package com.sysara.rest.clients;

import android.util.Log;

import com.sysara.rest.RestClient;
import com.sysara.rest.model.FiwareWeatherForecastJson;
import com.sysara.rest.model.WeatherForecastJson;

import java.util.List;

import retrofit.http.GET;
import retrofit.http.Path;

public class WeatherForecastClient extends RestClient
{
    private static final String LOG_TAG = WeatherForecastClient.class.getName();

    private RemoteWeatherForecastService mWeatherForecastService;

    public WeatherForecastClient(String endpoint)
    {
        super(endpoint);

        Log.i(LOG_TAG, "Creating client for accessing WeatherForecast REST service");

        mWeatherForecastService = mRestAdapter.create(RemoteWeatherForecastService.class);
    }

    public List<WeatherForecastJson> getForLocation(Double latitude, Double longitude)
    {
        // %f uses the default locale and six decimals, so the log may read 1.500000 or 1,500000
        // while the request path uses Double's own string form, 1.5.
        Log.i(LOG_TAG, String.format("Retrieving weather forecasts: latitude=%f, longitude=%f", latitude, longitude));

        return mWeatherForecastService.getForLocation(latitude, longitude);
    }

    public List<WeatherForecastJson> getForLocationLaterThanDay(Double latitude, Double longitude, String strDay)
    {
        Log.i(LOG_TAG, String.format("Retrieving weather forecasts: latitude=%f, longitude=%f, strDay=%s", latitude, longitude, strDay));

        return mWeatherForecastService.getForLocationLaterThanDay(latitude, longitude, strDay);
    }

    public List<WeatherForecastJson> getForLocationLaterThanYear(Double latitude, Double longitude, String strYear)
    {
        // Turns a year into the first day of that year for the day-based endpoint, without zero
        // padding: the year string is simply followed by -1-1.
        String strDay = strYear + "-1-1";

        Log.i(LOG_TAG, String.format("Retrieving weather forecasts: latitude=%f, longitude=%f, strDay=%s", latitude, longitude, strDay));

        return mWeatherForecastService.getForLocationLaterThanDay(latitude, longitude, strDay);
    }

    public String getSlovenianMeteoRegionId(Double latitude, Double longitude)
    {
        Log.i(LOG_TAG, String.format("Retrieving Slovenian meteo region id: latitude=%f, longitude=%f", latitude, longitude));

        String regionId = null;

        // Any exception, including a RetrofitError from a failed request, is printed and
        // swallowed, so callers must treat a null return as an unknown region.
        try
        {
            regionId = mWeatherForecastService.getSlovenianMeteoRegionId(latitude, longitude);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return regionId;
    }

    public List<FiwareWeatherForecastJson> getFromFiware(Double latitude, Double longitude, String dayFrom, String dayTo)
    {
        Log.i(LOG_TAG, String.format("Retrieving weather forecasts: latitude=%f, longitude=%f, fromDate=%s, toDate=%s", latitude, longitude, dayFrom, dayTo));

        // dayFrom and dayTo are passed through as given, each filling its own path segment.
        return mWeatherForecastService.getFromFiware(latitude, longitude, dayFrom, dayTo);
    }

    interface RemoteWeatherForecastService
    {
        @GET("/weather-forecast/get-for-location/{latitude}/{longitude}")
        List<WeatherForecastJson> getForLocation(@Path("latitude") Double latitude, @Path("longitude") Double longitude);

        @GET("/weather-forecast/get-for-location-later-than-day/{latitude}/{longitude}/{strDay}")
        List<WeatherForecastJson> getForLocationLaterThanDay(@Path("latitude") Double latitude, @Path("longitude") Double longitude, @Path("strDay") String strDay);

        @GET("/weather-forecast/get-from-fiware/{latitude}/{longitude}/{dayFrom}/{dayTo}")
        List<FiwareWeatherForecastJson> getFromFiware(@Path("latitude") Double latitude, @Path("longitude") Double longitude, @Path("dayFrom") String dayFrom, @Path("dayTo") String dayTo);

        @GET("/weather-forecast/slovenian-meteo-region-id/{latitude}/{longitude}")
        String getSlovenianMeteoRegionId(@Path("latitude") Double latitude, @Path("longitude") Double longitude);
    }
}
