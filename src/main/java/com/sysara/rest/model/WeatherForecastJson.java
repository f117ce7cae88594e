/*
 * Holds one day's forecast, set only through the constructor and read through getters.
 */
package com.sysara.rest.model;

/**
 * One day's forecast as the server sends it. dayId is the local calendar_days id.
 */
public class WeatherForecastJson {

    /**
     * Boxed types let a missing value stay null instead of becoming 0.
     */
    private Long dayId;
    private String weather;
    private Double minTemp;
    private Double maxTemp;
    private String windDirection;
    private Double windSpeed;

    /**
     * Stores each argument as given, with no checks, so any of them may be null.
     */
    public WeatherForecastJson(Long dayId, String weather, Double minTemp, Double maxTemp, String windDirection, Double windSpeed) {
        this.dayId = dayId;
        this.weather = weather;
        this.minTemp = minTemp;
        this.maxTemp = maxTemp;
        this.windDirection = windDirection;
        this.windSpeed = windSpeed;
    }

    public Long getDayId() {
        return dayId;
    }

    public String getWeather() {
        return weather;
    }

    public Double getMinTemp() {
        return minTemp;
    }

    public Double getMaxTemp() {
        return maxTemp;
    }

    public String getWindDirection() {
        return windDirection;
    }

    public Double getWindSpeed() {
        return windSpeed;
    }
}
