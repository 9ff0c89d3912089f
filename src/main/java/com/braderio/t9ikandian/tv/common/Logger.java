/*
 * Wraps android.util.Log so each message gets a class label prefix and goes out under either a
 * fixed default tag or a given tag, but only while enabled is true.
 */
package com.braderio.t9ikandian.tv.common;

import android.util.Log;

public class Logger {
    private static final String DEFAULT_TAG = "com.braderio.t9ikandian";
    /**
     * Public and mutable, so any caller can silence info and debug output at run time.
     */
    public static boolean enabled = true;

    public static void info(String className, String message) {
        infoWithTag(DEFAULT_TAG, className + ": ", message);
    }

    public static void infoWithTag(String tag, String classAndMethod, String message) {
        if (enabled) {
            Log.i(tag, classAndMethod + message);
        }
    }

    public static void debug(String classAndMethodStr, String message) {
        debugWithTag(DEFAULT_TAG, classAndMethodStr + ": ", message);
    }

    public static void debugWithTag(String tag, String classAndMethodStr, String message) {
        if (enabled) {
            // Debug output is written at info level as well.
            Log.i(tag, classAndMethodStr + message);
        }
    }

}
