/*
 * Package-private holder of a plant id and its final description array, which getDescription
 * returns as that same array.
 */
package com.sysara.rest.model;

class PlantJson {
    private long id;
    private final PlantDescriptionJson[] description;

    public PlantJson(long id, PlantDescriptionJson[] description) {
        this.id = id;
        this.description = description;
    }

    public PlantDescriptionJson[] getDescription() {
        return description;
    }
}
