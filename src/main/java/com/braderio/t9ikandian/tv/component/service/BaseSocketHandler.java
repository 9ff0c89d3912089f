/*
 * Serves one connected phone on its own thread. run reads each header and body in a loop and hands
 * them to dealCommand. Its switch decodes the packet, acts on the TV (play, download, volume,
 * memory and trash cleaning, speed test, update check, UPnP control) and often answers with the
 * same cmd number through sendResponse. UI work is passed to the Handler as messages. Replies are
 * also sent from other threads, as DownloadReceiver does, so writes are serialised on the handler
 * object. mobileVersion holds the version of the most recent frame and is echoed in replies.
 */
package com.braderio.t9ikandian.tv.component.service;

import android.content.Intent;
import android.os.Handler;

import com.braderio.t9ikandian.audio.VolumeManager;
import com.braderio.t9ikandian.download.app.DownloadedAppFinder;
import com.braderio.t9ikandian.module.upnp.UpnpManager;
import com.braderio.t9ikandian.thirdpartplay.Players;
import com.braderio.t9ikandian.thirdpartplay.entity.PlayInfo;
import com.braderio.t9ikandian.tv.common.IconPathUtils;
import com.braderio.t9ikandian.tv.common.InstallHelper;
import com.braderio.t9ikandian.tv.common.Logger;
import com.braderio.t9ikandian.tv.common.NetSpeedMonitor;
import com.braderio.t9ikandian.tv.common.TrashUtils;
import com.braderio.t9ikandian.tv.common.UpdateManager;
import com.braderio.t9ikandian.tv.common.app.AppStatistics;
import com.braderio.t9ikandian.tv.component.service.socket.SocketHandler;
import com.braderio.t9ikandian.tv.entity.DownloadInfo;
import com.braderio.t9ikandian.tv.entity.PlayDownloadInfo;
import com.braderio.t9ikandian.tv.entity.TvAppInfo;
import com.braderio.t9ikandian.tv.entity.UpdateInfo;
import com.braderio.t9ikandian.tv.network.packet.BaseDealPacket;
import com.braderio.t9ikandian.tv.network.packet.CleanPacket;
import com.braderio.t9ikandian.tv.network.packet.MediaVolumePacket;
import com.braderio.t9ikandian.tv.network.packet.MemoryPacket;
import com.braderio.t9ikandian.tv.network.packet.MiCodePacket;
import com.braderio.t9ikandian.tv.network.packet.MiHttpServerPacket;
import com.braderio.t9ikandian.tv.network.packet.NetSpeedPacket;
import com.braderio.t9ikandian.tv.network.packet.NewPlayPacket;
import com.braderio.t9ikandian.tv.network.packet.PlayListPack;
import com.braderio.t9ikandian.tv.network.packet.ReservedPacket;
import com.braderio.t9ikandian.tv.network.packet.RespDownloadStatus;
import com.braderio.t9ikandian.tv.network.packet.RespInstall;
import com.braderio.t9ikandian.tv.network.packet.TrashCleanPacket;
import com.braderio.t9ikandian.tv.network.packet.TrashPacket;
import com.braderio.t9ikandian.tv.network.packet.UpdateTvPacket;
import com.braderio.t9ikandian.tv.network.packet.UpnpControlPack;
import com.braderio.t9ikandian.tv.network.packet.UpnpPathPack;
import com.braderio.t9ikandian.tv.network.packet.UpnpPositionPacket;
import com.braderio.t9ikandian.tv.network.packet.UpnpSeekPacket;
import com.braderio.t9ikandian.tv.network.packet.VoiceOrderPacket;
import com.braderio.t9ikandian.util.AppInfoUtil;
import com.braderio.t9ikandian.util.ByteArrays;
import com.braderio.t9ikandian.util.NetworkUtils;
import com.braderio.t9ikandian.util.ProcessUtil;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;

/**
 * One connected phone: a thread that reads the phone's frames (body length, cmd and phone version
 * as big-endian ints, then the UTF-8 JSON body) and carries out each command. When the phone
 * goes, the client leaves SocketHandler and the disconnect event is posted.
 */
