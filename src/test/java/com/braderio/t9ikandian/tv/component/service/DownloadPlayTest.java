/*
 * Plays the phone's side of the TV protocol against the ServerService that SystemHost starts,
 * writing framed commands over a loopback socket. Each test alternates between reading reply
 * frames and telling SystemHost to perform the steps the system would take: running pending
 * services, completing downloads, installing or removing packages. read asserts the cmd of the
 * next frame, so every frame the service sends must be read in order, even when its content is
 * ignored. Static state that some tests change, such as TvAppInfo.mCtrlType and
 * TvDeviceInfo.boxId, is restored in finally blocks. tearDown waits for the shared SocketHandler
 * to drop every client so the next test's connect count starts from zero.
 */
package com.braderio.t9ikandian.tv.component.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

import com.braderio.t9ikandian.HomeLauncher;
import com.braderio.t9ikandian.R;
import com.braderio.t9ikandian.SystemHost;
import com.braderio.t9ikandian.tv.common.DownloadRegistryById;
import com.braderio.t9ikandian.tv.common.DownloadRegistryByKey;
import com.braderio.t9ikandian.tv.common.NoClientPlayer;
import com.braderio.t9ikandian.tv.common.UpdateManager;
import com.braderio.t9ikandian.tv.component.service.socket.SocketHandler;
import com.braderio.t9ikandian.tv.entity.TvAppInfo;
import com.braderio.t9ikandian.tv.entity.TvDeviceInfo;
import com.braderio.t9ikandian.tv.entity.UpdateInfo;
import com.braderio.t9ikandian.tv.network.api.NetworkConfig;
import com.braderio.t9ikandian.tv.network.packet.NewPlayPacket;
import com.braderio.t9ikandian.util.GsonHelper;
import com.braderio.t9ikandian.util.NetworkUtils;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.Socket;

import stub.BackendStub;

