package com.braderio.t9ikandian.tv.common;

import android.content.Context;
import android.content.Intent;

import com.braderio.t9ikandian.tv.entity.UpdateInfo;

/**
 * TEMP placeholder until issue 4 lands (its UpdateManager replaces this file): keeps the latest
 * update info and opens DialogActivity with extra_type 1.
 */
public class UpdateManager {
    private static UpdateInfo latestUpdateInfo;
    private final Context context;

    public UpdateManager(Context context) {
        this.context = context;
    }

    public static UpdateInfo getLatestUpdateInfo() {
        return latestUpdateInfo;
    }

    public void sendUpdateBroadcast(UpdateInfo info, boolean manual) {
        latestUpdateInfo = info;
        Intent intent = new Intent();
        intent.setClassName(context, "com.braderio.t9ikandian.tv.component.activity.DialogActivity");
        intent.putExtra("extra_type", 1);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
