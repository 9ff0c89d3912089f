/*
 * Calls each reporter directly and checks the request a local BackendStub recorded for that
 * reporter's endpoint: the HTTP method, plain form fields, or the encrypted info field. setUp
 * points the server property at the backend before any reporter runs, and tearDown clears it and
 * stops the backend. rsaBlocks unwraps the info field and counts whole 128-byte cipher blocks,
 * which lets a test tell a single-block payload from one that needed several.
 */
package com.braderio.t9ikandian.tv.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import com.braderio.t9ikandian.tv.entity.TvAppInfo;
import com.braderio.t9ikandian.tv.network.api.NetworkConfig;
import com.braderio.t9ikandian.util.Base64Text;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import stub.BackendStub;

/**
 * The reporters' requests reach the backend stand-in on loopback with their form fields.
 */
@RunWith(RobolectricTestRunner.class)
public class ReportersTest {
    private BackendStub backend;

    @Before
    public void setUp() {
        backend = BackendStub.start();
        System.setProperty(NetworkConfig.SERVER_PROPERTY, backend.base());
    }

    @After
    public void tearDown() {
        System.clearProperty(NetworkConfig.SERVER_PROPERTY);
        backend.stop();
    }

    /** The info field is the quoted Base64 of whole 1024-bit RSA blocks. */
    private static int rsaBlocks(String info) throws Exception {
        // The field arrives wrapped in double quotes, which the substring strips before Base64
        // decoding. For example, 256 decoded bytes give 2 blocks, while 200 bytes fail the modulo
        // check because they are not a whole number of blocks.
        assertNotNull(info);
        assertTrue(info.startsWith("\"") && info.endsWith("\""));
        byte[] encrypted = Base64Text.decode(info.substring(1, info.length() - 1));
        assertEquals(0, encrypted.length % 128);
        return encrypted.length / 128;
    }

    @Test
    public void clickReportPostsOneEncryptedBlock() throws Exception {
        ClickCountReporter.reportClick("设置", 1, "gongneng");

        BackendStub.Recorded request = backend.await("addtvclickcount.action", 10000);
        assertNotNull(request);
        assertEquals("POST", request.method);
        // A single click report must fit in exactly one block.
        assertEquals(1, rsaBlocks(request.params.get("info")));
    }

    @Test
    public void installedAppsReportPostsEveryBlock() throws Exception {
        PackageInfo app = new PackageInfo();
        app.packageName = "com.example.player";
        app.versionName = "2.0";
        app.applicationInfo = new ApplicationInfo();
        app.applicationInfo.packageName = app.packageName;
        // Installing a package with a version name adds at least one entry to the app list that
        // the reporter reads from the package manager.
        Shadows.shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(app);

        new InstalledAppReporter().reportInstalledApps(RuntimeEnvironment.getApplication());

        BackendStub.Recorded request = backend.await("addTVAppInfo.action", 10000);
        assertNotNull(request);
        // The installed-app list must need more than one cipher block.
        assertTrue(rsaBlocks(request.params.get("info")) > 1);
    }

    @Test
    public void uninstallReportNamesThePackage() {
        new UninstallReporter().reportUninstall("com.example.player");

        BackendStub.Recorded request = backend.await("installApp.action", 10000);
        assertNotNull(request);
        assertEquals("uninstall", request.params.get("behavior"));
        assertEquals("com.example.player", request.params.get("packName"));
        // The device id is compared with whatever the static TvAppInfo.mDevId holds during the
        // test.
        assertEquals(TvAppInfo.mDevId, request.params.get("tvDeviceId"));
    }

    @Test
    public void photoReportCarriesTheManifestMetaData() {
        PhotoBehaviorReporter.reportPhotoBehavior(3, RuntimeEnvironment.getApplication());

        BackendStub.Recorded request = backend.await("photo.action", 10000);
        assertNotNull(request);
        // firstN and secondNum are not arguments of the call; per the test name they come from the
        // manifest's meta-data, and only photoId reflects the argument 3.
        assertEquals("1", request.params.get("firstN"));
        assertEquals("tv", request.params.get("secondNum"));
        assertEquals("3", request.params.get("photoId"));
    }
}
