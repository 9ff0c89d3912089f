/*
 * Exercises DialogActivity's two modes, chosen by the extra_type intent extra: 1 for an update
 * offer and 0 for the system-plugin prompt. The update tests go through
 * UpdateManager.sendUpdateBroadcast, take the activity start it produced, and build DialogActivity
 * from that intent, so the JSON given to UpdateManager is what the dialog shows. The must-update
 * test then follows the download: the update button starts DownloadManagerService, the test runs
 * that service itself, and the resulting DownloadManager request is checked. Each dialog is looked
 * up as a fragment by tag after the main looper is idled.
 */
package com.braderio.t9ikandian.tv.component.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.braderio.t9ikandian.R;
import com.braderio.t9ikandian.tv.common.UpdateManager;
import com.braderio.t9ikandian.tv.component.dialog.BaseDialog;
import com.braderio.t9ikandian.tv.component.service.DownloadManagerService;
import com.braderio.t9ikandian.tv.entity.UpdateInfo;
import com.braderio.t9ikandian.util.GsonHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDownloadManager;

import java.util.List;

/**
 * DialogActivity's two dialogs: the update offered by UpdateManager and the system plugin prompt.
 */
@RunWith(RobolectricTestRunner.class)
public class DialogActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private DialogActivity activity;

    @Test
    public void mustUpdateShowsTheTextHidesCancelAndDownloadsTheApk() {
        View dialog = offerUpdate(true);
        // The description "faster+fixes" is shown with its '+' turned into a line break, below a
        // fixed header line.
        assertEquals("更新内容：\nfaster\nfixes",
                ((TextView) dialog.findViewById(R.id.tv_update_info_update_dialog)).getText().toString());
        assertEquals(View.GONE, dialog.findViewById(R.id.btn_cancel_update).getVisibility());

        // The storage permission is granted before the click, so the test covers the path where
        // writing to external storage is allowed.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        dialog.findViewById(R.id.btn_update_update).performClick();
        List<Intent> started = shadowOf(app).getAllStartedServices();
        // The last started service is the one this click started; earlier entries may come from
        // building the activity.
        Intent intent = started.get(started.size() - 1);
        assertEquals(DownloadManagerService.class.getName(), intent.getComponent().getClassName());
        // Robolectric only records started services, so the test builds the service from the
        // captured intent and delivers startCommand with flags 0 and start id 1 to make it queue
        // the download.
        Robolectric.buildService(DownloadManagerService.class, intent).create().startCommand(0, 1);
        ShadowDownloadManager downloads = shadowOf((DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE));
        assertEquals(1, downloads.getRequestCount());
        ShadowDownloadManager.ShadowRequest request = Shadow.extract(downloads.getRequest(0));
        assertEquals("http://127.0.0.1/tv.apk", request.getUri().toString());
        // The target file name ends with the package name, an underscore and the version code 99
        // taken from the offered UpdateInfo.
        assertTrue(request.getDestination().getPath().endsWith(app.getPackageName() + "_99.apk"));
    }

    @Test
    public void optionalUpdateCanBeCancelled() {
        View dialog = offerUpdate(false);
        View cancel = dialog.findViewById(R.id.btn_cancel_update);
        assertEquals(View.VISIBLE, cancel.getVisibility());
        cancel.performClick();
        // Idling lets the cancel's dismissal finish before isFinishing is checked.
        idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void pluginInstallButtonInstallsThePlugin() {
        activity = Robolectric.buildActivity(DialogActivity.class,
                new Intent(app, DialogActivity.class).putExtra("extra_type", 0)).setup().get();
        idle();
        // The plugin dialog is tagged with a single space, whereas the update dialog in
        // offerUpdate is tagged with the empty string.
        BaseDialog dialog = (BaseDialog) activity.getSupportFragmentManager().findFragmentByTag(" ");
        dialog.getView().findViewById(R.id.tv_install_plugin).performClick();
        idle();
        Intent installer = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, installer.getAction());
        assertTrue(installer.getData().getPath().endsWith("com.braderio.t9ikandian.systemplugin.apk"));
        assertTrue(activity.isFinishing());
    }

    /**
     * Offers version 99 through UpdateManager and opens the activity it starts; returns the
     * dialog's view.
     */
    private View offerUpdate(boolean mustUpdate) {
        // mustUpdate is spliced into the JSON as a bare true or false literal.
        UpdateInfo info = GsonHelper.fromJson("{\"mustUpdate\":" + mustUpdate + ",\"tvVersionCode\":99,"
                + "\"tvVersionName\":\"9.9\",\"tvAddress\":\"http://127.0.0.1/tv.apk\","
                + "\"description\":\"faster+fixes\"}", UpdateInfo.class);
        new UpdateManager(app).sendUpdateBroadcast(info, false);
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(1, intent.getIntExtra("extra_type", 0));
        // NEW_TASK is needed because the activity is started from the application context, not
        // from an activity.
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        activity = Robolectric.buildActivity(DialogActivity.class, intent).setup().get();
        idle();
        return ((BaseDialog) activity.getSupportFragmentManager().findFragmentByTag("")).getView();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
