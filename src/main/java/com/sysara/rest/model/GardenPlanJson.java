/*
 * Holds a yearly garden plan: a Size, the number of people and the list of Bed entries. It can be
 * built whole, or empty and then filled through setters.
 */
package com.sysara.rest.model;

import java.util.List;

public class GardenPlanJson {

    private int year;
    private Size size;
    private long people;
    private List<Bed> beds;

    public GardenPlanJson() {}

    public GardenPlanJson(int year, Size size, long people, List<Bed> beds) {
        this.year = year;
        this.size = size;
        this.people = people;
        this.beds = beds;
    }

    public int getYear() {
        return year;
    }

    public void setYear(int year) {
        this.year = year;
    }

    public Size getSize() {
        return size;
    }

    public void setSize(Size size) {
        this.size = size;
    }

    /**
     * The width and height getters pass through to size, so size must be set first; a null size
     * makes them throw NullPointerException.
     */
    public long getSizeWidth() {
        return size.getWidth();
    }

    public long getSizeHeight() {
        return size.getHeight();
    }

    public long getPeople() {
        return people;
    }

    public void setPeople(long people) {
        this.people = people;
    }

    public List<Bed> getBeds() {
        return beds;
    }

    /**
     * Appends each bed's toString followed by a space, so two beds give "Bed{...} Bed{...} " and
     * an empty list gives "". The beds list must not be null.
     */
    private String bedsToString() {
        String bedsStr = "";
        for(Bed bed : beds) {
            bedsStr += bed.toString() + " ";
        }
        return bedsStr;
    }

    @Override
    public String toString() {
        // Needs both size and beds to be non-null, since it calls methods on each.
        return "GardenPlanJson{" +
                "year=" + year +
                ", size=" + size.toString() +
                ", people=" + people +
                ", beds=" + bedsToString() +
                '}';
    }
}
