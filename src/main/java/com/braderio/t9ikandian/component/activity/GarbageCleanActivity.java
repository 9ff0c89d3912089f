/*
 * Scans for trash on start and shows what it found, then cleans it and lets the user close the
 * screen. `pollTrashScan` starts a `TrashUtils` scan and polls until it finishes, then turns the
 * size change into a `TrashPacket`. `applyTrashPacket` stores the packet's sizes, starts the
 * stepped size readout and, when the total is nonzero, starts cleaning. The focus button stays
 * unclickable until either the readout's last step (zero total) or `waitForCleanDone` (nonzero
 * total) enables it. One click plays a one-second "cleaning" rotation that ends in the finished
 * view, and the next click closes the screen. All timing runs through the one `handler`, so
 * clearing it in `onDestroy` stops every pending step.
 */
package com.braderio.t9ikandian.component.activity;

import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.RotateAnimation;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.braderio.t9ikandian.R;
import com.braderio.t9ikandian.component.activity.base.BaseActivity;
import com.braderio.t9ikandian.component.utils.percent.ProportionRelativeLayout;
import com.braderio.t9ikandian.component.view.FitTextView;
import com.braderio.t9ikandian.tv.common.TrashUtils;
import com.braderio.t9ikandian.tv.network.packet.TrashCleanPacket;
import com.braderio.t9ikandian.tv.network.packet.TrashPacket;

public class GarbageCleanActivity extends BaseActivity implements View.OnClickListener, View.OnFocusChangeListener{

    private ProportionRelativeLayout focusButton;
    private ProportionRelativeLayout wrapperLayout,progressLayout;//点击按钮布局
    private FitTextView statusText,resultText;


    private Animation circleAnim;

    private boolean checking;//是否正在检测中

    /**
     * Set true only by the readout's last step at 3000 ms; `waitForCleanDone` polls it, and the
     * end of the clean animation resets it.
     */
    private boolean scanDone;//扫描完成
    private RelativeLayout bottomButton;
    private TextView percentText,unitText;//旋转百分比区域

    private long totalSize;//垃圾总大小
    private long systemTrash; //系统垃圾
    private long appTrash;  //应用垃圾
    private long softTrash;  //软件垃圾
    private long adTrash;    //广告垃圾
    private long memoryTrash;    //内存数据

    /**
     * Guard flags for `startClean`; `applyTrashPacket` sets them to true/false just before calling
     * it, so that call always passes the guard.
     */
    boolean canClean = true;
    boolean isCleaned = false;

    protected Handler handler = new Handler();

    /**
     * Set when the clean animation ends; it turns the next button click into closing the screen.
     */
    private boolean finished = false;//垃圾是否清理完成

    @Override
    protected void initData() {
        // The looping circle animation and the progress area are shown before polling starts, so
        // they run for the whole scan.
        checking = true;
        startCircleAnimation();
        progressLayout.setVisibility(View.VISIBLE);

        pollTrashScan();
    }

    @Override
    protected void handleIntent(Intent intent) {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_garbage_clean;
    }

    @Override
    protected void initViews() {

        focusButton = (ProportionRelativeLayout) findView(R.id.rl_focus_btn);
        wrapperLayout = (ProportionRelativeLayout) findView(R.id.rl_wrapper);
        progressLayout = (ProportionRelativeLayout) findView(R.id.rl_progress);
        percentText = (TextView) findView(R.id.tv_percent_number);
        unitText = (TextView) findView(R.id.tv_mb_text);
        resultText = (FitTextView)findView(R.id.tv_show_res);
        statusText = (FitTextView) findView(R.id.tv_status);
        bottomButton  = (RelativeLayout) findView(R.id.rl_bot_btn);
        focusButton.setOnClickListener(this);
        focusButton.setOnFocusChangeListener(this);
        // Enabled later, either by the readout's final step or by `waitForCleanDone`.
        focusButton.setClickable(false);//没有进行垃圾扫描检查
        findViewById(R.id.rl_back_garbage_clean_ac).setOnClickListener(this);

    }