public class BaseSocketHandler extends Thread {
    private static final String TAG = "BaseSocketHandler";
    private static final String OK = "success";

    protected Socket socket;
    protected ServerService serverService;
    protected Handler handler;
    /**
     * The key this client is registered under in SocketHandler: "ip,port".
     */
    protected String clientKey;
    private int mobileVersion;

    public BaseSocketHandler(Socket socket, ServerService service, Handler handler) {
        this.socket = socket;
        this.serverService = service;
        this.handler = handler;
        // Built from the same address and port that ServerService uses when it registers the
        // phone, so this key matches the entry that run removes.
        clientKey = SocketHandler.joinPair(socket.getInetAddress().getHostAddress(),
                String.valueOf(socket.getPort()));
    }

    /**
     * The phone version of the client's last frame.
     */
    public int getMobileVersion() {
        return mobileVersion;
    }

    @Override
    public void run() {
        try {
            DataInputStream in = new DataInputStream(socket.getInputStream());
            // One buffer is reused for every header. readFully blocks until all 12 bytes are in
            // and throws EOFException at end of stream, which ends the loop through the
            // IOException catch.
            byte[] head = new byte[12];
            while (true) {
                in.readFully(head);
                int length = ByteArrays.readInt(head, 0);
                int cmd = ByteArrays.readInt(head, 4);
                mobileVersion = ByteArrays.readInt(head, 8);
                // A new body array is made per frame, sized by the header; a length of 0 gives an
                // empty string body.
                byte[] body = new byte[length];
                in.readFully(body);
                String data = new String(body, "UTF-8");
                Logger.info(TAG, clientKey + " cmd " + cmd + " <<-- " + data);
                // Commands run one at a time on this thread, so a slow command such as the speed
                // test or trash scan delays reading the next frame.
                dealCommand(cmd, data);
            }
        } catch (IOException e) {
            // Closing the socket from close() or from ServerService.onDestroy also lands here,
            // because the blocked read then throws.
            Logger.info(TAG, clientKey + " disconnected: " + e);
        } finally {
            close();
            // Both removals happen under the SocketHandler lock, the same lock ServerService holds
            // to add and list clients, so no thread sees the client in one table and not the
            // other.
            synchronized (SocketHandler.getInstance()) {
                SocketHandler.getInstance().removeClient(clientKey);
                SocketHandler.getInstance().removeKey(clientKey);
            }
            // false marks a phone leaving; ServerService posts true when one connects.
            CallbackRegistry.getInstance().post(false);
        }
    }

