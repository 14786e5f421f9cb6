/*
 * A styled location with a title and an image string; unlike LatLong, it carries no coordinates.
 */
package com.pelmerix.models;

public class Location extends Styled {
    private String title;
    private String image;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }
}
