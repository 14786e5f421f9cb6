/*
 * A summary row for one alert: its id, its title and a read flag that is false until set, so a new
 * header counts as unread.
 */
package com.pelmerix.models;

public class AlertHeader {
    private String alertId;
    private String title;
    private boolean read;

    public String getAlertId() {
        return alertId;
    }

    public void setAlertId(String alertId) {
        this.alertId = alertId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public boolean getRead() {
        return read;
    }

    public void setRead(boolean read) {
        this.read = read;
    }
}
