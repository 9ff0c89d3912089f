/*
 * Walks the feedback screens under Robolectric, building each next screen from the intent that the
 * previous screen started. The NetworkConfig server property points at a BackendStub.
 * FeedbackManager's activity list is cleared before each test, because that singleton holds the
 * screens that the advise screen's Back finishes. Reports are counted as recorded requests whose
 * path ends in gettvfeedback.action, and their method and parameters are checked.
 */
package com.braderio.t9ikandian.component.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;

import com.braderio.t9ikandian.R;
import com.braderio.t9ikandian.component.utils.FeedbackManager;
import com.braderio.t9ikandian.proxy.feedback.FeedBackProxy;
import com.braderio.t9ikandian.tv.network.api.NetworkConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stub.BackendStub;

/**
 * The feedback screens, from the proxy's entry to the report the backend stand-in receives.
 */
@RunWith(RobolectricTestRunner.class)
public class FeedbackFlowTest {
    private static final String FEEDBACK = "gettvfeedback.action";
    private BackendStub backend;

    @Before
    public void setUp() {
        backend = BackendStub.start();
        System.setProperty(NetworkConfig.SERVER_PROPERTY, backend.base());
        // Without clearing, screens from earlier tests would remain in the singleton and be
        // finished or counted again.
        FeedbackManager.getInstance().clearActivities();
    }

    @After
    public void tearDown() {
        System.clearProperty(NetworkConfig.SERVER_PROPERTY);
        backend.stop();
    }

    /**
     * With no source activity, the start is read from the application's shadow, where the proxy's
     * NEW_TASK start lands. The activity is built from that same intent so its extras carry over.
     */
    private static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = from == null
                ? shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()
                : shadowOf(from).getNextStartedActivity();
        assertNotNull(intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * Counts every feedback request recorded so far, so a duplicate send would show as more than
     * one.
     */
    private int reports() {
        int count = 0;
        for (BackendStub.Recorded r : backend.requests()) {
            if (r.path.endsWith(FEEDBACK)) {
                count++;
            }
        }
        return count;
    }

    @Test
    public void androidBrandAndScanToolSendOneReport() throws Exception {
        FeedBackProxy.INSTANCE.getService().feedBackIntent();
        // peek leaves the start in place, so next(null, ...) can still consume it.
        Intent start = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
        assertTrue((start.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        FeedbackActivity feedback = next(null, FeedbackActivity.class);

        feedback.findViewById(R.id.prl_feedback_android).performClick();
        FeedBackMoblieBrandActivity brands = next(feedback, FeedBackMoblieBrandActivity.class);
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = (RecyclerView) brands.findViewById(R.id.rcv_brand);
        // The brand list holds 11 entries; clicking the first one leads to a report with the first
        // brand's name.
        assertEquals(11, list.getAdapter().getItemCount());
        list.getChildAt(0).performClick();

        FeedBackScanToolActivity tools = next(brands, FeedBackScanToolActivity.class);
        tools.findViewById(R.id.prlt_qq).performClick();
        next(tools, FeedBackAdviseActivity.class);

        // The report carries the brand, the tool "qq" and the scan-feedback type, and is sent by
        // POST.
        BackendStub.Recorded report = backend.await(FEEDBACK, 10000);
        assertNotNull(report);
        assertEquals("POST", report.method);
        assertEquals("华为", report.params.get("mobilePhoneBrands"));
        assertEquals("qq", report.params.get("problem"));
        assertEquals("扫描反馈", report.params.get("type"));
        // The extra 300 ms gives a late duplicate time to arrive before the count must equal 1.
        Thread.sleep(300);
        assertEquals(1, reports());
    }

    @Test
    public void quickProblemSubmitsAndCloses() {
        FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class).setup().get();

        // A quick-problem click finishes the screen at once and sends an empty brand, the problem
        // string and the usage-feedback type.
        feedback.findViewById(R.id.tv_feedback_connect_error).performClick();

        assertTrue(feedback.isFinishing());
        BackendStub.Recorded report = backend.await(FEEDBACK, 10000);
        assertNotNull(report);
        assertEquals("", report.params.get("mobilePhoneBrands"));
        assertEquals(feedback.getString(R.string.feedback_connect_error), report.params.get("problem"));
        assertEquals("使用反馈", report.params.get("type"));
    }

    @Test
    public void adviseBackFinishesEveryScreenOfTheFlow() {
        // Only the four flow screens should be finished by Back on the advise screen; OtherScreen
        // is outside the flow and must stay open.
        Activity feedback = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        Activity brands = Robolectric.buildActivity(FeedBackMoblieBrandActivity.class).setup().get();
        Activity tools = Robolectric.buildActivity(FeedBackScanToolActivity.class).setup().get();
        Activity advise = Robolectric.buildActivity(FeedBackAdviseActivity.class).setup().get();
        Activity unrelated = Robolectric.buildActivity(OtherScreen.class).setup().get();

        advise.onBackPressed();

        assertTrue(feedback.isFinishing());
        assertTrue(brands.isFinishing());
        assertTrue(tools.isFinishing());
        assertTrue(advise.isFinishing());
        assertFalse(unrelated.isFinishing());
    }

    /** A screen outside the flow. */
    public static class OtherScreen extends Activity {
    }
}
