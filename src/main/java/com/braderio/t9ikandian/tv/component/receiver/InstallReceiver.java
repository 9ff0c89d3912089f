/*
 * Reacts to package added, removed and replaced broadcasts. On an add it refreshes the
 * installed-app report and looks up the package in DownloadRegistryByKey. When an entry exists, it
 * hides the install overlays and acts on the entry's type by replying to the phone client,
 * launching the app or starting playback. It then deletes the downloaded apk, drops the entry and
 * shows a notice for two seconds. On a removal it reports the uninstall and, if no entry remains,
 * notifies every connected client; a replacement is only logged.
 */
package com.braderio.t9ikandian.tv.component.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.braderio.t9ikandian.tv.common.Logger;
import com.braderio.t9ikandian.tv.ResourceIds;
import com.braderio.t9ikandian.tv.manager.AppInfoManager;
import com.braderio.t9ikandian.tv.common.DownloadRegistryByKey;
import com.braderio.t9ikandian.tv.common.InstallHelper;
import com.braderio.t9ikandian.tv.common.InstalledAppReporter;
import com.braderio.t9ikandian.tv.common.NoClientPlayer;
import com.braderio.t9ikandian.tv.common.UninstallReporter;
import com.braderio.t9ikandian.tv.common.app.ApkInstaller;
import com.braderio.t9ikandian.tv.common.app.AppStatistics;
import com.braderio.t9ikandian.tv.common.overlay.ProgressNotification;
import com.braderio.t9ikandian.tv.common.overlay.SilentInstallNotification;
import com.braderio.t9ikandian.tv.common.overlay.ViewWindowManager;
import com.braderio.t9ikandian.tv.component.service.BaseSocketHandler;
import com.braderio.t9ikandian.tv.component.service.socket.SocketHandler;
import com.braderio.t9ikandian.tv.entity.AppInfoBean;
import com.braderio.t9ikandian.tv.entity.DownloadInfo;
import com.braderio.t9ikandian.tv.entity.PlayDownloadInfo;
import com.braderio.t9ikandian.tv.network.packet.NewPlayPacket;
import com.braderio.t9ikandian.tv.network.packet.RespInstall;
import com.braderio.t9ikandian.tv.network.packet.UninstallSuccessPacket;
import com.braderio.t9ikandian.util.AppInfoUtil;

import java.io.File;

/**
 * 对app的操作
 * 区分
 * 一般安装
 * 一般卸载
 * 插件
 */
public class InstallReceiver extends BroadcastReceiver {
    private final String TAG = InstallReceiver.class.getSimpleName();
    /**
     * Built with no Looper argument, so it posts to the looper of the thread that creates the
     * receiver; both overlay runnables below run there.
     */
    private Handler handler = new Handler();

    private InstallHelper installHelper = new InstallHelper();

