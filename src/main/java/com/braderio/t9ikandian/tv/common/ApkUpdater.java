package com.braderio.t9ikandian.tv.common;

import android.content.Context;
import android.content.Intent;

import com.braderio.t9ikandian.R;
import com.braderio.t9ikandian.tv.component.service.DownloadManagerService;
import com.braderio.t9ikandian.tv.entity.DownloadInfo;
import com.braderio.t9ikandian.util.AppInfoUtil;

import java.io.File;

/**
 * Downloads a new version of this TV app through DownloadManagerService; DownloadReceiver
 * installs it when the download completes.
 */
public class ApkUpdater {
    private Context context;

    public ApkUpdater(Context context) {
        this.context = context;
    }

    public void update(int versionCode, String versionName, String url) {
        DownloadInfo info = new DownloadInfo("", "");
        info.setPackageName(context.getPackageName());
        info.setVersionCode(versionCode);
        info.setVersionName(versionName);
        info.setAppName(context.getString(R.string.app_name));
        info.setDownloadUrl(url);
        // 32: an update of this app, which needs nothing more once installed.
        info.setType(32);
        // The apk goes into the cache's apk folder under the name AppInfoUtil gives this package
        // and version.
        info.setDownloadFile(new File(IconPathUtils.getApkDir(context),
                AppInfoUtil.getApkFileName(context.getPackageName(), versionCode)));
        // The service is started, not bound. The DownloadInfo travels as an extra, so it has to
        // stay Parcelable or Serializable.
        Intent intent = new Intent(context, DownloadManagerService.class);
        intent.putExtra("extra_type", "extra_type_download");
        intent.putExtra("extra_download_info", info);
        intent.putExtra("extra_ip", "101010");
        context.startService(intent);
    }
}
