package com.sysara.rest.model;

/**
 * A plant's name in one language, e.g. {"language": "si", "name": "Paradiznik"}.
 */
public class PlantDescriptionJson {

    private String language;
    private String name;

    public String getLanguage() {
        return language;
    }

    public String getName() {
        return name;
    }
}
