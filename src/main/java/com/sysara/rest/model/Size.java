package com.sysara.rest.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Garden size in centimetres, read by Jackson from the garden plan text. The no-arg constructor
 * and setters let Jackson fill the fields.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Size {

    private long width;
    private long height;

    public Size() {}

    public long getWidth() {
        return width;
    }

    public void setWidth(long width) {
        this.width = width;
    }

    public long getHeight() {
        return height;
    }

    public void setHeight(long height) {
        this.height = height;
    }

    @Override
    public String toString() {
        return "Size{" +
                "width=" + width +
                ", height=" + height +
                '}';
    }
}
