package com.braderio.t9ikandian.download.app;

import android.app.DownloadManager;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.braderio.t9ikandian.application.TvServiceApp;

/**
 * Downloads through the system's android.app.DownloadManager: enqueue a request, remove
 * downloads, read a download's status.
 */
public class DownloadTaskManager {

    private DownloadManager downloadManager;

    /**
     * The resolver and package name name the caller; the work is done by the application's
     * DownloadManager.
     */
    public DownloadTaskManager(ContentResolver resolver, String packageName) {
        // Needs TvServiceApp.onCreate to have run, since the context is read from there.
        downloadManager = (DownloadManager) TvServiceApp.context.getSystemService(Context.DOWNLOAD_SERVICE);
    }

    /**
     * Starts the download; returns its id.
     */
    public long enqueue(DownloadRequest request) {
        // The returned id is the key for remove and getStatus.
        return downloadManager.enqueue(request.request);
    }

    /**
     * Cancels the downloads and deletes what they wrote.
     */
    public int remove(long[] ids) {
        // Returns how many downloads were removed. At least one id is needed; DownloadManager
        // rejects an empty array.
        return downloadManager.remove(ids);
    }

    /**
     * The download's DownloadManager.STATUS_*, or 0 when there is no such download.
     */
    public int getStatus(long id) {
        Cursor cursor = downloadManager.query(new DownloadManager.Query().setFilterById(id));
        try {
            if (cursor != null && cursor.moveToFirst()) {
                // Each STATUS_* value is nonzero, so 0 can only mean no such download.
                return cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
            }
            return 0;
        } finally {
            // The cursor is closed on every path, including the return inside try.
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * What to download (the url), where to (the destination file uri) and the title shown.
     */
    public static class DownloadRequest {
        private DownloadManager.Request request;

        public DownloadRequest(Uri uri) {
            // DownloadManager accepts only http and https uris here.
            request = new DownloadManager.Request(uri);
        }

        public DownloadRequest setDestinationUri(Uri uri) {
            request.setDestinationUri(uri);
            return this;
        }

        public DownloadRequest setTitle(CharSequence title) {
            request.setTitle(title);
            return this;
        }
    }
}