    /**
     * Closes the connection; the thread then unregisters the client.
     */
    public void close() {
        try {
            socket.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends packet.dealEncode(msg, status, cmd, mobileVersion); an empty encoding is not sent.
     */
    public void sendResponse(String msg, int status, int cmd, BaseDealPacket packet, int mobileVersion) {
        // The packet builds the whole frame itself from msg, status and cmd; the version is passed
        // in so a reply can match the phone it goes to.
        byte[] bytes = packet.dealEncode(msg, status, cmd, mobileVersion);
        if (bytes.length == 0) {
            return;
        }
        // Locking on this handler keeps two replies from interleaving their bytes when they are
        // written from different threads. A write failure is only printed and does not close the
        // connection.
        synchronized (this) {
            try {
                OutputStream out = socket.getOutputStream();
                out.write(bytes);
                out.flush();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Downloads an app a phone asked for through DownloadManagerService.
     */
    protected void startDownloadService(DownloadInfo info) {
        Intent intent = new Intent(serverService, DownloadManagerService.class);
        // The extra type tells DownloadManagerService this is a new download, and the phone's
        // address rides along with the info.
        intent.putExtra("extra_type", "extra_type_download");
        intent.putExtra("extra_download_info", info);
        intent.putExtra("extra_ip", socket.getInetAddress().getHostAddress());
        serverService.startService(intent);
    }

    /**
     * Installs a downloaded app: the phone hears 11 with the install started.
     */
    protected void installPackage(DownloadInfo info) {
        RespInstall respInstall = new RespInstall();
        respInstall.cloneDwonloadInfo(info, RespInstall.INSTALL_STATUS_START);
        sendResponse("start install", 1, 11, respInstall, mobileVersion);
        new InstallHelper().install(serverService, info);
    }

    /**
     * The app's apk is in its file: the phone hears 15 with the download done, then the app is
     * installed.
     */
    public void onDownloadComplete(DownloadInfo info) {
        RespDownloadStatus status = new RespDownloadStatus();
        // Progress 100 and state 2 mark a finished download in cmd 15, against 0 and 0 when it
        // starts and 0 and 3 when it fails.
        status.cloneDwonloadInfo(info, 100, 2);
        sendResponse("download success", 1, 15, status, mobileVersion);
        installPackage(info);
    }

    /**
     * Downloads the app into the apk folder unless that file is being downloaded already; a
     * complete apk already there is installed at once. The phone hears 15 with the download
     * started.
     */
    protected void startDownload(DownloadInfo info) {
        // The file name comes from package name and version code, so the same app version always
        // maps to one apk path.
        File file = new File(IconPathUtils.getApkDir(serverService),
                AppInfoUtil.getApkFileName(info.getPackageName(), info.getVersionCode()));
        // The check is by file name only, so when two phones ask for the same app version, the
        // second gets no cmd 15 reply from here.
        if (DownloadedAppFinder.findByFileName(serverService, file.getName()) != null) {
            Logger.info(TAG, file.getName() + " is downloading");
            return;
        }
        // The file is set before either branch, so the install reached at once below, or later
        // through DownloadReceiver, knows where the apk is.
        info.setDownloadFile(file);
        if (AppInfoUtil.isApkComplete(serverService, file)) {
            onDownloadComplete(info);
            return;
        }
        // Whatever is at the path is not a complete apk, and it is deleted before the new download
        // starts.
        file.delete();
        startDownloadService(info);
        RespDownloadStatus status = new RespDownloadStatus();
        status.cloneDwonloadInfo(info, 0, 0);
        sendResponse("start download", 1, 15, status, mobileVersion);
    }

    /**
     * Plays the video when its app is installed (the phone hears 10 with the packet), else
     * downloads the app (type 1) to play it once installed.
     */
    private void play(NewPlayPacket packet) {
        // A checkAppVersion result of 0 sends the request down the download path. The play details
        // ride in a PlayDownloadInfo of type 1, so handlePlayDownload can replay them once the app
        // is installed. Any other result plays at once.
        if (AppInfoUtil.checkAppVersion(serverService, packet.getPackageName(), packet.getVersionCode()) == 0) {
            PlayDownloadInfo info = new PlayDownloadInfo(clientKey, socket.getInetAddress().getHostAddress());
            info.setAppId(packet.getAppId());
            info.setPackageName(packet.getPackageName());
            info.setVersionCode(packet.getVersionCode());
            info.setVersionName(packet.getVersionName());
            info.setAppName(packet.getAppName());
            info.setDownloadUrl(packet.getDownloadUrl());
            info.setType(1);
            info.setAppSize(packet.getAppSize());
            info.setVideoId(packet.getVideoId());
            info.setVideoType(packet.getVideoType());
            info.setVideoNum(packet.getVideoNum());
            info.setPlayType(packet.getPlayType());
            startDownload(info);
            return;
        }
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
        // Players picks the player by package name. Its boolean result sets both the message and
        // the status (1 or 0) of the cmd 10 reply, which echoes the packet.
        boolean played = Players.createPlayer(packet.getPackageName()).play(serverService, playInfo);
        // The play is recorded whether or not it succeeded.
        AppStatistics.recordPlay(packet.getPackageName(), packet.getAppName());
        sendResponse(played ? OK : "play fail", played ? 1 : 0, 10, packet, mobileVersion);
    }

    /**
     * The app a type-1 download brought is installed: its video is played now.
     */
    public void handlePlayDownload(DownloadInfo info) {
        // Downloads of any other class carry no video, so nothing is played.
        if (!(info instanceof PlayDownloadInfo)) {
            return;
        }
        PlayDownloadInfo playInfo = (PlayDownloadInfo) info;
        NewPlayPacket packet = new NewPlayPacket();
        packet.setAppId(playInfo.getAppId());
        packet.setPackageName(playInfo.getPackageName());
        packet.setAppName(playInfo.getAppName());
        packet.setVersionCode(playInfo.getVersionCode());
        packet.setVersionName(playInfo.getVersionName());
        packet.setVideoId(playInfo.getVideoId());
        packet.setVideoType(playInfo.getVideoType());
        packet.setVideoNum(playInfo.getVideoNum());
        packet.setPlayType(playInfo.getPlayType());
        // play checks the installed version again, so the video is played only if that check no
        // longer returns 0; otherwise startDownload runs again.
        play(packet);
    }

    /**
     * Maps each command number to its action. Commands 22, 23, 29, 30 and 36 ignore data and build
     * a fresh packet, 11 and 13 read the JSON directly, and the rest decode data into their packet
     * class. Unknown numbers are only logged.
     */
    protected void dealCommand(int cmd, String data) {
        switch (cmd) {
            case 10: {
                NewPlayPacket packet = new NewPlayPacket();
                packet.dealDecode(mobileVersion, cmd, data);
                play(packet);
                break;
            }
            case 11: {
                try {
                    JSONObject json = new JSONObject(data);
                    DownloadInfo info = new DownloadInfo(clientKey, socket.getInetAddress().getHostAddress());
                    // optString with a null fallback leaves absent text fields null rather than
                    // empty, and absent numbers default to 0.
                    info.setAppId(json.optString("appId", null));
                    info.setPackageName(json.optString("packageName", null));
                    info.setVersionCode(json.optInt("versionCode"));
                    info.setVersionName(json.optString("versionName", null));
                    info.setAppName(json.optString("appName", null));
                    info.setDownloadUrl(json.optString("downloadUrl", null));
                    info.setType(json.optInt("type"));
                    info.setAppSize(json.optLong("appSize"));
                    // A body that is not JSON is only printed, and the phone gets no reply.
                    startDownload(info);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            }
            case 12: {
                PlayListPack pack = new PlayListPack();
                pack.dealDecode(mobileVersion, cmd, data);
                NewPlayPacket chosen = null;
                // The packet whose package matches the requested one is played; if none matches,
                // the first in the list is played; an empty list plays nothing.
                for (NewPlayPacket packet : pack.getPlayList()) {
                    if (packet.getPackageName().equals(pack.getPlayPackageName())) {
                        chosen = packet;
                        break;
                    }
                }
                if (chosen == null && !pack.getPlayList().isEmpty()) {
                    chosen = pack.getPlayList().get(0);
                }
                if (chosen != null) {
                    play(chosen);
                }
                break;
            }
            case 13: {
                try {
                    JSONObject json = new JSONObject(data);
                    Intent intent = new Intent(serverService, DownloadManagerService.class);
                    intent.putExtra("extra_type", "extra_type_cancel_download");
                    // Cancelling is keyed by package name and version code; no reply is sent from
                    // here.
                    intent.putExtra("packageName", json.optString("packageName"));
                    intent.putExtra("versionCode", json.optInt("versionCode"));
                    serverService.startService(intent);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            }
            case 20: {
                MediaVolumePacket packet = new MediaVolumePacket();
                packet.dealDecode(mobileVersion, cmd, data);
                VolumeManager volume = VolumeManager.getInstance(serverService);
                // Key 1 raises the volume by one step, 2 lowers it by one, 3 sets it to 0, and any
                // other key sets the absolute curVolume; the reply echoes the decoded packet.
                if (packet.getKey() == 1) {
                    volume.setVolume(volume.getVolume() + 1);
                } else if (packet.getKey() == 2) {
                    volume.setVolume(volume.getVolume() - 1);
                } else if (packet.getKey() == 3) {
                    volume.setVolume(0);
                } else {
                    volume.setVolume(packet.getCurVolume());
                }
                sendResponse(OK, 1, 20, packet, mobileVersion);
                break;
            }
            case 21: {
                VoiceOrderPacket packet = new VoiceOrderPacket();
                packet.dealDecode(mobileVersion, cmd, data);
                // Voice orders go to the handler as message 51 with the packet, to be acted on
                // there; no reply is sent.
                handler.obtainMessage(51, packet).sendToTarget();
                break;
            }
            case 22: {
                long total = ProcessUtil.getTotalMemory();
                long avail = ProcessUtil.getAvailableMemory(serverService);
                MemoryPacket packet = new MemoryPacket();
                packet.setTotalMemory(total);
                packet.setAvailMemory(avail);
                packet.setUsedMemory(total - avail);
                // The used percent is computed in long before the cast: with 2048 total and 512
                // free it is 1536 * 100 / 2048 = 75.
                packet.setUsedPercent((int) ((total - avail) * 100 / total));
                sendResponse(OK, 1, 22, packet, mobileVersion);
                break;
            }
            case 23: {
                long total = ProcessUtil.getTotalMemory();
                // Usage is measured before and after killing background processes; for example, 80
                // before and 72 after gives a cleaned percent of 8.
                int percentBefore = (int) ((total - ProcessUtil.getAvailableMemory(serverService)) * 100 / total);
                ProcessUtil.cleanBackgroundProcesses(serverService);
                int percentAfter = (int) ((total - ProcessUtil.getAvailableMemory(serverService)) * 100 / total);
                CleanPacket packet = new CleanPacket();
                // As on the speed-up screen, a drop of one point or less counts as nothing freed.
                if (percentBefore - percentAfter > 1) {
                    packet.setCleanedPercent(percentBefore - percentAfter);
                    // Message 22 with arg1 1 carries the freed points, and arg1 2 means nothing
                    // was freed; the phone's packet holds a cleaned percent only in the first
                    // case.
                    handler.obtainMessage(22, 1, 0, percentBefore - percentAfter).sendToTarget();
                } else {
                    handler.obtainMessage(22, 2, 0).sendToTarget();
                }
                sendResponse(OK, 1, 23, packet, mobileVersion);
                break;
            }
            case 24: {
                TrashPacket packet = new TrashPacket();
                packet.dealDecode(mobileVersion, cmd, data);
                TrashUtils trash = TrashUtils.getInstance();
                // The scan runs elsewhere, and this thread polls every 100 ms until it finishes,
                // blocking the reader until then.
                trash.startScan(serverService);
                while (!trash.isScanFinished()) {
                    pause(100);
                }
                // The result array is read in a fixed order: total, then system, app, ad, soft and
                // memory trash.
                long[] sizes = trash.getTrashDetails();
                packet.setTotalSize(sizes[0]);
                packet.setSystemTrash(sizes[1]);
                packet.setAppTrash(sizes[2]);
                packet.setAdTrash(sizes[3]);
                packet.setSoftTrash(sizes[4]);
                packet.setMemoryTrash(sizes[5]);
                sendResponse(OK, 1, 24, packet, mobileVersion);
                break;
            }
            case 25: {
                TrashPacket packet = new TrashPacket();
                packet.dealDecode(mobileVersion, cmd, data);
                TrashUtils trash = TrashUtils.getInstance();
                // The size found by the last scan is what the clean frees.
                long size = trash.getTrashSize();
                trash.cleanTrash(serverService);
                TrashCleanPacket cleanPacket = new TrashCleanPacket();
                cleanPacket.cleanedTrash = size;
                // isShowToast decides whether the TV also shows a notice: arg1 3 with the
                // formatted size, or arg1 5 when the size is 0. The phone gets the size either
                // way.
                if (packet.isShowToast()) {
                    if (size > 0) {
                        handler.obtainMessage(22, 3, 0, trash.formatSize(size)).sendToTarget();
                    } else {
                        handler.obtainMessage(22, 5, 0).sendToTarget();
                    }
                }
                sendResponse(OK, 1, 25, cleanPacket, mobileVersion);
                break;
            }
            case 28: {
                NetSpeedPacket packet = new NetSpeedPacket();
                packet.dealDecode(mobileVersion, cmd, data);
                // One baseline sample, then one a second, as the net speed screen does.
                NetSpeedMonitor.startSpeedTest(serverService);
                NetSpeedMonitor.sampleSpeed(1000);
                for (int i = 0; i < 4; i++) {
                    pause(1000);
                    NetSpeedMonitor.sampleSpeed(1000);
                }
                packet.setSpeed(NetSpeedMonitor.averageSpeed());
                NetSpeedMonitor.cancelSpeedTest(serverService);
                packet.setWifeName(NetworkUtils.getWifiName(serverService));
                packet.setIp(serverService.getIpAddress());
                if (packet.isShowToast()) {
                    // arg1 4 hands the handler a text with the averaged speed in KB/s.
                    handler.obtainMessage(22, 4, 0, "当前网速 " + packet.getSpeed() + "KB/s").sendToTarget();
                }
                sendResponse(OK, 1, 28, packet, mobileVersion);
                break;
            }
            case 29: {
                UpdateInfo latest = UpdateManager.getLatestUpdateInfo();
                UpdateTvPacket packet = new UpdateTvPacket();
                // An update is offered only when the latest TV version code is strictly above this
                // app's; no update info means no update.
                packet.setUpdate(latest != null && latest.getTvVersionCode() > TvAppInfo.mVersionCode);
                sendResponse(OK, 1, 29, packet, mobileVersion);
                break;
            }
            case 30: {
                MiHttpServerPacket packet = new MiHttpServerPacket();
                packet.setAlive(serverService.isHttpServerAlive());
                sendResponse(OK, 1, 30, packet, mobileVersion);
                break;
            }
            case 31: {
                MiCodePacket packet = new MiCodePacket();
                packet.dealDecode(mobileVersion, cmd, data);
                // Message 1000 carries a string to the handler, and cmd 32 sends its reservation
                // text the same way.
                handler.obtainMessage(1000, packet.getMiCode()).sendToTarget();
                break;
            }
            case 32: {
                ReservedPacket packet = new ReservedPacket();
                packet.dealDecode(mobileVersion, cmd, data);
                handler.obtainMessage(1000, "已预约 " + packet.getPlayName() + " "
                        + packet.getPlayTime() + " " + packet.getLiveStation()).sendToTarget();
                break;
            }
            case 33: {
                UpnpPathPack packet = new UpnpPathPack();
                packet.dealDecode(mobileVersion, cmd, data);
                UpnpManager.getInstance().push(packet.getPath());
                break;
            }
            case 34: {
                UpnpControlPack packet = new UpnpControlPack();
                packet.dealDecode(mobileVersion, cmd, data);
                // Any value other than "play", including null, pauses.
                if ("play".equals(packet.getPlay())) {
                    UpnpManager.getInstance().resume();
                } else {
                    UpnpManager.getInstance().pause();
                }
                break;
            }
            case 35: {
                UpnpSeekPacket packet = new UpnpSeekPacket();
                packet.dealDecode(mobileVersion, cmd, data);
                // The seek value arrives as text and is parsed as a long before seeking.
                UpnpManager.getInstance().seekTo(Long.parseLong(packet.getSeek()));
                break;
            }
            case 36: {
                UpnpPositionPacket packet = new UpnpPositionPacket();
                packet.setPosition(String.valueOf(UpnpManager.getInstance().getPosition()));
                sendResponse(OK, 1, 36, packet, mobileVersion);
                break;
            }
            default:
                Logger.info(TAG, "unknown cmd " + cmd);
                break;
        }
    }

    /**
     * Sleeps for the given time; an interrupt only ends that sleep early.
     */
    private static void pause(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }
}
