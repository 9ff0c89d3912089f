/*
 * Reacts to the system's download-complete broadcast, but only for download ids found in
 * DownloadRegistryById; the entry is removed as soon as it is found. The real status is then read
 * from the download tables. The phone is looked up by the client id stored with the download, and
 * the outcome is routed by that status and by whether the phone is still there.
 */
package com.braderio.t9ikandian.tv.component.receiver;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.braderio.t9ikandian.download.app.DownloadTaskManager;
import com.braderio.t9ikandian.tv.common.DownloadRegistryById;
import com.braderio.t9ikandian.tv.common.InstallHelper;
import com.braderio.t9ikandian.tv.common.Logger;
import com.braderio.t9ikandian.tv.common.NoClientPlayer;
import com.braderio.t9ikandian.tv.component.service.BaseSocketHandler;
import com.braderio.t9ikandian.tv.component.service.socket.SocketHandler;
import com.braderio.t9ikandian.tv.entity.DownloadInfo;
import com.braderio.t9ikandian.tv.network.packet.RespDownloadStatus;

/**
 * Takes the end of a download DownloadManagerService started: the phone that asked for it hears
 * the outcome and its handler installs the apk; a download without a phone goes to
 * NoClientPlayer (type 10086) or is installed here.
 */
public class DownloadReceiver extends BroadcastReceiver {
    private static final String TAG = "DownloadReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(intent.getAction())) {
            return;
        }
        long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
        DownloadInfo info = DownloadRegistryById.getDownload(id);
        if (info == null) {
            return;
        }
        DownloadRegistryById.removeDownload(id);
        // The complete broadcast also fires for failed downloads, so the status has to be checked
        // before anything is installed.
        int status = new DownloadTaskManager(context.getContentResolver(), context.getPackageName())
                .getStatus(id);
        // Null when no connected phone is registered under the download's client id, for example
        // after that phone left.
        BaseSocketHandler client = SocketHandler.getInstance().getClient(info.getClientId());
        if (status != DownloadManager.STATUS_SUCCESSFUL) {
            Logger.info(TAG, info.getAppName() + " download failed, status " + status);
            if (client != null) {
                RespDownloadStatus dto = new RespDownloadStatus();
                // Progress 0 and state 3 mark the failure; the phone hears cmd 15 with status 1.
                dto.cloneDwonloadInfo(info, 0, 3);
                client.sendResponse("download fail", 1, 15, dto, client.getMobileVersion());
            }
        } else if (client != null) {
            client.onDownloadComplete(info);
        } else if (info.getType() == 10086) {
            NoClientPlayer.getInstance().onDownloadComplete(info, 0);
        } else {
            new InstallHelper().install(context, info);
        }
    }
}
