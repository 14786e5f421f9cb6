/*
 * A styled directions page: a title and a list of locations. The list is stored as given, and each
 * entry is a string, not a LatLong.
 */
package com.pelmerix.models;

import java.util.List;

public class Directions extends Styled {
    private String title;
    private List<String> locations;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public List<String> getLocations() {
        return locations;
    }

    public void setLocations(List<String> locations) {
        this.locations = locations;
    }
}
