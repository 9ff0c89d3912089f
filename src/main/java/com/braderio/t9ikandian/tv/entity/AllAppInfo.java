package com.braderio.t9ikandian.tv.entity;

/**
 * One installed app in the installed-app report; holds whether the app may start on boot.
 */
public class AllAppInfo {

    /**
     * Defaults to false, so an app never set here is treated as not allowed to start on boot.
     */
    public boolean isBoot;
}
