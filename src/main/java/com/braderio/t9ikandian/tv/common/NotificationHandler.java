/*
 * Shows short-lived overlay tips and toasts on this handler's thread in response to messages.
 * showVoiceTip reuses one overlay window and view and updates the text. A background thread keeps
 * the tip up until three seconds pass without a newer call, then posts the removal back here.
 * handleMessage shows a prompt for code 19 and a cleanup or speed result tip for code 22, chosen
 * by arg1. It runs a voice order packet for 51 and shows a toast for 1000. The 19 and 22 views are
 * added by a posted runnable and removed 3500 ms later, and the tip window and its layout params
 * are created lazily and shared by showVoiceTip and code 22.
 */
package com.braderio.t9ikandian.tv.common;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.braderio.t9ikandian.tv.ResourceIds.DrawableIds;
import com.braderio.t9ikandian.tv.ResourceIds.LayoutIds;
import com.braderio.t9ikandian.tv.ResourceIds.StringIds;
import com.braderio.t9ikandian.tv.ResourceIds.ViewIds;
import com.braderio.t9ikandian.tv.common.overlay.ViewWindowManager;
import com.braderio.t9ikandian.tv.network.packet.VoiceOrderPacket;

public class NotificationHandler extends Handler {

    private Context context;
    private ViewWindowManager tipWindow;
    private View tipView;
    private TextView titleText;
    private TextView infoText;
    private WindowManager.LayoutParams tipLayoutParams;
    /**
     * Non-null while a dismiss wait is pending; a showVoiceTip call in that time only moves
     * shownAtMillis forward and starts no second thread.
     */
    private Thread dismissThread;
    /**
     * Time of the latest showVoiceTip call, read by the dismiss thread to extend the display.
     */
    private long shownAtMillis;

    public NotificationHandler(Context context) {
        this.context = context;
    }

    public void showVoiceTip(String title, String info) {
        shownAtMillis = System.currentTimeMillis();
        if (tipWindow == null) {
            tipWindow = new ViewWindowManager(context);
            tipView = LayoutInflater.from(context).inflate(LayoutIds.voice_order_tip, null);
            titleText = tipView.findViewById(ViewIds.tv_title_voice_tip);
            infoText = tipView.findViewById(ViewIds.tv_info_voice_tip);
            tipLayoutParams = new WindowManager.LayoutParams();
            tipLayoutParams.type = WindowManager.LayoutParams.TYPE_TOAST;
            tipLayoutParams.format = PixelFormat.RGBA_8888;
            tipLayoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
            tipLayoutParams.gravity = Gravity.BOTTOM | Gravity.RIGHT;
            tipLayoutParams.y = 25;
            tipLayoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
            tipLayoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
            tipLayoutParams.windowAnimations = android.R.style.Animation_Toast;
        }
        titleText.setText(title);
        infoText.setText(info);
        tipWindow.addView(tipView, tipLayoutParams);

        if (dismissThread == null) {
            // Keeps the tip visible until 3 seconds have passed since the last call
            dismissThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    long timeShown = System.currentTimeMillis() - shownAtMillis;
                    // Example: calls at 0 ms and 2000 ms; the thread sleeps 3000, wakes 1000 ms
                    // after the latest call, sleeps 2000 more and removes the tip at 5000 ms.
                    while (timeShown < 3000) {
                        // Thread.sleep: SystemClock.sleep only moves the clock on the Robolectric host.
                        try {
                            Thread.sleep(3000 - timeShown);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        timeShown = System.currentTimeMillis() - shownAtMillis;
                    }

                    // Removal is posted so that it runs on the handler's thread, not on the
                    // waiting thread.
                    post(new Runnable() {
                        @Override
                        public void run() {
                            tipWindow.removeView(tipView);
                        }
                    });
                    // Cleared once the removal is posted, so the next call starts a fresh wait.
                    dismissThread = null;
                }
            });
            dismissThread.start();
        }

    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 19:
                // Each code 19 message gets its own window manager and view, so overlapping
                // prompts are each removed by their own delayed runnable.
                final ViewWindowManager windowManager = new ViewWindowManager(context);
                final View notificationView = LayoutInflater.from(context).
                        inflate(LayoutIds.notification_prompt, null);
                post(new Runnable() {
                    @Override
                    public void run() {
                        windowManager.addView(notificationView);
                    }
                });
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        windowManager.removeView(notificationView);
                    }
                }, 3500);
                break;
            case 22:
                if (tipWindow == null) {
                    tipWindow = new ViewWindowManager(context);
                    tipLayoutParams = new WindowManager.LayoutParams();
                    tipLayoutParams.type = WindowManager.LayoutParams.TYPE_TOAST;
                    tipLayoutParams.format = PixelFormat.RGBA_8888;
                    tipLayoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
                    tipLayoutParams.gravity = Gravity.BOTTOM | Gravity.RIGHT;
                    tipLayoutParams.y = 25;
                    tipLayoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
                    tipLayoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
                    tipLayoutParams.windowAnimations = android.R.style.Animation_Toast;
                }
                final View cleanView = LayoutInflater.from(context).inflate(LayoutIds.notification_clean_info, null);
                TextView infoTextClean = cleanView.findViewById(ViewIds.tv_info_notification_clean);
                ImageView logoView = cleanView.findViewById(ViewIds.img_logo);
                // arg1 picks the text and icon: 1 puts msg.obj into a speed-up sentence as a
                // percentage (30 becomes 30%). 2 and 5 show the same health string with different
                // icons. 3 shows msg.obj as the amount cleaned, and 4 shows msg.obj itself, which
                // must be a String. Any other value keeps the layout's own text and icon.
                if (msg.arg1 == 1) {
                    infoTextClean.setText(String.format("电视已经完成加速 %n提升%s运行速度",msg.obj+"%"));
                    logoView.setImageResource(DrawableIds.ic_tv_speed);
                } else if (msg.arg1 == 2) {
                    infoTextClean.setText(context.getString(StringIds.notification_clean_info_health));
                    logoView.setImageResource(DrawableIds.ic_tv_speed);
                } else if (msg.arg1 == 3) {
                    infoTextClean.setText(String.format("已清理垃圾文件%n %s",msg.obj));
                    logoView.setImageResource(DrawableIds.ic_tv_trash_clean);
                } else if (msg.arg1 == 4) {
                    infoTextClean.setText((String)msg.obj);
                    logoView.setImageResource(DrawableIds.ic_tv_speed_test);
                } else if (msg.arg1 == 5) {
                    infoTextClean.setText(context.getString(StringIds.notification_clean_info_health));
                    logoView.setImageResource(DrawableIds.ic_tv_trash_clean);
                }

                // Every code 22 message adds its own view through the shared window, and the
                // matching delayed runnable removes that same view about 3.5 seconds later.
                post(new Runnable() {
                    @Override
                    public void run() {
                        tipWindow.addView(cleanView, tipLayoutParams);
                    }
                });
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        tipWindow.removeView(cleanView);
                    }
                }, 3500);
                break;
            case 51:
                // msg.obj must be a VoiceOrderPacket; its title and keyword are shown only when
                // dealOrder returns true.
                VoiceOrderPacket packet = (VoiceOrderPacket) msg.obj;
                if (packet.dealOrder(context)) {
                    showVoiceTip(packet.getTitle(), packet.getKeyWord());
                }
                break;
            case 1000:
                // A null obj shows the text null.
                Toast.makeText(context, String.valueOf(msg.obj), Toast.LENGTH_SHORT).show();
                break;
        }
    }
}
