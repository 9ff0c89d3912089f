/*
 * Carries one app download request: who asked for it, which app and version, where to fetch it and
 * where the apk goes. Only clientId and clientIp are set by the constructor, and no setter changes
 * them afterwards. Every other field starts at its Java default, null or 0, until its setter runs.
 * PlayDownloadInfo extends it with the video to play.
 */
package com.braderio.t9ikandian.tv.entity;

import java.io.File;
import java.io.Serializable;

/**
 * An app download: the requesting client, the app's identity and size, the download url and the
 * local apk file. Passed to DownloadManagerService as an Intent extra, hence Serializable.
 */
public class DownloadInfo implements Serializable {

    private String clientId;
    /**
     * Has no getter in this class, so outside code can reach it only through serialization or a
     * subclass-free copy of the object.
     */
    private String clientIp;
    private String appId;
    private String packageName;
    private int versionCode;
    private String versionName;
    private String appName;
    private String downloadUrl;
    private int type;
    private long appSize;
    /**
     * Can be null until setDownloadFile is called. java.io.File is itself Serializable, so the
     * file path travels with the object when it is serialized.
     */
    private File downloadFile;

    /**
     * The constructor takes only the two client fields. The app fields and the file stay null or 0
     * until the setters run, so the caller must set them before the object is used.
     */
    public DownloadInfo(String clientId, String clientIp) {
        this.clientId = clientId;
        this.clientIp = clientIp;
    }

    public String getClientId() {
        return clientId;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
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

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public long getAppSize() {
        return appSize;
    }

    public void setAppSize(long appSize) {
        this.appSize = appSize;
    }

    public File getDownloadFile() {
        return downloadFile;
    }

    public void setDownloadFile(File downloadFile) {
        this.downloadFile = downloadFile;
    }
}
