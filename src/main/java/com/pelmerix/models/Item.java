package com.pelmerix.models;

import java.util.List;

/**
 * One entry of a menu Section and the base of SegmentedItem. It holds a title, description and
 * icon, a type and content pair like the one in Tab, and a list of notification strings. It
 * implements Notifications, and that list is returned as stored, not copied, so it may be null and
 * changes to it reach the item.
 */
public class Item extends Styled implements Notifications {
    private String title;
    private String description;
    private String icon;
    private String type;
    private String content;
    private List<String> notifications;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public List<String> getNotifications() {
        return notifications;
    }

    public void setNotifications(List<String> notifications) {
        this.notifications = notifications;
    }
}
