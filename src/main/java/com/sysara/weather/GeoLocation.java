package com.sysara.weather;

/**
 * The garden's location. Preferences stores it as Gson JSON under "locationOfGarden", so the field
 * names are part of the stored format.
 */
public class GeoLocation {

    private Double latitude;
    private Double longitude;

    public GeoLocation() {
    }

    public Double getLatitude() {
        return latitude;
    }

    public void setLatitude(Double latitude) {
        this.latitude = latitude;
    }

    public Double getLongitude() {
        return longitude;
    }

    public void setLongitude(Double longitude) {
        this.longitude = longitude;
    }
}
