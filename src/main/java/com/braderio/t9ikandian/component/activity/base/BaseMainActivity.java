/*
 * Ties a home screen to three event sources for as long as it exists. onCreate registers it with
 * CallbackRegistry and with two broadcast receivers, and onDestroy removes all three and dismisses
 * the help popup. Subclasses override the empty hooks. refreshInfo runs on every resume as well as
 * on each connectivity change.
 */
package com.braderio.t9ikandian.component.activity.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;

import com.braderio.t9ikandian.component.popup.VoiceHelpPopupWindow;
import com.braderio.t9ikandian.tv.common.VoiceBroadcastKeys;
import com.braderio.t9ikandian.tv.component.service.CallbackRegistry;
import com.braderio.t9ikandian.tv.component.service.EventListener;

/**
 * Base of the home screens: clicks go to onItemClick, the service's connection events to
 * onConnStateChanged, network changes to refreshInfo, and a voice order of the help type shows the
 * voice help.
 */
public abstract class BaseMainActivity extends BaseActivity implements View.OnClickListener, EventListener {

    /**
     * True between onResume and onPause.
     */
    protected boolean isForeground;

    /**
     * Created on the first help order and reused for every later one.
     */
    private VoiceHelpPopupWindow voiceHelpPopupWindow;

    private final BroadcastReceiver connectivityReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The receiver stays registered from onCreate to onDestroy, so this also runs while
            // the screen is paused.
            refreshInfo();
        }
    };

    private final BroadcastReceiver voiceReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Calling equals on the constant means a broadcast without the type extra simply shows
            // nothing.
            if (VoiceBroadcastKeys.TYPE_VALUE.equals(intent.getStringExtra(VoiceBroadcastKeys.EXTRA_TYPE))) {
                showVoiceHelp();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CallbackRegistry.getInstance().register(this);
        registerReceiver(connectivityReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        registerReceiver(voiceReceiver, new IntentFilter(VoiceBroadcastKeys.ACTION));
    }

    @Override
    protected void onResume() {
        super.onResume();
        isForeground = true;
        refreshInfo();
    }

    @Override
    protected void onPause() {
        isForeground = false;
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Mirrors onCreate. unregisterReceiver throws for a receiver that is not registered, so
        // this relies on onCreate having registered both.
        CallbackRegistry.getInstance().unregister(this);
        unregisterReceiver(connectivityReceiver);
        unregisterReceiver(voiceReceiver);
        // A popup still showing when its activity is destroyed would leak its window, so it is
        // dismissed here.
        if (voiceHelpPopupWindow != null && voiceHelpPopupWindow.isShowing()) {
            voiceHelpPopupWindow.dismiss();
        }
        super.onDestroy();
    }

    private void showVoiceHelp() {
        if (voiceHelpPopupWindow == null) {
            voiceHelpPopupWindow = new VoiceHelpPopupWindow(this);
        }
        // A repeated help order while the popup is up is ignored; the popup is never shown a
        // second time on top of itself.
        if (!voiceHelpPopupWindow.isShowing()) {
            voiceHelpPopupWindow.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);
        }
    }

    @Override
    public void onClick(View v) {
        // Plain clicks carry no position, so 0 is passed and subclasses can tell the items apart
        // only by the view.
        onItemClick(v, 0);
    }

    /**
     * The service's connection events are Booleans: true on a connect, false on a disconnect.
     */
    @Override
    public void onEvent(Object event) {
        // Events of any other type are dropped.
        if (event instanceof Boolean) {
            onConnStateChanged((Boolean) event);
        }
    }

    protected void onItemClick(View v, int position) {
    }

    protected void onConnStateChanged(boolean isConnected) {
    }

    protected void refreshInfo() {
    }
}
