package com.sysara.rest.model;

/**
 * A garden as the server stores it (GET /garden/get-for-user/2, POST /garden/create|update).
 * gardenPlan is the plan text parsed by the garden planner. id stays null until the server has
 * assigned one.
 */
public class GardenJson {

    private Long id;
    private Long userId;
    private Double latitude;
    private Double longitude;
    private String gardenPlan;
    private String name;

    public GardenJson(Long userId, Double latitude, Double longitude, String gardenPlan, String name) {
        this.userId = userId;
        this.latitude = latitude;
        this.longitude = longitude;
        this.gardenPlan = gardenPlan;
        this.name = name;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getUserId() {
        return userId;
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

    public String getGardenPlan() {
        return gardenPlan;
    }

    public void setGardenPlan(String gardenPlan) {
        this.gardenPlan = gardenPlan;
    }

    public String getName() {
        return name;
    }
}
