/*
 * Handles a play request from a network packet when the target player app may be missing or
 * outdated. play checks the installed version of the packet's package. If the check returns 0,
 * play builds a download record and hands it to startDownload. That step installs a complete APK
 * already on disk, skips a file DownloadedAppFinder already knows, or starts
 * DownloadManagerService with a 3-second debounce per URL. Otherwise playWithPlayer asks a
 * per-package player control to play. The context stored by play is used by every later step, so
 * play must run before the download and completion methods.
 */
package com.braderio.t9ikandian.tv.common;

import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.braderio.t9ikandian.download.app.DownloadedAppFinder;
import com.braderio.t9ikandian.thirdpartplay.Players;
import com.braderio.t9ikandian.thirdpartplay.entity.PlayInfo;
import com.braderio.t9ikandian.thirdpartplay.playcontrol.AbsPlayControl;
import com.braderio.t9ikandian.tv.ResourceIds;
import com.braderio.t9ikandian.tv.common.app.ApkInstaller;
import com.braderio.t9ikandian.tv.common.app.AppStatistics;
import com.braderio.t9ikandian.tv.component.service.DownloadManagerService;
import com.braderio.t9ikandian.tv.entity.DownloadInfo;
import com.braderio.t9ikandian.tv.entity.PlayDownloadInfo;
import com.braderio.t9ikandian.tv.entity.TvAppInfo;
import com.braderio.t9ikandian.tv.network.packet.NewPlayPacket;
import com.braderio.t9ikandian.tv.network.packet.RespDownloadStatus;
import com.braderio.t9ikandian.util.AppInfoUtil;

import java.io.File;

public class NoClientPlayer {

    private final String tag = "PlayWithNoClient";

    /**
     * Set by play and used by every other method. It stays null until play is called and then
     * holds the context from the latest call.
     */
    private Context context;

    /**
     * This field and lastDownloadUrl hold the debounce state for downloadWithDebounce; only the
     * most recent accepted URL is remembered.
     */
    private long lastDownloadTime;
    private String lastDownloadUrl;

    /**
     * Created lazily by getInstance. The constructor is also public, so other instances can exist
     * beside this one.
     */
    private static NoClientPlayer instance = null;

    public NoClientPlayer() {

    }

    public static NoClientPlayer getInstance() {
        if (instance == null) {
            instance = new NoClientPlayer();
        }

        return instance;
    }

    public void play(Context context, NewPlayPacket packet) {
        this.context = context;

        if (packet != null) {
            int currVersionCode = AppInfoUtil.checkAppVersion(
                    context, packet.getPackageName(), packet.getVersionCode());
            // A return of 0 from checkAppVersion sends the packet to download; any other value
            // goes straight to the player.
            if (currVersionCode == 0) {
                this.downloadFromPacket(packet);
            } else {
                boolean isSucceed = this.playWithPlayer(packet);

                if (isSucceed) {
                    Logger.info(tag, "play success!");
                } else {
                    Logger.info(tag, "play fail!");
                }
            }
        }
    }

    private void downloadFromPacket(NewPlayPacket packet) {
        PlayDownloadInfo info = new PlayDownloadInfo("", "");

        info.setAppId(packet.getAppId());
        info.setPackageName(packet.getPackageName());
        info.setVersionCode(packet.getVersionCode());
        info.setVersionName(packet.getVersionName());
        info.setAppName(packet.getAppName());
        info.setDownloadUrl(packet.getDownloadUrl());
        // Downloads started from a play packet are always marked with type 10086.
        info.setType(10086);
        info.setAppSize(packet.getAppSize());
        info.setVideoId(packet.getVideoId());
        info.setVideoType(packet.getVideoType());
        info.setVideoNum(packet.getVideoNum());
        info.setPlayType(packet.getPlayType());

        startDownload(info);
    }

    protected void startDownload(DownloadInfo info) {
        String packageName = info.getPackageName();
        int versionCode = info.getVersionCode();
        // The file name is "<package>_<versionCode>.apk" in the APK directory. For example,
        // package com.x.player with version 12 gives com.x.player_12.apk, so each version gets its
        // own file.
        File downloadFile = new File(IconPathUtils.getApkDir(context),
                packageName + "_" + versionCode + ".apk");

        String fileName = downloadFile.getName();
        // If DownloadedAppFinder already returns a record for this file name, the method only
        // logs.
        if (DownloadedAppFinder.findByFileName(context, fileName) == null) {
            info.setDownloadFile(downloadFile);
            if (downloadFile.exists()) {
                // A complete APK skips the network and goes straight to install with position 0.
                // An incomplete one is deleted first so the download starts without the partial
                // file.
                if (AppInfoUtil.isApkComplete(context, downloadFile)) {
                    onDownloadComplete(info, 0);
                } else {
                    downloadFile.delete();
                    downloadWithDebounce(info);
                }
            } else {
                downloadWithDebounce(info);
            }
        } else {
            Logger.info(tag, fileName + " is Downloading");
        }
    }

