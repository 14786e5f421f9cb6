/*
 * One entry of a DynamicLayout: a type string and the asset string it applies to, neither checked.
 */
package com.pelmerix.models;

public class DynamicAsset {
    private String type;
    private String asset;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getAsset() {
        return asset;
    }

    public void setAsset(String asset) {
        this.asset = asset;
    }
}
