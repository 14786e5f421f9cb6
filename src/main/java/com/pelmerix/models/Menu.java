/*
 * A styled menu: a header image string and the list of Sections, each holding its Items; the list
 * is kept as given.
 */
package com.pelmerix.models;

import java.util.List;

public class Menu extends Styled {
    private String image;
    private List<Section> sections;

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public List<Section> getSections() {
        return sections;
    }

    public void setSections(List<Section> sections) {
        this.sections = sections;
    }
}
