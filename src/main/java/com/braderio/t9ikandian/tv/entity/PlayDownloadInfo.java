package com.braderio.t9ikandian.tv.entity;

/**
 * A download started to play a video without a phone client; adds the video to play once the app
 * is installed.
 */
public class PlayDownloadInfo extends DownloadInfo {

    /**
     * These have the same names as the fields of HotPlayInfo's PlayResourcesBean. They are kept
     * with the download so the video is still known once the install finishes.
     */
    private String videoId;
    private String videoType;
    private String videoNum;
    private int playType;

    /**
     * Still Serializable through DownloadInfo, so it travels in the same Intent extra.
     */
    public PlayDownloadInfo(String clientId, String clientIp) {
        super(clientId, clientIp);
    }

    public String getVideoId() {
        return videoId;
    }

    public void setVideoId(String videoId) {
        this.videoId = videoId;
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

    public int getPlayType() {
        return playType;
    }

    public void setPlayType(int playType) {
        this.playType = playType;
    }
}
