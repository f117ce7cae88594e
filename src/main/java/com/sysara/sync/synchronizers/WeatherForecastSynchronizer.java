/*
 * Fetches weather forecasts for the stored garden location and writes them into the forecast
 * content provider, one row per calendar day. When the device language is "sl", it queries one
 * endpoint starting from a date derived from the newest stored forecast. Other languages call
 * getFromFiware for today through five days ahead. Each returned forecast is matched to a stored
 * row by its calendar day id: an existing row is updated and a missing one is inserted. The
 * network and database calls all run on the caller's thread.
 */
package com.sysara.sync.synchronizers;

import android.content.ContentResolver;
import android.content.Context;
import android.util.Log;

import com.sysara.Preferences;
import com.sysara.R;
import com.sysara.db.model.WeatherForecast;
import com.sysara.db.services.WeatherForecastService;
import com.sysara.db.tables.WeatherForecastTable;
import com.sysara.rest.clients.WeatherForecastClient;
import com.sysara.rest.model.FiwareWeatherForecastJson;
import com.sysara.rest.model.WeatherForecastJson;
import com.sysara.weather.GeoLocation;

import java.util.List;
import java.util.Locale;

import org.joda.time.LocalDate;

public class WeatherForecastSynchronizer {
    private static final String LOG_TAG = WeatherForecastSynchronizer.class.getName();

    private Context mContext;
    private ContentResolver mContentResolver;

    public WeatherForecastSynchronizer(Context context) {
        mContext = context;
        mContentResolver = mContext.getContentResolver();
    }

    public void sync() {
        Log.i(LOG_TAG, "Syncing weather forecasts.");
        Preferences sp = new Preferences(mContext);
        GeoLocation location = sp.getLocationOfGarden();
        // Without a garden location, nothing is fetched or written.
        if (location == null) {
            Log.w(LOG_TAG, "The location of the garden is not set. Skipping the weather forecast synchronization");
            return;
        }

        // Used only by the non-"sl" branch below.
        LocalDate now = new LocalDate();

        WeatherForecastClient client = new WeatherForecastClient(mContext.getString(R.string.api_end_point));
        LocalDate latestWeatherForecast = WeatherForecastService
                .findMostRecentForecastDate(mContentResolver);
        // With no stored forecast, the query starts one month before today. If the newest stored
        // forecast lies after today, it starts yesterday; for example, a newest forecast three
        // days ahead still gives a query from yesterday. Otherwise it starts at the newest stored
        // date, so that day is fetched again and updated.
        LocalDate dateFrom;
        if (latestWeatherForecast == null) {
            dateFrom = new LocalDate().minusMonths(1);
        } else {
            if (latestWeatherForecast.isAfter(new LocalDate())) {
                dateFrom = new LocalDate().minusDays(1);
            } else {
                dateFrom = latestWeatherForecast;
            }
        }

        // The branch depends on the device's default locale language, not on any setting in
        // preferences.
        if (Locale.getDefault().getLanguage().equals("sl")) {
            if (location != null) {
                List<WeatherForecastJson> forecastsJson = client.getForLocationLaterThanDay(location.getLatitude(), location.getLongitude(), dateFrom.toString());
                for (WeatherForecastJson forecastJson : forecastsJson) {
                    WeatherForecast weatherForecast = WeatherForecast.fromJson(forecastJson);
                    WeatherForecast existentWeatherForecast = WeatherForecastService.findByCalendarId(
                            mContentResolver,
                            weatherForecast.getCalendarDayId()
                    );

                    if (existentWeatherForecast != null) {
                        Log.d(LOG_TAG, "Weather forecast exists. Updating it.");
                        // Copies the stored row's id into the new values so the update keeps the
                        // existing row identity.
                        weatherForecast.setId(existentWeatherForecast.getId());
                        // The update matches on day_id, so every row with this calendar day id
                        // receives the new values.
                        mContentResolver.update(
                                WeatherForecastTable.CONTENT_URI,
                                weatherForecast.toSQLiteContentValues(),
                                "day_id=?",
                                new String[]{
                                        weatherForecast.getCalendarDayId().toString()
                                }
                        );
                    } else {
                        Log.d(LOG_TAG, "Weather forecast doesn't exist. Adding it.");
                        mContentResolver.insert(
                                WeatherForecastTable.CONTENT_URI,
                                weatherForecast.toSQLiteContentValues()
                        );
                    }
                }
            }
        } else {
            // LocalDate.toString gives ISO yyyy-MM-dd strings, so the range is today to today plus
            // five days.
            List<FiwareWeatherForecastJson> forecastsJson = client.getFromFiware(location.getLatitude(), location.getLongitude(), now.toString(), now.plusDays(5).toString());

            for (FiwareWeatherForecastJson forecastJson : forecastsJson) {
                WeatherForecast weatherForecast = WeatherForecast.fromFiwareJson(forecastJson);
                // Entries without a calendar day id are skipped, since both the lookup and the
                // update key on it.
                if (weatherForecast.getCalendarDayId() != null) {
                    WeatherForecast existentWeatherForecast = WeatherForecastService.findByCalendarId(
                            mContentResolver,
                            weatherForecast.getCalendarDayId()
                    );

                    if (existentWeatherForecast != null) {
                        Log.d(LOG_TAG, "Weather forecast exists. Updating it.");
                        weatherForecast.setId(existentWeatherForecast.getId());
                        mContentResolver.update(
                                WeatherForecastTable.CONTENT_URI,
                                weatherForecast.toSQLiteContentValues(),
                                "day_id=?",
                                new String[]{
                                        weatherForecast.getCalendarDayId().toString()
                                }
                        );
                    } else {
                        Log.d(LOG_TAG, "Weather forecast doesn't exist. Adding it.");
                        mContentResolver.insert(
                                WeatherForecastTable.CONTENT_URI,
                                weatherForecast.toSQLiteContentValues()
                        );
                    }
                }
            }
        }
    }
}
