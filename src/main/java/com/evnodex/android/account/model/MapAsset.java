package com.evnodex.android.account.model;

import java.util.List;
import com.pelmerix.models.Styled;

public class MapAsset extends Styled {
    private List<String> locations;

    public List<String> getLocations() {
        return locations;
    }

    public void setLocations(List<String> locations) {
        this.locations = locations;
    }
}
