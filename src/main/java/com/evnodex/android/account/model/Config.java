/*
 * Holds the account settings and turns account-relative resource paths into full URLs and back.
 * Every URL is rebuilt from baseUrl and accountId on each call, so a setter takes effect on the
 * next call.
 */
package com.evnodex.android.account.model;

public class Config {
    private static final String ACCOUNTS_PATH = "/api/v1/accounts/id/";

    private String accountId;
    private String baseUrl;
    private String environment;

    /**
     * For baseUrl "B" and accountId "7" this gives "B/api/v1/accounts/id/7".
     */
    public String getAccountUrl() {
        return getBaseUrl() + ACCOUNTS_PATH + getAccountId();
    }

    /**
     * A path is put under the account URL; an absolute http(s) URL stays as it is.
     */
    public String toResourceUrl(String resourcePath) {
        if (resourcePath.startsWith("http://") || resourcePath.startsWith("https://")) {
            return resourcePath;
        }
        // Paths need their leading slash: "/installs" gives "B/api/v1/accounts/id/7/installs",
        // while "installs" would give ".../id/7installs".
        return getAccountUrl() + resourcePath;
    }

    /**
     * Undoes toResourceUrl: a URL under the account URL gives its path, any other stays as it is.
     */
    public String fromResourceUrl(String resourceUrl) {
        String accountUrl = getAccountUrl();
        // For accountId "7", "B/api/v1/accounts/id/7/images" gives back "/images".
        if (resourceUrl.startsWith(accountUrl)) {
            return resourceUrl.substring(accountUrl.length());
        }
        return resourceUrl;
    }

    public String getAccountId() {
        return accountId;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    public void setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    public String getEnvironment() {
        return environment;
    }

    public void setEnvironment(String environment) {
        this.environment = environment;
    }
}
