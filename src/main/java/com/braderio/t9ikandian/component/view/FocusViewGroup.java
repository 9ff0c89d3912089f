/*
 * A frame that forwards each of its own focus changes to a single FocusListener, an interface that
 * FocusButton uses too.
 */
package com.braderio.t9ikandian.component.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * A focusable frame around a row of views; tells its listener when it gains or loses the focus.
 */
public class FocusViewGroup extends FrameLayout {

    private FocusListener focusListener;

    public FocusViewGroup(Context context) {
        this(context, null);
    }

    public FocusViewGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFocusable(true);
        // Clickable as well as focusable, so the frame itself handles the click when it holds the
        // focus.
        setClickable(true);
    }

    public void setFocusListnener(FocusListener focusListener) {
        this.focusListener = focusListener;
    }

    @Override
    protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
        // super runs first, so the frame's focused state is updated before the listener hears of
        // the change.
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
        if (focusListener != null) {
            focusListener.onFocusChanged(gainFocus);
        }
    }

    public interface FocusListener {
        /**
         * hasFocus is true on a gain and false on a loss. It reflects only the view that calls it,
         * not focus moving among its children.
         */
        void onFocusChanged(boolean hasFocus);
    }
}
