/*
 * A list entry for one deal: its id, its title and an unread flag. The flag is false until set, so
 * a new header counts as read.
 */
package com.pelmerix.models;

public class DealHeader {
    private String id;
    private String title;
    private boolean unread;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public boolean isUnread() {
        return unread;
    }

    public void setUnread(boolean unread) {
        this.unread = unread;
    }
}
