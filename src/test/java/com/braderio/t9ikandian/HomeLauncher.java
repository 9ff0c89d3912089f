package com.braderio.t9ikandian;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.braderio.t9ikandian.component.activity.MainActivity;
import com.braderio.t9ikandian.tv.common.PreferenceStore;
import com.braderio.t9ikandian.tv.component.service.ServerService;
import com.braderio.t9ikandian.tv.component.service.socket.SocketHandler;
import com.braderio.t9ikandian.tv.network.api.NetworkConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stub.BackendStub;

/**
 * The program's start: runs the launcher (MainActivity, or the screen -Dlauncher.activity names,
 * as {@code am start} would) and the TV service (ServerService) in Robolectric with the backend
 * stand-in on port 8890, prints what the home screen shows, writes it to target/home.png and keeps
 * the main looper turning for -Dlauncher.seconds (default 30) so the phone stand-in
 * (stubs/phone/phone.py) can connect; connection changes are printed as they come. Meanwhile
 * SystemHost does the system's part, and -Dlauncher.keys (e.g. DOWN,RIGHT,CENTER,BACK) are pressed
 * one a second, each followed by the focused view and what the top window shows. The app's clock
 * follows the wall clock, -Dlauncher.storage names the folder that is the box's external storage,
 * and each POST the backend stand-in gets (the app's reports) is printed.
 * Not part of the test suite (its name does not end in Test):
 * mvn -B --no-transfer-progress test -Dtest=HomeLauncher -Dlauncher.seconds=60
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-television-mdpi", shadows = SystemHost.RunningApps.class)
public class HomeLauncher {
    /**
     * Relative to the working directory. It is rewritten on each connection change and key press.
     */
    private static final File SCREENSHOT = new File("target/home.png");
    private static final int BACKEND_PORT = 8890;
    /**
     * Ten minutes, in the milliseconds MediaPlayer durations use.
     */
    private static final int MEDIA_MILLIS = 600000;
    private SystemHost host;
    private BackendStub backend;
    private long clock;
    private int reports;

    @Test
    public void run() throws Exception {
        // Integer.getInteger gives 30 when the property is missing or not a number.
        int seconds = Integer.getInteger("launcher.seconds", 30);
        String keys = System.getProperty("launcher.keys", "");
        String screen = System.getProperty("launcher.activity", MainActivity.class.getName());
        Application app = RuntimeEnvironment.getApplication();
        // The TV service needs its ports; say so plainly when another program holds them.
        for (int port : new int[]{ServerService.socketPort, ServerService.httpPort, BACKEND_PORT}) {
            try {
                new ServerSocket(port).close();
            } catch (java.io.IOException e) {
                throw new IllegalStateException("port " + port + " is in use; stop the program that holds it", e);
            }
        }
        backend = BackendStub.start(BACKEND_PORT);
        System.setProperty(NetworkConfig.SERVER_PROPERTY, backend.base());
        host = new SystemHost(app, System.out);
        try {
            // Frames run at their time on the looper, which moves on as the wall clock does.
            ShadowChoreographer.setPaused(true);
            if (System.getProperty("launcher.storage") != null) {
                // A relative path is made absolute against the working directory.
                ShadowEnvironment.setExternalStorageDirectory(Paths.get(System.getProperty("launcher.storage")).toAbsolutePath());
            }
            // Done before the services and the screen start, so they find a connected wifi named
            // T9-Home on loopback.
            useLoopbackWifi(app, "T9-Home");
            shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
            // Any link the app plays is a media of a fixed length.
            ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(MEDIA_MILLIS, 0));
            host.startServices();
            Activity activity = host.open(new Intent().setClassName(app,
                    screen.startsWith(".") ? app.getPackageName() + screen : screen));
            // Null for any other screen. The wait is then one second, and only that screen's texts
            // are printed.
            MainActivity home = activity instanceof MainActivity ? (MainActivity) activity : null;
            // Starting the clock here keeps turn() from replaying the opening as frames.
            clock = System.nanoTime(); // the looper was busy while the screen opened
            // Let the stand-in answer the QR code and the hot list.
            long settle = System.currentTimeMillis() + (home == null ? 1000 : 10000);
            // Ends early once the hot list and both QR codes are shown.
            while (System.currentTimeMillis() < settle && (home == null || !loaded(home))) {
                turn(100);
            }
            // One more second after loading, so work posted by the last answers runs before
            // printing.
            turn(1000);
            System.out.println();
            System.out.println("Backend stand-in: " + backend.base());
            System.out.println("TV service: TCP " + ServerService.socketPort + ", HTTP " + ServerService.httpPort);
            if (home != null) {
                printHome(home);
            } else {
                System.out.println("=== " + activity.getClass().getSimpleName() + " ===");
                System.out.println(SystemHost.texts(activity.getWindow().getDecorView()));
            }
            ScreenShot.write(activity.getWindow().getDecorView(), SCREENSHOT);
            System.out.println("Screenshot:  " + SCREENSHOT.getAbsolutePath()
                    + (ScreenShot.hasCjkFont() ? "" : " (no CJK font installed: Chinese text is drawn as boxes)"));
            System.out.println();
            System.out.println("Waiting " + seconds + " s for phones, e.g.: python3 stubs/phone/phone.py --port "
                    + ServerService.socketPort + " 22 '{}'");
            // An empty property gives no keys; splitting "" would give one empty name.
            List<String> remote = new ArrayList<>(Arrays.asList(keys.isEmpty() ? new String[0] : keys.split(",")));
            String last = home == null ? "" : connection(home);
            // The 1000L keeps the product in long arithmetic.
            long end = System.currentTimeMillis() + seconds * 1000L;
            long nextKey = System.currentTimeMillis() + 1000;
            while (System.currentTimeMillis() < end) {
                turn(50);
                String now = home == null ? "" : connection(home);
                // Without a home screen both strings stay empty, so home is set whenever this
                // branch runs.
                if (!now.equals(last)) {
                    last = now;
                    System.out.println("Connection:  " + now + " (phones: " + SocketHandler.getInstance().clientCount() + ")");
                    ScreenShot.write(home.getWindow().getDecorView(), SCREENSHOT);
                }
                if (!remote.isEmpty() && System.currentTimeMillis() >= nextKey) {
                    // The next key time advances from the schedule, not from now, so a late key
                    // does not push back the later ones.
                    nextKey += 1000;
                    host.press(remote.remove(0).trim());
                    host.step();
                    View window = host.focusedWindow();
                    if (window == null) {
                        System.out.println("  no window is shown");
                        // Skips the screenshot. The next key still comes a second later.
                        continue;
                    }
                    System.out.println("  focus: " + host.describe(window.findFocus()));
                    System.out.println("  shows: " + SystemHost.texts(window));
                    ScreenShot.write(window, SCREENSHOT);
                }
            }
            System.out.println("Done.");
        } finally {
            // Runs even when a step throws, so the ports are released and the property does not
            // leak into later tests in this JVM.
            host.stop();
            backend.stop();
            System.clearProperty(NetworkConfig.SERVER_PROPERTY);
        }
    }

    private static void printHome(MainActivity activity) {
        System.out.println("=== Home screen (MainActivity) ===");
        System.out.println("WiFi name:   " + shown(activity, R.id.tv_wifiname_activityname));
        System.out.println("IP address:  " + shown(activity, R.id.tv_ipaddress_activityname));
        System.out.println("Connection:  " + connection(activity));
        System.out.println("Version:     " + shown(activity, R.id.tv_version_activityname));
        System.out.println("QR code:     " + qrCode(activity, (ImageView) activity.findViewById(R.id.iv_qr_code_main_ac)));
        System.out.println("Help text:   " + shown(activity, R.id.tv_download_help_main_ac));
        System.out.println("Tabs:        " + shown(activity, R.id.tv_tab_one) + " | " + shown(activity, R.id.tv_tab_two)
                + " | " + shown(activity, R.id.tv_tab_three) + "   (" + shown(activity, R.id.tv_more) + ")");
        System.out.println("Hot list:");
        System.out.println("  big slot:  " + shown(activity, R.id.tv_hold_vp_name) + " - " + shown(activity, R.id.tv_hold_vp_remark));
        System.out.println("  small 1:   " + shown(activity, R.id.tv_hold_two_name));
        System.out.println("  small 2:   " + shown(activity, R.id.tv_hold_three_name));
        System.out.println("  QR code:   " + qrCode(activity, (ImageView) activity.findViewById(R.id.iv_qr_code_main_fr)));
    }

    /**
     * Gives the box a connected wifi on 127.0.0.1, so nothing is sent beyond loopback.
     */
    public static void useLoopbackWifi(Context context, String ssid) throws Exception {
        WifiInfo info = ShadowWifiInfo.newInstance();
        ShadowWifiInfo shadowInfo = Shadow.extract(info);
        shadowInfo.setInetAddress(InetAddress.getByName("127.0.0.1"));
        // Quoted, as the platform reports SSIDs; NetworkUtils.getWifiSsid strips the quotes.
        shadowInfo.setSSID("\"" + ssid + "\"");
        shadowOf((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
        // The active network is a connected wifi, so isWifiConnected holds and isEthernetConnected
        // does not.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0,
                        true, NetworkInfo.State.CONNECTED));
    }

    /**
     * Waits ms, runs the main looper's work for the time that really passed, frame by frame, then
     * the system's part, and prints the reports the backend stand-in got.
     */
    private void turn(long ms) throws Exception {
        // A real sleep, so work outside the main looper goes on meanwhile.
        Thread.sleep(ms);
        long now = System.nanoTime();
        // A view animation moves on by one frame per frame callback, so the looper goes a frame at a time.
        long frame = ShadowChoreographer.getFrameDelay().toNanos();
        // E.g. with a 16 ms frame delay, 50 ms that passed run as 16, 16, 16 and 2 ms.
        for (long passed = now - clock; passed > 0; passed -= frame) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofNanos(Math.min(passed, frame)));
        }
        // This is the time read before idling, so the time the idling took is run in the next
        // turn.
        clock = now;
        host.step();
        List<BackendStub.Recorded> requests = backend.requests();
        // reports carries over between turns, so each request is printed once; only POSTs are
        // shown.
        for (; reports < requests.size(); reports++) {
            if (requests.get(reports).method.equals("POST")) {
                System.out.println("Report: " + requests.get(reports).path + " " + requests.get(reports).params);
            }
        }
    }

    /**
     * The home screen has loaded when the big slot has a name and neither QR view holds the
     * placeholder.
     */
    private static boolean loaded(MainActivity activity) {
        return !shown(activity, R.id.tv_hold_vp_name).isEmpty()
                && !qrCode(activity, (ImageView) activity.findViewById(R.id.iv_qr_code_main_ac)).startsWith("placeholder")
                && !qrCode(activity, (ImageView) activity.findViewById(R.id.iv_qr_code_main_fr)).startsWith("placeholder");
    }

    private static String connection(MainActivity activity) {
        String text = shown(activity, R.id.tv_conn_state_main_ac);
        // Only the app's own connected text counts as connected.
        return text + (text.equals(activity.getString(R.string.has_conn_main_ac)) ? " [connected]" : " [not connected]");
    }

    private static String shown(MainActivity activity, int id) {
        View view = activity.findViewById(id);
        // A missing or hidden view reads as empty, so loaded() keeps waiting.
        if (view == null || !view.isShown()) {
            return "";
        }
        // Every id asked for here is a TextView; another view type would fail the cast.
        return ((TextView) view).getText().toString();
    }

    private static String qrCode(MainActivity activity, ImageView view) {
        Drawable drawable = view.getDrawable();
        String url = PreferenceStore.getQrcodeUrl(activity);
        // A bitmap made from the ic_qr_code resource is the placeholder. Any other bitmap counts
        // as a fetched code.
        if (drawable instanceof BitmapDrawable && shadowOf(drawable).getCreatedFromResId() != R.mipmap.ic_qr_code) {
            return "image " + drawable.getIntrinsicWidth() + "x" + drawable.getIntrinsicHeight() + " from " + url;
        }
        return "placeholder (stored url: " + (url.isEmpty() ? "none" : url) + ")";
    }
}