    @Override
    protected View getContentView() {
        return null;
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.rl_focus_btn:
                // A click after the clean animation has ended closes the screen; any earlier
                // enabled click runs the clean animation.
                if(finished){
                    finish();
                }else{
                    statusText.setText("正在清理");
                    wrapperLayout.setBackgroundResource(R.mipmap.ic_garbage_clean_green_bg);
                    bottomButton.setBackgroundResource(R.mipmap.ic_garbage_clean_green_btn);
                    progressLayout.setBackgroundResource(R.mipmap.ic_garbage_clean_green_circle);
                    //开始动画
                    RotateAnimation  rotateAnimation = new RotateAnimation(0,360,RotateAnimation.RELATIVE_TO_SELF,0.5f,RotateAnimation.RELATIVE_TO_SELF,0.5f);
                    rotateAnimation.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            // Runs after the one-second rotation; the finished view then forces
                            // the readout to 0 KB.
                            finished = true;
                            scanDone = false;//扫描状态改为未扫描状态
                            checking = false;
                            showCleanFinished();
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });
                    // The duration is set on the set, which covers its only child, the rotation.
                    AnimationSet as = new AnimationSet(true);//动画集合
                    as.addAnimation(rotateAnimation);
                    as.setDuration(1000);//持续时间
                    // `startAnimation` replaces whatever animation the progress layout was still
                    // running.
                    progressLayout.startAnimation(as);
                }
                break;
            case R.id.rl_back_garbage_clean_ac:
                finish();
        }
    }
    @Override
    public void onFocusChange(View v, boolean hasFocus) {

    }

    /**
     * 显示垃圾大小
     */
    private void showSizeText(String formattedSize) {
        // Treats the last two characters as the unit, so a string such as "12.5MB" splits into
        // "12.5" and "MB"; a string shorter than two characters would throw.
        percentText.setText(formattedSize.substring(0,formattedSize.length()-2));
        unitText.setText(formattedSize.substring(formattedSize.length()-2));
    }

    private void startCircleAnimation() {
        circleAnim = AnimationUtils.loadAnimation(this, R.anim.anim_image_circle);
        progressLayout.startAnimation(circleAnim);
    }


    /**
     * 开启垃圾扫描动画
     */
    private void startCountAnimation() {
        // Runs only while no readout has finished, so a readout started while one is already
        // complete is skipped.
        if (!scanDone) {
            scanDone = false;
            showSizeText(TrashUtils.getInstance().formatSize(systemTrash));

            // Each delayed step adds one more category (after 1000, 1300, 1600 and 3000 ms), so
            // the shown number climbs to the sum of the five category sizes.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    showSizeText(TrashUtils.getInstance().formatSize(appTrash+systemTrash));
                }
            }, 1000);

            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    showSizeText(TrashUtils.getInstance().formatSize(appTrash+systemTrash + adTrash));
                }
            }, 1300);

            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    showSizeText(TrashUtils.getInstance().formatSize(appTrash+systemTrash + adTrash+memoryTrash));
                }
            }, 1600);

            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    showSizeText(TrashUtils.getInstance().formatSize(appTrash+systemTrash + adTrash +memoryTrash + softTrash));
                    scanDone = true;
                    // With a zero total no clean is started and `waitForCleanDone` never runs, so
                    // this step is the one that enables the button.
                    if (totalSize == 0){
                        progressLayout.clearAnimation();
                        statusText.setText("垃圾清理");
                        focusButton.setClickable(true);
                        bottomButton.setBackgroundResource(R.mipmap.ic_garbage_clean_green_btn);
                        resultText.setText("可清理垃圾");

                    }
                }
            }, 3000);

        }
    }


    private void showCleanFinished() {
        // Branches on the scanned total stored in `totalSize`, not on any cleaned amount.
        if(totalSize==0){
            resultText.setText("电视已经很干净哦");
        }else{
            resultText.setText("垃圾已经清理");
        }
        wrapperLayout.setBackgroundResource(R.mipmap.ic_garbage_clean_green_bg);
        bottomButton.setBackgroundResource(R.mipmap.ic_garbage_clean_green_btn);
        progressLayout.setBackgroundResource(R.mipmap.ic_garbage_clean_green_circle);
        statusText.setText("清理完成");
        percentText.setText("0");
        unitText.setText("KB");
    }



    //扫描检测
    private void pollTrashScan() {
        // Size is read before the scan starts so the finished scan can be compared against it.
        final long before = TrashUtils.getInstance().getTrashSize();
        TrashUtils.getInstance().startScan(GarbageCleanActivity.this);
        //3秒后检测扫描进度
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // First check after 3 s, then once a second with no limit until the scan reports
                // finished.
                if (TrashUtils.getInstance().isScanFinished()) {

                    TrashPacket packet = new TrashPacket();
                    long after = TrashUtils.getInstance().getTrashSize();
                    // A change above 5 * 1024 = 5120 units counts as trash found; for example,
                    // before 1000 and after 3000 differ by only 2000, so every size is set to 0.
                    if (Math.abs(before - after) > 5 * 1024) {
                        // Indices map as 0 total, 1 system, 2 app, 3 ad, 4 soft, 5 memory, so the
                        // array needs at least six entries.
                        long[] res = TrashUtils.getInstance().getTrashDetails();
                        //设置垃圾总大小
                        packet.setTotalSize(res[0]);
                        //设置系统垃圾大小
                        packet.setSystemTrash(res[1]);
                        //设置应用垃圾
                        packet.setAppTrash(res[2]);
                        packet.setAdTrash(res[3]);
                        packet.setSoftTrash(res[4]);
                        packet.setMemoryTrash(res[5]);
                    }else{
                        //无垃圾
                        packet.setTotalSize(0);
                        packet.setSystemTrash(0);
                        packet.setAppTrash(0);
                        packet.setAdTrash(0);
                        packet.setSoftTrash(0);
                        packet.setMemoryTrash(0);
                    }
                    applyTrashPacket(packet);
                } else {
                    handler.postDelayed(this, 1000);
                }
            }
        }, 3000);
    }
    //返回的结果设置
    private void applyTrashPacket(TrashPacket packet) {
        // `totalSize` comes from the packet and decides the cleaning branch here and the finished
        // text later; the readout itself sums the five categories.
        totalSize = packet.TotalSize;
        systemTrash = packet.systemTrash;
        appTrash = packet.appTrash;
        softTrash = packet.softTrash;
        adTrash = packet.adTrash;
        memoryTrash = packet.memoryTrash;
        // The readout starts before cleaning, so it shows the sizes found by the scan.
        startCountAnimation();
        if (totalSize != 0) {
            canClean = true;
            isCleaned = false;
            startClean();//开始清理
        }
    }

    /**
     * 开始清理
     */
    private void startClean() {
        // Cleans, reads the current trash size into a `TrashCleanPacket`, starts the wait for the
        // readout, and then rescans.
        if (canClean && !isCleaned) {
            TrashUtils.getInstance().cleanTrash(GarbageCleanActivity.this);
            long size = TrashUtils.getInstance().getTrashSize();
            TrashCleanPacket packet = new TrashCleanPacket();
            packet.cleanedTrash = size;
            waitForCleanDone();//等待扫描完成
            TrashUtils.getInstance().startScan(GarbageCleanActivity.this);
        }
    }


    /**
     * Polls `scanDone` every 500 ms; because the readout sets it at about 3000 ms, the button is
     * enabled about 3 s after that point.
     */
    private void waitForCleanDone() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (scanDone) {
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            progressLayout.clearAnimation();
                            statusText.setText("垃圾清理");
                            focusButton.setClickable(true);
                            bottomButton.setBackgroundResource(R.mipmap.ic_garbage_clean_green_btn);
                            resultText.setText("可清理垃圾");
                        }
                    }, 3000);
                } else {
                    handler.postDelayed(this, 500);
                }
            }
        }, 500);
    }

    @Override
    protected void onDestroy() {
        // The scan checks and readout steps still posted would run against the closed screen.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
