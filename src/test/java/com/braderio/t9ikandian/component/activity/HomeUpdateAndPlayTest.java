/*
 * Checks the home screen's update dialog and play flows against a BackendStub server, with
 * MainActivity built in setUp and the backend, server property and SocketHandler entries undone in
 * tearDown. Update tests wait for the home screen to start DialogActivity, then build that
 * activity from the captured intent and look for an added UpdateDialog fragment. Play tests
 * register a phone key and check both the addplay.action request and the DownloadManagerService
 * start that fetches the player app. Classes not imported here are compared by their fully
 * qualified names.
 */
package com.braderio.t9ikandian.component.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.TextView;

import com.braderio.t9ikandian.HomeLauncher;
import com.braderio.t9ikandian.R;
import com.braderio.t9ikandian.tv.component.dialog.QRCodeDialog;
import com.braderio.t9ikandian.tv.component.service.CallbackRegistry;
import com.braderio.t9ikandian.tv.component.service.socket.SocketHandler;
import com.braderio.t9ikandian.tv.entity.DownloadInfo;
import com.braderio.t9ikandian.tv.network.api.NetworkConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.Callable;

import stub.BackendStub;

/**
 * The home screen's update dialogs and plays, through UpdateManager, DialogActivity,
 * UpdateDialog and NoClientPlayer. The stand-in offers version 1.1
 * (code 2, must update) over the installed 1.0 (code 1); the hot list's player app is not
 * installed, so a play downloads it for the no-client path.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeUpdateAndPlayTest {
    /**
     * Class names held as strings, compared with started intents' components and with fragment
     * class names.
     */
    private static final String DIALOG_ACTIVITY = "com.braderio.t9ikandian.tv.component.activity.DialogActivity";
    private static final String UPDATE_DIALOG = "com.braderio.t9ikandian.component.dialog.UpdateDialog";
    private static final String DOWNLOAD_SERVICE = "com.braderio.t9ikandian.tv.component.service.DownloadManagerService";
    private final Application app = RuntimeEnvironment.getApplication();
    private BackendStub backend;
    private ActivityController<MainActivity> controller;
    private MainActivity home;
    /**
     * A different port from HomeScreenTest's key, built the same way through joinPair.
     */
    private final String phone = SocketHandler.joinPair("127.0.0.1", "50002");

    @Before
    public void setUp() throws Exception {
        backend = BackendStub.start();
        HomeLauncher.useLoopbackWifi(app, "T9-Test");
        System.setProperty(NetworkConfig.SERVER_PROPERTY, backend.base());
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        home = controller.get();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // A filled third hot-list name marks the hot list as bound before any test runs.
                return ((TextView) home.findViewById(R.id.tv_hold_three_name)).length() > 0;
            }
        });
        // Drops activities started during setup, so each test's first getNextStartedActivity comes
        // from its own actions.
        shadowOf(app).clearNextStartedActivities();
    }

    @After
    public void tearDown() {
        controller.pause().stop().destroy();
        backend.stop();
        // The SocketHandler singleton outlives the test, so the key is removed whether or not the
        // test registered it.
        SocketHandler.getInstance().removeClient(phone);
        SocketHandler.getInstance().removeKey(phone);
        System.clearProperty(NetworkConfig.SERVER_PROPERTY);
    }

    @Test
    public void aNewerVersionFromTheCheckOpensTheUpdateDialog() throws Exception {
        home.findViewById(R.id.fv_wrap_frame_two).performClick();

        assertUpdateDialogOpens();
    }

    @Test
    public void aMustUpdateNewerVersionOpensTheUpdateDialogOnResume() throws Exception {
        // A resume before any check starts no activity: the must-update state is only known after
        // the check.
        controller.pause().resume();
        assertNull(shadowOf(app).getNextStartedActivity());
        home.findViewById(R.id.fv_wrap_frame_two).performClick();
        assertUpdateDialogOpens();

        // With must-update stored by the check, a later resume starts the update dialog again.
        controller.pause().resume();

        assertUpdateDialogOpens();
    }

    @Test
    public void aClickWithAPhonePlaysAndPostsThePlayRecord() throws Exception {
        connectPhone();

        home.findViewById(R.id.rlt_hold_three).performClick();

        assertPlays("r5");
    }

    @Test
    public void theQrOnlyDialogPlaysWhenAPhoneConnects() throws Exception {
        // Without a phone the click opens the QR dialog.
        home.findViewById(R.id.rlt_hold_two).performClick();
        idle();
        assertNotNull(qrDialog());

        connectPhone();
        // Posting true through CallbackRegistry signals the connection, after which the open
        // dialog closes and the second slot's r4 is played.
        CallbackRegistry.getInstance().post(true);
        idle();

        assertNull(qrDialog());
        assertPlays("r4");
    }

    private void assertUpdateDialogOpens() throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // peek leaves the intent queued, so getNextStartedActivity below still returns it.
                return shadowOf(app).peekNextStartedActivity() != null;
            }
        });
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(DIALOG_ACTIVITY, intent.getComponent().getClassName());
        // The update dialog is requested with extra_type 1; a missing extra would read as 0 and
        // fail.
        assertEquals(1, intent.getIntExtra("extra_type", 0));

        @SuppressWarnings("unchecked")
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(DIALOG_ACTIVITY);
        // Builds DialogActivity from the captured intent so the fragment it adds for extra_type
        // can be inspected.
        FragmentActivity dialogActivity = (FragmentActivity) Robolectric.buildActivity(type, intent).setup().get();
        idle();
        boolean shown = false;
        for (Fragment fragment : dialogActivity.getSupportFragmentManager().getFragments()) {
            // OR-accumulates, so any added UpdateDialog among the fragments makes shown true.
            shown |= UPDATE_DIALOG.equals(fragment.getClass().getName()) && fragment.isAdded();
        }
        assertTrue(shown);
    }

    private void assertPlays(String resourceId) throws Exception {
        BackendStub.Recorded record = backend.await("addplay.action", 10000);
        assertNotNull(record);
        assertEquals("[\"" + phone + "\"]", record.params.get("deviceIds"));
        assertEquals(resourceId, record.params.get("resourceId"));
        Intent intent;
        // Skips started services until DownloadManagerService; the loop stops at null once the
        // queue is empty.
        do {
            intent = shadowOf(app).getNextStartedService();
        } while (intent != null && !DOWNLOAD_SERVICE.equals(intent.getComponent().getClassName()));
        assertNotNull(intent);
        // The player app is not installed, so the play downloads it; the info names its package
        // and its URL on the backend.
        DownloadInfo info = (DownloadInfo) intent.getSerializableExtra("extra_download_info");
        assertEquals("com.example.videoplayer", info.getPackageName());
        assertEquals(backend.base() + "/jitvui/apk/videoplayer.apk", info.getDownloadUrl());
    }

    private void connectPhone() {
        SocketHandler.getInstance().addClient(phone, null);
        SocketHandler.getInstance().addKey(phone);
    }

    private QRCodeDialog qrDialog() {
        for (Fragment fragment : home.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof QRCodeDialog && fragment.isAdded()) {
                return (QRCodeDialog) fragment;
            }
        }
        return null;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
            idle();
        }
    }
}
