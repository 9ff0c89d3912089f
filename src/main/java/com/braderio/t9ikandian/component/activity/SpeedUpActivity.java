/*
 * Runs a memory-speedup screen: initData starts the rocket intro and, on a single-thread executor,
 * a scan of running apps whose results fill a list as each app arrives. When the scan completes,
 * cleanMemory kills background processes and measures how much memory became available. After a
 * one-second delay, onScanFinished moves to the UI thread, flies the rocket off, fades out the
 * scanning panel and shows the freed amount. The accelerating flag decides whether the focus
 * button may close the screen. The isActive flag and the teardown in onDestroy make callbacks that
 * arrive after destruction do nothing.
 */
package com.braderio.t9ikandian.component.activity;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.support.percent.PercentRelativeLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.braderio.t9ikandian.R;
import com.braderio.t9ikandian.component.activity.base.BaseActivity;
import com.braderio.t9ikandian.component.adapter.AppListAdapter;
import com.braderio.t9ikandian.component.utils.percent.ProportionImageView;
import com.braderio.t9ikandian.component.view.FitTextView;
import com.braderio.t9ikandian.component.view.MeteorView;
import com.braderio.t9ikandian.util.AppInfoUtil;
import com.braderio.t9ikandian.util.DensityUtil;
import com.braderio.t9ikandian.util.FileSizeUtils;
import com.braderio.t9ikandian.util.ProcessUtil;
import com.braderio.t9ikandian.model.CacheSummary;
import com.braderio.t9ikandian.model.RunningAppInfo;
import com.braderio.t9ikandian.tv.network.packet.CleanPacket;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class SpeedUpActivity extends BaseActivity implements View.OnClickListener, View.OnFocusChangeListener {

    private PercentRelativeLayout speedFinishLayout;
    private ValueAnimator wrapperAlphaAnimator;
    private TextView percentText;
    private TextView mbText;
    private FitTextView cacheUserText;
    private ValueAnimator finishAnimator;
    private TextView tvsManagerText;
    private ImageView backImage;
    private RecyclerView appListView;
    private LinearLayoutManager layoutManager;
    private AppListAdapter appListAdapter;
    private List<RunningAppInfo> appList;
    /**
     * Used-memory percentages from cleanMemory, as integers from 0 to 100.
     */
    private int percentBefore, percentAfter;
    private ScaleAnimation scaleAnimation;
    private AlphaAnimation alphaAnimation;
    private AnimationSet animationSet;
    private ExecutorService executor;
    private PercentRelativeLayout focusButton;
    private RelativeLayout returnButton;
    /**
     * Stays true until onScanFinished runs; until then the focus button only shows a toast instead
     * of closing the screen.
     */
    private boolean accelerating = true;
    private Handler handler;
    private ProportionImageView rocketImage, gasImage;
    private MeteorView meteorView;
    private RelativeLayout textBackground;
    /**
     * Cleared in onDestroy so scan callbacks that arrive later skip cleaning and list updates.
     */
    private boolean isActive = true;
    private PercentRelativeLayout percentWrapper;

    /**
     * Receives scan results; onScanComplete starts the cleaning step, which leads to the finish
     * panel.
     */
    private AppInfoUtil.ScanListener scanListener = new AppInfoUtil.ScanListener() {
        @Override
        public void onScanComplete() {
            if (isActive) {
                cleanMemory();
            }
        }

        @Override
        public void onAppScanned(final RunningAppInfo app) {
            if (!isActive || (app == null)) {
                return;
            }
            // The list, the adapter refresh and the scroll are all on the UI thread, which the
            // adapter reads the list on. The scroll keeps the newest app in view.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    appList.add(app);
                    appListAdapter.notifyDataSetChanged();
                    if (appList != null) {
                        appListView.smoothScrollToPosition(appList.size() - 1);
                    }
                }
            });

        }
    };

    /**
     * Makes the percent wrapper visible first, so a fade-in from 0 actually shows, then tweens its
     * alpha over one second.
     */
    private void animateWrapperAlpha(float from, float to) {
        percentWrapper.setVisibility(View.VISIBLE);
        wrapperAlphaAnimator = ValueAnimator.ofFloat(from, to);
        wrapperAlphaAnimator.setDuration(1000);
        wrapperAlphaAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                float alpha = (float) valueAnimator.getAnimatedValue();
                percentWrapper.setAlpha(alpha);
            }
        });
        wrapperAlphaAnimator.start();
    }

    /**
     * Continues the rocket from wherever the intro left it (its current translationY) up by the
     * measured height of the text background. As the gas fades out over the same second, its end
     * listener hides the rocket, gas and meteors and stops the meteor animation.
     */
    private void animateRocket(final long res) {
        ObjectAnimator rocketAnimator = ObjectAnimator.ofFloat(rocketImage, "translationY", rocketImage.getTranslationY(), -textBackground.getMeasuredHeight());
        rocketAnimator.setDuration(1000);
        rocketAnimator.start();
        AlphaAnimation gasAlpha = new AlphaAnimation(1f, 0f);
        gasAlpha.setDuration(1000);
        gasAlpha.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                rocketImage.setVisibility(View.GONE);
                gasImage.setVisibility(View.GONE);
                meteorView.setAnimating(false);
                meteorView.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        gasImage.startAnimation(gasAlpha);
    }

    /**
     * Runs the finishing sequence on the UI thread, since cleanMemory may be called from the
     * scan's thread. The 300 ms delay lets the rocket and the wrapper fade start before the
     * background darkens and the result panel grows in.
     */
    private void onScanFinished(final long res) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                accelerating = false;
                animateRocket(res);
                hideWrapper();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        animateBackground();
                        showSpeedFinish(res);
                    }
                }, 300);
            }
        });
    }

    /**
     * Shows res through FileSizeUtils as a number and a unit. If no summary comes back, the two
     * text views keep whatever text they already had.
     */
    private void showSpeedFinish(final long res) {
        CacheSummary summ = FileSizeUtils.getFileSize(res);
        if (summ != null) {
            percentText.setText(summ.getNumber());
            mbText.setText(summ.getUnit());
        }
        speedFinishLayout.setVisibility(View.VISIBLE);
        finishAnimator = ValueAnimator.ofFloat(0, 1);
        finishAnimator.setDuration(1000);
        finishAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                float fraction = (float) valueAnimator.getAnimatedValue();
                speedFinishLayout.setAlpha(fraction);
                speedFinishLayout.setScaleX(fraction);
                speedFinishLayout.setScaleY(fraction);
                // The last animated value is exactly 1, so focus moves to the button once the
                // panel is fully shown. Pressing it then finishes the activity, because
                // accelerating is already false.
                if (fraction == 1) {
                    focusButton.requestFocus();
                }
            }
        });
        finishAnimator.start();
    }

    /**
     * Called on the executor thread, so the wrapper fade-in is posted to the UI thread while the
     * scan itself starts from the background thread.
     */
    private void startScan() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                animateWrapperAlpha(0f, 1f);
            }
        });
        AppInfoUtil.scanRunningApps(this, scanListener);
    }

    /**
     * The gas fades in over 500 ms, then drifts 20 dp down over 1.5 s. Meanwhile the rocket rises
     * 100 dp in one second, which is the starting offset animateRocket later continues from.
     */
    private void playIntroAnimation() {
        rocketImage.setVisibility(View.VISIBLE);
        gasImage.setVisibility(View.VISIBLE);
        AlphaAnimation gasAlpha = new AlphaAnimation(0.1f, 1f);
        gasAlpha.setDuration(500);
        gasImage.startAnimation(gasAlpha);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                ObjectAnimator gasMoveAnimator = ObjectAnimator.ofFloat(gasImage, "translationY", 0f, DensityUtil.dpToPx(
                        SpeedUpActivity.this, 20f));
                gasMoveAnimator.setDuration(1500);
                gasMoveAnimator.start();
            }
        }, 500);
        ObjectAnimator rocketAnimator = ObjectAnimator.ofFloat(rocketImage, "translationY", 0f, -DensityUtil.dpToPx(
                SpeedUpActivity.this, 100f));
        rocketAnimator.setDuration(1000);
        rocketAnimator.start();
    }


    /**
     * Compares available memory before and after killing background processes to get the result
     * shown on screen.
     */
    private void cleanMemory() {
        long total = ProcessUtil.getTotalMemory();
        long availMemoryBefore = ProcessUtil.getAvailableMemory(this);
        // used memory in percent before and after cleaning
        percentBefore = (int) (((total - availMemoryBefore) * 100) / total);

        ProcessUtil.cleanBackgroundProcesses(this);

        long availMemoryNow = ProcessUtil.getAvailableMemory(this);
        percentAfter = (int) (((total - availMemoryNow) * 100) / total);
        CleanPacket packet = new CleanPacket();
        // A drop of 1 point or less is reported as 0. For example, 75 before and 65 after give 10,
        // while 75 and 74 give 0.
        if (percentBefore - percentAfter > 1) {
            packet.setCleanedPercent(percentBefore - percentAfter);
        } else {
            packet.setCleanedPercent(0);
        }
        // The freed amount is clamped at zero, because available memory can fall between the two
        // readings. For example, 500 before and 700 after give 200, while 700 before and 500 after
        // give 0.
        final long res = availMemoryNow - availMemoryBefore < 0 ? 0 : availMemoryNow - availMemoryBefore;
        Log.i("availMemory", "availMemory=" + availMemoryNow + " availMemoryLast=" + availMemoryBefore + "  res=" + res);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                cacheUserText.setText(getString(R.string.tv_char_cache_user));
            }
        });
        // Waits one second before finishing, so the scanning state stays on screen briefly even
        // when cleaning is fast.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                onScanFinished(res);
            }
        }, 1000);
    }

    /**
     * Builds a one-second shrink-to-centre and fade-to-0.1 set. When it ends, it fades the wrapper
     * out and empties the scanned-app list.
     */
    private void initAnimations() {
        scaleAnimation = new ScaleAnimation(1.0f, 0.0f, 1.0f, 0.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation
                .RELATIVE_TO_SELF, 0.5f);
        alphaAnimation = new AlphaAnimation(1, 0.1f);
        animationSet = new AnimationSet(true);
        animationSet.addAnimation(alphaAnimation);
        animationSet.addAnimation(scaleAnimation);
        animationSet.setDuration(1000);
        animationSet.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                animateWrapperAlpha(1f, 0f);
                appList.clear();
                appListAdapter.notifyDataSetChanged();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

    }

    /**
     * The background fades from transparent to opaque navy over two seconds. Halfway through, at
     * 1.5 s, the title colour and the back icon switch.
     */
    private void animateBackground() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                tvsManagerText.setTextColor(getResources().getColor(R.color.text_charpager_wrap_al));
                backImage.setBackgroundResource(R.mipmap.ic_common_back);
            }
        }, 1500);
        ValueAnimator bgAlpha = ValueAnimator.ofInt(0, 255);
        bgAlpha.setDuration(2000);
        bgAlpha.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                int alpha = (int) valueAnimator.getAnimatedValue();
                textBackground.setBackgroundColor(Color.argb(alpha, 26, 40, 73));
            }
        });
        bgAlpha.start();
    }

    /**
     * Fades and shrinks the percent wrapper together from full size to nothing over one second.
     */
    private void hideWrapper() {
        ValueAnimator hideAnimator = ValueAnimator.ofFloat(1, 0);
        hideAnimator.setDuration(1000);
        hideAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                float fraction = (float) valueAnimator.getAnimatedValue();
                percentWrapper.setAlpha(fraction);
                percentWrapper.setScaleX(fraction);
                percentWrapper.setScaleY(fraction);
            }
        });
        hideAnimator.start();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_speedup;
    }

    /**
     * All views used by the animations and listeners are looked up here. initData and everything
     * after it assume these fields are set.
     */
    @Override
    protected void initViews() {
        tvsManagerText = (TextView) findView(R.id.tv_tvs_manager);
        backImage = (ImageView) findView(R.id.iv_common_back);
        focusButton = (PercentRelativeLayout) findView(R.id.rl_focus_btn);
        cacheUserText = (FitTextView) findView(R.id.tv_text_cache_user);
        percentText = (TextView) findView(R.id.tv_percent_number);
        mbText = (TextView) findView(R.id.tv_mb_text);
        speedFinishLayout = (PercentRelativeLayout) findView(R.id.rl_speed_finish);
        percentWrapper = (PercentRelativeLayout) findView(R.id.rl_percent_wrapper);
        appListView = (RecyclerView) findView(R.id.rv_app_list);
        returnButton = (RelativeLayout) findView(R.id.rl_return_btn);
        returnButton.setOnClickListener(this);
        focusButton.setOnClickListener(this);
        focusButton.setOnFocusChangeListener(this);
        rocketImage = (ProportionImageView) findView(R.id.iv_tv_cache_rocket_animate);
        gasImage = (ProportionImageView) findView(R.id.iv_tv_cache_gas_animate);
        meteorView = (MeteorView) findView(R.id.iv_tv_cache_meteor_animate);
        textBackground = (RelativeLayout) findView(R.id.rlt_text_bg);
    }

    @Override
    protected View getContentView() {
        return null;
    }

    @Override
    protected void initData() {
        // Every delayed step in this class (intro, meteors, finish sequence) goes through this
        // handler, so onDestroy can cancel all of them at once.
        handler = new Handler();
        appList = new ArrayList<>();
        initAnimations();
        layoutManager = new LinearLayoutManager(this);
        appListView.setLayoutManager(layoutManager);
        // The adapter is given the same list object that onAppScanned appends to, so
        // notifyDataSetChanged shows the new entries.
        appListAdapter = new AppListAdapter(this, appList);
        appListAdapter.onAttachedToRecyclerView(appListView);
        appListView.setAdapter(appListAdapter);
        // The scan runs off the UI thread; startScan itself posts UI work back through
        // runOnUiThread.
        executor = Executors.newSingleThreadExecutor();
        executor.execute(new Runnable() {
            @Override
            public void run() {
                startScan();
            }
        });
        playIntroAnimation();
        // Meteors appear one second in, once the rocket's intro rise has finished.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                meteorView.setVisibility(View.VISIBLE);
                meteorView.setAnimating(true);
            }
        }, 1000);
    }

    @Override
    protected void handleIntent(Intent intent) {

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.rl_return_btn:
                finish();
                break;
            case R.id.rl_focus_btn:
                // While cleaning is still running, the button only shows a progress toast; after
                // onScanFinished it closes the screen like the return button.
                if (accelerating) {
                    Toast.makeText(SpeedUpActivity.this, "一键加速中...", Toast.LENGTH_SHORT).show();
                } else {
                    finish();
                }
                break;
        }
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
    }

    @Override
    protected void onDestroy() {
        // Drops this activity's reference to the listener. Any callback already in flight still
        // sees isActive, which is cleared below.
        if (scanListener != null) {
            scanListener = null;
        }
        if (executor != null) {
            // Interrupts the scan thread if it is still running.
            executor.shutdownNow();
        }
        if (meteorView != null) {
            meteorView.release();
        }
        if (handler != null) {
            // Passing null removes every pending runnable, including the delayed onScanFinished
            // and the meteor start, so none of them touch views after destruction.
            handler.removeCallbacksAndMessages(null);
        }
        isActive = false;
        super.onDestroy();
    }

}
