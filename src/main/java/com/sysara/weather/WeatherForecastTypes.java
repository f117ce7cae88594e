/*
 * Turns forecast strings into drawable ids and labels. getImageResourceForWeather splits a
 * "cloudiness-type-intensity" string and walks a fixed chain of checks: precipitation and thunder
 * first, then cloudiness and fog, with a logged fallback icon. getImageResourceForWeatherDEBUG
 * runs the same chain but returns the drawable's name as text. The wind-direction methods map
 * eight compass codes to a drawable id or a short label.
 */
package com.sysara.weather;

import android.util.Log;

import com.sysara.R;

public class WeatherForecastTypes {

    /**
     * Tag for the log entry written when no icon matches.
     */
    private final static String LOG_TAG = WeatherForecastTypes.class.getName();

    /**
     * Expected values of the first segment; matching is exact and case-sensitive.
     */
    private static final String CLOUDINESS_CLEAR = "Clear";
    private static final String CLOUDINESS_MOST_CLEAR = "MostClear";
    private static final String CLOUDINESS_PARTLY_CLOUDY = "PartlyCloudy";
    private static final String CLOUDINESS_PREVAILING_CLOUDY = "PrevailingCloudy";
    private static final String CLOUDINESS_OVERCAST = "Overcast";
    private static final String CLOUDINESS_FOGGY = "Foggy";

    /**
     * Expected values of the third segment.
     */
    private static final String METEO_INTENSITY_EMPTY = "Empty";
    private static final String METEO_INTENSITY_LIGHT = "Light";
    private static final String METEO_INTENSITY_MODERATE = "Moderate";
    private static final String METEO_INTENSITY_HEAVY = "Heavy";

    /**
     * Expected values of the second segment.
     */
    private static final String METEO_TYPE_RAIN = "Rain";
    private static final String METEO_TYPE_SHOWER_RAIN = "ShowerRain";
    private static final String METEO_TYPE_FROZEN_RAIN = "FrozenRain";
    private static final String METEO_TYPE_RAIN_AND_SNOW = "RainAndSnow";
    private static final String METEO_TYPE_SHOWER_RAIN_AND_SNOW = "ShowerRainAndSnow";
    private static final String METEO_TYPE_SNOW = "Snow";
    private static final String METEO_TYPE_SHOWER_SNOW = "ShowerSnow";
    private static final String METEO_TYPE_THUNDER = "Thunder";
    private static final String METEO_TYPE_THUNDER_AND_SNOW = "ThunderAndSnow";
    private static final String METEO_TYPE_FOG = "Fog";

    /**
     * Vremenska znacilnosti so predstavljene tako, da so tri vrednosti dolocajo vreme:
     * 1. vrednost indicira splosno oblacnost, vreme, vidljivost,
     * 2. vrednost indicira tip vremena, in
     * 3. vrednost indicira intenzitet vremena kot je definiran vendorjem.
     */

    public static int getImageResourceForWeather (String time_interval_conditions) {

        // The input needs at least three dash-separated parts, otherwise reading conditions[2]
        // throws ArrayIndexOutOfBoundsException; any parts after the third are ignored.
        String[] conditions = time_interval_conditions.split("-");

        String cloudiness = conditions[0];
        String meteo_type = conditions[1];
        String meteo_intensity = conditions[2];

        int resource_code;
        // Order matters because precipitation beats cloudiness. "PartlyCloudy-ShowerRain-Light"
        // gives the light-rain icon. "Clear-Fog-Light" gives the clear icon because fog is checked
        // only after the four cloudiness values.
        if (isWeatherLightRain(meteo_type, meteo_intensity)) {
            resource_code = R.drawable.ic_weather_light_rain;
        }
        else if (isWeatherHeavyRain(meteo_type, meteo_intensity)) {
            resource_code = R.drawable.ic_weather_heavy_rain;
        }
        else if (isWeatherLightSnow(meteo_type, meteo_intensity)) {
            resource_code = R.drawable.ic_weather_light_snow;
        }
        else if (isWeatherHeavySnow(meteo_type, meteo_intensity)) {
            resource_code = R.drawable.ic_weather_heavy_snow;
        }
        else if (isWeatherLightThunder(meteo_type, meteo_intensity)){
            resource_code = R.drawable.ic_weather_light_thunder;
        }
        else if (isWeatherHeavyThunder(meteo_type, meteo_intensity)) {
            resource_code = R.drawable.ic_weather_heavy_thunder;
        }
        else if (isWeatherClear(cloudiness)) {
            resource_code = R.drawable.ic_weather_clear;
        }
        else if (isWeatherMostClear(cloudiness)) {
            resource_code = R.drawable.ic_weather_most_clear;
        }
        else if (isWeatherPartlyCloudy(cloudiness)) {
            resource_code = R.drawable.ic_weather_partly_cloudy;
        }
        else if (isWeatherPrevailingCloudy(cloudiness)) {
            resource_code = R.drawable.ic_weather_prevailing_cloudy;
        }
        else if (isWeatherOvercast(cloudiness) ||
                isWeatherFoggy(cloudiness, meteo_type)){
            // Foggy cloudiness or a Fog type shares the overcast icon.
            resource_code = R.drawable.ic_weather_overcast;
        }
        else {
            // Reached when nothing matches. For "Unknown-Rain-Strong", Rain matches neither
            // intensity list and the cloudiness matches no known value.
            resource_code = R.drawable.ic_weather_na;
            Log.e(LOG_TAG, String.format("No image for the following combination (%s, %s, %s)",
                    cloudiness, meteo_type, meteo_intensity));
        }

        return resource_code;
    }

