/*
 * A styled container whose only content is its list of Tab entries.
 */
package com.pelmerix.models;

import java.util.List;

public class Tabs extends Styled {
    private List<Tab> tabs;

    public List<Tab> getTabs() {
        return tabs;
    }

    public void setTabs(List<Tab> tabs) {
        this.tabs = tabs;
    }
}
