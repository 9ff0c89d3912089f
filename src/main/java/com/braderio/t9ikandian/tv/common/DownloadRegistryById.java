/*
 * Keeps a process-wide map from a numeric download id to its DownloadInfo, reached through static
 * put, get, remove and count calls.
 */
package com.braderio.t9ikandian.tv.common;

import com.braderio.t9ikandian.tv.entity.DownloadInfo;

import java.util.HashMap;
import java.util.Map;

public class DownloadRegistryById {
    /**
     * Static, so every caller shares one map; put replaces any entry with the same id, and get
     * returns null for an unknown id.
     */
    private static Map<Long, DownloadInfo> downloads = new HashMap<>();

    public static int countDownloads() {
        return downloads.size();
    }

    public static void removeDownload(long downloadId) {
        downloads.remove(downloadId);
    }

    public static void putDownload(long downloadId, DownloadInfo downloadInfo) {
        downloads.put(downloadId, downloadInfo);
    }

    public static DownloadInfo getDownload(long id) {
        return downloads.get(id);
    }
}
