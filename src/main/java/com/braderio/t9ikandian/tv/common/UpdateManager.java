package com.braderio.t9ikandian.tv.common;

import android.content.Context;
import android.content.Intent;

import com.braderio.t9ikandian.tv.component.activity.DialogActivity;
import com.braderio.t9ikandian.tv.entity.UpdateInfo;

/**
 * Keeps the latest TV version offered by the update check and offers it in the update dialog.
 */
public class UpdateManager {
    /**
     * The field is static, so it is shared by all instances and outlives them; it is null until
     * the first sendUpdateBroadcast.
     */
    private static UpdateInfo latestUpdateInfo;
    private Context context;

    public UpdateManager(Context context) {
        this.context = context;
    }

    public static UpdateInfo getLatestUpdateInfo() {
        return latestUpdateInfo;
    }

    /**
     * Keeps info as the latest and opens DialogActivity's update dialog (extra_type 1) in a new
     * task; manual tells a check the user asked for.
     */
    public void sendUpdateBroadcast(UpdateInfo info, boolean manual) {
        latestUpdateInfo = info;
        Intent intent = new Intent(context, DialogActivity.class);
        intent.putExtra("extra_type", 1);
        // This flag is needed because context need not be an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
