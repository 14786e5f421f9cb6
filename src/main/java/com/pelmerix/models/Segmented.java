/*
 * A styled container whose only content is the ordered SegmentedItem list.
 */
package com.pelmerix.models;

import java.util.List;

public class Segmented extends Styled {
    private List<SegmentedItem> items;

    public List<SegmentedItem> getItems() {
        return items;
    }

    public void setItems(List<SegmentedItem> items) {
        this.items = items;
    }
}
