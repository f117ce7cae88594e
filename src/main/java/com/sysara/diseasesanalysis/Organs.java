/*
 * Lists the plant organs as enum constants, each carrying a fixed numeric id from one to six.
 */
package com.sysara.diseasesanalysis;

public enum Organs {
    LEAVES_LOWER(1),
    LEAVES_UPPER(2),
    ROOT(3),
    STEM(4),
    FLOWER(5),
    FRUIT(6);

    private final long id;

    Organs(long id) {
        this.id = id;
    }

    public long getId() {
        return id;
    }
}
