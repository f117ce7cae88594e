package com.sysara.utils;

/**
 * Pairs a SharedPreferences key with the class Gson reads the stored JSON back into.
 */
public class PrefModel {

    private final String prefName;
    private final Class<?> classObject;

    public PrefModel(String prefName, Class<?> classObject) {
        this.prefName = prefName;
        this.classObject = classObject;
    }

    public String getPrefName() {
        return prefName;
    }

    public Class<?> getClassObject() {
        return classObject;
    }
}
