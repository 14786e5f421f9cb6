/*
 * A font name and size, both boxed so either may be unset; DEFAULT leaves both null.
 */
package com.pelmerix.models;

public class FontStyle {
    public static final FontStyle DEFAULT = new FontStyle();

    private String name;
    private Float size;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Float getSize() {
        return size;
    }

    public void setSize(Float size) {
        this.size = size;
    }
}
