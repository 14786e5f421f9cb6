/*
 * A styled gallery: a title and an ordered list of ImageGalleryItem entries, each pairing a
 * caption with an image string.
 */
package com.pelmerix.models;

import java.util.List;

public class ImageGallery extends Styled {
    private String title;
    private List<ImageGalleryItem> images;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public List<ImageGalleryItem> getImages() {
        return images;
    }

    public void setImages(List<ImageGalleryItem> images) {
        this.images = images;
    }
}
