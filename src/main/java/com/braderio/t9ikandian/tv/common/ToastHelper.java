/*
 * Plays a sound and shows a short toast in one call; the sound always plays, while a null or empty
 * message skips the toast.
 */
package com.braderio.t9ikandian.tv.common;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

public class ToastHelper {

    public static void showToast(Context context, int soundResId, String s) {
        SoundPlayer.getInstance(context).playSound(soundResId);
        if (!TextUtils.isEmpty(s)) {
            Toast.makeText(context, s, Toast.LENGTH_SHORT).show();
        }
    }

}
