/*
 * Judges which app process is in the foreground. findTopProcessName walks /proc and drops
 * processes by their cgroup lines, command line, uid and oom_score_adj. It returns the command
 * line of the remaining process with the lowest oom_score. isForegroundApp uses the running-tasks
 * API on Lollipop and below and this /proc scan above it, then checks the result against a
 * caller-supplied list of activity names.
 */
package com.braderio.t9ikandian.tv.common;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.List;

public class ForegroundAppDetector {

    /**
     * Returns null when no process passes every filter; an IOException while reading one process's
     * files skips only that process.
     */
    public static String findTopProcessName() {
        File procDir = new File("/proc");
        String topProcess = null;
        int topScore = Integer.MAX_VALUE;
        for (File processPath : procDir.listFiles()) {
            if (!processPath.isDirectory()) {
                continue;
            }
            int pid;
            try {
                // Only numeric directory names are process ids; entries such as self fail to parse
                // and are skipped.
                pid = Integer.parseInt(processPath.getName());
            } catch (NumberFormatException e) {
                continue;
            }
            try {
                String cgroup = readFileText(String.format("/proc/%d/cgroup", pid));
                String[] parts = cgroup.split("\n");
                String cpuGroup;
                String cpuacctGroup;
                // With two lines the cpu group is the first and cpuacct the second; with three the
                // middle line is ignored and the third is taken as cpuacct; any other count skips
                // the process.
                if (parts.length == 2) {
                    cpuGroup = parts[0];
                    cpuacctGroup = parts[1];
                } else if (parts.length == 3) {
                    cpuGroup = parts[0];
                    cpuacctGroup = parts[2];
                } else {
                    continue;
                }
                // A process is kept only when the last cpuacct path ends in its own pid.
                if (!cpuacctGroup.endsWith(Integer.toString(pid))) {
                    continue;
                }
                if (cpuGroup.endsWith("bg_non_interactive")) {
                    continue;
                }
                String cmdLine = readFileText(String.format("/proc/%d/cmdline", pid));
                if (cmdLine.contains("com.android.systemui")) {
                    continue;
                }
                // Takes the third colon field, then its second slash segment without the uid_
                // prefix; for example 2:cpuacct:/uid_10057/pid_1234 gives /uid_10057/pid_1234,
                // then uid_10057, then 10057.
                int uid = Integer.parseInt(cpuacctGroup.split(":")[2].split("/")[1].replace("uid_", ""));
                if (uid >= 1000 && uid <= 1038) {
                    continue;
                }
                int userId = 0;
                // Strips the app uid offset to get a per-user app id; negative means a non-app
                // uid. Example: 1010057 gives userId 10, appId 57.
                int appId = uid - 10000;
                while (appId > 100000) {
                    userId += 1;
                    appId -= 100000;
                }
                if (appId < 0) {
                    continue;
                }
                File oomScoreAdj = new File(String.format("/proc/%d/oom_score_adj", pid));
                // When oom_score_adj can be read, only a value of 0 passes; when it cannot be read
                // the check is skipped.
                if (oomScoreAdj.canRead()) {
                    int oomAdj = Integer.parseInt(readFileText(oomScoreAdj.getAbsolutePath()));
                    if (oomAdj != 0) {
                        continue;
                    }
                }
                int oomScore = Integer.parseInt(readFileText(String.format("/proc/%d/oom_score", pid)));
                // The comparison is strict, so on a tie the process met first in the listing keeps
                // its place.
                if (oomScore < topScore) {
                    topScore = oomScore;
                    topProcess = cmdLine;
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return topProcess;
    }

    private static String readFileText(String fileName) throws IOException {
        StringBuilder text = new StringBuilder();
        // The reader is closed also when a read fails.
        try (BufferedReader br = new BufferedReader(new FileReader(fileName))) {
            String line;
            text.append(br.readLine());
            while ((line = br.readLine()) != null) {
                text.append('\n');
                text.append(line);
            }
        }
        return text.toString().trim();
    }

    @Deprecated
    public static boolean isForegroundApp(Context context, List<String> runningActivities) {
        boolean isActivityForeground = true;

        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP) {
            if (context == null) {
                return false;
            }
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningTaskInfo> runningTasks = am.getRunningTasks(1);
            // Needs a task whose top activity class name is exactly one of the listed names.
            isActivityForeground = runningTasks != null && runningTasks.size() > 0 && runningActivities
                    .contains(runningTasks.get(0).topActivity.getClassName());
        } else {
            String topProcessName = findTopProcessName();
            if (topProcessName == null) {
                return false;
            }
            // Two fixed process names count as foreground without looking at the list, returning
            // the initial true.
            if ("net.myvst.v2:vstmain".equals(topProcessName) || "com.elinkway.tvlive2.plugin.main"
                    .equals(topProcessName)) {
                return isActivityForeground;
            }
            isActivityForeground = false;
            // Otherwise true when any listed name contains the top process's command line as a
            // substring.
            for (String runningActivity : runningActivities) {
                if (runningActivity.contains(topProcessName)) {
                    isActivityForeground = true;
                    break;
                }
            }
        }
        return isActivityForeground;
    }
}
