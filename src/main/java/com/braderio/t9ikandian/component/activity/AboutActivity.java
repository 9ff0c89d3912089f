/*
 * Shows a QR code image whose URL is read from stored preferences, and closes itself on Back,
 * Enter or D-pad center, reporting a click each time. While registered with CallbackRegistry it
 * also receives events; a true event while the socket handler has at least one client finishes the
 * screen with result code 258. The listener is registered in initData and again in onResume, and
 * removed in onPause.
 */
package com.braderio.t9ikandian.component.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import com.braderio.t9ikandian.R;
import com.braderio.t9ikandian.component.activity.base.BaseActivity;
import com.braderio.t9ikandian.image.ImageLoader;
import com.braderio.t9ikandian.tv.common.ClickCountReporter;
import com.braderio.t9ikandian.tv.common.PreferenceStore;
import com.braderio.t9ikandian.tv.component.service.CallbackRegistry;
import com.braderio.t9ikandian.tv.component.service.EventListener;
import com.braderio.t9ikandian.tv.component.service.socket.SocketHandler;

public class AboutActivity extends BaseActivity implements EventListener {

    private ImageView qrCodeView;

    @Override
    public void onEvent(Object event) {
        // The event is unboxed as a Boolean with no type check, so a null or non-Boolean event
        // throws here; false, or true with zero clients, leaves the screen open.
        if ((Boolean) event) {
            if (SocketHandler.getInstance().clientCount() > 0) {
                setResult(258);
                finish();
            }
        }
    }

    @Override
    protected void initData() {
        String qrcodeUrl = PreferenceStore.getQrcodeUrl(this);
        // A null or empty stored URL skips loading entirely.
        if (!TextUtils.isEmpty(qrcodeUrl)) {
            ImageLoader.loadImageWithPlaceholder(this, qrcodeUrl, qrCodeView, R.mipmap.ic_qr_code);
        }
        // Registers as soon as data is set up; onResume registers again and onPause removes the
        // listener.
        CallbackRegistry.getInstance().register(this);
    }

    @Override
    protected void handleIntent(Intent intent) {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_about;
    }

    @Override
    protected void initViews() {
        qrCodeView = (ImageView) findView(R.id.iv_qr_code_about_ac);
    }

    @Override
    protected View getContentView() {
        return null;
    }

    @Override
    public void onBackPressed() {
        // The click is reported with the current client state before the screen closes.
        ClickCountReporter.reportClick("ok", SocketHandler.getInstance().hasClients(), "gongneng");
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Log.d("BaseActivity", "KEYCODE " + keyCode);
        if (keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
            ClickCountReporter.reportClick("ok", SocketHandler.getInstance().hasClients(), "gongneng");
            finish();
        }
        // After finishing on Enter or D-pad center the key still goes on to the superclass, and
        // every other key is handled only there.
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Unregistered in onPause, so registered again on each return to the screen.
        CallbackRegistry.getInstance().register(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        CallbackRegistry.getInstance().unregister(this);
    }
}
