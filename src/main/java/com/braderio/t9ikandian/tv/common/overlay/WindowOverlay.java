/*
 * Base for overlay windows that sit above other apps' content. A subclass supplies the view and
 * may supply window parameters; both hooks run from this constructor. show() and hide() add and
 * remove that one view. The shown flag keeps the window manager from seeing a second add or a
 * remove of a detached view.
 */
package com.braderio.t9ikandian.tv.common.overlay;

import android.content.Context;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

public abstract class WindowOverlay {
    private WindowManager windowManager;
    private WindowManager.LayoutParams layoutParams;
    private View view;
    /**
     * This flag is true between a show() that added the view and the next hide().
     */
    private boolean shown;

    public WindowOverlay(Context context) {
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // createView runs before the subclass constructor body and field initializers. Any
        // subclass field it sets must therefore have no initializer.
        view = createView(context);
        // The field is still null here, so customizeLayoutParams always receives null from this
        // call.
        setupLayoutParams(layoutParams);
    }

    protected abstract View createView(Context context);

    // Returning null makes the overlay use the default toast-style parameters.
    protected abstract WindowManager.LayoutParams customizeLayoutParams(WindowManager.LayoutParams layoutParams);

    private void setupLayoutParams(WindowManager.LayoutParams layoutParams) {
        // The hook's parameters are stored; when it returns null, the defaults below are.
        if ((this.layoutParams = customizeLayoutParams(layoutParams)) == null) {
            layoutParams = new WindowManager.LayoutParams();
            layoutParams.type = WindowManager.LayoutParams.TYPE_TOAST;
            layoutParams.format = PixelFormat.RGBA_8888;
            layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
            // The defaults place the window 25 pixels from the bottom-right corner, sized to its
            // content. FLAG_NOT_FOCUSABLE keeps key input going to the window underneath.
            layoutParams.gravity = Gravity.RIGHT | Gravity.BOTTOM;
            layoutParams.x = 25;
            layoutParams.y = 25;
            layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
            layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
            layoutParams.windowAnimations = android.R.style.Animation_Toast;
            this.layoutParams = layoutParams;
        }
    }

    public void show() {
        // Without this check, a second show() would add an already-attached view, which the window
        // manager rejects.
        if (!shown) {
            windowManager.addView(view, layoutParams);
            shown = true;
        }
    }

    public void hide() {
        // Removing a view that is not attached is also rejected by the window manager, so the flag
        // guards this call too.
        if (shown) {
            windowManager.removeView(view);
            shown = false;
        }
    }
}
