/*
 * Pairs a user's slug with the id of the install it belongs to, as a plain bean with no checks on
 * either value.
 */
package com.evnodex.android.account.model;

public class User {
    private String installId;
    private String slug;

    public String getInstallId() {
        return installId;
    }

    public void setInstallId(String installId) {
        this.installId = installId;
    }

    public String getSlug() {
        return slug;
    }

    public void setSlug(String slug) {
        this.slug = slug;
    }
}