    public static int getImageResourceForWindDirection (String wind_direction) {

        // Codes other than the eight listed leave the result at 0; a null code throws
        // NullPointerException in the switch.
        int resource_code = 0;
        switch (wind_direction) {
            case "N":
                // Each code maps to the drawable named for the opposite point, e.g. "N" gives
                // ic_comapass_south.
                resource_code = R.drawable.ic_comapass_south;
                break;
            case "NE":
                resource_code = R.drawable.ic_comapass_south_west;
                break;
            case "E":
                resource_code = R.drawable.ic_comapass_west;
                break;
            case "SE":
                resource_code = R.drawable.ic_comapass_north_west;
                break;
            case "S":
                resource_code = R.drawable.ic_comapass_north;
                break;
            case "SW":
                resource_code = R.drawable.ic_comapass_north_east;
                break;
            case "W":
                resource_code = R.drawable.ic_comapass_east;
                break;
            case "NW":
                resource_code = R.drawable.ic_comapass_south_east;
                break;
        }

        return resource_code;
    }

    public static String getStringForWindDirection (String wind_direction) {

        // Codes other than the eight listed return null; a null code throws NullPointerException
        // in the switch.
        String string = null;
        switch (wind_direction) {
            case "N":
                string = "S";
                break;
            case "NE":
                string = "SV";
                break;
            case "E":
                string = "V";
                break;
            case "SE":
                string = "JV";
                break;
            case "S":
                string = "J";
                break;
            case "SW":
                string = "JZ";
                break;
            case "W":
                string = "Z";
                break;
            case "NW":
                string = "SZ";
                break;
        }

        return string;
    }

    /**
     * Same check order as getImageResourceForWeather, returning the chosen drawable's name as text
     * instead of its id, with the same fallback log.
     */
    public static String getImageResourceForWeatherDEBUG (String time_interval_conditions) {

        String[] conditions = time_interval_conditions.split("-");

        String cloudiness = conditions[0];
        String meteo_type = conditions[1];
        String meteo_intensity = conditions[2];

        String resource_code;
        if (isWeatherLightRain(meteo_type, meteo_intensity)) {
            resource_code = "R.drawable.ic_weather_light_rain";
        }
        else if (isWeatherHeavyRain(meteo_type, meteo_intensity)) {
            resource_code = "R.drawable.ic_weather_heavy_rain";
        }
        else if (isWeatherLightSnow(meteo_type, meteo_intensity)) {
            resource_code = "R.drawable.ic_weather_light_snow";
        }
        else if (isWeatherHeavySnow(meteo_type, meteo_intensity)) {
            resource_code = "R.drawable.ic_weather_heavy_snow";
        }
        else if (isWeatherLightThunder(meteo_type, meteo_intensity)){
            resource_code = "R.drawable.ic_weather_light_thunder";
        }
        else if (isWeatherHeavyThunder(meteo_type, meteo_intensity)) {
            resource_code = "R.drawable.ic_weather_heavy_thunder";
        }
        else if (isWeatherClear(cloudiness)) {
            resource_code = "R.drawable.ic_weather_clear";
        }
        else if (isWeatherMostClear(cloudiness)) {
            resource_code = "R.drawable.ic_weather_most_clear";
        }
        else if (isWeatherPartlyCloudy(cloudiness)) {
            resource_code = "R.drawable.ic_weather_partly_cloudy";
        }
        else if (isWeatherPrevailingCloudy(cloudiness)) {
            resource_code = "R.drawable.ic_weather_prevailing_cloudy";
        }
        else if (isWeatherOvercast(cloudiness) ||
                isWeatherFoggy(cloudiness, meteo_type)){
            resource_code = "R.drawable.ic_weather_overcast";
        }
        else {
            resource_code = "R.drawable.ic_weather_na";
            Log.e(LOG_TAG, String.format("No image for the following combination (%s, %s, %s)",
                    cloudiness, meteo_type, meteo_intensity));
        }

        return resource_code;
    }

