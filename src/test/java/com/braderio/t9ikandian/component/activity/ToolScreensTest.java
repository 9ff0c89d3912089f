package com.braderio.t9ikandian.component.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.braderio.t9ikandian.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.List;

/**
 * The tool screens (speed-up, junk clean, net speed) run their flows on Robolectric's clock.
 */
@RunWith(RobolectricTestRunner.class)
public class ToolScreensTest {

    private static void idleFor(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void netSpeedShowsAverageAndVerdictAfterFifteenTicks() {
        ActivityController<NetSpeedActivity> controller = Robolectric.buildActivity(NetSpeedActivity.class).setup();
        NetSpeedActivity activity = controller.get();
        View button = activity.findViewById(R.id.rl_check_net_btn);

        button.performClick();
        assertEquals("网速检测中...", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());

        // Ticks run from 100 ms on, one a second: 15 samples by 14.6 s.
        idleFor(14600);
        List<Integer> samples = ReflectionHelpers.getField(activity, "speedSamples");
        assertEquals(15, samples.size());
        // The host's traffic counters vary, so the samples are set to known readings: the first
        // one failed (-1), the others 1600 KB/s. Average (14 * 1600 - 1) / 15 = 1493 KB = 1.46 MB.
        samples.clear();
        samples.add(-1);
        for (int i = 0; i < 14; i++) {
            samples.add(1600);
        }
        idleFor(1000);

        assertEquals("检测完成", text(activity, R.id.tv_click_text_btn));
        assertEquals("1.46", text(activity, R.id.tv_percent_number));
        assertEquals("MB", text(activity, R.id.tv_kb_text));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tv_kb_text).getVisibility());
        assertEquals("可以观看蓝光视频", text(activity, R.id.tv_content_bottom));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tv_intro_text).getVisibility());

        button.performClick();
        assertTrue(activity.isFinishing());
        controller.pause().stop().destroy();
    }
}
