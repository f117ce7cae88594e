/*
 * Fixes six weather kinds to stable numeric ids from 1 to 6, read through getId.
 */
package com.sysara.diseasesanalysis;

/**
 * Коды погоды
 */
public enum Weathers {
    HOT (1),
    COLD (2),
    DRY (3),
    RAINY (4),
    WINDY (5),
    CHANGING (6);

    private final long id;
    Weathers(long id) { this.id = id; }
    public long getId() { return id; }
}
