/*
 * Writes a debug log line each time a broadcast is delivered; it starts no work and keeps no state
 * between calls.
 */
package com.braderio.t9ikandian.component.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class BootCompletedReceiver extends BroadcastReceiver {
    private final String TAG = BootCompletedReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d(TAG, "收到开机广播");
    }
}
