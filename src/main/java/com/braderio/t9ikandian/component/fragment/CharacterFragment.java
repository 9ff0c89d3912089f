/*
 * Shows a memory-usage gauge with a score and offers three tool shortcuts. Whenever the page
 * becomes visible in its pager, or a tool started from onClick returns, the same three steps run:
 * applyTheme(true) restores the green look, startRouteRotation spins the ring once, and
 * refreshPercent reads total and available memory, derives a percent and score, and hands them to
 * animateNumbers. During that animation the score updates switch to the other look once the shown
 * score drops below 90, so the final colours follow the final score.
 */
package com.braderio.t9ikandian.component.fragment;

import android.animation.ValueAnimator;
import android.content.Intent;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.braderio.t9ikandian.R;
import com.braderio.t9ikandian.component.activity.GarbageCleanActivity;
import com.braderio.t9ikandian.component.activity.NetSpeedActivity;
import com.braderio.t9ikandian.component.activity.SpeedUpActivity;
import com.braderio.t9ikandian.component.utils.percent.ProportionRelativeLayout;
import com.braderio.t9ikandian.component.view.FitTextView;
import com.braderio.t9ikandian.util.ProcessUtil;

public class CharacterFragment extends BaseFragment implements View.OnClickListener, View.OnFocusChangeListener, View.OnKeyListener {
    private final String TAG = "CharacterFragment";

    private ImageView routeCircle;
    private FitTextView percentReadText;
    private FitTextView numberText;
    /**
     * Kept as fields, but a new pair of animators is built and started on every refresh.
     */
    private ValueAnimator numberAnimator;
    private ValueAnimator percentAnimator;
    private RelativeLayout speedBgLayout;
    private ProportionRelativeLayout outerCircle;
    private View storeLine;
    private FitTextView memoryText;
    private FitTextView scoreText;
    private ProportionRelativeLayout onekeySpeedUpLayout;
    private ProportionRelativeLayout rabbitClearLayout;
    private ProportionRelativeLayout netTestLayout;

    public static CharacterFragment newInstance() {
        CharacterFragment fragment = new CharacterFragment();
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_character_functions;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.i(TAG, "onActivity Result");
        // requestCode and resultCode are ignored, so returning from any of the three tools redraws
        // the gauge the same way.
        applyTheme(true);
        startRouteRotation();
        refreshPercent();
    }

    @Override
    protected void initViews(View rootView) {
        routeCircle = findView(R.id.view_route_circle);
        percentReadText = findView(R.id.tv_percent_read);
        numberText = findView(R.id.tv_percent_number);
        speedBgLayout = findView(R.id.rl_speed_bg);
        outerCircle = findView(R.id.rl_outer_circle);
        storeLine = findView(R.id.line_store);
        memoryText = findView(R.id.tv_text_memory);
        scoreText = findView(R.id.tv_text_score);
        // Each of the three tiles uses this fragment as its click, focus and key listener; the
        // handlers tell them apart by view id.
        onekeySpeedUpLayout = findView(R.id.prl_onekey_speech_up);
        onekeySpeedUpLayout.setOnFocusChangeListener(this);
        onekeySpeedUpLayout.setOnClickListener(this);
        onekeySpeedUpLayout.setOnKeyListener(this);

        rabbitClearLayout = findView(R.id.prl_rabbit_clear);
        rabbitClearLayout.setOnFocusChangeListener(this);
        rabbitClearLayout.setOnClickListener(this);
        onekeySpeedUpLayout.setOnKeyListener(this);

        netTestLayout = findView(R.id.prl_net_test_race);
        netTestLayout.setOnFocusChangeListener(this);
        netTestLayout.setOnClickListener(this);
        onekeySpeedUpLayout.setOnKeyListener(this);
    }

    @Override
    protected void initData() {

    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The pager can show a page before it has made its views (a jump, or the first page).
        if (getUserVisibleHint() && rootView != null) {
            Log.i(TAG, "setUserVisibleHint true");
            applyTheme(true);
            startRouteRotation();
            refreshPercent();
        } else {
            Log.i(TAG, "setUserVisibleHint false");
        }
    }

    @Override
    public void onClick(View view) {
        // One Intent is filled in for whichever tile was tapped; calling startActivityForResult on
        // the fragment routes the result back to onActivityResult here.
        Intent intent = new Intent();
        switch (view.getId()) {
            case R.id.prl_onekey_speech_up://一键加速
                intent.setClass(getActivity(), SpeedUpActivity.class);
                startActivityForResult(intent, 1);
                break;
            case R.id.prl_rabbit_clear://垃圾清理
                intent.setClass(getActivity(), GarbageCleanActivity.class);
                startActivityForResult(intent, 2);
                break;
            case R.id.prl_net_test_race://网速检测
                intent.setClass(getActivity(), NetSpeedActivity.class);
                startActivityForResult(intent, 3);
                break;
        }
    }

