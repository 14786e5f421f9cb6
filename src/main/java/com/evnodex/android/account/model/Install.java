/*
 * Holds only the slug of one install.
 */
package com.evnodex.android.account.model;

public class Install {
    private String slug;

    public String getSlug() {
        return slug;
    }

    public void setSlug(String slug) {
        this.slug = slug;
    }
}
