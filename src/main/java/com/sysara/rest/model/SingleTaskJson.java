package com.sysara.rest.model;

/**
 * One monthly task. typeKey is PLANT, TRANSPLANT, PLANT_SEEDLINGS or OTHER.
 */
public class SingleTaskJson {

    private String typeKey;
    private String plantName;
    private PlantDescriptionJson description;

    public String getTypeKey() {
        return typeKey;
    }

    public String getPlantName() {
        return plantName;
    }

    public PlantDescriptionJson getDescription() {
        return description;
    }
}
