package com.braderio.t9ikandian.tv.entity;

/**
 * This app's own details, filled by TvServiceApp when it starts.
 */
public class TvAppInfo {
    public static String PACKAGENAME = "com.braderio.t9ikandian";
    /**
     * Empty, like channelType, until TvServiceApp fills it, so read it only after the app has
     * started.
     */
    public static String mDevId = "";
    public static int mVersionCode;
    public static String channelType = "";
    public static int channelNumber;
    public static int mCtrlType;
}
