/*
 * Voice search help popup that only supplies the voice_help_ppw layout to BasePopupWindow, which
 * inflates it full screen; it sets up no views or listeners of its own.
 */
package com.braderio.t9ikandian.component.popup;

import android.content.Context;

import com.braderio.t9ikandian.R;

/**
 *
 * 语音搜索帮助菜单
 */

public class VoiceHelpPopupWindow extends BasePopupWindow {
    private final String popupName = "VoiceHelpPpw";

    public VoiceHelpPopupWindow(Context context) {
        super(context);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.voice_help_ppw;
    }

    @Override
    protected void initViews() {

    }

    @Override
    protected void initListeners() {

    }


}
