package com.sysara.seeds_exchange;

import java.io.Serializable;

/**
 * The three optional pictures of a seed offer (JSON "images": seed_img, plant_img,
 * edible_part_img). Each value may be null or empty.
 */
public class SeedImages implements Serializable {

    private String seedImage;
    private String plantImage;
    private String ediblePartImage;

    public String getSeedImage() {
        return seedImage;
    }

    public void setSeedImage(String seedImage) {
        this.seedImage = seedImage;
    }

    public String getPlantImage() {
        return plantImage;
    }

    public void setPlantImage(String plantImage) {
        this.plantImage = plantImage;
    }

    public String getEdiblePartImage() {
        return ediblePartImage;
    }

    public void setEdiblePartImage(String ediblePartImage) {
        this.ediblePartImage = ediblePartImage;
    }
}
