/*
 * Keeps a process-wide map from a string key to its DownloadInfo, with static put, get and remove
 * calls.
 */
package com.braderio.t9ikandian.tv.common;

import com.braderio.t9ikandian.tv.entity.DownloadInfo;

import java.util.HashMap;

public class DownloadRegistryByKey {
    /**
     * Shared by all callers; a repeated key replaces the earlier entry.
     */
    private static HashMap<String, DownloadInfo> downloadsByKey = new HashMap<>();

    public static void removeDownload(String key) {
        downloadsByKey.remove(key);
    }

    public static void putDownload(String key, DownloadInfo downloadInfo) {
        downloadsByKey.put(key, downloadInfo);
    }

    public static DownloadInfo getDownload(String key) {
        return downloadsByKey.get(key);
    }
}
