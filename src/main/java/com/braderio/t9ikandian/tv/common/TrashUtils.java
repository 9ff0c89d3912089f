/*
 * A singleton scans external storage on a background thread, sorts matches into five categories
 * and sums their bytes into a six-slot array whose slot 0 holds the total. The matched files and
 * folders go into found, and cleanTrash deletes them. A scan builds its results in locals and
 * publishes them only at the end: found first under its lock, then details, then the volatile
 * scanFinished. So a caller that sees isScanFinished return true reads that scan's figures.
 * cleanTrash deletes a snapshot of found, ends other apps' background processes and zeroes the
 * figures.
 */
package com.braderio.t9ikandian.tv.common;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Debug;
import android.os.Environment;

import com.braderio.t9ikandian.util.ProcessUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Finds and removes junk on the box's storage: log and temp files (system), app cache folders
 * (app), ad folders (ad), leftover apk installers (soft), and the memory of other apps'
 * background processes.
 */
public class TrashUtils {
    /**
     * Indexes into the size arrays; slot 0 is the total, which is why the arrays have length 6.
     */
    private static final int SYSTEM = 1, APP = 2, AD = 3, SOFT = 4, MEMORY = 5;
    /**
     * walk returns at once when its depth is above 8, so folders at depth 9 are never listed,
     * while a matched cache or ad folder is sized to its full depth by sizeOf.
     */
    private static final int MAX_DEPTH = 8;
    private static TrashUtils instance;

    /**
     * Starts true, so before any scan isScanFinished reports done with all-zero figures.
     */
    private volatile boolean scanFinished = true;
    /**
     * Always replaced with a whole new array and never written in place, so a reader through this
     * volatile field sees a complete set.
     */
    private volatile long[] details = new long[6];
    /**
     * Guarded by its own lock because scan threads replace it while cleanTrash takes a snapshot.
     */
    private final List<File> found = new ArrayList<>();

    public static synchronized TrashUtils getInstance() {
        if (instance == null) {
            instance = new TrashUtils();
        }
        return instance;
    }

    /**
     * Scans on a background thread; isScanFinished() tells when the figures are ready.
     */
    public void startScan(final Context context) {
        // Set before the thread starts, so a poll right after startScan already sees false.
        scanFinished = false;
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The application context is used, so the scan thread does not keep an activity
                // alive.
                scan(context.getApplicationContext());
            }
        }).start();
    }

    public boolean isScanFinished() {
        return scanFinished;
    }

    /**
     * The total of the last finished scan.
     */
    public long getTrashSize() {
        return details[0];
    }

    /**
     * The last finished scan: total, system, app, ad, software, memory.
     */
    public long[] getTrashDetails() {
        // A copy, so callers cannot change the stored figures.
        return details.clone();
    }

    /**
     * Deletes what the last scan found and ends background processes.
     */
    public void cleanTrash(Context context) {
        List<File> files;
        synchronized (found) {
            // The list is copied and cleared under the lock and the files are deleted outside it,
            // so a long deletion never blocks a scan that is publishing.
            files = new ArrayList<>(found);
            found.clear();
        }
        for (File file : files) {
            delete(file);
        }
        ProcessUtil.cleanBackgroundProcesses(context);
        // The figures drop to zero to match the emptied list until the next scan.
        details = new long[6];
    }

    /**
     * A size with a two-letter unit, e.g. 1536 gives "1.5KB".
     */
    public String formatSize(long size) {
        // Below 1 MiB the size is shown in KB, so 500 gives "0.5KB" and 1536 gives "1.5KB";
        // 5242880 gives "5.0MB". Locale.US keeps the dot as the decimal separator.
        if (size < 1024L * 1024) {
            return String.format(Locale.US, "%.1fKB", size / 1024f);
        } else if (size < 1024L * 1024 * 1024) {
            return String.format(Locale.US, "%.1fMB", size / (1024f * 1024));
        }
        return String.format(Locale.US, "%.1fGB", size / (1024f * 1024 * 1024));
    }

    private void scan(Context context) {
        long[] sizes = new long[6];
        List<File> files = new ArrayList<>();
        File root = Environment.getExternalStorageDirectory();
        // When external storage is missing or not a folder the walk is skipped, and only
        // background memory is counted.
        if (root != null && root.isDirectory()) {
            walk(root, 0, sizes, files);
        }
        sizes[MEMORY] = backgroundMemory(context);
        // Starts at index 1 so slot 0 becomes the sum of the five categories.
        for (int i = 1; i < sizes.length; i++) {
            sizes[0] += sizes[i];
        }
        synchronized (found) {
            found.clear();
            found.addAll(files);
        }
        details = sizes;
        scanFinished = true;
    }

    /**
     * Memory held by other apps' background processes, which cleaning ends.
     */
    private static long backgroundMemory(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        if (processes == null) {
            return 0;
        }
        List<Integer> pids = new ArrayList<>();
        for (ActivityManager.RunningAppProcessInfo process : processes) {
            // Larger importance values mean less visible, so this keeps background and cached
            // processes; names that start with this app's package, its own sub-processes included,
            // are left out.
            if (process.importance > ActivityManager.RunningAppProcessInfo.IMPORTANCE_VISIBLE
                    && !process.processName.startsWith(context.getPackageName())) {
                pids.add(process.pid);
            }
        }
        int[] pidArray = new int[pids.size()];
        for (int i = 0; i < pidArray.length; i++) {
            pidArray[i] = pids.get(i);
        }
        long size = 0;
        Debug.MemoryInfo[] infos = am.getProcessMemoryInfo(pidArray);
        if (infos != null) {
            for (Debug.MemoryInfo info : infos) {
                // getTotalPss is in kilobytes, so 2048 KB adds 2048 × 1024 = 2,097,152 bytes.
                size += info.getTotalPss() * 1024L;
            }
        }
        return size;
    }

    private void walk(File dir, int depth, long[] sizes, List<File> files) {
        File[] children = dir.listFiles();
        // listFiles returns null for a folder it cannot read, and that folder is then skipped.
        if (children == null || depth > MAX_DEPTH) {
            return;
        }
        for (File child : children) {
            String name = child.getName().toLowerCase(Locale.US);
            if (child.isDirectory()) {
                // A folder named cache counts as app cache only at depth 2 or more, so
                // root/Android/data/x/cache is matched at depth 3, while root/cache at depth 0 is
                // walked into instead.
                int type = "cache".equals(name) && depth >= 2 ? APP
                        : ("ad".equals(name) || "ads".equals(name)) ? AD : 0;
                if (type != 0) {
                    // A matched folder is sized whole and kept as one entry without being walked,
                    // so its files are not counted twice.
                    sizes[type] += sizeOf(child);
                    files.add(child);
                } else {
                    walk(child, depth + 1, sizes, files);
                }
            } else if (name.endsWith(".log") || name.endsWith(".tmp")) {
                // .log and .tmp files count as system junk at any depth the walk reaches.
                sizes[SYSTEM] += child.length();
                files.add(child);
            } else if (name.endsWith(".apk")) {
                // Every .apk the walk reaches counts as software junk, whatever folder it is in.
                sizes[SOFT] += child.length();
                files.add(child);
            }
        }
    }

    private static long sizeOf(File file) {
        File[] children = file.listFiles();
        if (children == null) {
            // listFiles is null for a plain file, and also for an unreadable folder, which then
            // counts only its own length.
            return file.length();
        }
        long size = 0;
        for (File child : children) {
            size += sizeOf(child);
        }
        return size;
    }

    private static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        // Children are removed first because File.delete removes only empty folders; a delete that
        // fails is not reported.
        file.delete();
    }
}
