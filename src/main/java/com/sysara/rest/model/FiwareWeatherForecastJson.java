/*
 * Carries the forecast for one day: a day id, a weather string, the minimum and maximum
 * temperature, the wind direction and speed, and a list of per-hour forecast strings. The numeric
 * fields are boxed, so each one can be null. The constructor and the setters store what they are
 * given without checks, and the list is kept as the same reference.
 */
package com.sysara.rest.model;

import java.util.List;

public class FiwareWeatherForecastJson {

    private Long dayId;
    private String weather;
    private Double minTemp;
    private Double maxTemp;
    private String windDirection;
    private Double windSpeed;
    private List<String> weatherForecastsByHours;

    /**
     * Both temperatures are Double and sit next to each other, with minTemp before maxTemp, so the
     * compiler cannot catch the two being passed in swapped order.
     */
    public FiwareWeatherForecastJson(Long dayId, String weather, Double minTemp, Double maxTemp, String windDirection, Double windSpeed, List<String> weatherForecastsByHours) {
        this.dayId = dayId;
        this.weather = weather;
        this.minTemp = minTemp;
        this.maxTemp = maxTemp;
        this.windDirection = windDirection;
        this.windSpeed = windSpeed;
        this.weatherForecastsByHours = weatherForecastsByHours;
    }

    public Long getDayId() {
        return dayId;
    }

    public void setDayId(Long dayId) {
        this.dayId = dayId;
    }

    public String getWeather() {
        return weather;
    }

    public void setWeather(String weather) {
        this.weather = weather;
    }

    public Double getMinTemp() {
        return minTemp;
    }

    public void setMinTemp(Double minTemp) {
        this.minTemp = minTemp;
    }

    public Double getMaxTemp() {
        return maxTemp;
    }

    public void setMaxTemp(Double maxTemp) {
        this.maxTemp = maxTemp;
    }

    public String getWindDirection() {
        return windDirection;
    }

    public void setWindDirection(String windDirection) {
        this.windDirection = windDirection;
    }

    public Double getWindSpeed() {
        return windSpeed;
    }

    public void setWindSpeed(Double windSpeed) {
        this.windSpeed = windSpeed;
    }

    /**
     * Returns the stored list itself, so changes the caller makes to it show up in this object and
     * in toString.
     */
    public List<String> getWeatherForecastsByHours() {
        return weatherForecastsByHours;
    }

    public void setWeatherForecastsByHours(List<String> weatherForecastsByHours) {
        this.weatherForecastsByHours = weatherForecastsByHours;
    }

    @Override
    public String toString() {
        // Null fields print as "null". The hourly list is printed through its own toString.
        return "FiwareWeatherForecastJson{" +
                "dayId=" + dayId +
                ", weather='" + weather + '\'' +
                ", minTemp=" + minTemp +
                ", maxTemp=" + maxTemp +
                ", windDirection='" + windDirection + '\'' +
                ", windSpeed=" + windSpeed +
                ", weatherForecastsByHours=" + weatherForecastsByHours +
                '}';
    }
}
