package com.braderio.t9ikandian.tv.entity;

/**
 * The box this app runs on, from the manifest's meta-data.
 */
public class TvDeviceInfo {
    /**
     * 0 until it is read from the manifest meta-data at start-up.
     */
    public static int boxId;
}
