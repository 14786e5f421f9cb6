/*
 * Holds an alert's title and nothing else.
 */
package com.pelmerix.models;

public class Alert {
    private String title;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
