/*
 * Base of the styled models, adding one Style reference that stays null when unset.
 */
package com.pelmerix.models;

public class Styled {
    private Style style;

    public Style getStyle() {
        return style;
    }

    public void setStyle(Style style) {
        this.style = style;
    }
}
