/*
 * Carries one play request for a third-party app. LaunchPlayControl reads packageName to find the
 * app's launch activity and copies the six video fields into intent extras under their own names.
 * It is a plain bean with no checks: unset strings stay null and unset ints stay 0.
 */
package com.braderio.t9ikandian.thirdpartplay.entity;

/**
 * A video to play in a third-party app: the app, and the video as the phone named it.
 */
public class PlayInfo {
    /**
     * Picks the app to open; when it has neither a launcher nor a leanback launcher activity, play
     * returns false.
     */
    private String packageName;
    /**
     * The name and the two version fields describe the app but are not put into the launch intent.
     */
    private String appName;
    private int versionCode;
    private String versionName;
    private String videoId;
    /**
     * Sent as an int extra, unlike the other video fields, which go as strings.
     */
    private int playType;
    private String videoType;
    private String videoNum;
    private String playName;
    /**
     * Passed on as a string extra; nothing here reads or checks its contents.
     */
    private String playData;

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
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

    public String getVideoId() {
        return videoId;
    }

    public void setVideoId(String videoId) {
        this.videoId = videoId;
    }

    public int getPlayType() {
        return playType;
    }

    public void setPlayType(int playType) {
        this.playType = playType;
    }

    public String getVideoType() {
        return videoType;
    }

    public void setVideoType(String videoType) {
        this.videoType = videoType;
    }

    public String getVideoNum() {
        return videoNum;
    }

    public void setVideoNum(String videoNum) {
        this.videoNum = videoNum;
    }

    public String getPlayName() {
        return playName;
    }

    public void setPlayName(String playName) {
        this.playName = playName;
    }

    public String getPlayData() {
        return playData;
    }

    public void setPlayData(String playData) {
        this.playData = playData;
    }
}
