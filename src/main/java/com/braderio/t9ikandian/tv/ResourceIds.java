/*
 * Groups the R ids the tv package uses into nested classes by kind, so tv code can write
 * ResourceIds.ViewIds.tv_back instead of reaching into R itself. Each field only copies an R
 * constant. A resource renamed or removed in res therefore fails to compile here, and changing it
 * means editing just this line.
 */
package com.braderio.t9ikandian.tv;

import com.braderio.t9ikandian.R;

/**
 * The resources the tv classes use, by kind.
 */
public final class ResourceIds {

    /**
     * The only entry taken from the platform's android.R instead of the app's R.
     */
    public static final class ColorIds {
        /**
         * A system color, so it exists on every device whatever the app's resources hold.
         */
        public static final int transparent = android.R.color.transparent;
    }

    public static final class DrawableIds {
        /**
         * A mipmap, while the other entries in this group are drawables.
         */
        public static final int ic_qr_code = R.mipmap.ic_qr_code;
        public static final int ic_tv_speed = R.drawable.ic_tv_speed;
        public static final int ic_tv_speed_test = R.drawable.ic_tv_speed_test;
        public static final int ic_tv_trash_clean = R.drawable.ic_tv_trash_clean;
        public static final int silent_install_wait = R.drawable.silent_install_wait;
    }

    /**
     * Field names match the resource names exactly, spelling included, so searching for either
     * finds both.
     */
    public static final class LayoutIds {
        /**
         * Layout ids, meant for inflating or for building notification views.
         */
        public static final int activity_dialog = R.layout.activity_dialog;
        public static final int layout_plugin_dialog = R.layout.layout_plugin_dialog;
        public static final int layout_qp_code = R.layout.layout_qp_code;
        public static final int notification_clean_info = R.layout.notification_clean_info;
        public static final int notification_progress = R.layout.notification_progress;
        public static final int notification_prompt = R.layout.notification_prompt;
        public static final int notification_silent_inistall = R.layout.notification_silent_inistall;
        public static final int voice_order_tip = R.layout.voice_order_tip;
    }

    /**
     * String ids, to be turned into text with Context.getString.
     */
    public static final class StringIds {
        public static final int app_is_silent_installing = R.string.app_is_silent_installing;
        public static final int download_url_is_abnormal = R.string.download_url_is_abnormal;
        public static final int notification_clean_info_health = R.string.notification_clean_info_health;
        public static final int please_take_phone_app_ctrl = R.string.please_take_phone_app_ctrl;
    }

    /**
     * View ids inside the layouts above; findViewById with one of them finds a view only in a
     * hierarchy that contains it.
     */
    public static final class ViewIds {
        public static final int img_logo = R.id.img_logo;
        public static final int iv_wait_silent_install = R.id.iv_wait_silent_install;
        public static final int progress_notification_progress = R.id.progress_notification_progress;
        public static final int tv_cancel_plugin = R.id.tv_cancel_plugin;
        public static final int iv_qr_code_qr_dialog = R.id.iv_qr_code_qr_dialog;
        public static final int iv_video_bg = R.id.iv_video_bg;
        public static final int llt_more_tips = R.id.llt_more_tips;
        public static final int llt_play_tips = R.id.llt_play_tips;
        public static final int prlt_video_bg = R.id.prlt_video_bg;
        public static final int tv_back = R.id.tv_back;
        public static final int tv_info_notification_clean = R.id.tv_info_notification_clean;
        public static final int tv_info_notification_prompt = R.id.tv_info_notification_prompt;
        public static final int tv_info_silent_install_notification = R.id.tv_info_silent_install_notification;
        public static final int tv_install_plugin = R.id.tv_install_plugin;
        public static final int tv_plugin_content_dialog = R.id.tv_plugin_content_dialog;
        public static final int tv_title_notification_progress = R.id.tv_title_notification_progress;
        public static final int tv_info_voice_tip = R.id.tv_info_voice_tip;
        public static final int tv_more_tips = R.id.tv_more_tips;
        public static final int tv_qr_code_back = R.id.tv_qr_code_back;
        public static final int tv_qr_code_no_connect = R.id.tv_qr_code_no_connect;
        public static final int tv_title_voice_tip = R.id.tv_title_voice_tip;
    }
}
