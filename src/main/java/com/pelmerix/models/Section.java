/*
 * A titled, styled group within a Menu, holding its Items in the list given to setItems.
 */
package com.pelmerix.models;

import java.util.List;

public class Section extends Styled {
    private String title;
    private List<Item> items;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public List<Item> getItems() {
        return items;
    }

    public void setItems(List<Item> items) {
        this.items = items;
    }
}
