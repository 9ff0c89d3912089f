package com.braderio.t9ikandian.tv.common;

import android.content.Context;

import com.braderio.t9ikandian.tv.common.app.ApkInstaller;
import com.braderio.t9ikandian.tv.entity.AppInfoBean;
import com.braderio.t9ikandian.tv.entity.DownloadInfo;
import com.braderio.t9ikandian.tv.entity.TvAppInfo;
import com.braderio.t9ikandian.tv.manager.AppInfoManager;
import com.braderio.t9ikandian.util.AppInfoUtil;

import java.io.File;

/**
 * Installs downloaded apks and keeps the app list phones see in step with installs and removals.
 */
public class InstallHelper {

    /**
     * Remembers the download under its package for InstallReceiver, then installs the apk:
     * silently on boxes with a control type, else through the system installer.
     */
    public void install(Context context, DownloadInfo info) {
        // The download is registered before installing, so InstallReceiver finds its entry when
        // the package-added broadcast arrives.
        DownloadRegistryByKey.putDownload(info.getPackageName(), info);
        if (TvAppInfo.mCtrlType != 0) {
            ApkInstaller.getInstance(context).install(info.getDownloadFile().getAbsolutePath(),
                    info.getAppName());
        } else {
            AppInfoUtil.installApk(context, info.getDownloadFile());
        }
    }

    /**
     * Reads the app list again, so the new app and its icon are listed.
     */
    public void onPackageAdded(Context context, String packageName) {
        // The returned list is not used here; only the reread matters.
        AppInfoManager.getInstance(context).getAppList();
    }

    /**
     * Deletes the removed app's saved icon; its entry stays in the last list until the next read.
     */
    public void onPackageRemoved(Context context, String packageName) {
        // The icon file is named by getIcon() plus ".png"; with no entry for the package, no file
        // is deleted.
        AppInfoBean appInfo = AppInfoManager.getInstance(context).getAppInfo(packageName);
        if (appInfo != null) {
            new File(IconPathUtils.getIconDir(context), appInfo.getIcon() + ".png").delete();
        }
    }
}
