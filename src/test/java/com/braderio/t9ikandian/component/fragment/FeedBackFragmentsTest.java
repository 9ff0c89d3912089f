/*
 * Drives the feedback screens inside a Robolectric activity while a local BackendStub records the
 * HTTP requests they make. Each test shows fragments one after another in Host, clicks views by
 * id, then waits for the gettvfeedback.action request and checks its form fields. The first test
 * depends on the order main, brand list, scan tool: the Android choice and the clicked brand must
 * survive into the report sent from the scan-tool screen. setUp points the server property at this
 * test's backend before the activity is built, and tearDown clears it and stops the backend.
 */
package com.braderio.t9ikandian.component.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.braderio.t9ikandian.R;
import com.braderio.t9ikandian.tv.network.api.NetworkConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stub.BackendStub;

/**
 * The feedback fragments, hosted by a plain FragmentActivity, store the brand and submit it.
 */
@RunWith(RobolectricTestRunner.class)
public class FeedBackFragmentsTest {
    private BackendStub backend;
    private Host host;

    /** Test-only host: shows one fragment at a time as its content. */
    public static class Host extends FragmentActivity {
        /**
         * commitNow applies the replacement before returning, and idling the main looper then runs
         * whatever the fragment posted, so a caller can read the fragment's views as soon as show
         * returns.
         */
        void show(Fragment fragment) {
            getSupportFragmentManager().beginTransaction()
                    .replace(android.R.id.content, fragment).commitNow();
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Before
    public void setUp() {
        backend = BackendStub.start();
        System.setProperty(NetworkConfig.SERVER_PROPERTY, backend.base());
        host = Robolectric.buildActivity(Host.class).setup().get();
    }

    @After
    public void tearDown() {
        System.clearProperty(NetworkConfig.SERVER_PROPERTY);
        backend.stop();
    }

    @Test
    public void brandThenScanToolSubmitsTheStoredBrand() {
        FeedBackMainFragment main = new FeedBackMainFragment();
        host.show(main);
        main.rootView.findViewById(R.id.prl_feedback_android).performClick();
        // The click is expected to set this static flag on the main fragment class, which the
        // brand screen later reflects in its phone-type label.
        assertTrue(FeedBackMainFragment.androidSelected);

        FeedBackMobileBrandFragment brands = new FeedBackMobileBrandFragment();
        host.show(brands);
        // The label and brand list are checked only after the fragment is marked visible and the
        // looper has run its posted work.
        brands.setUserVisibleHint(true);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("安卓手机", ((TextView) brands.rootView.findViewById(R.id.tv_phone_type)).getText());
        RecyclerView list = (RecyclerView) brands.rootView.findViewById(R.id.rcv_brand);
        // Row 1 is the second visible brand, and its brand is the one the report from the
        // scan-tool screen must carry.
        list.getChildAt(1).performClick();

        FeedBackScanToolFragment tools = new FeedBackScanToolFragment();
        host.show(tools);
        tools.rootView.findViewById(R.id.prlt_wechat).performClick();

        // Blocks up to ten seconds for a request to that endpoint; the null check that follows is
        // what fails the test when none arrived.
        BackendStub.Recorded report = backend.await("gettvfeedback.action", 10000);
        assertNotNull(report);
        assertEquals("小米", report.params.get("mobilePhoneBrands"));
        assertEquals("微信", report.params.get("problem"));
        assertEquals("扫描反馈", report.params.get("type"));
    }

    @Test
    public void quickProblemSubmitsAndClosesTheHost() {
        FeedBackMainFragment main = new FeedBackMainFragment();
        host.show(main);
        main.rootView.findViewById(R.id.tv_feedback_install_error).performClick();

        // The host is already finishing right after the click, before the report is awaited, so
        // closing does not wait for the request to complete.
        assertTrue(host.isFinishing());
        BackendStub.Recorded report = backend.await("gettvfeedback.action", 10000);
        assertNotNull(report);
        assertEquals("使用反馈", report.params.get("type"));
    }
}