/**
 * Downloads, installs and plays as a phone sees them over a real socket to ServerService. The
 * system's own steps are SystemHost's: the services the app starts are run, a download is
 * completed by fetching it from the backend stand-in, and an install adds the package and sends
 * PACKAGE_ADDED.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadPlayTest {
    /**
     * The version word written into every outgoing frame header; read skips the reply's version.
     */
    private static final int VERSION = 7;
    private final Application app = RuntimeEnvironment.getApplication();
    private final SystemHost host = new SystemHost(app, null);
    private BackendStub backend;
    private String url;
    private Socket phone;

    @Before
    public void setUp() throws Exception {
        backend = BackendStub.start();
        System.setProperty(NetworkConfig.SERVER_PROPERTY, backend.base());
        // Download URL served by this test's backend; the failure test uses a sibling path
        // expected to fail.
        url = backend.base() + "/jitvui/apk/videoplayer.apk";
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Starts the services already requested, including ServerService, so its socket listens
        // before connect runs; the same call later returns zero when no service is pending, which
        // runDownloadService polls.
        host.startServices();
        // Waits until SocketHandler has registered this one client.
        phone = connect(1);
    }

    @After
    public void tearDown() throws Exception {
        if (phone != null) {
            phone.close();
        }
        host.stop();
        // Without this wait a client left over from this test could satisfy the next test's
        // connect(1) before its own socket is registered.
        long end = System.currentTimeMillis() + 10000;
        while (SocketHandler.getInstance().clientCount() > 0 && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        System.clearProperty(NetworkConfig.SERVER_PROPERTY);
        backend.stop();
    }

    @Test
    public void installCommandReportsEachStepAndDeletesTheApk() throws Exception {
        String pkg = "com.example.install";
        // app leaves its JSON object open, so each caller appends extra fields and the closing
        // brace; cmd 11 with type 32 asks for a download followed by an install.
        send(phone, 11, app(pkg, url) + ",\"type\":32}");
        // Progress frames on cmd 15 start with status 0 before the download service has even run.
        assertEquals(0, status(read(phone, 15)));
        runDownloadService();
        // completeDownloads returns the files it fetched; the one apk queued here is the first.
        File apk = host.completeDownloads().get(0);

        // The sequence observed: 2 on cmd 15 once the download finishes, then 0 on cmd 11 as the
        // installer is opened for the downloaded file, and finally 1 on cmd 11 once the package
        // appears.
        assertEquals(2, status(read(phone, 15)));
        JSONObject install = read(phone, 11);
        assertEquals(0, status(install));
        assertEquals(32, install.getJSONObject("data").getInt("type"));
        Intent installer = nextActivity(Intent.ACTION_VIEW);
        assertEquals(Uri.fromFile(apk), installer.getData());

        // After the package is added, the apk file is deleted and the key registry entry for the
        // package is cleared.
        host.install(pkg, 3);
        assertEquals(1, status(read(phone, 11)));
        assertFalse(apk.exists());
        assertNull(DownloadRegistryByKey.getDownload(pkg));
    }

    @Test
    public void badUrlAndFailedDownloadAreReportedAsFailed() throws Exception {
        // An ftp URL still gets the start frame with status 0, but after the service runs the next
        // frame has status 3 and no download is registered by id.
        send(phone, 11, app("com.example.bad", "ftp://127.0.0.1/app.apk") + ",\"type\":32}");
        assertEquals(0, status(read(phone, 15)));
        runDownloadService();
        assertEquals(3, status(read(phone, 15)));
        assertEquals(0, DownloadRegistryById.countDownloads());

        send(phone, 11, app("com.example.lost", backend.base() + "/jitvui/apk/lost.apk") + ",\"type\":32}");
        // The start frame is read only to keep the frames in order.
        read(phone, 15);
        runDownloadService();
        // Here the download itself fails when SystemHost tries to fetch the missing file, giving
        // status 3 and no entry left under the package key.
        host.completeDownloads();
        assertEquals(3, status(read(phone, 15)));
        assertNull(DownloadRegistryByKey.getDownload("com.example.lost"));
    }

    @Test
    public void installedAppPlaysAndAListPlaysItsChosenEntry() throws Exception {
        String pkg = "com.example.player";
        // The package is present before the play command, so cmd 10 is answered directly with
        // status 1 and the app is launched with the video extras.
        host.installPackage(pkg, 3);
        send(phone, 10, app(pkg, url) + ",\"videoId\":\"v1\",\"videoType\":\"movie\",\"playData\":\"p1\"}");
        JSONObject reply = read(phone, 10);
        assertEquals(1, reply.getInt("status"));
        assertEquals("v1", reply.getJSONObject("data").getString("videoId"));
        // nextActivity skips started activities whose action differs, such as earlier installer
        // intents.
        Intent launch = nextActivity(Intent.ACTION_MAIN);
        assertEquals("v1", launch.getStringExtra("videoId"));
        assertEquals("movie", launch.getStringExtra("videoType"));
        assertEquals("p1", launch.getStringExtra("playData"));

        // The chosen entry is played, not the first one (a missing app, which would download).
        send(phone, 12, "{\"playPackageName\":\"" + pkg + "\",\"playList\":["
                + app("com.example.missing", url) + "}," + app(pkg, url) + ",\"videoId\":\"v2\"}]}");
        // In the cmd 12 payload the first list entry is closed with its own brace, and the second,
        // installed entry carries videoId v2 before the list and object are closed; the reply is a
        // cmd 10 frame for v2.
        assertEquals("v2", read(phone, 10).getJSONObject("data").getString("videoId"));
        assertEquals(pkg, nextActivity(Intent.ACTION_MAIN).getComponent().getPackageName());
    }

    @Test
    public void missingAppIsDownloadedAsType1AndPlayedOnceInstalled() throws Exception {
        String pkg = "com.example.later";
        // The app is not installed, so instead of a play reply the phone first gets a progress
        // frame with type 1 rather than 32.
        send(phone, 10, app(pkg, url) + ",\"videoId\":\"v3\"}");
        JSONObject started = read(phone, 15);
        assertEquals(0, status(started));
        assertEquals(1, started.getJSONObject("data").getInt("type"));
        runDownloadService();
        host.completeDownloads();
        // The download-finished frame on cmd 15 and the installer frame on cmd 11 are read and
        // ignored to reach the frames that follow the install.
        read(phone, 15);
        read(phone, 11);

        host.install(pkg, 3);
        assertEquals(1, status(read(phone, 11)));
        // Once installed, the pending play is carried out: a cmd 10 reply for v3 and a launch with
        // the same videoId.
        assertEquals("v3", read(phone, 10).getJSONObject("data").getString("videoId"));
        Intent launch = nextActivity(Intent.ACTION_MAIN);
        assertEquals(pkg, launch.getComponent().getPackageName());
        assertEquals("v3", launch.getStringExtra("videoId"));
    }

    @Test
    public void playWithoutPhoneDownloadsInstallsSilentlyAndOpens() throws Exception {
        String pkg = "com.example.alone";
        // The packet is parsed from the same JSON shape a phone would send, but no socket is
        // involved.
        NewPlayPacket packet = GsonHelper.fromJson(app(pkg, url) + "}", NewPlayPacket.class);
        // The static control type is switched to 1 only around the silent-install part and set
        // back to 0 in finally, so later tests are unaffected.
        TvAppInfo.mCtrlType = 1;
        try {
            NoClientPlayer.getInstance().play(app, packet);
            runDownloadService();
            host.completeDownloads();
            // The silent install: a committed session while the notice names the app.
            assertEquals(1, app.getPackageManager().getPackageInstaller().getAllSessions().size());
            // The overlay text must contain the appName "Demo" from the app JSON.
            assertTrue(overlayText(R.id.tv_info_silent_install_notification).contains("Demo"));
        } finally {
            TvAppInfo.mCtrlType = 0;
        }
        host.install(pkg, 3);
        assertEquals(pkg, nextActivity(Intent.ACTION_MAIN).getComponent().getPackageName());
        // After installing and opening the app, no overlay holds the notice view any more, which
        // overlayText reports as "".
        assertEquals("", overlayText(R.id.tv_info_silent_install_notification));
    }

    @Test
    public void cancelRemovesTheDownload() throws Exception {
        send(phone, 11, app("com.example.cancel", url) + ",\"type\":32}");
        read(phone, 15);
        runDownloadService();
        // Running the service queues exactly one DownloadManager request.
        assertEquals(1, downloadManager().getRequestCount());

        // cmd 13 cancels by package name and version code; the cancel also reaches
        // DownloadManagerService as a started service, so it has to be run again before the
        // request disappears.
        send(phone, 13, "{\"packageName\":\"com.example.cancel\",\"versionCode\":3}");
        runDownloadService();
        assertEquals(0, downloadManager().getRequestCount());
        assertEquals(0, DownloadRegistryById.countDownloads());
    }

    @Test
    public void uninstallIsToldToEveryPhone() throws Exception {
        // connect(2) returns only once SocketHandler counts the second client.
        Socket second = connect(2);
        try {
            String pkg = "com.example.gone";
            host.install(pkg, 3);
            shadowOf(app.getPackageManager()).removePackage(pkg);
            // The package is removed from the package manager first, then the removal broadcast is
            // sent; each connected phone must get a cmd 27 frame naming it.
            host.broadcast(Intent.ACTION_PACKAGE_REMOVED, pkg);
            assertEquals(pkg, read(phone, 27).getJSONObject("data").getString("packageName"));
            assertEquals(pkg, read(second, 27).getJSONObject("data").getString("packageName"));
        } finally {
            second.close();
        }
    }

    @Test
    public void appStoreBoxAsksItsUdpPeerToDownload() throws Exception {
        // On loopback Wi-Fi the app-store peer is expected at 127.0.0.1.
        HomeLauncher.useLoopbackWifi(app, "T9-Test");
        appStoreBoxAsksItsUdpPeerAt("127.0.0.1");
    }

    @Test
    public void appStoreBoxOnEthernetAsksItsPeerAtItsOwnAddress() throws Exception {
        // With an active Ethernet network the peer is expected at the device's own address as
        // returned by NetworkUtils.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_ETHERNET, 0,
                        true, NetworkInfo.State.CONNECTED));
        appStoreBoxAsksItsUdpPeerAt(NetworkUtils.getLocalIpAddress());
    }

    private void appStoreBoxAsksItsUdpPeerAt(String ip) throws Exception {
        // The UDP peer listens on port 1980 at the address under test; the ten-second timeout
        // turns a missing datagram into a failure.
        DatagramSocket peer = new DatagramSocket(new InetSocketAddress(ip, 1980));
        peer.setSoTimeout(10000);
        // The static box id is set to 5 for this flow and set back to 0 in finally.
        TvDeviceInfo.boxId = 5;
        Socket store = connect(2);
        try {
            send(store, 11, app("net.myvst.v2", url) + ",\"type\":32}");
            DatagramPacket packet = new DatagramPacket(new byte[4096], 4096);
            peer.receive(packet);
            // The first datagram is a CONNECTSP handshake; answering with the same cmd to the
            // sender's address is what lets the download command follow.
            assertEquals("CONNECTSP", json(packet).getString("cmd"));
            byte[] answer = "{\"cmd\":\"CONNECTSP\"}".getBytes("UTF-8");
            peer.send(new DatagramPacket(answer, answer.length, packet.getSocketAddress()));

            peer.receive(packet);
            JSONObject command = json(packet);
            assertEquals("SKY_COMMAND_APPSTORE_MOBILE_DOWNLOAD_SKYAPP", command.getString("cmd"));
            // param is a JSON string whose params field is itself a JSON string, so two parses are
            // needed to reach appid.
            JSONObject params = new JSONObject(new JSONObject(command.getString("param")).getString("params"));
            assertEquals("2326", params.getString("appid"));
            // The download is still tracked locally under the package name, and the store socket
            // gets a start frame with status 0.
            assertNotNull(DownloadRegistryByKey.getDownload("net.myvst.v2"));
            assertEquals(0, status(read(store, 15)));
        } finally {
            TvDeviceInfo.boxId = 0;
            store.close();
            peer.close();
        }
    }

    @Test
    public void updateIsOfferedOnlyWhenNewer() throws Exception {
        // An UpdateInfo with the current version code makes cmd 29 answer update false; one
        // version higher makes it answer true.
        new UpdateManager(app).sendUpdateBroadcast(GsonHelper.fromJson(
                "{\"tvVersionCode\":" + TvAppInfo.mVersionCode + "}", UpdateInfo.class), false);
        send(phone, 29, "{}");
        assertFalse(read(phone, 29).getJSONObject("data").getBoolean("update"));
        new UpdateManager(app).sendUpdateBroadcast(GsonHelper.fromJson(
                "{\"tvVersionCode\":" + (TvAppInfo.mVersionCode + 1) + "}", UpdateInfo.class), false);
        send(phone, 29, "{}");
        assertTrue(read(phone, 29).getJSONObject("data").getBoolean("update"));
    }

    /**
     * Builds an unclosed JSON object, e.g. app("a.b", "u") gives
     * {"packageName":"a.b","appName":"Demo","versionCode":3,"downloadUrl":"u" with no closing
     * brace.
     */
    private static String app(String pkg, String url) {
        return "{\"packageName\":\"" + pkg + "\",\"appName\":\"Demo\",\"versionCode\":3,\"downloadUrl\":\"" + url + "\"";
    }

    /**
     * Connects with a five-second timeout, gives reads fifteen seconds, then polls every 20 ms
     * until SocketHandler counts at least this many clients, failing after ten seconds.
     */
    private Socket connect(int clients) throws Exception {
        Socket socket = new Socket();
        socket.connect(new InetSocketAddress("127.0.0.1", ServerService.socketPort), 5000);
        socket.setSoTimeout(15000);
        long end = System.currentTimeMillis() + 10000;
        while (SocketHandler.getInstance().clientCount() < clients) {
            assertTrue("no client", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
        return socket;
    }

    /**
     * A frame is four big-endian ints, the body length, cmd and version, then the UTF-8 body; "{}"
     * sends a length of 2.
     */
    private static void send(Socket socket, int cmd, String json) throws Exception {
        byte[] body = json.getBytes("UTF-8");
        DataOutputStream out = new DataOutputStream(socket.getOutputStream());
        out.writeInt(body.length);
        out.writeInt(cmd);
        out.writeInt(VERSION);
        out.write(body);
        out.flush();
    }

    /**
     * The next reply frame, which must be of this cmd.
     */
    private static JSONObject read(Socket socket, int cmd) throws Exception {
        // DataInputStream adds no buffering, so wrapping the socket stream anew on each call loses
        // no bytes between frames.
        DataInputStream in = new DataInputStream(socket.getInputStream());
        byte[] body = new byte[in.readInt()];
        assertEquals(cmd, in.readInt());
        // The reply's version word is read and discarded.
        in.readInt();
        in.readFully(body);
        return new JSONObject(new String(body, "UTF-8"));
    }

    private static int status(JSONObject reply) throws Exception {
        return reply.getJSONObject("data").getInt("status");
    }

    /**
     * Only the received length is decoded, because the 4096-byte buffer is reused for the next
     * datagram.
     */
    private static JSONObject json(DatagramPacket packet) throws Exception {
        return new JSONObject(new String(packet.getData(), 0, packet.getLength(), "UTF-8"));
    }

    /**
     * Waits for the app to start DownloadManagerService, and runs it.
     */
    private void runDownloadService() throws Exception {
        // Polls every 20 ms until startServices runs something, failing after ten seconds.
        long end = System.currentTimeMillis() + 10000;
        while (host.startServices() == 0) {
            assertTrue("not started", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    private ShadowDownloadManager downloadManager() {
        return shadowOf((DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE));
    }

    /**
     * Consumes started activities in order, discarding each one whose action does not match.
     */
    private Intent nextActivity(String action) {
        Intent intent = shadowOf(app).getNextStartedActivity();
        while (!action.equals(intent.getAction())) {
            intent = shadowOf(app).getNextStartedActivity();
        }
        return intent;
    }

    /**
     * The text of the overlay view with this id, or "" when no overlay shows it.
     */
    private String overlayText(int id) {
        // Searches every view held by the window manager and returns the first match.
        ShadowWindowManagerImpl wm = Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));
        for (android.view.View view : wm.getViews()) {
            android.widget.TextView text = (android.widget.TextView) view.findViewById(id);
            if (text != null) {
                return text.getText().toString();
            }
        }
        return "";
    }
}
