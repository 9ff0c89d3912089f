/*
 * Drives TvTabLayoutActivity under Robolectric on a landscape television configuration while the
 * NetworkConfig server property points at a BackendStub. setUp starts the stub and loopback Wi-Fi
 * before any launch. start() launches the activity, then polls until the pager holds the stub's
 * five-page menu. Each test then moves the pager, sends keys or clicks, and checks views, cached
 * preferences, toasts, started activities and the requests the stub recorded. tearDown destroys
 * the activity if one was launched, stops the stub and clears the property so no later test
 * inherits the address.
 */
package com.braderio.t9ikandian;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.braderio.t9ikandian.component.activity.GarbageCleanActivity;
import com.braderio.t9ikandian.component.activity.NetSpeedActivity;
import com.braderio.t9ikandian.component.activity.SpeedUpActivity;
import com.braderio.t9ikandian.component.view.TvTabLayout;
import com.braderio.t9ikandian.tv.common.PreferenceStore;
import com.braderio.t9ikandian.tv.component.dialog.QRCodeDialog;
import com.braderio.t9ikandian.tv.network.api.NetworkConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.concurrent.Callable;

import stub.BackendStub;

/**
 * The tab-layout home against the backend stand-in's menu: its tabs, keys and pages.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-television-mdpi")
public class TvTabLayoutActivityTest {
    /**
     * Shared with PreferenceStore and HomeLauncher, which read and write settings through the
     * application context.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private BackendStub backend;
    /**
     * Stays null until launch() runs, which is why tearDown checks it before destroying.
     */
    private ActivityController<TvTabLayoutActivity> controller;
    private TvTabLayoutActivity home;
    /**
     * Set only by waitForMenu, so a test that calls launch() alone must not use pager, tabs or
     * select().
     */
    private ViewPager pager;
    private TvTabLayout tabs;

    @Before
    public void setUp() throws Exception {
        backend = BackendStub.start();
        // Must be set before launch so that the activity's menu and report requests reach the
        // stub.
        System.setProperty(NetworkConfig.SERVER_PROPERTY, backend.base());
        HomeLauncher.useLoopbackWifi(app, "T9-Test");
    }

    /** Starts the screen and waits for the stand-in's menu (five tabs). */
    private void start() throws Exception {
        launch();
        waitForMenu();
    }

    private void launch() {
        // setup() runs the activity through create, start and resume, so the menu request is
        // already issued on return.
        controller = Robolectric.buildActivity(TvTabLayoutActivity.class).setup();
        home = controller.get();
    }

    private void waitForMenu() throws Exception {
        pager = (ViewPager) home.findViewById(R.id.page);
        tabs = home.getTabLayout();
        // Waiting for exactly five pages skips a cached menu that may be shown first, as in the
        // cache test.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return pager.getAdapter() != null && pager.getAdapter().getCount() == 5;
            }
        });
    }

    @After
    public void tearDown() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        // The stub is stopped after the activity is destroyed, so the activity makes no further
        // calls to the stopped stub.
        backend.stop();
        System.clearProperty(NetworkConfig.SERVER_PROPERTY);
    }

    @Test
    public void theMenuBuildsTheTabsAndAPageChangeReportsTheTab() throws Exception {
        start();
        // The tab layout's first child is the strip, which holds one TextView per menu entry in
        // menu order.
        ViewGroup strip = (ViewGroup) tabs.getChildAt(0);
        String[] names = {"首页", "精彩图片", "设置", "工具箱", "活动"};
        assertEquals(names.length, strip.getChildCount());
        for (int i = 0; i < names.length; i++) {
            assertEquals(names[i], ((TextView) strip.getChildAt(i)).getText().toString());
        }
        // Tab 1 carries tag 3, the same tab the Enter test selects to get the QR dialog. Tab 3
        // carries tag 4, and the first tab has no tag.
        assertEquals(3, ((TvTabLayout.TabView) strip.getChildAt(1)).getmTag());
        // Pressing down from the photo tab moves focus to the image view of the photo page.
        assertEquals(R.id.iv_image_fr, strip.getChildAt(1).getNextFocusDownId());
        assertEquals(4, ((TvTabLayout.TabView) strip.getChildAt(3)).getmTag());
        assertNull(((TvTabLayout.TabView) strip.getChildAt(0)).getmTag());
        // The fetched menu is written to the same preference that the cache test seeds before
        // launch.
        assertTrue(PreferenceStore.getHomeTabInfo(app).contains("工具箱"));
        // The zero timeout means the menu request must already be recorded, since the five pages
        // came from its answer.
        assertEquals("tv", backend.await("tvmenu.action", 0).params.get("channelType"));
        assertEquals("127.0.0.1", text(R.id.tv_ip_main_ac));
        assertEquals(home.getString(R.string.has_not_conn_main_ac), text(R.id.tv_conn_main_ac));
        // Startup alone sends no click-count report; a 300 ms window gives a late request time to
        // appear.
        assertNull(backend.await("addtvclickcount.action", 300));

        // Moving to page 2 selects the matching tab and sends one click-count report, which may
        // take up to 10 s to reach the stub.
        pager.setCurrentItem(2);
        idle();

        assertTrue(strip.getChildAt(2).isSelected());
        assertNotNull(backend.await("addtvclickcount.action", 10000));
    }

    @Test
    public void theCachedMenuShowsFirstThenTheStandInsMenuGetsPagesOfItsOwn() throws Exception {
        // A cached one-tab menu of type 2 is seeded before launch, so the screen has something to
        // show while the fetch is held back.
        PreferenceStore.setHomeTabInfo(app, "{\"list\":[{\"tabName\":\"设置\",\"type\":2}]}");
        // The stand-in records a request before it answers: holding its record holds the menu back.
        synchronized (ReflectionHelpers.getField(backend, "requests")) {
            // Inside the lock only the cached menu exists: one tab, with the settings page's
            // version row present.
            launch();
            assertEquals(1, ((ViewGroup) home.getTabLayout().getChildAt(0)).getChildCount());
            assertNotNull(home.findViewById(R.id.rl_version_name_set_fr));
        }

        // Once the lock is released, the five-page menu replaces the cached page, so its version
        // row disappears and the photo tab's QR view appears.
        waitForMenu();

        assertNotNull(home.findViewById(R.id.iv_qr_code_home_tab_fr));
        assertNull(home.findViewById(R.id.rl_version_name_set_fr));
    }

    @Test
    public void aFeatureTabLoadsItsOwnAddress() throws Exception {
        // The feature address lives under the stub's base address, so a load can be compared by
        // exact string.
        String page = backend.base() + "/tvui-web/features/sale.html";
        PreferenceStore.setHomeTabInfo(app, "{\"list\":[{\"tabName\":\"活动\",\"type\":1,\"url\":\"" + page + "\"}]}");
        // The lock keeps the fetched menu away, so the WebView that is checked belongs to the
        // cached type-1 tab.
        synchronized (ReflectionHelpers.getField(backend, "requests")) {
            launch();
            // The shadow WebView records the last URL passed to it, so no page has to render.
            assertEquals(page, shadowOf((WebView) home.findViewById(R.id.web_feature_fr)).getLastLoadedUrl());
        }
    }

    @Test
    public void backFocusesTheTabsThenTheFirstTabThenAsksForASecondPress() throws Exception {
        start();
        // On the tools page, focus goes to a tool button so that Back starts from inside the page.
        select(3);
        assertTrue(home.findViewById(R.id.prl_onekey_speech_up).requestFocus());

        // The first Back only moves focus up to the current tab, and the page stays at 3.
        assertTrue(home.onKeyDown(KeyEvent.KEYCODE_BACK, back()));
        assertTrue(tabs.getCurTab().isFocused());
        assertEquals(3, tabs.getCurrent());

        // The second Back returns to page 0; idle lets the page change run before it is checked.
        assertTrue(home.onKeyDown(KeyEvent.KEYCODE_BACK, back()));
        idle();
        assertEquals(0, pager.getCurrentItem());
        assertTrue(tabs.getCurTab().isFocused());

        // The third Back shows the press-again toast and does not finish the activity.
        assertTrue(home.onKeyDown(KeyEvent.KEYCODE_BACK, back()));
        assertEquals("再次点击退出应用", ShadowToast.getTextOfLatestToast());
        assertFalse(home.isFinishing());

        // A further down and up pair sent through dispatchKeyEvent finishes the activity.
        home.dispatchKeyEvent(back());
        home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(home.isFinishing());
    }

    @Test
    public void enterOpensTheQrDialogOnlyOnAType3Tab() throws Exception {
        start();
        // Enter on the first tab, which has no tag, opens no QR dialog.
        home.onKeyDown(KeyEvent.KEYCODE_ENTER, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        idle();
        assertNull(qrDialog());

        select(1);
        home.onKeyDown(KeyEvent.KEYCODE_ENTER, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        idle();
        assertNotNull(qrDialog());
    }

    @Test
    public void theToolButtonsOpenTheToolScreens() throws Exception {
        start();
        select(3);
        // The two arrays run in parallel: button i must start screens[i] for a result.
        int[] buttons = {R.id.prl_onekey_speech_up, R.id.prl_rabbit_clear, R.id.prl_net_test_race};
        Class<?>[] screens = {SpeedUpActivity.class, GarbageCleanActivity.class, NetSpeedActivity.class};
        for (int i = 0; i < buttons.length; i++) {
            home.findViewById(buttons[i]).performClick();
            // getNextStartedActivityForResult removes each start it reads, so the next loop pass
            // sees the next button's start.
            assertEquals(screens[i].getName(),
                    shadowOf(home).getNextStartedActivityForResult().intent.getComponent().getClassName());
        }
    }

    @Test
    public void thePhotoTabShowsTheImagesAndReportsTheRestingPosition() throws Exception {
        start();
        select(1);
        // Waits until the first row's image has a drawable, so the image download and binding are
        // complete.
        final RecyclerView list = (RecyclerView) home.findViewById(R.id.rv_tab_model_fr);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(0);
                return row != null && ((ImageView) row.itemView.findViewById(R.id.iv_image_fr)).getDrawable() != null;
            }
        });
        // The list and the pager under R.id.pager both hold the stub's three photos.
        assertEquals(3, list.getAdapter().getItemCount());
        assertNotNull(backend.await("tab_photo_1.png", 0));
        assertEquals(3, ((ViewPager) home.findViewById(R.id.pager)).getAdapter().getCount());

        // A smooth scroll ends only as the main looper advances. Each round advances it by 100 ms
        // and then checks the stub for 20 ms, with up to 100 rounds.
        list.smoothScrollToPosition(2);
        BackendStub.Recorded report = null;
        for (int i = 0; i < 100 && report == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            report = backend.await("photo.action", 20);
        }
        assertNotNull(report);
        // Resting at position 2 reports photoId "3".
        assertEquals("3", report.params.get("photoId"));
    }

    private void select(int position) throws Exception {
        pager.setCurrentItem(position);
        idle();
    }

    private static KeyEvent back() {
        return new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
    }

    /**
     * Returns the first QRCodeDialog that is currently added to the fragment manager, or null if
     * none is added, so a dismissed dialog counts as absent.
     */
    private QRCodeDialog qrDialog() {
        for (Fragment fragment : home.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof QRCodeDialog && fragment.isAdded()) {
                return (QRCodeDialog) fragment;
            }
        }
        return null;
    }

    private String text(int id) {
        return ((TextView) home.findViewById(id)).getText().toString();
    }

    /**
     * Runs every main-looper task that is due, which is how posted UI work completes in these
     * tests.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Polls every 20 ms of wall time for up to 10 s and idles the main looper between checks, so
     * that results posted from background threads get delivered. A condition that is already true
     * returns without sleeping. On timeout the test fails with "timed out".
     */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
            idle();
        }
    }
}
