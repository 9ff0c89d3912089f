/*
 * A button that forwards each of its focus changes, once the framework has handled them, to one
 * FocusViewGroup.FocusListener. Buttons and frames can therefore share the same listener type.
 */
package com.braderio.t9ikandian.component.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * A focusable button that tells its listener when it gains or loses the focus.
 */
public class FocusButton extends Button {

    private FocusViewGroup.FocusListener focusListener;

    public FocusButton(Context context) {
        this(context, null);
    }

    public FocusButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFocusable(true);
    }

    /**
     * Setting a new listener replaces the old one. Null stops the forwarding.
     */
    public void setFocusListnener(FocusViewGroup.FocusListener focusListener) {
        this.focusListener = focusListener;
    }

    @Override
    protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
        if (focusListener != null) {
            focusListener.onFocusChanged(gainFocus);
        }
    }
}
