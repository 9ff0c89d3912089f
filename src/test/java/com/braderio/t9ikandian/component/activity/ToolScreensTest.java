/*
 * Runs SpeedUpActivity, GarbageCleanActivity and NetSpeedActivity under Robolectric, stepping the
 * main looper's clock by hand so timed steps and animations happen in test time, while background
 * scans finish in real time. The speed-up test installs the FreeingActivityManager shadow so each
 * killed process raises the reported free memory. The junk-clean tests write a file to external
 * storage and wait for the TrashUtils singleton's scan; setUp clears that singleton before each
 * test. The net-speed test reads the activity's private sample list and tick counter by reflection
 * and replaces the samples with fixed readings.
 */
package com.braderio.t9ikandian.component.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.braderio.t9ikandian.R;
import com.braderio.t9ikandian.tv.common.TrashUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

/**
 * The tool screens (speed-up, junk clean, net speed) run their flows on Robolectric's clock.
 */
@RunWith(RobolectricTestRunner.class)
public class ToolScreensTest {

    /** Ending a background process frees 512 KB. */
    @Implements(ActivityManager.class)
    public static class FreeingActivityManager extends ShadowActivityManager {
        /**
         * Static so the test can set the starting figure; each kill adds to it and republishes it
         * as the shadow's memory info.
         */
        static long availMem;

        @Implementation
        protected void killBackgroundProcesses(String packageName) {
            // 512 KB per call: three calls add 1.5 MB, the figure checked in the speed-up test.
            availMem += 512 * 1024;
            ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
            info.availMem = availMem;
            // After this the shadow reports the raised figure to anyone reading memory info.
            setMemoryInfo(info);
        }
    }

    private Application app;

    @Before
    public void setUp() {
        // Taken in setUp because Robolectric gives each test a fresh application.
        app = RuntimeEnvironment.getApplication();
        // A fresh TrashUtils, so no earlier scan's figures count as "before".
        ReflectionHelpers.setStaticField(TrashUtils.class, "instance", null);
    }

    /** Turns the main looper on the clock, while background work lands, until the view shows. */
    private static void runUntil(View view, int visibility) throws InterruptedException {
        // Gives up after 20 s of real time, then the assertion below fails with the actual
        // visibility.
        long end = System.currentTimeMillis() + 20000;
        while (view.getVisibility() != visibility && System.currentTimeMillis() < end) {
            // Each pass moves the clock 100 ms, and the 5 ms real sleep lets background threads
            // post their results.
            idleFor(100);
            Thread.sleep(5);
        }
        assertEquals(visibility, view.getVisibility());
    }

