/*
 * Reports device memory and ends background processes of other packages through ActivityManager.
 * getTotalMemory reads the total from the first line of /proc/meminfo, and getAvailableMemory asks
 * ActivityManager for free memory. cleanBackgroundProcesses picks its source by API level: on
 * Lollipop and newer it walks running services, on older releases it walks running app processes,
 * and each path skips a fixed set of excluded names before calling killBackgroundProcesses. It
 * returns a two-element array of counts.
 */
package com.braderio.t9ikandian.util;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * desc : 进程工具类
 */

public class ProcessUtil {

    /**
     * 获取内存总量
     * @return 获取总量
     */
    public static long getTotalMemory() {
        String memInfoPath = "/proc/meminfo";// 系统内存信息文件
        String firstLine;
        String[] fields;
        long totalKb = 0;

        try {
            FileReader fileReader = new FileReader(memInfoPath);
            BufferedReader bufferedReader = new BufferedReader(
                    fileReader, 8192);
            // The first line has the form "MemTotal: <number> kB", so splitting on whitespace puts
            // the number at index 1.
            firstLine = bufferedReader.readLine();// 读取meminfo第一行，系统总内存大小

            fields = firstLine.split("\\s+");
            totalKb = Integer.valueOf(fields[1]).intValue();// 获得系统总内存，单位是KB
            bufferedReader.close();

        } catch (IOException e) {
            e.printStackTrace();
        }
        // Example: 2048000 kB becomes 2097152000 bytes; on IOException totalKb stays 0, so 0 is
        // returned.
        return totalKb * 1024;// 单位换成字节
    }

    /**
     * 获取剩余内存
     * @return 获取剩余量
     */
    public static long getAvailableMemory(Context context) {
        ActivityManager am = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        // Fills mi in place; availMem is read only after this call.
        am.getMemoryInfo(mi);
        return mi.availMem;
    }

    /**
     * Element 0 counts candidates seen and element 1 counts kill requests made; the two paths
     * count differently.
     */
    public static int[] cleanBackgroundProcesses(Context context) {
        int should_find_process = 0;
        int has_found_process = 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

            ActivityManager mActivityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningServiceInfo> runningServiceInfoList = mActivityManager.getRunningServices(Integer.MAX_VALUE);

            // Counts every running service, including those the filter below skips.
            should_find_process = runningServiceInfoList.size();
            int index = 0;
            while (index < runningServiceInfoList.size()) {
                ActivityManager.RunningServiceInfo serviceInfo = runningServiceInfoList.get(index);
                String processName = serviceInfo.process;
                // Exclusion uses substring and prefix tests on the process name, so any process
                // starting with com.android is never ended here.
                if (!processName.contains("com.rendara.tvservice")
                        && !processName.contains("com.braderio.t9ikandian")
                        && !processName.contains("com.android.system")
                        && !processName.startsWith("com.android")) {
                    // Ends the service's package; its process name may carry a suffix.
                    mActivityManager.killBackgroundProcesses(serviceInfo.service.getPackageName());
                    // Counting is per service, so a package running several services is counted
                    // and ended once per service.
                    has_found_process += 1;
                }
                index++;
            }

        } else {
            List<ActivityManager.RunningAppProcessInfo> processInfos;
            processInfos = new ArrayList<ActivityManager.RunningAppProcessInfo>();
            ActivityManager manager = (ActivityManager) context
                    .getSystemService(Context.ACTIVITY_SERVICE);
            // Copies the system list so the loop works on a list owned by this method.
            processInfos.addAll(manager.getRunningAppProcesses());
            // 查找到手机当前正在运行的进程，并结束掉
            for (int i = 0; i < processInfos.size(); i++) {
                ActivityManager.RunningAppProcessInfo appProcess = processInfos.get(i);
                // Unlike the newer path, these names must match exactly, and excluded processes
                // add to neither counter.
                if (appProcess.processName.equals("com.rendara.tvservice")
                        || appProcess.processName.equals("com.braderio.t9ikandian")) {
                    continue;
                }
                // Larger importance values mean less important processes, so foreground and
                // visible ones are kept and only those below visible are ended.
                if (appProcess.importance > ActivityManager.RunningAppProcessInfo.IMPORTANCE_VISIBLE) {
                    String[] pkgNameList = appProcess.pkgList;
                    for (String aPkgNameList : pkgNameList) {
                        manager.killBackgroundProcesses(aPkgNameList);
                        // In this path both counters rise once per package, so one process can add
                        // several.
                        should_find_process++;
                        has_found_process++;
                    }
                } else {
                    // Packages of visible or foreground processes count as candidates but are not
                    // ended.
                    for (String aPkgNameList : appProcess.pkgList) {
                        should_find_process++;
                    }
                }
            }
        }
        int ret[] = new int[2];
        ret[0] = should_find_process;
        ret[1] = has_found_process;
        return ret;
    }
}
