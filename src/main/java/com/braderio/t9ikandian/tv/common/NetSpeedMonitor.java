/*
 * Measures network throughput during a speed test. startSpeedTest resets the baseline and enqueues
 * a DownloadManager download into a cache file. The caller then calls sampleSpeed at a fixed
 * interval; each call reads total received kilobytes from /proc/net/dev and records the rate since
 * the call before. averageSpeed averages the recorded rates. cancelSpeedTest clears them, removes
 * the download and deletes cache files whose names contain net; all of this state is static and
 * shared.
 */
package com.braderio.t9ikandian.tv.common;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;

import com.braderio.t9ikandian.tv.network.api.NetworkConfig;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;

public class NetSpeedMonitor {
    /**
     * Holds rates from the second sample onward; the priming call after startSpeedTest adds
     * nothing.
     */
    private static ArrayList<Integer> speedSamples = new ArrayList<>();
    /**
     * Zero marks that no baseline has been read yet.
     */
    private static int lastBytes;
    private static DownloadManager downloadManager;
    private static long downloadId;

    /**
     * 平均网络速度
     */
    public static int averageSpeed() {
        // Integer mean that drops the remainder; with no samples it returns 0. Example: 100, 200
        // and 301 give 601 / 3 = 200.
        if (speedSamples != null && speedSamples.size() > 0) {
            int total = 0;
            for (int i = 0; i < speedSamples.size(); i++) {
                total += speedSamples.get(i);
            }
            return total / speedSamples.size();
        }
        return 0;
    }

    /**
     * 采样网速
     */
    public static int sampleSpeed(int interval) {
        // Gives -1 when /proc/net/dev cannot be read, and also on the first call after
        // startSpeedTest, which only stores the baseline.
        int bytes = readTrafficKb();
        if (bytes != -1) {
            int speed;
            if (lastBytes == 0) {
                lastBytes = bytes;
                speed = -1;
            } else {
                // With interval in milliseconds the rate is KB per second; for example 5120 KB,
                // then 5632 KB with an interval of 500, gives (512 * 1000) / 500 = 1024.
                speed = ((bytes - lastBytes) * 1000) / interval;
                lastBytes = bytes;
                speedSamples.add(speed);
            }
            return speed;
        }
        return -1;
    }

    /**
     * 开始网络测速
     */
    public static void startSpeedTest(Context context) {
        // Resetting the baseline turns the next sampleSpeed call into a priming read; older
        // samples are cleared only by cancelSpeedTest.
        lastBytes = 0;
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(NetworkConfig.speedTestUrl));
        request.setDestinationUri(Uri.fromFile(new File(IconPathUtils.getCacheDirPath(context), "net")));
        downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        downloadId = downloadManager.enqueue(request);
    }

    /**
     * 读取当前的网络流量 /proc/net/dev
     * 数据示例: // eth0: 30185263 37330 0 0 0 0 0 0 9851134 39794 0 0 0 0 0 0
     * // eth1: 0 0 0 0 0 0 0 0 0 0 0 0 0 0 0 0
     *
     * @return 返回的单位是 KB
     */
    private static int readTrafficKb() {
        long bytesTransfered = 0;
        String currentNetifData;
        int currentNetifDataValueLength;
        long dataTransfered = 0;

        try {
            FileReader fileReader = new FileReader("/proc/net/dev");
            BufferedReader bufferedReader = new BufferedReader(fileReader, 500);
            String currentLine;
            while ((currentLine = bufferedReader.readLine()) != null) {
                currentLine = currentLine.trim();
                // Sums every interface named rmnet, eth or wlan; others such as lo are left out.
                if (currentLine.startsWith("rmnet")
                        || currentLine.startsWith("eth")
                        || currentLine.startsWith("wlan")) {
                    currentNetifData = currentLine.split(":")[1];
                    String[] netifDataValues = currentNetifData.split(" ");
                    currentNetifDataValueLength = netifDataValues.length;
                    // Splitting on single spaces leaves empty strings where spaces repeat, so the
                    // loop takes the first field that parses, the received-bytes column; for eth0:
                    // 30185263 37330 ... the leading empty string fails and 30185263 is added.
                    for (int i = 0; i < currentNetifDataValueLength; i++) {
                        boolean isNetRxData = true;
                        try {
                            bytesTransfered = Long.parseLong(netifDataValues[i]);
                        } catch (Exception e) {
                            isNetRxData = false;
                        }
                        if (isNetRxData) {
                            dataTransfered += bytesTransfered;
                            break;
                        }
                    }
                }
            }
            bufferedReader.close();
        } catch (IOException e) {
            // sampleSpeed treats this -1 as no reading.
            return -1;
        }
        // The byte counts are summed as long, since they pass 2 GB; the KB figure fits an int.
        return (int) (dataTransfered / 1024);
    }

    /**
     * 清除测速数据, 取消测速下载并删除测速文件
     */
    public static void cancelSpeedTest(Context context) {
        // After clearing, averageSpeed returns 0 until new samples arrive.
        speedSamples.clear();

        if (downloadManager != null) {
            downloadManager.remove(downloadId);
            downloadManager = null;
        }
        File file = new File(IconPathUtils.getCacheDirPath(context));// 获取缓存文件夹
        if (file.exists() && file.isDirectory()) {
            File[] files = file.listFiles();// 将所有文件存入files数组中
            for (int i = 0; i < files.length; i++) {// files数组循环，进行文件名匹配
                if (files[i].isFile()) {
                    String fileName = files[i].getName();
                    // Removes every cache file whose name contains net, not only the speed-test
                    // file.
                    if (fileName.contains("net")) {
                        files[i].delete();
                    }
                }
            }
        }
    }

}
