package com.braderio.t9ikandian.tv.entity;

import java.io.Serializable;

/**
 * The TV app version offered by the update check: version code and name, download address,
 * description and whether the update is mandatory. Passed to UpdateDialog in a Bundle, hence
 * Serializable.
 */
public class UpdateInfo implements Serializable {

    /**
     * There are no setters, so the fields are filled from the update response and their names must
     * match its keys. A missing key leaves false, 0 or null.
     */
    private boolean mustUpdate;
    private int tvVersionCode;
    private String tvVersionName;
    private String tvAddress;
    private String description;

    public boolean isMustUpdate() {
        return mustUpdate;
    }

    public int getTvVersionCode() {
        return tvVersionCode;
    }

    public String getTvVersionName() {
        return tvVersionName;
    }

    public String getTvAddress() {
        return tvAddress;
    }

    public String getDescription() {
        return description;
    }
}
