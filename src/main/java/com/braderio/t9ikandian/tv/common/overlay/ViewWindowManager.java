/*
 * Adds views to the system window manager and remembers which ones it added, so a second add of
 * the same view, or removing a view it never added, does nothing. Views added without explicit
 * parameters share one LayoutParams object. That object holds the same bottom-right, non-focusable
 * toast-window settings that WindowOverlay uses by default.
 */
package com.braderio.t9ikandian.tv.common.overlay;

import android.content.Context;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import java.util.ArrayList;
import java.util.List;

public class ViewWindowManager {

    private WindowManager windowManager;
    private WindowManager.LayoutParams layoutParams;
    /**
     * This list tracks the views this class has added. contains() relies on View's equals, which
     * is identity.
     */
    private List<View> views;

    public ViewWindowManager(Context context) {
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        views = new ArrayList<>();
        initLayoutParams();
    }

    private void initLayoutParams() {
        layoutParams = new WindowManager.LayoutParams();
        layoutParams.type = WindowManager.LayoutParams.TYPE_TOAST;
        layoutParams.format = PixelFormat.RGBA_8888;
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        layoutParams.gravity = Gravity.RIGHT | Gravity.BOTTOM;
        // With RIGHT | BOTTOM gravity, x and y are offsets from the right and bottom edges, so the
        // window sits 25 pixels in from the corner.
        layoutParams.x = 25;
        layoutParams.y = 25;
        layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.windowAnimations = android.R.style.Animation_Toast;
    }

    public void addView(View view) {
        // Every view added through this overload gets the same shared layoutParams instance.
        addView(view, layoutParams);
    }

    public void addView(View view, WindowManager.LayoutParams layoutParams) {
        if (!views.contains(view)) {
            windowManager.addView(view, layoutParams);
            views.add(view);
        }
    }

    public void removeView(View view) {
        if (views.contains(view)) {
            // The view is dropped from the list before the window manager call.
            views.remove(view);
            windowManager.removeView(view);
        }
    }
}
