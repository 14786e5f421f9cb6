/*
 * Plain holder of the install id, user id and user slug for this install; any of them may be null,
 * as the test shows for both ids after a failed registration.
 */
package com.evnodex.android.account.model;

public class Identity {
    private String installId;
    private String userId;
    private String userSlug;

    public String getInstallId() {
        return installId;
    }

    public void setInstallId(String installId) {
        this.installId = installId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserSlug() {
        return userSlug;
    }

    public void setUserSlug(String userSlug) {
        this.userSlug = userSlug;
    }
}
