/*
 * Plain holder of one installed app's details. AppInfoManager.getAppList fills it field by field,
 * and callers read it back through the getters; it has no logic of its own.
 */
package com.braderio.t9ikandian.tv.entity;

/**
 * An installed app as listed to clients: name, package, version, icon file name, size, system
 * flag and time.
 */
public class AppInfoBean {

    private String appName;
    private String packageName;
    private int versionCode;
    private String versionName;
    /**
     * Icon file name without its extension. AppInfoManager sets it to packageName_versionCode, so
     * com.a.b at version 12 gives com.a.b_12, and the PNG is saved as com.a.b_12.png.
     */
    private String icon;
    /**
     * Size in bytes of the app's apk file; 0 when the package has no source directory.
     */
    private long appSize;
    /**
     * An int flag rather than a boolean: 1 when FLAG_SYSTEM is set on the app, 0 otherwise.
     */
    private int isSystem;
    /**
     * First install time in milliseconds, as the package manager reports it.
     */
    private long time;

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    public String getVersionName() {
        return versionName;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public long getAppSize() {
        return appSize;
    }

    public void setAppSize(long appSize) {
        this.appSize = appSize;
    }

    public int getIsSystem() {
        return isSystem;
    }

    public void setIsSystem(int isSystem) {
        this.isSystem = isSystem;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }
}
