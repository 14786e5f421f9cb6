/*
 * A styled deals page holding its title and unreadIcon, the icon string for unread entries; either
 * may be null.
 */
package com.pelmerix.models;

public class Deals extends Styled {
    private String title;
    private String unreadIcon;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUnreadIcon() {
        return unreadIcon;
    }

    public void setUnreadIcon(String unreadIcon) {
        this.unreadIcon = unreadIcon;
    }
}
