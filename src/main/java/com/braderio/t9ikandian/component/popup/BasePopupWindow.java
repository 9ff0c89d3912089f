/*
 * Base for full-screen popups. The constructor inflates the subclass layout, sets up the window,
 * then calls the subclass initViews and initListeners in that order. Showing through
 * showAsDropDown and dismissing both report to an optional OnStateChangeListener with the popup's
 * tag: 0 for shown and 1 for hidden.
 */
package com.braderio.t9ikandian.component.popup;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

/**
 *
 * 基础的popupwindow
 */

public abstract class BasePopupWindow extends PopupWindow {

    protected final View contentView;
    protected Context context;

    public String getTag() {
        return tag;
    }

    /**
     * Empty by default and passed to listeners unchanged, so popups that keep the default cannot
     * be told apart by tag.
     */
    public String tag = "";


    /**
     * The three abstract methods run inside this constructor, before any subclass field
     * initializers, so overrides must not depend on subclass fields. contentView is already
     * inflated when initViews runs.
     */
    public BasePopupWindow(Context context) {
        super(context);
        this.context = context;
        contentView = LayoutInflater.from(context).inflate(getLayoutId(), null);
        setupWindow();
        initViews();
        initListeners();
    }

    private void setupWindow() {
        setContentView(contentView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setFocusable(true);
        setOutsideTouchable(true);
        this.update();
        ColorDrawable dw = new ColorDrawable(0000);
        this.setBackgroundDrawable(dw);
    }


    protected abstract int getLayoutId();

    protected abstract void initViews();

    protected abstract void initListeners();

    /**
     * 影藏popupwondow的时候需要调用此方法进行通知 OnStateChangeListener
     */
    public void dismiss() {

        // The listener is told before the window actually closes; with no listener set, dismissing
        // sends no notification.
        if (null != listener) {
            listener.onStateChanged(getTag(), 1);
        }

        super.dismiss();
    }

    public void showAsDropDown(View anchor) {
        // State 0 is sent before the window is shown, mirroring dismiss, which sends 1 before
        // hiding.
        if (null != listener) {
            listener.onStateChanged(getTag(), 0);
        }
        super.showAsDropDown(anchor);
    }

    public void showAsDropDown(View anchor, int xoff, int yoff) {
        if (null != listener) {
            listener.onStateChanged(getTag(), 0);
        }
        super.showAsDropDown(anchor, xoff, yoff);

    }

    /**
     * popupwindow 的状态监听
     */
    public interface OnStateChangeListener {
        /**
         * @param tag   popupwindow 的tag
         * @param state 0显示 1 影藏
         */
        void onStateChanged(String tag, int state);
    }


    public OnStateChangeListener listener;

}
