package com.braderio.t9ikandian;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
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
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.time.Duration;

import stub.BackendStub;

/**
 * The program's start: runs the launcher (MainActivity) and the TV service (ServerService) in
 * Robolectric with the backend stand-in, prints what the home screen shows, writes it to
 * target/home.png and keeps the main looper turning for -Dlauncher.seconds (default 30) so the
 * phone stand-in (stubs/phone/phone.py) can connect; connection changes are printed as they come.
 * Not part of the test suite (its name does not end in Test):
 * mvn -B --no-transfer-progress test -Dtest=HomeLauncher -Dlauncher.seconds=60
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-television-mdpi")
public class HomeLauncher {
    private static final File SCREENSHOT = new File("target/home.png");

    @Test
    public void run() throws Exception {
        int seconds = Integer.getInteger("launcher.seconds", 30);
        Application app = RuntimeEnvironment.getApplication();
        // The TV service needs its ports; say so plainly when another program holds them.
        for (int port : new int[]{ServerService.socketPort, ServerService.httpPort}) {
            try {
                new ServerSocket(port).close();
            } catch (java.io.IOException e) {
                throw new IllegalStateException("port " + port + " is in use; stop the program that holds it", e);
            }
        }
        BackendStub backend = BackendStub.start();
        System.setProperty(NetworkConfig.SERVER_PROPERTY, backend.base());
        ServiceController<ServerService> service = null;
        ActivityController<MainActivity> home = null;
        try {
            useLoopbackWifi(app, "T9-Home");
            service = Robolectric.buildService(ServerService.class).create();
            home = Robolectric.buildActivity(MainActivity.class).setup();
            MainActivity activity = home.get();
            // Let the stand-in answer the QR code and the hot list.
            long settle = System.currentTimeMillis() + 10000;
            while (System.currentTimeMillis() < settle && !loaded(activity)) {
                turn(100);
            }
            turn(1000);
            System.out.println();
            System.out.println("=== Home screen (MainActivity) ===");
            System.out.println("Backend stand-in: " + backend.base());
            System.out.println("TV service: TCP " + ServerService.socketPort + ", HTTP " + ServerService.httpPort);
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
            ScreenShot.write(activity.getWindow().getDecorView(), SCREENSHOT);
            System.out.println("Screenshot:  " + SCREENSHOT.getAbsolutePath()
                    + (ScreenShot.hasCjkFont() ? "" : " (no CJK font installed: Chinese text is drawn as boxes)"));
            System.out.println();
            System.out.println("Waiting " + seconds + " s for phones, e.g.: python3 stubs/phone/phone.py --port "
                    + ServerService.socketPort + " 22 '{}'");
            String last = connection(activity);
            long end = System.currentTimeMillis() + seconds * 1000L;
            while (System.currentTimeMillis() < end) {
                turn(50);
                String now = connection(activity);
                if (!now.equals(last)) {
                    last = now;
                    System.out.println("Connection:  " + now + " (phones: " + SocketHandler.getInstance().clientCount() + ")");
                    ScreenShot.write(activity.getWindow().getDecorView(), SCREENSHOT);
                }
            }
            System.out.println("Done.");
        } finally {
            if (home != null) {
                home.pause().stop().destroy();
            }
            if (service != null) {
                service.destroy();
            }
            backend.stop();
            System.clearProperty(NetworkConfig.SERVER_PROPERTY);
        }
    }

    /**
     * Gives the box a connected wifi on 127.0.0.1, so nothing is sent beyond loopback.
     */
    public static void useLoopbackWifi(Context context, String ssid) throws Exception {
        WifiInfo info = ShadowWifiInfo.newInstance();
        ShadowWifiInfo shadowInfo = Shadow.extract(info);
        shadowInfo.setInetAddress(InetAddress.getByName("127.0.0.1"));
        shadowInfo.setSSID("\"" + ssid + "\"");
        shadowOf((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0,
                        true, NetworkInfo.State.CONNECTED));
    }

    /**
     * Runs the main looper's due work while about ms of time passes.
     */
    private static void turn(long ms) throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
        Thread.sleep(ms);
    }

    private static boolean loaded(MainActivity activity) {
        return !shown(activity, R.id.tv_hold_vp_name).isEmpty()
                && !qrCode(activity, (ImageView) activity.findViewById(R.id.iv_qr_code_main_ac)).startsWith("placeholder")
                && !qrCode(activity, (ImageView) activity.findViewById(R.id.iv_qr_code_main_fr)).startsWith("placeholder");
    }

    private static String connection(MainActivity activity) {
        String text = shown(activity, R.id.tv_conn_state_main_ac);
        return text + (text.equals(activity.getString(R.string.has_conn_main_ac)) ? " [connected]" : " [not connected]");
    }

    private static String shown(MainActivity activity, int id) {
        View view = activity.findViewById(id);
        if (view == null || !view.isShown()) {
            return "";
        }
        return ((TextView) view).getText().toString();
    }

    private static String qrCode(MainActivity activity, ImageView view) {
        Drawable drawable = view.getDrawable();
        String url = PreferenceStore.getQrcodeUrl(activity);
        if (drawable instanceof BitmapDrawable && shadowOf(drawable).getCreatedFromResId() != R.mipmap.ic_qr_code) {
            return "image " + drawable.getIntrinsicWidth() + "x" + drawable.getIntrinsicHeight() + " from " + url;
        }
        return "placeholder (stored url: " + (url.isEmpty() ? "none" : url) + ")";
    }
}
