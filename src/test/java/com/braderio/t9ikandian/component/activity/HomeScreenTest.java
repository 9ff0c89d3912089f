/*
 * Drives MainActivity under Robolectric against a BackendStub server and checks what the home
 * screen shows and does: network labels, socket connection state, QR code, hot list, tab pages,
 * setting toggles, the update check, the logging toggle and the voice-help broadcast. Each test
 * calls start(), which points NetworkConfig's server property at the backend, builds the activity
 * and polls until the hot list's third name is filled. tearDown undoes the state that outlives a
 * test: the system property, the SocketHandler singleton's entries and Logger's flag. Background
 * results are observed by polling: waitFor sleeps 20 ms and idles the main looper until a
 * condition holds, failing after 10 s. A phone is simulated by registering a key in SocketHandler,
 * except in the connection-state test, which opens a real socket.
 */
package com.braderio.t9ikandian.component.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.braderio.t9ikandian.HomeLauncher;
import com.braderio.t9ikandian.R;
import com.braderio.t9ikandian.component.fragment.MainFragment;
import com.braderio.t9ikandian.component.popup.VoiceHelpPopupWindow;
import com.braderio.t9ikandian.image.RoundedCornersTransform;
import com.braderio.t9ikandian.tv.common.Logger;
import com.braderio.t9ikandian.tv.common.PreferenceStore;
import com.braderio.t9ikandian.tv.common.VoiceBroadcastKeys;
import com.braderio.t9ikandian.tv.component.dialog.QRCodeDialog;
import com.braderio.t9ikandian.tv.component.service.ServerService;
import com.braderio.t9ikandian.tv.component.service.socket.SocketHandler;
import com.braderio.t9ikandian.tv.entity.TvAppInfo;
import com.braderio.t9ikandian.tv.network.api.NetworkConfig;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.concurrent.Callable;

import stub.BackendStub;

