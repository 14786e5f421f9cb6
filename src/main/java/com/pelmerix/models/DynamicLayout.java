/*
 * A styled page whose contents are a list of DynamicAsset entries, each giving a type and an
 * asset. The layout's own title and type string sit beside them, and the list is kept as given.
 */
package com.pelmerix.models;

import java.util.List;

public class DynamicLayout extends Styled {
    private String title;
    private String type;
    private List<DynamicAsset> assets;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public List<DynamicAsset> getAssets() {
        return assets;
    }

    public void setAssets(List<DynamicAsset> assets) {
        this.assets = assets;
    }
}
