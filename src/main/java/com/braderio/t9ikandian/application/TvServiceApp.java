/*
 * Runs once when the process starts. It publishes the application and its context in static
 * fields, fills TvAppInfo and TvDeviceInfo from the system and the manifest metadata, and only
 * then sets up RequestHelper and starts ServerService. The helper and the service therefore start
 * after those static values are already in place.
 */
package com.braderio.t9ikandian.application;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;

import com.braderio.t9ikandian.network.RequestHelper;
import com.braderio.t9ikandian.tv.component.service.ServerService;
import com.braderio.t9ikandian.tv.entity.TvAppInfo;
import com.braderio.t9ikandian.tv.entity.TvDeviceInfo;
import com.braderio.t9ikandian.util.AppInfoUtil;

/**
 * The application: fills the app and device info, sets up the request queue and starts the
 * service that phones connect to.
 */
public class TvServiceApp extends Application {
    /**
     * Set in onCreate and null before it runs. Classes with no context of their own use it, for
     * example DownloadTaskManager, which gets the DownloadManager from it.
     */
    public static Context context;
    public static TvServiceApp instance;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        context = getApplicationContext();
        initAppInfo();
        RequestHelper.init(this);
        startService(new Intent(this, ServerService.class));
    }

    private void initAppInfo() {
        TvAppInfo.PACKAGENAME = getPackageName();
        String androidId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        // ANDROID_ID is the device id. The serial is used only when the settings lookup returns
        // null.
        TvAppInfo.mDevId = androidId != null ? androidId : Build.SERIAL;
        PackageInfo packageInfo = AppInfoUtil.getPackageInfo(this);
        if (packageInfo != null) {
            TvAppInfo.mVersionCode = packageInfo.versionCode;
        }
        ApplicationInfo applicationInfo = AppInfoUtil.getApplicationInfo(this);
        // Metadata is null when the manifest has no meta-data entries. In that case all four
        // fields below keep the values they already had.
        Bundle metaData = applicationInfo == null ? null : applicationInfo.metaData;
        if (metaData != null) {
            // Each lookup passes the field's current value as its default, so a key missing from
            // the manifest leaves that field unchanged.
            TvAppInfo.channelType = metaData.getString("channelType", TvAppInfo.channelType);
            TvAppInfo.channelNumber = metaData.getInt("channelNumber", TvAppInfo.channelNumber);
            TvAppInfo.mCtrlType = metaData.getInt("ctrlType", TvAppInfo.mCtrlType);
            TvDeviceInfo.boxId = metaData.getInt("boxId", TvDeviceInfo.boxId);
        }
    }
}
