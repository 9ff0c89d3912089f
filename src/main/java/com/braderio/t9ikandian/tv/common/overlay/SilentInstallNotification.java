/*
 * Shows an overlay with an animated waiting image and a message saying an app is being installed
 * silently. The view, the message TextView and the context are captured in createView while
 * WindowOverlay's constructor runs. setMessage formats the text and then shows the window. Unlike
 * the other overlays, the constructor is public, so callers can create instances outside the
 * shared one.
 */
package com.braderio.t9ikandian.tv.common.overlay;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.braderio.t9ikandian.tv.ResourceIds;

public class SilentInstallNotification extends WindowOverlay {

    private static SilentInstallNotification instance;
    private TextView messageView;
    /**
     * This field is set from createView during the superclass constructor and has no initializer,
     * so the value survives construction.
     */
    private Context context;

    public SilentInstallNotification(Context context) {
        super(context);
    }

    public static SilentInstallNotification getInstance(Context context) {
        if (instance == null) {
            instance = new SilentInstallNotification(context);
        }
        return instance;
    }

    @Override
    protected View createView(Context context) {
        this.context = context;
        View view = LayoutInflater.from(context).inflate(ResourceIds.LayoutIds.notification_silent_inistall, null);
        ImageView imageView = view.findViewById(ResourceIds.ViewIds.iv_wait_silent_install);
        messageView = view.findViewById(ResourceIds.ViewIds.tv_info_silent_install_notification);
        // The image loads through the application context, so the request is not tied to an
        // activity's lifecycle. DiskCacheStrategy.SOURCE caches the original GIF data.
        Glide.with(context.getApplicationContext()).load(ResourceIds.DrawableIds.silent_install_wait).asGif().diskCacheStrategy(DiskCacheStrategy.SOURCE).into(imageView);
        return view;
    }

    @Override
    protected WindowManager.LayoutParams customizeLayoutParams(WindowManager.LayoutParams layoutParams) {
        return null;
    }

    public void setMessage(String message) {
        // The message fills the format argument of the string resource. show() is a no-op when the
        // window is already added, so repeated calls only change the text.
        messageView.setText(String.format(context.getString(ResourceIds.StringIds.app_is_silent_installing), message));
        super.show();
    }
}
