package com.quavilix.radiosapp.model;

/**
 * A region of the station list with the number of its stations.
 */
public class Region {

    private String name;
    private int count;

    public Region(String name, int count) {
        this.name = name;
        this.count = count;
    }

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return name + " (" + count + ")";
    }
}