    private static boolean isWeatherClear (String cloudiness) {

        return cloudiness.equals(CLOUDINESS_CLEAR);
    }

    private static boolean isWeatherMostClear (String cloudiness) {

        return cloudiness.equals(CLOUDINESS_MOST_CLEAR);
    }

    private static boolean isWeatherPartlyCloudy (String cloudiness) {

        return cloudiness.equals(CLOUDINESS_PARTLY_CLOUDY);
    }

    private static boolean isWeatherPrevailingCloudy (String cloudiness) {

        return cloudiness.equals(CLOUDINESS_PREVAILING_CLOUDY);
    }

    private static boolean isWeatherOvercast (String cloudiness) {

        return cloudiness.equals(CLOUDINESS_OVERCAST);
    }

    /**
     * Shower types count as light at any intensity; Rain, FrozenRain and RainAndSnow count as
     * light only with Light intensity.
     */
    private static boolean isWeatherLightRain (String meteo_type, String meteo_intensity) {

        return (meteo_type.equals(METEO_TYPE_SHOWER_RAIN) ||
                meteo_type.equals(METEO_TYPE_SHOWER_RAIN_AND_SNOW) ||
                ((meteo_type.equals(METEO_TYPE_RAIN) || meteo_type.equals(METEO_TYPE_FROZEN_RAIN) ||
                        meteo_type.equals(METEO_TYPE_RAIN_AND_SNOW)) &&
                        meteo_intensity.equals(METEO_INTENSITY_LIGHT)));
    }


    /**
     * The three plain rain types with Empty, Moderate or Heavy intensity; Empty is grouped with
     * the heavier intensities here.
     */
    private static boolean isWeatherHeavyRain (String meteo_type, String meteo_intensity) {

        return ((meteo_type.equals(METEO_TYPE_RAIN) || meteo_type.equals(METEO_TYPE_FROZEN_RAIN) ||
                meteo_type.equals(METEO_TYPE_RAIN_AND_SNOW)) &&
                (meteo_intensity.equals(METEO_INTENSITY_EMPTY) || meteo_intensity.equals(METEO_INTENSITY_MODERATE)
            || meteo_intensity.equals(METEO_INTENSITY_HEAVY)));
    }

    /**
     * ShowerSnow counts at any intensity. ThunderAndSnow is grouped with snow, while the thunder
     * checks match only the plain Thunder type.
     */
    private static boolean isWeatherLightSnow (String meteo_type, String meteo_intensity) {

        return (meteo_type.equals(METEO_TYPE_SHOWER_SNOW)
            || ((meteo_type.equals(METEO_TYPE_SNOW) ||
                        meteo_type.equals(METEO_TYPE_THUNDER_AND_SNOW)) &&
                        meteo_intensity.equals(METEO_INTENSITY_LIGHT)));
    }


    /**
     * Snow and ThunderAndSnow with Empty, Moderate or Heavy intensity, mirroring the heavy-rain
     * rule.
     */
    private static boolean isWeatherHeavySnow (String meteo_type, String meteo_intensity) {

        return ((meteo_type.equals(METEO_TYPE_SNOW) || meteo_type.equals(METEO_TYPE_THUNDER_AND_SNOW)) &&
                (meteo_intensity.equals(METEO_INTENSITY_EMPTY)
                        || meteo_intensity.equals(METEO_INTENSITY_MODERATE) || meteo_intensity.equals(METEO_INTENSITY_HEAVY)));
    }

    /**
     * Only the plain Thunder type with Light intensity.
     */
    private static boolean isWeatherLightThunder (String meteo_type, String meteo_intensity) {

        return (meteo_type.equals(METEO_TYPE_THUNDER) && meteo_intensity.equals(METEO_INTENSITY_LIGHT));
    }

    /**
     * Thunder with Empty, Moderate or Heavy intensity; any other intensity falls through to the
     * cloudiness checks.
     */
    private static boolean isWeatherHeavyThunder (String meteo_type, String meteo_intensity) {

        return (meteo_type.equals(METEO_TYPE_THUNDER) &&
                (meteo_intensity.equals(METEO_INTENSITY_EMPTY) || meteo_intensity.equals(METEO_INTENSITY_MODERATE)
                        || meteo_intensity.equals(METEO_INTENSITY_HEAVY)));
    }

    /**
     * True for Foggy cloudiness or a Fog type; the caller reaches it only after the Clear,
     * MostClear, PartlyCloudy and PrevailingCloudy checks fail.
     */
    private static boolean isWeatherFoggy (String cloudiness, String meteo_type) {

        return cloudiness.equals(CLOUDINESS_FOGGY) || meteo_type.equals(METEO_TYPE_FOG);
    }
}
