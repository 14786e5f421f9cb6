/*
 * A styled map asset listing its locations as strings; the list is kept as given, not copied.
 */
package com.evnodex.android.account.model;

import com.pelmerix.models.Styled;

import java.util.List;

public class MapAsset extends Styled {
    private List<String> locations;

    public List<String> getLocations() {
        return locations;
    }

    public void setLocations(List<String> locations) {
        this.locations = locations;
    }
}
