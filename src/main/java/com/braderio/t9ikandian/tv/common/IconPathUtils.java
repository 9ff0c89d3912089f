/*
 * Roots every folder in the external cache dir, falling back to the internal cache when external
 * storage is unavailable; the apk and icon subfolders are created on each request.
 */
package com.braderio.t9ikandian.tv.common;

import android.content.Context;

import java.io.File;

/**
 * Folders the app keeps its files in: cache, downloaded apks and app icons.
 */
public class IconPathUtils {

    public static String getCacheDirPath(Context context) {
        File dir = context.getExternalCacheDir();
        // getExternalCacheDir returns null when shared storage is not mounted.
        return (dir != null ? dir : context.getCacheDir()).getAbsolutePath();
    }

    public static File getApkDir(Context context) {
        return dir(context, "apk");
    }

    public static String getIconDir(Context context) {
        return dir(context, "icon").getAbsolutePath();
    }

    private static File dir(Context context, String name) {
        File dir = new File(getCacheDirPath(context), name);
        // mkdirs also returns false when the folder already exists, so its result is not checked.
        dir.mkdirs();
        return dir;
    }
}
