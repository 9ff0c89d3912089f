/*
 * Shows a progress bar with a title in a small overlay window, kept as one shared instance. The
 * views are inflated and stored while WindowOverlay's constructor runs. After that, updateProgress
 * sets the title, adds the window if it is not shown yet, and switches the bar between
 * indeterminate and determinate.
 */
package com.braderio.t9ikandian.tv.common.overlay;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.braderio.t9ikandian.tv.ResourceIds;

public class ProgressNotification extends WindowOverlay {

    private static ProgressNotification instance;
    private ProgressBar progressBar;
    private TextView titleView;

    private ProgressNotification(Context context) {
        super(context);
    }

    /**
     * The Context from the first call builds the instance, and later calls return that same object
     * whatever context they pass.
     */
    public static ProgressNotification getInstance(Context context) {
        if (instance == null) {
            instance = new ProgressNotification(context);
        }
        return instance;
    }

    @Override
    protected View createView(Context context) {
        // This runs inside the WindowOverlay constructor, before this class's field initializers.
        // The fields have none, so the views stored here are kept.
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
        // A max of -1 selects the indeterminate bar. Any other max and progress are cast to int,
        // so for example a max of 200 with progress 50 shows a quarter-full bar.
        if (max == -1) {
            progressBar.setIndeterminate(true);
        } else {
            progressBar.setIndeterminate(false);
            progressBar.setMax((int) max);
            progressBar.setProgress((int) progress);
        }
    }
}