/**
 * The home screen against the backend stand-in: network and connection state, the QR code, the
 * hot list, the tabs' pages, settings and the dialogs.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {
    /**
     * Robolectric's application for this test; preferences, broadcasts, started activities and
     * popups are read through it.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private BackendStub backend;
    private ActivityController<MainActivity> controller;
    private MainActivity home;
    /**
     * Key registered by connectPhone; it stays null when no phone was added, and tearDown uses it
     * to remove the entries from the SocketHandler singleton.
     */
    private String phone;

    /**
     * Starts the home screen with the server setting on the stand-in (or on server) and waits
     * until the hot list is shown.
     */
    private void start(String server, boolean waitForHotList) throws Exception {
        // The Wi-Fi name and loopback address set here are what the first test reads back as
        // "T9-Test" and 127.0.0.1.
        HomeLauncher.useLoopbackWifi(app, "T9-Test");
        // Set before the activity is built, so the requests it makes go to this address.
        System.setProperty(NetworkConfig.SERVER_PROPERTY, server);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        home = controller.get();
        // Tests that expect the backend to be unreachable pass false, because the hot list would
        // never fill and waitFor would fail after 10 s.
        if (waitForHotList) {
            waitFor(new Callable<Boolean>() {
                public Boolean call() {
                    // A non-empty third name is taken as the sign that the hot-list response has
                    // been bound.
                    return text(R.id.tv_hold_three_name).length() > 0;
                }
            });
        }
    }

    private void start() throws Exception {
        // Each test gets its own BackendStub; base() is the address handed to start.
        backend = BackendStub.start();
        start(backend.base(), true);
    }

    @After
    public void tearDown() {
        // controller stays null if BackendStub.start threw before the activity was built.
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        if (backend != null) {
            backend.stop();
        }
        if (phone != null) {
            // SocketHandler is a singleton shared across tests, so a phone left registered would
            // make later tests take the with-phone path.
            SocketHandler.getInstance().removeClient(phone);
            SocketHandler.getInstance().removeKey(phone);
        }
        // Clearing the property and re-enabling Logger undoes what start() and the long-press test
        // change globally.
        System.clearProperty(NetworkConfig.SERVER_PROPERTY);
        Logger.enabled = true;
    }

    @Test
    public void showsTheNetworkAndNotConnectedThenConnectedWhileAPhoneIsOnTheService() throws Exception {
        // The service is created before the activity and the connection, so its socket listens on
        // ServerService.socketPort; finally destroys it even if an assertion fails.
        ServiceController<ServerService> service = Robolectric.buildService(ServerService.class).create();
        Socket socket = new Socket();
        try {
            start();
            assertEquals("T9-Test", text(R.id.tv_wifiname_activityname));
            assertEquals("127.0.0.1", text(R.id.tv_ipaddress_activityname));
            assertEquals("版本：v1.0", text(R.id.tv_version_activityname));
            assertEquals(home.getString(R.string.has_not_conn_main_ac), text(R.id.tv_conn_state_main_ac));

            // A real TCP connection to the service's port, with a 5000 ms connect timeout; the
            // label changes once the home screen learns of it.
            socket.connect(new InetSocketAddress("127.0.0.1", ServerService.socketPort), 5000);
            waitForText(R.id.tv_conn_state_main_ac, home.getString(R.string.has_conn_main_ac));

            // Closing the socket must bring the label back, so disconnection is tracked as well as
            // connection.
            socket.close();
            waitForText(R.id.tv_conn_state_main_ac, home.getString(R.string.has_not_conn_main_ac));
        } finally {
            // Repeated in finally so the socket is released when an earlier step threw; closing an
            // already closed Socket does nothing.
            socket.close();
            service.destroy();
        }
    }

    @Test
    public void theQrCodeFromTheStandInIsStoredAndShown() throws Exception {
        start();
        // Expected stored value: the backend's base address plus its QR image path.
        final String url = backend.base() + "/jitvui/images/qrcode.png";
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // shownImageWidth gives -1 while the placeholder mipmap is shown, so this waits
                // for the downloaded image, whose intrinsic width is 116.
                return shownImageWidth(R.id.iv_qr_code_main_ac) == 116;
            }
        });
        assertEquals(url, PreferenceStore.getQrcodeUrl(app));
        assertEquals(View.VISIBLE, home.findViewById(R.id.tv_download_help_main_ac).getVisibility());
    }

    @Test
    public void withoutTheBackendTheQrCodeStaysThePlaceholderWithItsHelp() throws Exception {
        // Port 1 on loopback has no listener, so every request fails; there is no hot list to wait
        // for.
        start("127.0.0.1:1", false);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // The help text turning visible marks that the failed QR request has been handled.
                return home.findViewById(R.id.tv_download_help_main_ac).getVisibility() == View.VISIBLE;
            }
        });
        Drawable qr = ((ImageView) home.findViewById(R.id.iv_qr_code_main_ac)).getDrawable();
        // The drawable still comes from the placeholder resource, and no URL was stored, so the
        // stored value is the empty string.
        assertEquals(R.mipmap.ic_qr_code, shadowOf(qr).getCreatedFromResId());
        assertEquals("", PreferenceStore.getQrcodeUrl(app));
    }

    @Test
    public void theHotListFillsFromTheStandIn() throws Exception {
        start();
        assertEquals("星际远航", text(R.id.tv_hold_vp_name));
        assertEquals("科幻 · 2024", text(R.id.tv_hold_vp_remark));
        assertEquals("动物王国", text(R.id.tv_hold_two_name));
        assertEquals("美食之旅", text(R.id.tv_hold_three_name));
        // The hot-list request carried isKanShang=0.
        assertEquals("0", backend.await("recommend.action", 0).params.get("isKanShang"));
        // The hot list's corners (5 dp) and the QR code's (10 dp) each keep their own radius.
        RoundedCornersTransform hotList = new RoundedCornersTransform(app, 5);
        // The id depends on the radius: radii 5 and 10 give different ids.
        String qrCode = new RoundedCornersTransform(app, 10).getId();
        assertNotEquals(qrCode, hotList.getId());
    }

    @Test
    public void aShortHotListKeepsTheShownOneAndItsMissingSlotsPlayNothing() throws Exception {
        start();
        // Searches the activity's fragments for the hot-list MainFragment; if several matched, the
        // last would be used.
        MainFragment hot = null;
        for (Fragment fragment : home.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof MainFragment) {
                hot = (MainFragment) fragment;
            }
        }
        // No big item, two small ones: nothing is bound, and the big slot has nothing to play.
        hot.onResponse("{\"list\":[{\"type\":\"bigHorizonVideo\",\"list\":[]},{\"type\":\"smallHorizonVideo\","
                + "\"list\":[{\"resourceName\":\"甲\"},{\"resourceName\":\"乙\"}]}]}");
        // After a response with no big item, the second slot keeps the name bound from the backend
        // rather than the new one.
        assertEquals("动物王国", text(R.id.tv_hold_two_name));
        // Clicking the big slot with nothing behind it must not throw.
        home.findViewById(R.id.rlt_hold_one).performClick();
        // One small item: the third slot has nothing to play.
        hot.onResponse("{\"list\":[{\"type\":\"bigHorizonVideo\",\"list\":[{\"resourceName\":\"丙\"}]},"
                + "{\"type\":\"smallHorizonVideo\",\"list\":[{\"resourceName\":\"甲\"}]}]}");
        // After the second response only one small item exists, so the third slot has nothing to
        // play.
        home.findViewById(R.id.rlt_hold_three).performClick();
        idle();

        // Neither click opened the QR dialog, which a click on a playable item without a phone
        // does.
        assertNull(qrDialog());
    }

    @Test
    public void aClickWithAPhonePostsThePlayRecord() throws Exception {
        start();
        // Registers a phone before the click so it takes the play path.
        connectPhone();

        home.findViewById(R.id.rlt_hold_three).performClick();

        // Waits up to 10000 ms for the play-record request.
        BackendStub.Recorded record = backend.await("addplay.action", 10000);
        assertNotNull(record);
        // deviceIds is a JSON array holding the registered phone's key; the backend's third-slot
        // item is r5 of type movie.
        assertEquals("[\"" + phone + "\"]", record.params.get("deviceIds"));
        assertEquals("r5", record.params.get("resourceId"));
        assertEquals("movie", record.params.get("resourceType"));
        // With a phone the play does not go through the QR dialog.
        assertNull(qrDialog());
    }

    @Test
    public void aClickWithoutAPhoneOpensTheQrOnlyDialog() throws Exception {
        start();

        // No phone is registered, so the click opens the QR dialog in its play layout.
        home.findViewById(R.id.rlt_hold_two).performClick();
        idle();

        View dialog = qrDialog().getView();
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.llt_play_tips).getVisibility());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.prlt_video_bg).getVisibility());
        assertEquals(View.GONE, dialog.findViewById(R.id.tv_qr_code_no_connect).getVisibility());
        assertEquals(View.GONE, dialog.findViewById(R.id.tv_qr_code_back).getVisibility());
        assertTrue(dialog.findViewById(R.id.iv_qr_code_qr_dialog).isFocusable());
        // A 300 ms wait finds no addplay.action request: nothing is posted without a phone.
        assertNull(backend.await("addplay.action", 300));
    }

    @Test
    public void moreOpensTheConnectedQrDialog() throws Exception {
        start();

        // The more link opens the same dialog in its other layout, with the back text and without
        // the play tips.
        home.findViewById(R.id.tv_more).performClick();
        idle();

        QRCodeDialog qrDialog = qrDialog();
        View dialog = qrDialog.getView();
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.llt_more_tips).getVisibility());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.tv_back).getVisibility());
        assertEquals(View.GONE, dialog.findViewById(R.id.llt_play_tips).getVisibility());
        assertEquals(View.GONE, dialog.findViewById(R.id.tv_qr_code_no_connect).getVisibility());

        // The back text closes the dialog, after which no added QRCodeDialog is found.
        dialog.findViewById(R.id.tv_back).performClick();
        idle();
        assertNull(qrDialog());
    }

    @Test
    public void theFunctionPagesMoveTheHomeIndicatorThroughTheSlideBroadcast() throws Exception {
        start();
        ViewGroup indicator = (ViewGroup) home.findViewById(R.id.slide_point_main_ac);
        // On the first tab the page indicator is hidden.
        assertEquals(View.GONE, indicator.getVisibility());

        // The second tab shows the function pages: the indicator appears, the more link hides and
        // the first dot is selected.
        home.findViewById(R.id.rl_tab_two).performClick();
        idle();
        assertEquals(View.VISIBLE, indicator.getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.tv_more).getVisibility());
        assertTrue(indicator.getChildAt(0).isSelected());

        ((ViewPager) home.findViewById(R.id.vp_function_pager)).setCurrentItem(2);
        // Idling delivers the slide broadcast from the page change, which moves the selected dot
        // from 0 to 2.
        idle();

        assertFalse(indicator.getChildAt(0).isSelected());
        assertTrue(indicator.getChildAt(2).isSelected());
    }

    @Test
    public void theVoiceToggleFlipsAndPersists() throws Exception {
        start();
        // Each click on this frame flips PreferenceStore's voice-tip flag, the label and shows a
        // toast.
        View voice = home.findViewById(R.id.fv_wrap_frame_one);
        assertEquals("打开", text(R.id.tv_open));

        voice.performClick();
        assertFalse(PreferenceStore.isVoiceTip(app));
        assertEquals("关闭", text(R.id.tv_open));
        assertEquals("已关闭", ShadowToast.getTextOfLatestToast());

        voice.performClick();
        assertTrue(PreferenceStore.isVoiceTip(app));
        assertEquals("打开", text(R.id.tv_open));
    }

    @Test
    public void theSameVersionFromTheCheckToastsAndOpensNoDialog() throws Exception {
        start();
        // An installed version code of 2, equal to what the backend offers, leaves nothing newer
        // to update to.
        TvAppInfo.mVersionCode = 2;
        // Clears activities started so far, so the null check below only sees ones started by this
        // click.
        shadowOf(app).clearNextStartedActivities();

        home.findViewById(R.id.fv_wrap_frame_two).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return "当前为最新版本".equals(ShadowToast.getTextOfLatestToast());
            }
        });

        assertNull(shadowOf(app).getNextStartedActivity());
        // The offered version name and the must-update flag are stored even though no dialog
        // opens.
        assertEquals("1.1", app.getSharedPreferences("update", 0).getString("update_versionName", null));
        assertTrue(PreferenceStore.isMustUpdate(app));
    }

    @Test
    public void aLongPressOnTheWifiNameTogglesLogging() throws Exception {
        start();
        View wifiName = home.findViewById(R.id.tv_wifiname_activityname);

        // Each long press flips Logger.enabled; tearDown sets it back to true.
        wifiName.performLongClick();
        assertFalse(Logger.enabled);
        wifiName.performLongClick();
        assertTrue(Logger.enabled);
    }

    @Test
    public void theVoiceHelpBroadcastShowsTheVoiceHelp() throws Exception {
        start();

        // The extras mark the broadcast as the value type with key 0, which the home screen
        // answers with the voice help.
        app.sendBroadcast(new Intent(VoiceBroadcastKeys.ACTION)
                .putExtra(VoiceBroadcastKeys.EXTRA_TYPE, VoiceBroadcastKeys.TYPE_VALUE)
                .putExtra(VoiceBroadcastKeys.EXTRA_KEY, 0));
        idle();

        // The latest popup window is the voice help and it is showing.
        assertTrue(shadowOf(app).getLatestPopupWindow() instanceof VoiceHelpPopupWindow);
        assertTrue(shadowOf(app).getLatestPopupWindow().isShowing());
    }

    private void connectPhone() {
        // joinPair builds the key from address and port; the same key is removed in tearDown.
        phone = SocketHandler.joinPair("127.0.0.1", "50001");
        // No connection object is passed; the tests only need the key registered as client and
        // key.
        SocketHandler.getInstance().addClient(phone, null);
        SocketHandler.getInstance().addKey(phone);
    }

    private QRCodeDialog qrDialog() {
        for (Fragment fragment : home.getSupportFragmentManager().getFragments()) {
            // Only an added dialog counts, so null means no QR dialog is currently shown.
            if (fragment instanceof QRCodeDialog && fragment.isAdded()) {
                return (QRCodeDialog) fragment;
            }
        }
        return null;
    }

    private String text(int id) {
        return ((TextView) home.findViewById(id)).getText().toString();
    }

    private int shownImageWidth(int id) {
        Drawable drawable = ((ImageView) home.findViewById(id)).getDrawable();
        // A drawable made from the placeholder resource yields -1, so callers can tell it from any
        // loaded image.
        return shadowOf(drawable).getCreatedFromResId() == R.mipmap.ic_qr_code ? -1 : drawable.getIntrinsicWidth();
    }

    private void waitForText(final int id, final String expected) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return expected.equals(text(id));
            }
        });
    }

    private static void idle() {
        // Runs every task due on the main looper now; without it, results posted to the main
        // thread stay queued.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void waitFor(Callable<Boolean> condition) throws Exception {
        // Deadline is 10 s of real time from the first check.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            // Fails the test once the deadline has passed with the condition still false.
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
            // Idling after each sleep delivers what background threads posted to the main thread,
            // which the condition reads.
            idle();
        }
    }
}
