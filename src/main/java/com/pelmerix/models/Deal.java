/*
 * A deal's title and the imageId string that names its picture, both unchecked.
 */
package com.pelmerix.models;

public class Deal {
    private String title;
    private String imageId;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getImageId() {
        return imageId;
    }

    public void setImageId(String imageId) {
        this.imageId = imageId;
    }
}