    private static void waitForTrashScan() throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        // The scan runs on its own thread, so only real time passes here and the looper is not
        // idled.
        while (!TrashUtils.getInstance().isScanFinished() && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }
        assertTrue(TrashUtils.getInstance().isScanFinished());
    }

    /**
     * Installs a package with the given label and returns a running-service entry for it, so
     * lookups of that package find the label.
     */
    private ActivityManager.RunningServiceInfo runningApp(String packageName, String label) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.nonLocalizedLabel = label;
        shadowOf(app.getPackageManager()).installPackage(info);
        ActivityManager.RunningServiceInfo service = new ActivityManager.RunningServiceInfo();
        // The service component lives in the package, and its process name equals the package
        // name.
        service.service = new ComponentName(packageName, packageName + ".PlayService");
        service.process = packageName;
        return service;
    }

    @Test
    @Config(shadows = FreeingActivityManager.class)
    public void speedUpListsScannedAppsAndShowsFreedMemory() throws Exception {
        ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        FreeingActivityManager shadowAm = Shadow.extract(am);
        // Starts from 512 MB available.
        FreeingActivityManager.availMem = 512L * 1024 * 1024;
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        memory.availMem = FreeingActivityManager.availMem;
        shadowAm.setMemoryInfo(memory);
        // Two services share com.example.video, so the list shows two apps while three processes
        // are ended.
        shadowAm.setServices(Arrays.asList(runningApp("com.example.video", "视频"),
                runningApp("com.example.video", "视频"), runningApp("com.example.music", "音乐")));

        // Once the window shows, Robolectric's animation frames move the clock on by themselves
        // until the animations end, so the button is pressed before that.
        ActivityController<SpeedUpActivity> controller = Robolectric.buildActivity(SpeedUpActivity.class)
                .create().start().postCreate(null).resume();
        SpeedUpActivity activity = controller.get();
        View button = activity.findViewById(R.id.rl_focus_btn);
        // Pressed before visible(), before animation frames start moving the clock; the toast
        // shows the run has begun.
        button.performClick();
        assertEquals("一键加速中...", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        // Once visible, animation frames advance the clock on their own.
        controller.visible();

        runUntil(activity.findViewById(R.id.rl_speed_finish), View.VISIBLE);
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.rv_app_list);
        // The two services of the same package appear as a single row.
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("视频", ((TextView) list.getChildAt(0).findViewById(R.id.tv_app_name)).getText().toString());
        assertEquals("音乐", ((TextView) list.getChildAt(1).findViewById(R.id.tv_app_name)).getText().toString());
        // Three running services' processes ended: 1.5 MB freed.
        assertEquals("1.5", text(activity, R.id.tv_percent_number));
        assertEquals("MB", text(activity, R.id.tv_mb_text));

        // A press after the run has finished closes the screen.
        button.performClick();
        assertTrue(activity.isFinishing());
        controller.pause().stop().destroy();
    }

    private GarbageCleanActivity cleanUntilButtonUnlocks(ActivityController<GarbageCleanActivity> controller)
            throws InterruptedException {
        GarbageCleanActivity activity = controller.get();
        View button = activity.findViewById(R.id.rl_focus_btn);
        // The button stays unclickable until the scan and its readout are done.
        assertFalse(button.isClickable());
        // Lets the background scan finish before the clock moves, so the 3 s check finds it done.
        waitForTrashScan();
        // Scan check at 3 s, readout to 6 s, then the button unlocks (3 s after the readout with junk).
        idleFor(3000);
        waitForTrashScan();
        // 3000 ms plus 7000 ms of clock covers the readout to 6 s and the 3 s wait after it, 9 s
        // in all.
        idleFor(7000);
        assertTrue(button.isClickable());
        assertEquals("垃圾清理", text(activity, R.id.tv_status));
        assertEquals("可清理垃圾", text(activity, R.id.tv_show_res));
        return activity;
    }

    private static void pressClean(Activity activity) {
        activity.findViewById(R.id.rl_focus_btn).performClick();
        assertEquals("正在清理", text(activity, R.id.tv_status));
        // 1500 ms of clock is enough for the status to move from cleaning to done.
        idleFor(1500);
        assertEquals("清理完成", text(activity, R.id.tv_status));
    }

    @Test
    public void junkCleanRemovesFoundJunk() throws Exception {
        // Robolectric's external storage directory; mkdirs creates it if absent.
        File root = Environment.getExternalStorageDirectory();
        root.mkdirs();
        File junk = new File(root, "player.log");
        FileOutputStream out = new FileOutputStream(junk);
        // 20 * 1024 bytes reads back as 20.0 KB.
        out.write(new byte[20 * 1024]);
        out.close();

        ActivityController<GarbageCleanActivity> controller = Robolectric.buildActivity(GarbageCleanActivity.class).setup();
        GarbageCleanActivity activity = cleanUntilButtonUnlocks(controller);
        assertEquals("20.0", text(activity, R.id.tv_percent_number));
        assertEquals("KB", text(activity, R.id.tv_mb_text));
        // The junk file is already deleted by the time the button unlocks, before clean is
        // pressed.
        assertFalse(junk.exists());

        pressClean(activity);
        assertEquals("垃圾已经清理", text(activity, R.id.tv_show_res));
        activity.findViewById(R.id.rl_focus_btn).performClick();
        assertTrue(activity.isFinishing());
        controller.pause().stop().destroy();
    }

    @Test
    public void junkCleanWithNothingFoundSaysClean() throws Exception {
        ActivityController<GarbageCleanActivity> controller = Robolectric.buildActivity(GarbageCleanActivity.class).setup();
        GarbageCleanActivity activity = cleanUntilButtonUnlocks(controller);
        // With no junk file written, the readout is 0.0.
        assertEquals("0.0", text(activity, R.id.tv_percent_number));

        pressClean(activity);
        assertEquals("电视已经很干净哦", text(activity, R.id.tv_show_res));
        controller.pause().stop().destroy();
    }

    private static void idleFor(long ms) {
        // Advances the main looper's clock by ms, running each task that falls due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void netSpeedShowsAverageAndVerdictAfterFifteenTicks() {
        ActivityController<NetSpeedActivity> controller = Robolectric.buildActivity(NetSpeedActivity.class).setup();
        NetSpeedActivity activity = controller.get();
        View button = activity.findViewById(R.id.rl_check_net_btn);
        // ProportionRelativeLayout: 0.08 of the screen's height tall, three times that wide.
        int height = (int) (activity.getResources().getDisplayMetrics().heightPixels * 0.08f);
        assertEquals(height, button.getMeasuredHeight());
        assertEquals(height * 3, button.getMeasuredWidth());

        button.performClick();
        assertEquals("网速检测中...", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());

        // Ticks run from 100 ms on, one a second: the 15th sample by about 14.1 s. The first one
        // only sets the baseline and fails (-1): it is not averaged.
        List<Integer> samples = ReflectionHelpers.getField(activity, "speedSamples");
        // At most 150 steps of 100 ms, about 15 s, stopping as soon as tickCount reaches 15.
        for (int i = 0; i < 150 && ReflectionHelpers.<Integer>getField(activity, "tickCount") < 15; i++) {
            idleFor(100);
        }
        // The baseline tick's -1 never entered the list.
        assertFalse(samples.contains(-1));
        assertFalse(activity.isFinishing());
        assertEquals("正在检测", text(activity, R.id.tv_click_text_btn));
        // The host's traffic counters vary, so the samples are set to known readings of 1600 KB/s.
        // Average 1600 KB = 1.56 MB.
        samples.clear();
        // Fourteen readings: fifteen ticks minus the baseline one.
        for (int i = 0; i < 14; i++) {
            samples.add(1600);
        }
        // One more second lets the next tick compute the result: 1600 KB / 1024 = 1.5625, shown as
        // 1.56 MB.
        idleFor(1000);

        assertEquals("检测完成", text(activity, R.id.tv_click_text_btn));
        assertEquals("1.56", text(activity, R.id.tv_percent_number));
        assertEquals("MB", text(activity, R.id.tv_kb_text));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tv_kb_text).getVisibility());
        // The verdict shown for an average of 1.56 MB.
        assertEquals("可以观看蓝光视频", text(activity, R.id.tv_content_bottom));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tv_intro_text).getVisibility());

        // After the test completes, a press finishes the activity.
        button.performClick();
        assertTrue(activity.isFinishing());
        controller.pause().stop().destroy();
    }
}
