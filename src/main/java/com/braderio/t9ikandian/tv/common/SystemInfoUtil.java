/*
 * Reports device memory and storage as display strings. getTotalMemory parses the MemTotal line of
 * /proc/meminfo read by readLines, and getAvailableMemory asks ActivityManager. getTotalStorage
 * and getAvailableStorage add the data and system partitions together as internal storage. They
 * then search the paths from StorageVolumes for one that looks like a removable card and report it
 * separately. They choose the long or int StatFs getters by API level.
 */
package com.braderio.t9ikandian.tv.common;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class SystemInfoUtil {
    public static String getTotalMemory() {
        String memInfoPath = "/proc/meminfo";// 系统内存信息文件
        String line;
        String[] fields;
        List<String> meminfoLst = readLines(memInfoPath);
        // readLines never returns null, but an unreadable file gives an empty list and so the
        // result "0".
        if (meminfoLst == null || meminfoLst.size() < 1) return "0";
        for (int i = 0; i < meminfoLst.size(); i++) {
            line = meminfoLst.get(i);
            // Removing spaces and then splitting on the colon turns "MemTotal:   2048000 kB" into
            // "MemTotal" and "2048000kB". The returned value therefore keeps the unit attached,
            // for example "2048000kB".
            fields = line.replaceAll(" ", "").split(":");
            if (fields[0] != null && fields[0].length() > 0
                    && fields[0].equalsIgnoreCase("MemTotal")) {
                return fields[1];
            }
        }
        return "0";// 无法获取内存信息
    }

    /**
     * 获取当前可用内存大小
     */
    public static String getAvailableMemory(Context context) {
        ActivityManager am = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(mi);
        // availMem is divided as a long before the float cast, so the fraction is lost. For
        // example, 1610612736 bytes becomes 1536 and then "1536.0MB".
        return (float) (mi.availMem / 1024 / 1024) + "MB";
    }

    /**
     * Returns the lines read so far. If the file cannot be opened the list is empty; if a read
     * fails partway the list is partial.
     */
    private static List<String> readLines(String fileName) {
        File file = new File(fileName);
        BufferedReader reader = null;
        List<String> lines = new ArrayList<String>();
        try {
            reader = new BufferedReader(new FileReader(file));
            String tempString = null;
            while ((tempString = reader.readLine()) != null) {
                lines.add(tempString);
            }
            reader.close();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e1) {
                }
            }
        }
        return lines;
    }

    public static String getTotalStorage(Context context) {

        File path1 = Environment.getDataDirectory();
        File path2 = Environment.getRootDirectory();
        StatFs stat1 = new StatFs(path1.getPath());
        StatFs stat2 = new StatFs(path2.getPath());
        long blockSize1 = 0, totalBlocks1 = 0, blockSize2 = 0, totalBlocks2 = 0;
        // The Long getters exist from JELLY_BEAN_MR2 onward. Older releases use the int getters,
        // whose values are widened to long.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            blockSize1 = stat1.getBlockSizeLong();
            totalBlocks1 = stat1.getBlockCountLong();

            blockSize2 = stat2.getBlockSizeLong();
            totalBlocks2 = stat2.getBlockCountLong();

        } else {
            blockSize1 = stat1.getBlockSize();
            totalBlocks1 = stat1.getBlockCount();

            blockSize2 = stat2.getBlockSize();
            totalBlocks2 = stat2.getBlockCount();
        }

        StorageVolumes storageVolumes = new StorageVolumes(context);
        String[] paths = storageVolumes.getVolumePaths();
        String extPath = null;
        // A card is looked for only when at least two volumes exist. A path qualifies when it
        // differs from the primary external storage path and contains one of the four names; the
        // first match wins.
        if (paths != null && paths.length >= 2) {
            for (String path : paths) {
                if (!path.equals(Environment
                        .getExternalStorageDirectory().getPath())) {
                    if (path.indexOf("extSdCard") >= 0
                            || path.indexOf("sdcard2") >= 0
                            || path.indexOf("extsd") >= 0
                            || path.indexOf("sdcard1") >= 0) {
                        extPath = path;
                        break;
                    }
                }
            }

        }

        long blockSize3 = 0, totalBlocks3 = 0;
        if (extPath != null) {
            try {
                // If StatFs throws for the chosen path, the external size stays 0.
                StatFs stat3 = new StatFs(extPath);

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                    blockSize3 = stat3.getBlockSizeLong();
                    totalBlocks3 = stat3.getBlockCountLong();
                } else {
                    blockSize3 = stat3.getBlockSize();
                    totalBlocks3 = stat3.getBlockCount();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Integer division drops partial megabytes. For example, a 8192 MB data partition and a
        // 1024 MB system partition with no card give "InnerStore:9216MB ExtraStore0MB".
        return "InnerStore:" + (blockSize1 * totalBlocks1 + blockSize2 * totalBlocks2) / 1024 / 1024 + "MB ExtraStore" + (blockSize3 * totalBlocks3) / 1024 / 1024 + "MB";
    }

    /**
     * Uses the same partitions and card search as getTotalStorage, but counts available blocks,
     * meaning free space open to apps, instead of total blocks.
     */
    public static String getAvailableStorage(Context context) {

        File path1 = Environment.getDataDirectory();
        File path2 = Environment.getRootDirectory();
        StatFs stat1 = new StatFs(path1.getPath());
        StatFs stat2 = new StatFs(path2.getPath());

        long blockSize1 = 0, availableBlocks1 = 0, blockSize2 = 0, availableBlocks2 = 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            blockSize1 = stat1.getBlockSizeLong();
            availableBlocks1 = stat1.getAvailableBlocksLong();

            blockSize2 = stat2.getBlockSizeLong();
            availableBlocks2 = stat2.getAvailableBlocksLong();

        } else {
            blockSize1 = stat1.getBlockSize();
            availableBlocks1 = stat1.getAvailableBlocks();


            blockSize2 = stat2.getBlockSize();
            availableBlocks2 = stat2.getAvailableBlocks();

        }

        StorageVolumes storageVolumes = new StorageVolumes(context);
        String[] paths = storageVolumes.getVolumePaths();
        String extPath = null;
        if (paths != null && paths.length >= 2) {
            for (String path : paths) {
                if (!path.equals(Environment
                        .getExternalStorageDirectory().getPath())) {
                    if (path.indexOf("extSdCard") >= 0
                            || path.indexOf("sdcard2") >= 0
                            || path.indexOf("extsd") >= 0
                            || path.indexOf("sdcard1") >= 0) {
                        extPath = path;
                        break;
                    }
                }
            }
        }

        long blockSize3 = 0, availableBlocks3 = 0;
        if (extPath != null) {
            try {
                StatFs stat3 = new StatFs(extPath);

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                    blockSize3 = stat3.getBlockSizeLong();
                    availableBlocks3 = stat3.getAvailableBlocksLong();
                } else {
                    blockSize3 = stat3.getBlockSize();
                    availableBlocks3 = stat3.getAvailableBlocks();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Uses the same format and truncation as getTotalStorage.
        return "InnerStore:" + (blockSize1 * availableBlocks1 + blockSize2 * availableBlocks2) / 1024 / 1024 + "MB ExtraStore" + (blockSize3 * availableBlocks3) / 1024 / 1024 + "MB";
    }

}
