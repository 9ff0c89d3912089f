package com.braderio.t9ikandian.download.app;

import android.app.DownloadManager;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

/**
 * Finds an app download that is still under way by the name of the apk file it writes.
 */
public class DownloadedAppFinder {

    /**
     * The local uri of a pending, running or paused download into a file of that name, or null.
     */
    public static String findByFileName(Context context, String fileName) {
        DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        // No filter is set, so every download visible to the app is scanned.
        Cursor cursor = manager.query(new DownloadManager.Query());
        if (cursor == null) {
            return null;
        }
        try {
            int uriColumn = cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI);
            int statusColumn = cursor.getColumnIndex(DownloadManager.COLUMN_STATUS);
            // The STATUS_* values are single bits, 1, 2 and 4 here, so the mask is 7. One AND
            // tests all three, and SUCCESSFUL (8) gives 0.
            int running = DownloadManager.STATUS_PENDING | DownloadManager.STATUS_RUNNING
                    | DownloadManager.STATUS_PAUSED;
            while (cursor.moveToNext()) {
                String localUri = cursor.getString(uriColumn);
                // Rows without a local file yet are skipped. fileName must not be null.
                if ((cursor.getInt(statusColumn) & running) != 0 && localUri != null
                        && fileName.equals(Uri.parse(localUri).getLastPathSegment())) {
                    return localUri;
                }
            }
            return null;
        } finally {
            cursor.close();
        }
    }
}