    /**
     * Ignores a repeat of the same URL within 3000 ms of the last accepted one. Example: the same
     * URL at t=1000, t=3500 and t=4500. The call at 3500 is dropped because 2500 < 3000. The call
     * at 4500 passes because 3500 >= 3000, and it resets the time. A different URL always passes
     * and becomes the remembered one. A null URL only shows a toast.
     */
    private void downloadWithDebounce(DownloadInfo info) {
        String url = info.getDownloadUrl();
        if (url == null) {
            Toast.makeText(context, ResourceIds.StringIds.download_url_is_abnormal,
                    Toast.LENGTH_SHORT).show();
        } else {
            long currSystemTime = System.currentTimeMillis();
            if (url.equals(lastDownloadUrl)) {
                if (currSystemTime - lastDownloadTime < 3000) {
                    return;
                }
            } else {
                lastDownloadUrl = url;
            }
            lastDownloadTime = currSystemTime;

            startDownloadService(info);

            RespDownloadStatus status = new RespDownloadStatus();
            status.cloneDwonloadInfo(info, 0, 0);
            // 下载状态
        }
    }


    /**
     * Passes the DownloadInfo to DownloadManagerService as an intent extra, so DownloadInfo must
     * be a type that putExtra accepts. The "extra_type" value selects the download action.
     */
    protected void startDownloadService(DownloadInfo info) {
        Intent intent = new Intent(context, DownloadManagerService.class);
        intent.putExtra("extra_type", "extra_type_download");
        intent.putExtra("extra_download_info", info);
        intent.putExtra("extra_ip", "101010");
        context.startService(intent);
    }

    /**
     * Installs only if the file holds the expected package. In every case the info is then
     * registered under its package name and the please_take_phone_app_ctrl message is shown.
     */
    public void onDownloadComplete(DownloadInfo info, int pos) {
        if (AppInfoUtil
                .isApkOfPackage(context, info.getDownloadFile(), info.getPackageName())) {
            // A non-zero mCtrlType installs through ApkInstaller with the file's absolute path and
            // app name. Zero uses AppInfoUtil.installApk.
            if (TvAppInfo.mCtrlType != 0) {
                ApkInstaller.getInstance(context).install(info.getDownloadFile().getAbsolutePath(),
                        info.getAppName());
            } else {
                AppInfoUtil.installApk(context, info.getDownloadFile());
            }
        }

        DownloadRegistryByKey.putDownload(info.getPackageName(), info);

        ToastHelper.showToast(context.getApplicationContext(), SoundPlayer.SOUND_CONTROL_TV,
                context.getString(ResourceIds.StringIds.please_take_phone_app_ctrl));
    }

    public boolean playWithPlayer(NewPlayPacket packet) {
        AbsPlayControl playControl = Players.createPlayer(packet.getPackageName());
        boolean isSucceed = false;
        // When createPlayer returns null for this package, nothing is played and the result stays
        // false.
        if (playControl != null) {
            PlayInfo playInfo = new PlayInfo();
            playInfo.setPackageName(packet.getPackageName());
            playInfo.setAppName(packet.getAppName());
            playInfo.setVersionCode(packet.getVersionCode());
            playInfo.setVersionName(packet.getVersionName());
            playInfo.setVideoId(packet.getVideoId());
            playInfo.setPlayType(packet.getPlayType());
            playInfo.setVideoType(packet.getVideoType());
            playInfo.setVideoNum(packet.getVideoNum());

            playInfo.setPlayName(packet.getPlayName());
            playInfo.setPlayData(packet.getPlayData());

            isSucceed = playControl.play(context, playInfo);
        }

        // On success, the tip is shown twice: once through ToastHelper with the TV control sound
        // and once as a plain Toast.
        if (isSucceed) {
            String tips = "准备播放，请观看电视";
            ToastHelper.showToast(context, SoundPlayer.SOUND_CONTROL_TV, tips);
            Toast.makeText(context, tips, Toast.LENGTH_SHORT).show();
        }

        // The play is recorded whether it succeeded or not.
        AppStatistics.recordPlay(packet.getPackageName(), packet.getAppName());

        return isSucceed;
    }

}
