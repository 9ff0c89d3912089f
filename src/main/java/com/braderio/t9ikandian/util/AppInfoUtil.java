package com.braderio.t9ikandian.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.braderio.t9ikandian.application.TvServiceApp;
import com.braderio.t9ikandian.model.RunningAppInfo;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

/**
 * Installed apps: this app's version, other apps' versions, launching and installing apks.
 */
public class AppInfoUtil {

    public static PackageInfo getPackageInfo(Context context) {
        return getPackageInfo(context, context.getPackageName());
    }

    /**
     * A package that is not installed gives null instead of an exception. The callers below turn
     * that into "" or 0.
     */
    private static PackageInfo getPackageInfo(Context context, String packageName) {
        try {
            return context.getPackageManager().getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /**
     * This app's application info with its manifest meta-data, or null.
     */
    public static ApplicationInfo getApplicationInfo(Context context) {
        try {
            // GET_META_DATA is needed, because without it metaData is null.
            return context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static String getVersion(Context context) {
        return getVersionName(context);
    }

    public static String getVersionName(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info == null ? "" : info.versionName;
    }

    public static int getVersionCode(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info == null ? 0 : info.versionCode;
    }

    public static String getTvVersion() {
        // Needs TvServiceApp.context to be set before the call.
        return getVersionName(TvServiceApp.context);
    }

    /**
     * The installed version code of the package when it is at least versionCode; 0 when the
     * package is missing or older.
     */
    public static int checkAppVersion(Context context, String packageName, int versionCode) {
        PackageInfo info = getPackageInfo(context, packageName);
        // For example, installed 12 and asked 10 gives 12. Asked 15 gives 0, and not installed
        // gives 0.
        if (info == null || info.versionCode < versionCode) {
            return 0;
        }
        return info.versionCode;
    }

    public static String getApkFileName(String packageName, int versionCode) {
        // For example, "com.a.b" and 7 give "com.a.b_7.apk", the same stem AppInfoManager uses for
        // icons.
        return packageName + "_" + versionCode + ".apk";
    }

    /**
     * An apk is complete when the package manager can read it.
     */
    public static boolean isApkComplete(Context context, File apk) {
        // A partly downloaded apk cannot be parsed, so parsing serves as the completeness test. A
        // missing path or a directory is rejected first.
        return apk.isFile() && context.getPackageManager().getPackageArchiveInfo(apk.getAbsolutePath(), 0) != null;
    }

    /**
     * Whether the apk file holds the given package.
     */
    public static boolean isApkOfPackage(Context context, File apk, String packageName) {
        PackageInfo info = context.getPackageManager().getPackageArchiveInfo(apk.getAbsolutePath(), 0);
        // packageName must not be null. An unparsable file also gives false.
        return info != null && packageName.equals(info.packageName);
    }

    public static void installApk(Context context, File apk) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
        // NEW_TASK is required because the context may not be an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Opens the app through its launcher (or TV launcher) activity; false when it has none.
     */
    public static boolean launchApp(Context context, String packageName) {
        PackageManager pm = context.getPackageManager();
        Intent intent = pm.getLaunchIntentForPackage(packageName);
        if (intent == null) {
            // Falls back to the leanback launcher for TV apps that declare no regular launcher
            // activity.
            intent = pm.getLeanbackLaunchIntentForPackage(packageName);
        }
        if (intent == null) {
            return false;
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        return true;
    }

    /**
     * Reports each app with a running service (other than this one) with its name and icon, on
     * the calling thread, then onScanComplete.
     */
    public static void scanRunningApps(Context context, ScanListener listener) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        PackageManager pm = context.getPackageManager();
        Set<String> seen = new HashSet<>();
        // Seeded with this app's own package, so this app is never reported.
        seen.add(context.getPackageName());
        // Integer.MAX_VALUE asks for all running services, with no cap.
        for (ActivityManager.RunningServiceInfo service : am.getRunningServices(Integer.MAX_VALUE)) {
            String packageName = service.service.getPackageName();
            // add returns false for a package already seen, so an app with several services is
            // reported once.
            if (!seen.add(packageName)) {
                continue;
            }
            try {
                ApplicationInfo appInfo = pm.getApplicationInfo(packageName, 0);
                RunningAppInfo app = new RunningAppInfo();
                app.setPackageName(packageName);
                app.setName(appInfo.loadLabel(pm).toString());
                app.setIcon(appInfo.loadIcon(pm));
                listener.onAppScanned(app);
            } catch (PackageManager.NameNotFoundException e) {
                // not an installed app
            }
        }
        // Called even when no app was reported.
        listener.onScanComplete();
    }

    /**
     * Receives the results of scanRunningApps.
     */
    public interface ScanListener {
        void onAppScanned(RunningAppInfo app);

        void onScanComplete();
    }
}
