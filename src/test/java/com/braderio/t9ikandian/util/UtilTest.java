/*
 * Checks the app's helper utilities under Robolectric: server redirection through a system
 * property, installed-app version checks and APK naming, byte counts split into number and unit,
 * and the broadcast address fallback. Tests share only the application context, and the server
 * test restores the JVM-wide property itself.
 */
package com.braderio.t9ikandian.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.content.pm.PackageInfo;

import com.braderio.t9ikandian.model.CacheSummary;
import com.braderio.t9ikandian.tv.network.api.NetworkConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class UtilTest {
    /**
     * Robolectric's application context, whose package manager is shadowed so tests can install
     * fake packages.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void serverSettingRedirectsOnlyWhenSet() {
        String url = "https://www.tvservice.example/jitvui/action/tv/recommend.action?a=1";
        // Clears any leftover setting so the first assertion sees the URL unchanged.
        System.clearProperty(NetworkConfig.SERVER_PROPERTY);
        assertEquals(url, NetworkConfig.resolve(url));

        System.setProperty(NetworkConfig.SERVER_PROPERTY, "127.0.0.1:8080");
        try {
            // With the property set, the scheme becomes http and the host becomes the property
            // value, while the path and query stay.
            assertEquals("http://127.0.0.1:8080/jitvui/action/tv/recommend.action?a=1", NetworkConfig.resolve(url));
        } finally {
            // Clearing in finally keeps the property from leaking into other tests even when the
            // assertion fails.
            System.clearProperty(NetworkConfig.SERVER_PROPERTY);
        }
    }

    @Test
    public void appVersionRules() {
        PackageInfo app = new PackageInfo();
        app.packageName = "com.example.player";
        app.versionCode = 5;
        Shadows.shadowOf(context.getPackageManager()).installPackage(app);

        // An installed code of 5 meets a required 5 and is returned, while a required 6 or a
        // missing package yields 0.
        assertEquals(5, AppInfoUtil.checkAppVersion(context, "com.example.player", 5));
        assertEquals(0, AppInfoUtil.checkAppVersion(context, "com.example.player", 6));
        assertEquals(0, AppInfoUtil.checkAppVersion(context, "com.example.missing", 1));
        assertEquals("com.example.player_5.apk", AppInfoUtil.getApkFileName("com.example.player", 5));
        assertEquals("1.0", AppInfoUtil.getVersionName(context));
    }

    @Test
    public void fileSizeUnits() {
        CacheSummary bytes = FileSizeUtils.getFileSize(512);
        assertEquals("512", bytes.getNumber());
        assertEquals("B", bytes.getUnit());
        CacheSummary kilo = FileSizeUtils.getFileSize(1536);
        // 1536 / 1024 = 1.5, reported as "1.5" with unit KB.
        assertEquals("1.5", kilo.getNumber());
        assertEquals("KB", kilo.getUnit());
        assertEquals("MB", FileSizeUtils.getFileSize(3L * 1024 * 1024).getUnit());
        assertEquals("GB", FileSizeUtils.getFileSize(2L * 1024 * 1024 * 1024).getUnit());
        // A negative size gives null rather than a summary.
        assertNull(FileSizeUtils.getFileSize(-1));
    }

    @Test
    public void broadcastFallsBackToLoopbackWithoutWifi() throws Exception {
        assertEquals("127.0.0.1", NetworkUtils.getBroadcastAddress(context).getHostAddress());
    }
}