    /**
     * Skips null so that entries without a download file pass through; the boolean result of
     * delete is not used.
     */
    private void deleteFile(File file) {
        if (file != null) {
            file.delete();
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // For package broadcasts the data URI has the form package:<name>, so the scheme-specific
        // part is the bare name, e.g. package:com.example.app gives com.example.app.
        String packageName = intent.getData().getSchemeSpecificPart();
        DownloadInfo info = DownloadRegistryByKey.getDownload(packageName);// 根据包名查找下载信息，如果不为空则为9i安装的应用
        // -1 marks a package with no registry entry; it matches none of the type branches below,
        // so all post-install handling is skipped.
        int type = -1;
        if (info != null) {
            type = info.getType();
        }
        if (TextUtils.equals(intent.getAction(), Intent.ACTION_PACKAGE_ADDED)) {
            // 更新已安装的APP列表
            new InstalledAppReporter().reportInstalledApps(context);
            Logger.debug(TAG, "ACTION_PACKAGE_ADDED [" + packageName + "]");
            // Runs for every added package, tracked or not, before the plugin check.
            installHelper.onPackageAdded(context, packageName);
            // When the plugin package itself arrives, the installer singleton is notified; the
            // removal branch resets its plugin state to 0.
            if (ApkInstaller.PLUGIN_PACKAGE.equals(packageName)) {
                ApkInstaller.getInstance(context).onPluginInstalled(context);
            }

            if (type == -1) {
                Logger.info(TAG, "发现非通过9i安装的应用: packageName -->>" + packageName);
            } else {
                // Both overlays are hidden for every tracked install, whatever its type.
                ProgressNotification.getInstance(context).hide();
                SilentInstallNotification.getInstance(context).hide();
                // 安装成功的逻辑
                String clientId = info.getClientId();
                String appName = info.getAppName();
                File file = info.getDownloadFile();

                // Types 1, 23 and 32 each look up the phone client by the entry's client id and
                // send a success RespInstall only if that client is still connected; other types
                // reply to no client.
                if (type == 1) {
                    // 安装插件后进行播放视频的逻辑
                    BaseSocketHandler client = SocketHandler.getInstance().getClient(clientId);
                    if (client != null) {
                        RespInstall respInstall = new RespInstall();
                        respInstall.cloneDwonloadInfo(info, RespInstall.INSTALL_STATUS_SUCCESS);
                        client
                                .sendResponse("安装成功（播放）", 1, 11, respInstall, client
                                        .getMobileVersion());
                        // After the success reply the same client goes on to handle playback from
                        // this download entry.
                        client.handlePlayDownload(info);
                    }
                } else if (type == 23) {
                    // 安装完成立即打开
                    BaseSocketHandler client = SocketHandler.getInstance().getClient(clientId);
                    if (client != null) {
                        RespInstall respInstall = new RespInstall();
                        respInstall.cloneDwonloadInfo(info, RespInstall.INSTALL_STATUS_SUCCESS);
                        client
                                .sendResponse("安装成功（启动）", 1, 11, respInstall, client
                                        .getMobileVersion());
                        // A second response with code 26 reuses the same packet.
                        client
                                .sendResponse("Open Success", 1, 26, respInstall, client
                                        .getMobileVersion());
                    }
                    // The launch and the statistics record happen even when no client is
                    // connected.
                    AppInfoUtil.launchApp(context, packageName);
                    AppStatistics.recordAppOpen(packageName, appName);//统计数据
                } else if (type == 32) {
                    // 更新桌面APP逻辑,更新桌面APP不用再进行任何操作
                    BaseSocketHandler client = SocketHandler.getInstance().getClient(clientId);
                    if (client != null) {
                        RespInstall respInstall = new RespInstall();
                        respInstall.cloneDwonloadInfo(info, RespInstall.INSTALL_STATUS_SUCCESS);
                        client
                                .sendResponse("安装成功（更新桌面应用）", 1, 11, respInstall, client
                                        .getMobileVersion());
                    }
                } else if (type == 10086) {
                    // The entry is cast to PlayDownloadInfo; with an empty video id the app is
                    // only launched, otherwise the video fields are copied into a NewPlayPacket
                    // and handed to NoClientPlayer.
                    PlayDownloadInfo playInfo = ((PlayDownloadInfo) info);
                    if (TextUtils.isEmpty(playInfo.getVideoId())) {
                        AppInfoUtil.launchApp(context, playInfo.getPackageName());
                        AppStatistics.recordAppOpen(info.getPackageName(), info.getAppName());// 统计数据
                    } else {
                        NewPlayPacket newPlayPacket = new NewPlayPacket();
                        newPlayPacket.setPackageName(playInfo.getPackageName());
                        newPlayPacket.setVideoId(playInfo.getVideoId());
                        newPlayPacket.setVideoNum(playInfo.getVideoNum());
                        newPlayPacket.setVideoType(playInfo.getVideoType());
                        newPlayPacket.setPlayType(playInfo.getPlayType());

                        NoClientPlayer.getInstance().playWithPlayer(newPlayPacket);
                    }
                }

                // Reached by every tracked type, including one that matches no branch above.
                deleteFile(file);

                // Once the entry is dropped, later broadcasts for this package count as untracked:
                // another ADDED gets type -1, and a REMOVED goes on to the uninstall notices.
                DownloadRegistryByKey.removeDownload(packageName);

                // The notice text uses the app name from the entry that has just been removed from
                // the registry.
                final ViewWindowManager viewWindowManager = new ViewWindowManager(context);
                final View view = LayoutInflater.from(context).inflate(ResourceIds.LayoutIds.notification_prompt, null);
                ((TextView) view.findViewById(ResourceIds.ViewIds.tv_info_notification_prompt)).setText("已自动删除" + appName + "安装包");
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        viewWindowManager.addView(view);
                    }
                });

                // Removed 2000 ms later through the same handler, so the notice stays about two
                // seconds; the add is posted first without delay, so it runs before the removal.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        viewWindowManager.removeView(view);
                    }
                }, 2000);
            }
        } else if (TextUtils.equals(intent.getAction(), Intent.ACTION_PACKAGE_REMOVED)) {
            Logger.debug(TAG, "ACTION_PACKAGE_REMOVED [" + packageName + "]");
            // Plugin state is reset to 0 before the reports run.
            if (packageName.equals(ApkInstaller.PLUGIN_PACKAGE)) {
                ApkInstaller.setPluginState(0);
            }
            // 更新已安装的APP列表
            new InstalledAppReporter().reportInstalledApps(context);
            new UninstallReporter().reportUninstall(packageName);
            // During an app update Android sends REMOVED before ADDED; while a tracked download
            // for the package is still registered, the removal hook and client notices below are
            // skipped.
            DownloadInfo cacheInfo = DownloadRegistryByKey.getDownload(packageName);
            if (cacheInfo == null) {
                installHelper.onPackageRemoved(context, packageName);
                // The app name for the notice comes from AppInfoManager; with no record for the
                // package, no client is told.
                AppInfoBean appInfo = AppInfoManager.getInstance(context).getAppInfo(packageName);
                if (appInfo != null) {
                    // 通知所有已连接的客户端卸载成功
                    UninstallSuccessPacket packet = new UninstallSuccessPacket(appInfo.getAppName(), packageName);
                    // Each key in the client map is looked up again and null results are skipped,
                    // so every client still found gets the same packet.
                    for (String key : SocketHandler.getInstance().getClients().keySet()) {
                        BaseSocketHandler client = SocketHandler.getInstance().getClient(key);
                        if (client != null) {
                            client
                                    .sendResponse("unstall success!", 1, 27, packet, client
                                            .getMobileVersion());
                        }
                    }
                }
            }
        } else if (TextUtils.equals(intent.getAction(), Intent.ACTION_PACKAGE_REPLACED)) {
            // Nothing else happens here; post-install work for an update is done in the ADDED
            // branch.
            Logger.debug(TAG, "ACTION_PACKAGE_REPLACED [" + packageName + "]");
        }
    }
}
