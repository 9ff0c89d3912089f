/*
 * Builds the phone-facing list of installed apps from the package manager and caches it in a map
 * keyed by package name. getAppList rebuilds the map from scratch on each call and writes any icon
 * PNG not yet on disk. getAppInfo only reads the map, and it rebuilds the map only when the map is
 * empty. Both methods are synchronized on the single instance, so a rebuild and a lookup never run
 * at the same time.
 */
package com.braderio.t9ikandian.tv.manager;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

import com.braderio.t9ikandian.tv.common.IconPathUtils;
import com.braderio.t9ikandian.tv.entity.AppInfoBean;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The installed apps as listed to phones. Each app's icon is saved as a PNG in the icon folder
 * under the bean's icon name; the last list is kept so an app's info is still known after it is
 * removed.
 */
public class AppInfoManager {
    private static AppInfoManager instance;
    private Context context;
    /**
     * Insertion-ordered, so the returned list follows the package manager's order. A key put twice
     * keeps its first position but holds the last bean.
     */
    private final Map<String, AppInfoBean> apps = new LinkedHashMap<>();

    public static synchronized AppInfoManager getInstance(Context context) {
        if (instance == null) {
            instance = new AppInfoManager();
        }
        // Reassigned on every call. Storing the application context, not the caller's context,
        // keeps the singleton from holding an Activity or Service.
        instance.context = context.getApplicationContext();
        return instance;
    }

    public synchronized List<AppInfoBean> getAppList() {
        PackageManager pm = context.getPackageManager();
        String iconDir = IconPathUtils.getIconDir(context);
        // Cleared first, so packages uninstalled since the last scan drop out of the new list.
        apps.clear();
        for (PackageInfo info : pm.getInstalledPackages(0)) {
            ApplicationInfo appInfo = info.applicationInfo;
            AppInfoBean bean = new AppInfoBean();
            bean.setAppName(String.valueOf(appInfo.loadLabel(pm)));
            bean.setPackageName(info.packageName);
            bean.setVersionCode(info.versionCode);
            bean.setVersionName(info.versionName);
            // A new version gives a new icon name, such as com.a.b_12 becoming com.a.b_13, so the
            // new icon is drawn while the old file stays in the folder.
            bean.setIcon(info.packageName + "_" + info.versionCode);
            bean.setAppSize(appInfo.sourceDir == null ? 0 : new File(appInfo.sourceDir).length());
            bean.setIsSystem((appInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0 ? 1 : 0);
            bean.setTime(info.firstInstallTime);
            File iconFile = new File(iconDir, bean.getIcon() + ".png");
            // Each icon name is drawn and written once. An existing file is never redrawn, even if
            // the app's icon changes within the same version.
            if (!iconFile.exists()) {
                saveIcon(appInfo.loadIcon(pm), iconFile);
            }
            apps.put(info.packageName, bean);
        }
        // A fresh list on each call, so callers can reorder or trim it without touching the cache.
        // The beans inside are still the cached objects.
        return new ArrayList<>(apps.values());
    }

    /**
     * The app from the last list (read now if there is none yet), or null.
     */
    public synchronized AppInfoBean getAppInfo(String packageName) {
        // An empty map also results when the last scan found nothing; in that case every lookup
        // scans again.
        if (apps.isEmpty()) {
            getAppList();
        }
        return apps.get(packageName);
    }

    private static void saveIcon(Drawable icon, File file) {
        // A drawable with no intrinsic size reports -1. Clamping to 1 keeps createBitmap from
        // throwing on a zero or negative size.
        int width = Math.max(icon.getIntrinsicWidth(), 1);
        int height = Math.max(icon.getIntrinsicHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        icon.setBounds(0, 0, width, height);
        icon.draw(new Canvas(bitmap));
        try {
            FileOutputStream out = new FileOutputStream(file);
            // The quality value of 100 is ignored for PNG, which is lossless.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
