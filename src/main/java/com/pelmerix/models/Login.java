/*
 * Holds login settings: an options array plus text, image, regex and password strings, all stored
 * and returned as set with no defaults. getOptionsSet turns the options array into a set on every
 * call. shouldLock and hasPassword test that set for the LOCK and PASSWORD values, so a null
 * options array makes both false.
 */
package com.pelmerix.models;

import java.util.HashSet;
import java.util.Set;

public class Login {
    public static final String LOCK = "lock";
    public static final String PASSWORD = "password";

    private String[] options;
    private String accountRegex;
    private String image;
    private String helperText;
    private String description;
    private String lockedDescription;
    private String loggedIn;
    private String notLoggedIn;
    private String notLoggedInIcon;
    private String unlockPassword;

    /**
     * Builds a fresh HashSet on each call, so edits to the result never reach options; duplicates
     * collapse, so options {"lock", "lock", "password"} give the set {"lock", "password"}.
     */
    public Set<String> getOptionsSet() {
        HashSet<String> ret = new HashSet<String>();
        if (getOptions() != null) {
            for (String opt: getOptions()) {
                ret.add(opt);
            }
        }
        return ret;
    }

    /**
     * Matching is exact and case-sensitive, so an option "Lock" does not count.
     */
    public boolean shouldLock() {
        return getOptionsSet().contains(LOCK);
    }

    /**
     * True only when some option equals "password" exactly.
     */
    public boolean hasPassword() {
        return getOptionsSet().contains(PASSWORD);
    }

    public String getNotLoggedIn() {
        return notLoggedIn;
    }

    public void setNotLoggedIn(String notLoggedIn) {
        this.notLoggedIn = notLoggedIn;
    }

    public String getLoggedIn() {
        return loggedIn;
    }

    public void setLoggedIn(String loggedIn) {
        this.loggedIn = loggedIn;
    }

    public String getNotLoggedInIcon() {
        return notLoggedInIcon;
    }

    public void setNotLoggedInIcon(String notLoggedInIcon) {
        this.notLoggedInIcon = notLoggedInIcon;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getLockedDescription() {
        return lockedDescription;
    }

    public void setLockedDescription(String lockedDescription) {
        this.lockedDescription = lockedDescription;
    }

    public String getHelperText() {
        return helperText;
    }

    public void setHelperText(String helperText) {
        this.helperText = helperText;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getAccountRegex() {
        return accountRegex;
    }

    public void setAccountRegex(String accountRegex) {
        this.accountRegex = accountRegex;
    }

    public String[] getOptions() {
        return options;
    }

    /**
     * The caller's array is kept, not copied, so later edits to it change what getOptionsSet,
     * shouldLock and hasPassword report.
     */
    public void setOptions(String[] options) {
        this.options = options;
    }

    public String getUnlockPassword() {
        return unlockPassword;
    }

    public void setUnlockPassword(String unlockPassword) {
        this.unlockPassword = unlockPassword;
    }
}
