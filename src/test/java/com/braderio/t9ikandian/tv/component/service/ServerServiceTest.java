/*
 * Runs ServerService inside Robolectric and talks to it from the test thread as a phone would: a
 * TCP socket carrying framed commands, plain HTTP requests to its http port, and a UDP socket that
 * catches its discovery datagram. The service does its socket work off the main thread and posts
 * UI effects to the main looper, so tests either poll with waitFor, which idles the looper between
 * checks, or call idle before looking at toasts and overlay windows. Connection events reach the
 * test through a listener registered with CallbackRegistry: true on connect and false on
 * disconnect. setUp waits for the connect event and tearDown for the client count to drop to zero,
 * so no client carries over into the next test.
 */
package com.braderio.t9ikandian.tv.component.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.braderio.t9ikandian.R;
import com.braderio.t9ikandian.tv.common.IconPathUtils;
import com.braderio.t9ikandian.tv.common.VoiceBroadcastKeys;
import com.braderio.t9ikandian.tv.component.service.socket.SocketHandler;
import com.braderio.t9ikandian.tv.entity.TvAppInfo;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadows.util.DataSource;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

/**
 * The TV service as a phone sees it: a real socket to a ServerService that Robolectric creates,
 * framed commands and replies, the HTTP routes and the discovery datagram, all on loopback.
 */
@RunWith(RobolectricTestRunner.class)
public class ServerServiceTest {
    /**
     * The version word sent in every frame; command also expects it back in each reply.
     */
    private static final int VERSION = 7;
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Events the service posts, collected by the listener below; setUp and the disconnect test
     * look for true and false in it.
     */
    private final List<Object> events = new ArrayList<>();
    private final EventListener listener = new EventListener() {
        @Override
        public void onEvent(Object event) {
            events.add(event);
        }
    };
    private ServiceController<ServerService> controller;
    private Socket phone;

    @Before
    public void setUp() throws Exception {
        CallbackRegistry.getInstance().register(listener);
        // Only create is called, and the test connects immediately afterwards, so the socket must
        // already be listening when create returns.
        controller = Robolectric.buildService(ServerService.class).create();
        phone = new Socket();
        phone.connect(new InetSocketAddress("127.0.0.1", ServerService.socketPort), 5000);
        phone.setSoTimeout(15000);
        // The connect event is posted after the client is registered and the prompt is sent.
        waitFor(new Callable<Boolean>() {
            // Waiting for this event means the prompt overlay has already been shown and the
            // client is registered.
            public Boolean call() {
                return events.contains(true);
            }
        });
    }

