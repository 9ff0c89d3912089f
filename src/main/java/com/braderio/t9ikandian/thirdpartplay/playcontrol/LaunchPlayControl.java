/*
 * Starts a third-party app's launch activity with the video described in intent extras, leaving it
 * to that app to read them. play returns false only when the package has no launcher or leanback
 * launcher activity, and true once the activity is started.
 */
package com.braderio.t9ikandian.thirdpartplay.playcontrol;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.braderio.t9ikandian.thirdpartplay.entity.PlayInfo;

/**
 * Opens the app through its launcher (or TV launcher) activity, with the video in the extras.
 */
public class LaunchPlayControl extends AbsPlayControl {

    @Override
    public boolean play(Context context, PlayInfo playInfo) {
        PackageManager pm = context.getPackageManager();
        Intent intent = pm.getLaunchIntentForPackage(playInfo.getPackageName());
        // The phone launcher entry is tried first; an app that declares only a TV launcher entry
        // is found by this leanback fallback.
        if (intent == null) {
            intent = pm.getLeanbackLaunchIntentForPackage(playInfo.getPackageName());
        }
        if (intent == null) {
            return false;
        }
        // Required because context may be a service or application context rather than an
        // activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Extra keys equal PlayInfo's field names; null fields are put as null extras.
        intent.putExtra("videoId", playInfo.getVideoId());
        intent.putExtra("playType", playInfo.getPlayType());
        intent.putExtra("videoType", playInfo.getVideoType());
        intent.putExtra("videoNum", playInfo.getVideoNum());
        intent.putExtra("playName", playInfo.getPlayName());
        intent.putExtra("playData", playInfo.getPlayData());
        context.startActivity(intent);
        return true;
    }
}
