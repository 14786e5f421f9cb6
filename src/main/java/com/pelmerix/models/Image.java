/*
 * Wraps a single image string with no other state.
 */
package com.pelmerix.models;

public class Image {
    private String image;

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }
}