    @After
    public void tearDown() throws Exception {
        phone.close();
        // The service is destroyed after the socket is closed, and the wait below makes sure
        // SocketHandler has dropped the client before the next test.
        controller.destroy();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return SocketHandler.getInstance().clientCount() == 0;
            }
        });
        CallbackRegistry.getInstance().unregister(listener);
    }

    @Test
    public void connectRegistersAndPromptsThenDisconnectRemoves() throws Exception {
        // The key joins the address and port the service sees for the phone, which is the socket's
        // local port on this side.
        String key = SocketHandler.joinPair("127.0.0.1", String.valueOf(phone.getLocalPort()));
        assertNotNull(SocketHandler.getInstance().getClient(key));
        assertTrue(SocketHandler.getInstance().getKeys().contains(key));
        assertEquals(1, SocketHandler.getInstance().clientCount());
        // Connecting shows the prompt overlay.
        assertNotNull(shownView(R.id.tv_info_notification_prompt));

        phone.close();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Both conditions are needed: the client is removed and the false disconnect event
                // has been posted.
                return SocketHandler.getInstance().clientCount() == 0 && events.contains(false);
            }
        });
        assertFalse(SocketHandler.getInstance().getKeys().contains(key));
    }

    @Test
    public void volumeIsSetStepsUpAndMutes() throws Exception {
        // cmd 20 sets curVolume absolutely, key 1 steps up and key 2 steps down by one, and key 3
        // mutes: 5, then 6, then 5, then 0 with isMute true.
        JSONObject data = command(20, "{\"curVolume\":5}");
        assertEquals(5, data.getInt("curVolume"));
        assertTrue(data.getInt("maxVolume") >= 5);
        assertEquals(6, command(20, "{\"key\":1}").getInt("curVolume"));
        assertEquals(5, command(20, "{\"key\":2}").getInt("curVolume"));
        data = command(20, "{\"key\":3}");
        assertEquals(0, data.getInt("curVolume"));
        assertTrue(data.getBoolean("isMute"));
    }

    @Test
    public void voiceOrdersBroadcastHelpAndShowTips() throws Exception {
        // cmd 21 with type 4 sends a broadcast with the voice action and the key as an extra, and
        // type 3 shows the keyword in quotes in a tip overlay.
        send(21, "{\"type\":4,\"key\":2}");
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return !shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().isEmpty();
            }
        });
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
        assertEquals(VoiceBroadcastKeys.ACTION, intent.getAction());
        assertEquals(2, intent.getIntExtra(VoiceBroadcastKeys.EXTRA_KEY, -1));

        send(21, "{\"type\":3,\"keyWord\":\"新闻\"}");
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return shownView(R.id.tv_title_voice_tip) != null;
            }
        });
        assertEquals("\"新闻\"", shownText(R.id.tv_title_voice_tip));
        // The tip goes three seconds after it was shown.
        waitFor(new Callable<Boolean>() {
            // waitFor allows up to ten seconds of real time, well past the three-second lifetime.
            public Boolean call() {
                return shownView(R.id.tv_title_voice_tip) == null;
            }
        });
    }

    @Test
    public void memoryFiguresAndCleanWithNothingToFree() throws Exception {
        // The first query reads the real total; then available memory is set to a quarter of it,
        // e.g. total 4000 gives avail 1000, used 3000 and usedPercent 75.
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        JSONObject data = command(22, "{}");
        long total = data.getLong("totalMemory");
        assertTrue(total > 0);
        info.availMem = total / 4;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(info);
        data = command(22, "{}");
        assertEquals(75, data.getInt("usedPercent"));
        assertEquals(total - total / 4, data.getLong("usedMemory"));

        // Cleaning with nothing to free reports 0 percent and shows the healthy notice once the
        // looper runs.
        assertEquals(0, command(23, "{}").getInt("cleanedPercent"));
        idle();
        assertEquals(app.getString(R.string.notification_clean_info_health), shownText(R.id.tv_info_notification_clean));
    }

    @Test
    public void trashIsScannedThenCleaned() throws Exception {
        // A 2048-byte file at the root of external storage counts as system trash, and TotalSize
        // covers at least it.
        File junk = new File(Environment.getExternalStorageDirectory(), "junk.log");
        write(junk, 2048);
        JSONObject data = command(24, "{}");
        assertEquals(2048, data.getLong("systemTrash"));
        long total = data.getLong("TotalSize");
        assertTrue(total >= 2048);

        // cmd 25 frees the whole scanned total, deletes the file, and the notice shows 2048 bytes
        // as 2.0KB.
        assertEquals(total, command(25, "{\"showToast\":true}").getLong("cleanedTrash"));
        assertFalse(junk.exists());
        idle();
        assertTrue(shownText(R.id.tv_info_notification_clean).contains("2.0KB"));
    }

    @Test
    public void netSpeedTestReportsSpeedAndShowsIt() throws Exception {
        // The shown text uses the same speed value the reply reports.
        JSONObject data = command(28, "{\"status\":true,\"showToast\":true}");
        assertTrue(data.getBoolean("status"));
        idle();
        assertEquals("当前网速 " + data.getInt("speed") + "KB/s", shownText(R.id.tv_info_notification_clean));
    }

    @Test
    public void httpAliveAndCodesAreShown() throws Exception {
        // cmd 31 shows its msg as a toast and cmd 32 shows a toast naming the program, time and
        // station; both are sent without reading a reply.
        assertTrue(command(30, "{}").getBoolean("httpServerIsAlive"));
        send(31, "{\"msg\":\"4321\"}");
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return "4321".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        send(32, "{\"playName\":\"News\",\"playTime\":\"19:00\",\"liveStation\":\"CCTV-1\"}");
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                String text = ShadowToast.getTextOfLatestToast();
                return text.contains("News") && text.contains("19:00") && text.contains("CCTV-1");
            }
        });
    }

    @Test
    public void pushedLinkPlaysSeeksPausesAndReportsPosition() throws Exception {
        String url = "http://127.0.0.1/movie.mp4";
        // ShadowMediaPlayer needs media info registered for the URL: a 60-second duration with no
        // preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(60000, 0));
        send(33, "{\"path\":\"" + url + "\",\"duration\":60000}");
        // Before the looper runs, the position is still "0"; advancing the clock five seconds
        // moves it to about 5000 ms, within 50 ms.
        assertEquals("0", command(36, "{}").getString("position"));
        idle();
        shadowOf(Looper.getMainLooper()).idleFor(5, TimeUnit.SECONDS);
        assertEquals(5000, command(36, "{}").getLong("position"), 50);

        send(35, "{\"seek\":\"20000\"}");
        // This query is a round trip after the plain send, so the seek has been received before
        // the looper is idled to apply it.
        command(36, "{}");
        idle();
        assertEquals(20000, command(36, "{}").getLong("position"), 50);

        send(34, "{\"play\":\"pause\"}");
        command(36, "{}");
        idle();
        // While paused, three more seconds pass without moving the position from 20000.
        shadowOf(Looper.getMainLooper()).idleFor(3, TimeUnit.SECONDS);
        assertEquals(20000, command(36, "{}").getLong("position"), 50);
    }

    @Test
    public void httpRoutesServeAppsIconsVolumeAndRefuseTheRest() throws Exception {
        // The JSON body starts after the blank line that ends the headers; the test picks out the
        // entry for the app's own package.
        String list = http("/applist/");
        assertTrue(list.startsWith("HTTP/1.1 200"));
        JSONArray apps = new JSONObject(list.substring(list.indexOf("\r\n\r\n") + 4)).getJSONArray("data");
        JSONObject self = null;
        for (int i = 0; i < apps.length(); i++) {
            if (TvAppInfo.PACKAGENAME.equals(apps.getJSONObject(i).getString("packageName"))) {
                self = apps.getJSONObject(i);
            }
        }
        assertEquals("10000000000000", self.getString("time"));
        String icon = self.getString("appIcon");
        // The icon URL points at the http port under /icon/, and requesting that path returns a
        // PNG.
        assertTrue(icon.contains(":" + ServerService.httpPort + "/icon/"));
        String iconReply = http(icon.substring(icon.indexOf("/icon/")));
        assertTrue(iconReply.startsWith("HTTP/1.1 200"));
        assertTrue(iconReply.contains("image/png"));

        String volume = http("/getVolumeInfo");
        JSONObject json = new JSONObject(volume.substring(volume.indexOf("\r\n\r\n") + 4));
        assertTrue(json.getInt("maxVolume") > 0);
        assertTrue(json.has("curVolume"));

        // An unknown route is answered with this custom status line.
        assertTrue(http("/nothing").startsWith("HTTP/1.1 10086 not use feizi"));
        // A file placed in the icon directory's parent must not be reachable through an encoded
        // ../ in the icon path; the request gets the same refusal status.
        write(new File(new File(IconPathUtils.getIconDir(app)).getParentFile(), "secret.png"), 16);
        assertTrue(http("/icon/..%2Fsecret").startsWith("HTTP/1.1 10086"));
    }

    @Test
    public void discoveryDatagramArrivesOnLoopback() throws Exception {
        // The socket is created unbound so address reuse can be enabled before binding, which Java
        // requires.
        DatagramSocket socket = new DatagramSocket(null);
        socket.setReuseAddress(true);
        // The service's discovery datagram is expected on the first broadcast port at loopback,
        // carrying its socket and http ports.
        socket.bind(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), ServerService.broadcastPorts[0]));
        socket.setSoTimeout(8000);
        try {
            DatagramPacket packet = new DatagramPacket(new byte[1024], 1024);
            socket.receive(packet);
            JSONObject json = new JSONObject(new String(packet.getData(), 0, packet.getLength(), "UTF-8"));
            assertEquals(ServerService.socketPort, json.getInt("port"));
            assertEquals(ServerService.httpPort, json.getInt("httpPort"));
        } finally {
            socket.close();
        }
    }

    /**
     * Writes one frame: body length, cmd and version as big-endian ints, then the UTF-8 body.
     */
    private void send(int cmd, String json) throws Exception {
        byte[] body = json.getBytes("UTF-8");
        DataOutputStream out = new DataOutputStream(phone.getOutputStream());
        out.writeInt(body.length);
        out.writeInt(cmd);
        out.writeInt(VERSION);
        out.write(body);
        out.flush();
    }

    /**
     * Sends a command and reads its reply frame, which must carry the same cmd and the phone's
     * version; returns the reply's data.
     */
    private JSONObject command(int cmd, String json) throws Exception {
        // The reply status must be 1; commands are matched to replies only by order, so unread
        // replies to earlier plain sends would break this.
        send(cmd, json);
        DataInputStream in = new DataInputStream(phone.getInputStream());
        byte[] body = new byte[in.readInt()];
        assertEquals(cmd, in.readInt());
        assertEquals(VERSION, in.readInt());
        in.readFully(body);
        JSONObject reply = new JSONObject(new String(body, "UTF-8"));
        assertEquals(1, reply.getInt("status"));
        return reply.getJSONObject("data");
    }

    /**
     * The HTTP/1.0 request carries no keep-alive, so the server may close after replying; the read
     * loop runs until end of stream and returns headers and body as one string.
     */
    private static String http(String path) throws Exception {
        Socket socket = new Socket("127.0.0.1", ServerService.httpPort);
        try {
            socket.setSoTimeout(10000);
            OutputStream out = socket.getOutputStream();
            out.write(("GET " + path + " HTTP/1.0\r\nHost: 127.0.0.1\r\n\r\n").getBytes("UTF-8"));
            out.flush();
            InputStream in = socket.getInputStream();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) != -1; ) {
                bytes.write(buffer, 0, n);
            }
            return bytes.toString("UTF-8");
        } finally {
            socket.close();
        }
    }

    /**
     * Creates missing parent directories and fills the file with size zero bytes.
     */
    private static void write(File file, int size) throws Exception {
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        out.write(new byte[size]);
        out.close();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Turns the main looper until the condition holds, failing after ten seconds.
     */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        // Idles before each check so posted UI work can make the condition true; polls every 20 ms
        // and fails after ten seconds.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            idle();
            if (condition.call()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    /**
     * The overlay window holding a view with this id, or null.
     */
    private View shownView(int id) {
        WindowManager wm = (WindowManager) app.getSystemService(Context.WINDOW_SERVICE);
        List<View> views = ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews();
        // Searches from the most recently added window backwards, so the newest overlay holding
        // the id is returned.
        for (int i = views.size() - 1; i >= 0; i--) {
            if (views.get(i).findViewById(id) != null) {
                return views.get(i);
            }
        }
        return null;
    }

    private String shownText(int id) {
        return ((TextView) shownView(id).findViewById(id)).getText().toString();
    }
}
