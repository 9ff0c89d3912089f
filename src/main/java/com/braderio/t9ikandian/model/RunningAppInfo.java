package com.braderio.t9ikandian.model;

import android.graphics.drawable.Drawable;

/**
 * A running app found by the speed-up scan and listed on the speed-up screen.
 */
public class RunningAppInfo {

    /**
     * The package name identifies the app; name and icon are only for showing it on the list.
     */
    private String packageName;
    private String name;
    private Drawable icon;

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Drawable getIcon() {
        return icon;
    }

    public void setIcon(Drawable icon) {
        this.icon = icon;
    }
}
