/*
 * Shows a title and progress bar in an overlay window, using the same layout and update logic as
 * ProgressNotification. It keeps its own shared instance and its own views, so showing or updating
 * one of the two does not touch the other. Its views are filled in during WindowOverlay's
 * constructor, and updateProgress then shows the window.
 */
package com.braderio.t9ikandian.tv.common.overlay;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.braderio.t9ikandian.tv.ResourceIds;

public class ProgressWindow extends WindowOverlay {

    private static ProgressWindow instance;
    private ProgressBar progressBar;
    private TextView titleView;

    private ProgressWindow(Context context) {
        super(context);
    }

    /**
     * Only the first call's Context is used to build the window; later contexts are ignored.
     */
    public static ProgressWindow getInstance(Context context) {
        if (instance == null) {
            instance = new ProgressWindow(context);
        }
        return instance;
    }

    @Override
    protected View createView(Context context) {
        // This is called from the superclass constructor, so progressBar and titleView must stay
        // without initializers or they would be reset to null afterwards.
        View view = LayoutInflater.from(context).inflate(ResourceIds.LayoutIds.notification_progress, null);
        progressBar = view.findViewById(ResourceIds.ViewIds.progress_notification_progress);
        titleView = view.findViewById(ResourceIds.ViewIds.tv_title_notification_progress);
        return view;
    }

    @Override
    protected WindowManager.LayoutParams customizeLayoutParams(WindowManager.LayoutParams layoutParams) {
        return null;
    }

    public void updateProgress(String title, long progress, long max) {
        titleView.setText(title);
        show();
        // -1 is the marker for an unknown total. Otherwise both longs are narrowed to int before
        // they reach the bar.
        if (max == -1) {
            progressBar.setIndeterminate(true);
        } else {
            progressBar.setIndeterminate(false);
            progressBar.setMax((int) max);
            progressBar.setProgress((int) progress);
        }
    }
}
