package com.braderio.t9ikandian.tv.common.app;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInstaller;

import com.braderio.t9ikandian.R;
import com.braderio.t9ikandian.tv.common.IconPathUtils;
import com.braderio.t9ikandian.tv.common.Logger;
import com.braderio.t9ikandian.tv.common.overlay.SilentInstallNotification;
import com.braderio.t9ikandian.util.AppInfoUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Installs apks silently through PackageInstaller, and the system plugin shipped with the app.
 * The outcome is seen by InstallReceiver when the package is added.
 */
public class ApkInstaller {
    private static final String TAG = "ApkInstaller";
    public static final String PLUGIN_PACKAGE = "com.braderio.t9ikandian.systemplugin";

    private static ApkInstaller instance;
    /**
     * 1 while the system plugin is installed, 0 when it is not.
     */
    private static int pluginState;
    private Context context;

    private ApkInstaller(Context context) {
        // A version of 0 from checkAppVersion is taken as not installed.
        pluginState = AppInfoUtil.checkAppVersion(context, PLUGIN_PACKAGE, 0) != 0 ? 1 : 0;
    }

    public static synchronized ApkInstaller getInstance(Context context) {
        if (instance == null) {
            instance = new ApkInstaller(context);
        }
        // This always refreshes the context to the application context; the constructor's argument
        // is only used for the plugin check.
        instance.context = context.getApplicationContext();
        return instance;
    }

    public static void setPluginState(int state) {
        pluginState = state;
    }

    /**
     * Writes the apk into an install session and commits it while the notification names the
     * app.
     */
    public void install(String path, String name) {
        // The notification is shown before the copy, so it is up while the install runs; it is
        // hidden on an IOException below.
        SilentInstallNotification.getInstance(context).setMessage(name);
        try {
            PackageInstaller installer = context.getPackageManager().getPackageInstaller();
            int sessionId = installer.createSession(new PackageInstaller.SessionParams(
                    PackageInstaller.SessionParams.MODE_FULL_INSTALL));
            PackageInstaller.Session session = installer.openSession(sessionId);
            InputStream in = new FileInputStream(path);
            // An offset of 0 and a length of -1 mean the size is not given in advance.
            OutputStream out = session.openWrite(new File(path).getName(), 0, -1);
            copy(in, out);
            // fsync runs before close, so the bytes are on disk before the commit.
            session.fsync(out);
            out.close();
            in.close();
            // The session's status broadcast is not listened to: InstallReceiver sees the package.
            Intent intent = new Intent(TAG).setPackage(context.getPackageName());
            // sessionId as the request code keeps each session's PendingIntent apart, so
            // FLAG_UPDATE_CURRENT never merges two installs.
            session.commit(PendingIntent.getBroadcast(context, sessionId, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE).getIntentSender());
            session.close();
        } catch (IOException e) {
            Logger.info(TAG, "install " + path + ": " + e);
            SilentInstallNotification.getInstance(context).hide();
        }
    }

    /**
     * Hands the system plugin in res/raw to the system installer, unless it is installed.
     */
    public void install() {
        // When the plugin is known to be installed, nothing is copied or offered.
        if (pluginState == 1) {
            return;
        }
        // This is the same path onPluginInstalled deletes, so the copy goes once the plugin is
        // added.
        File file = new File(IconPathUtils.getApkDir(context), PLUGIN_PACKAGE + ".apk");
        try {
            InputStream in = context.getResources().openRawResource(R.raw.systemplugin);
            OutputStream out = new FileOutputStream(file);
            copy(in, out);
            out.close();
            in.close();
            // The system installer asks the user; pluginState changes only when onPluginInstalled
            // runs.
            AppInfoUtil.installApk(context, file);
        } catch (IOException e) {
            Logger.info(TAG, "plugin: " + e);
        }
    }

    /**
     * The plugin was added: it counts as installed and its copied apk goes.
     */
    public void onPluginInstalled(Context context) {
        setPluginState(1);
        new File(IconPathUtils.getApkDir(context), PLUGIN_PACKAGE + ".apk").delete();
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        // This copies until read returns -1; the caller closes both streams.
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
    }
}