    @Override
    public void onFocusChange(View view, boolean hasFocused) {
        switch (view.getId()) {
            case R.id.prl_onekey_speech_up://一键加速
                break;
            case R.id.prl_rabbit_clear://垃圾清理
                break;
            case R.id.prl_net_test_race://网速检测
                break;
        }
    }

    @Override
    public boolean onKey(View view, int keyCode, KeyEvent event) {
        // Every path returns false, so key events are never consumed here and default D-pad
        // navigation and click handling still apply.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {

        }
        return false;
    }

    private void refreshPercent() {
        // Memory figures come from ProcessUtil; multiplying by 100 before dividing keeps the
        // percent in long arithmetic, truncated toward zero. Example: 1,500 MB used of 2,000 MB
        // gives 150,000 / 2,000 = 75.
        long totalSize = ProcessUtil.getTotalMemory();
        long memoryUsed = totalSize - ProcessUtil.getAvailableMemory(getActivity());
        int finalPercent = (int) (memoryUsed * 100 / totalSize);
        // The score starts at 99 and drops with usage: 1–70% subtracts 13% of the percent, and
        // 71–100% uses the steeper 100 minus 40% of the percent. Examples: 50% gives 99 − (int)
        // 6.5 = 93; 80% gives 100 − 32 = 68; 0% matches neither range and keeps 99.
        int finalScore = 99;
        if (finalPercent >= 1 && finalPercent <= 70) {
            finalScore = 99 - (int) (finalPercent * 0.13);
        } else if (finalPercent >= 71 && finalPercent <= 100) {
            finalScore = 100 - (int) (finalPercent * 0.4);
        }
        // A score of exactly 100 is shown as 99, so the display never reaches 100.
        finalScore = finalScore != 100 ? finalScore : 99;
        animateNumbers(finalScore, finalPercent);
    }

    private void startRouteRotation() {
        // One full turn from 0 to 360 degrees about the image's own centre; it does not repeat.
        RotateAnimation animation = new RotateAnimation(0f, 360,
                Animation.RELATIVE_TO_SELF, 0.5f, // 这是绕自身的中心点旋转
                Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        // The true argument makes the set share its interpolator with its children, and the 1000
        // ms duration set on it is passed down to the rotation.
        AnimationSet animationSet = new AnimationSet(true);
        animationSet.addAnimation(animation);
        animationSet.setDuration(1000);
        routeCircle.startAnimation(animationSet);
    }

    private void animateNumbers(int score, final int percent) {
        // The score counts down from 99 to its final value over one second while the percent
        // counts up from 1 in parallel; both start together.
        numberAnimator = ValueAnimator.ofInt(99, score);
        numberAnimator.setDuration(1000);
        numberAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int currentNumber = (int) animation.getAnimatedValue();
                numberText.setText(currentNumber + "");
                // This runs on every frame whose value is below 90, so the second look takes over
                // once the shown score crosses 90 and stays; with a final score of 93 it never
                // happens and the green look set by the caller remains.
                if (currentNumber < 90) {
                    applyTheme(false);
                }
            }
        });
        numberAnimator.start();

        // With a percent of 0 this runs from 1 down to 0.
        percentAnimator = ValueAnimator.ofInt(1, percent);
        percentAnimator.setDuration(1000);
        percentAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int currentPercent = (int) animation.getAnimatedValue();
                percentReadText.setText(currentPercent + "%");
            }
        });
        percentAnimator.start();
    }

    /**
     * true sets the green background, ring, divider and text colours, and false sets the matching
     * tea resources on the same seven views, so both branches must stay in step when a view is
     * added.
     */
    private void applyTheme(boolean isGreenTheme) {
        if (isGreenTheme) {
            speedBgLayout.setBackgroundResource(R.drawable.shape_character_gradent_bg);
            outerCircle.setBackgroundResource(R.mipmap.ic_manager_cache_green_circle);
            numberText.setTextColor(getResources().getColor(R.color.text_charpager_percent_num));
            storeLine.setBackgroundResource(R.mipmap.ic_manager_cache_green_line);
            memoryText.setTextColor(getResources().getColor(R.color.text_charpager_wrap_color));
            percentReadText.setTextColor(getResources().getColor(R.color.text_charpager_wrap_color));
            scoreText.setTextColor(getResources().getColor(R.color.text_charpager_percent_num));
        } else {
            speedBgLayout.setBackgroundResource(R.drawable.shape_character_gradent_tea_bg);
            outerCircle.setBackgroundResource(R.mipmap.ic_manager_cache_tea_circle);
            numberText.setTextColor(getResources().getColor(R.color.text_charpager_percent_tea_num));
            storeLine.setBackgroundResource(R.mipmap.ic_manager_cache_tea_line);
            memoryText.setTextColor(getResources().getColor(R.color.text_charpager_tea));
            percentReadText.setTextColor(getResources().getColor(R.color.text_charpager_tea));
            scoreText.setTextColor(getResources().getColor(R.color.text_charpager_tea2));
        }
    }

}
