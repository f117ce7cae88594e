/*
 * Describes one bed in a garden plan: the vegetable it holds, its size, its row and column
 * position, a time range and phTitle. Jackson fills it through the no-argument constructor and
 * setters, and skips JSON properties it does not know.
 */
package com.sysara.rest.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Unknown JSON properties are ignored instead of failing the whole parse, so extra fields in the
 * payload do not break reading a plan.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
    public class Bed {

        /**
         * All numeric fields are primitive longs, so a property missing from the JSON leaves 0
         * rather than null.
         */
        private long vegetableId;
        private long sizeX;
        private long sizeY;
        private long row;
        private long col;
        private long timeFrom;
        private long timeUntil;
        private String phTitle;

    /**
     * Jackson needs this no-argument constructor to create the object before calling the setters.
     */
    public Bed() {}

    public Bed(long vegetableId, long sizeX, long sizeY, long row, long col, long timeFrom, long timeUntil, String phTitle) {
        this.vegetableId = vegetableId;
        this.sizeX = sizeX;
        this.sizeY = sizeY;
        this.row = row;
        this.col = col;
        this.timeFrom = timeFrom;
        this.timeUntil = timeUntil;
        this.phTitle = phTitle;
    }

    public long getVegetableId() {
        return vegetableId;
    }

    public void setVegetableId(long vegetableId) {
        this.vegetableId = vegetableId;
    }

    public long getSizeX() {
        return sizeX;
    }

    public void setSizeX(long sizeX) {
        this.sizeX = sizeX;
    }

    public long getSizeY() {
        return sizeY;
    }

    public void setSizeY(long sizeY) {
        this.sizeY = sizeY;
    }

    public long getRow() {
        return row;
    }

    public void setRow(long row) {
        this.row = row;
    }

    public long getCol() {
        return col;
    }

    public void setCol(long col) {
        this.col = col;
    }

    public long getTimeFrom() {
        return timeFrom;
    }

    public void setTimeFrom(long timeFrom) {
        this.timeFrom = timeFrom;
    }

    public long getTimeUntil() {
        return timeUntil;
    }

    public void setTimeUntil(long timeUntil) {
        this.timeUntil = timeUntil;
    }

    public String getPhTitle() {
        return phTitle;
    }

    public void setPhTitle(String phTitle) {
        this.phTitle = phTitle;
    }

    /**
     * Prints every field. GardenPlanJson joins these strings when it prints its bed list.
     */
    @Override
    public String toString() {
        return "Bed{" +
                "vegetableId=" + vegetableId +
                ", sizeX=" + sizeX +
                ", sizeY=" + sizeY +
                ", row=" + row +
                ", col=" + col +
                ", timeFrom=" + timeFrom +
                ", timeUntil=" + timeUntil +
                ", phTitle='" + phTitle + '\'' +
                '}';
    }
}
