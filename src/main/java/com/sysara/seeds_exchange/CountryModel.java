package com.sysara.seeds_exchange;

import java.io.Serializable;

/**
 * A country of the registration and profile spinners. The spinner shows toString(), which is the
 * name.
 */
public class CountryModel implements Serializable {

    private int id;
    private String name;

    public CountryModel() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
