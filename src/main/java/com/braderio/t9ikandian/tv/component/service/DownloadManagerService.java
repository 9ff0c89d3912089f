/*
 * Runs downloads that are requested by intent. An extra_type of "extra_type_download" queues a
 * download from the DownloadInfo in the intent, and "extra_type_cancel_download" removes one by
 * package name and version code. Each queued download is tracked by id in DownloadRegistryById and
 * by file name in the static downloadIdMap, and a cancel clears both. A DownloadReceiver is
 * registered for the service's lifetime to get completion and progress broadcasts, and the shared
 * ProgressWindow is hidden once no download is left.
 */
package com.braderio.t9ikandian.tv.component.service;

import android.Manifest;
import android.app.DownloadManager;
import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.IBinder;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.braderio.t9ikandian.download.app.DownloadTaskManager;
import com.braderio.t9ikandian.tv.common.Logger;
import com.braderio.t9ikandian.tv.common.DownloadRegistryById;
import com.braderio.t9ikandian.tv.common.overlay.ProgressWindow;
import com.braderio.t9ikandian.tv.component.receiver.DownloadReceiver;
import com.braderio.t9ikandian.tv.component.service.socket.SocketHandler;
import com.braderio.t9ikandian.tv.entity.DownloadInfo;
import com.braderio.t9ikandian.tv.entity.InstallInfo;
import com.braderio.t9ikandian.tv.network.packet.RespDownloadStatus;
import com.braderio.t9ikandian.util.AppInfoUtil;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class DownloadManagerService extends Service {
    private final String TAG = "DownloadManagerService";
    private DownloadReceiver downloadReceiver;
    /**
     * These static maps are shared by the whole process and outlive any single instance of the
     * service.
     */
    public static Map<String, Integer> downloadStatusMap = new HashMap<>();
    public static Map<String, InstallInfo> installInfoMap = new HashMap<>();
    /**
     * Keyed by the download file's name. cancelDownload looks up
     * AppInfoUtil.getApkFileName(packageName, versionCode), so that name must equal the file name
     * used at enqueue for a cancel to find its id.
     */
    public static Map<String, Long> downloadIdMap = new HashMap<>();

    /**
     * The receiver instance is reused across calls; besides the DownloadManager completion action
     * it listens for four custom action strings.
     */
    private void registerDownloadReceiver() {
        if (downloadReceiver == null) {
            downloadReceiver = new DownloadReceiver();
        }

        IntentFilter filter = new IntentFilter();
        filter.addAction(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        filter.addAction("android.intent.action.DOWNLOAD_PAUSED");
        filter.addAction("android.intent.action.DOWNLOAD_FAILED");
        filter.addAction("android.intent.action.DOWNLOAD_RUNNING_START");
        filter.addAction("android.intent.action.DOWNLOAD_PROGRESS_UPDATE");
        // Registered on the service context, so onDestroy has to unregister it.
        registerReceiver(downloadReceiver, filter);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Creates the ProgressWindow singleton with this service as context before any download
        // starts.
        ProgressWindow.getInstance(this);
        registerDownloadReceiver();
    }

    @Override
    public void onDestroy() {
        unregisterDownloadReceiver();
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Logger.debug(TAG, "ServerService onStartCommand");
        // A restarted sticky service gets a null intent, which is ignored; START_STICKY asks the
        // system to recreate the service after it is killed.
        if (intent == null) return START_STICKY;
        String type = intent.getStringExtra("extra_type");
        // A missing or unknown extra_type falls through and does nothing.
        if (!TextUtils.isEmpty(type)) {
            switch (type) {
                case "extra_type_download":
                    startDownload(intent);
                    break;
                case "extra_type_cancel_download":
                    cancelDownload(intent);
                    break;
                default:
                    break;
            }
        }
        return START_STICKY;
    }

    private void cancelDownload(Intent intent) {
        String packageName = intent.getStringExtra("packageName");
        // A missing versionCode defaults to 0 and still takes part in the file-name key.
        int versionCode = intent.getIntExtra("versionCode", 0);
        DownloadTaskManager downloadTaskManager = new DownloadTaskManager(getContentResolver(), packageName);
        Long downloadId = downloadIdMap.get(AppInfoUtil.getApkFileName(packageName, versionCode));
        // If the name is unknown, downloadId is null: the registry is untouched and no task is
        // removed.
        if (downloadId != null) {
            DownloadRegistryById.removeDownload(downloadId);
        }
        downloadIdMap.remove(AppInfoUtil.getApkFileName(packageName, versionCode));
        // The progress window is hidden only when this cancel leaves the id registry empty, so it
        // stays while other downloads run.
        if (DownloadRegistryById.countDownloads() == 0) {
            ProgressWindow.getInstance(this).hide();
        }
        if (downloadId != null) {
            // The task itself is removed last, after both maps have been cleared.
            downloadTaskManager.remove(new long[]{downloadId});
        }
    }

    private boolean isHttpUrl(String url) {
        return url != null && url.indexOf("http") == 0;
    }

    private void startDownload(Intent intent) {
        // Without storage write permission the user sees only a toast, and the requesting client
        // gets no reply.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            Toast.makeText(this, "下载失败，请在权限设置中打开SD卡读写权限", Toast.LENGTH_SHORT)
                    .show();
        } else {
            String ip = intent.getStringExtra("extra_ip");
            DownloadInfo info = (DownloadInfo) intent
                    .getSerializableExtra("extra_download_info");
            String downloadUrl = info.getDownloadUrl();
            // An empty extra_ip ends the call with no action; the URL is checked only when an ip
            // is present.
            if (!TextUtils.isEmpty(ip)) {
                if (isHttpUrl(downloadUrl)) {
                    File file = info.getDownloadFile();
                    Uri uri = Uri.parse(info.getDownloadUrl().trim());
                    File parent = file.getParentFile();
                    // The destination is the download file's parent directory with the file name
                    // appended, which is the same path that the DownloadInfo names.
                    Uri destinationUri = Uri.withAppendedPath(Uri.fromFile(parent), file.getName());
                    DownloadTaskManager.DownloadRequest request = new DownloadTaskManager.DownloadRequest(uri);
                    request.setDestinationUri(destinationUri);
                    request.setTitle(info.getAppName());
                    DownloadTaskManager downloadTaskManager = new DownloadTaskManager(getContentResolver(), getPackageName());
                    Log.d("DownloadManagerService", "Authority: " + uri.getAuthority());
                    Log.d("DownloadManagerService", "Host: " + uri.getHost());
                    Log.d("DownloadManagerService", "Scheme: " + uri.getScheme());
                    // The id from enqueue links the download to its DownloadInfo in the registry
                    // and to its file name in downloadIdMap; cancelDownload needs both.
                    long dwonloadId = downloadTaskManager.enqueue(request);
                    DownloadRegistryById.putDownload(dwonloadId, info);
                    downloadIdMap.put(file.getName(), dwonloadId);
                } else {
                    // A non-http URL is never queued: a toast is shown and, if the client is still
                    // connected, a RespDownloadStatus built from the entry is sent back.
                    Toast.makeText(this, "下载地址异常", Toast.LENGTH_SHORT).show();
                    BaseSocketHandler client = SocketHandler.getInstance().getClient
                            (info.getClientId());
                    if (client != null) {
                        RespDownloadStatus dto = new RespDownloadStatus();
                        dto.cloneDwonloadInfo(info, 0, 3);
                        client.sendResponse("download url is error", 1, 15, dto, client.getMobileVersion());
                    }
                }
            }
        }
    }

    private void unregisterDownloadReceiver() {
        if (downloadReceiver != null) {
            // Set to null so that a later register builds a fresh receiver and a repeated
            // unregister is skipped.
            unregisterReceiver(downloadReceiver);
            downloadReceiver = null;
        }
    }

}
