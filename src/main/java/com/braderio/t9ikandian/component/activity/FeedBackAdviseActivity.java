/*
 * Final screen of the feedback flow, opened from the scan tool screen. Its back button and the
 * Back key both call FeedbackManager's finishActivities instead of closing only this screen; like
 * the other feedback screens, it adds itself to the manager in onStart.
 */
package com.braderio.t9ikandian.component.activity;

import android.content.Intent;
import android.view.View;

import com.braderio.t9ikandian.R;
import com.braderio.t9ikandian.component.activity.base.BaseActivity;
import com.braderio.t9ikandian.component.utils.FeedbackManager;

/**
 *
 * 完成反馈交互界面
 */

public class FeedBackAdviseActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void initData() {

    }

    @Override
    protected void handleIntent(Intent intent) {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_feedback_advise;
    }

    @Override
    protected void initViews() {
        findView(R.id.tv_advise_fg_back).setOnClickListener(this);
    }

    @Override
    protected View getContentView() {
        return null;
    }

    @Override
    public void onBackPressed() {
        // Replaces the default Back handling, so Back never closes just this one screen by itself.
        FeedbackManager.getInstance().finishActivities();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_advise_fg_back:
                FeedbackManager.getInstance().finishActivities();
                break;
        }
    }
    protected void onStart() {
        super.onStart();
        FeedbackManager.getInstance().addActivity(this);
    }

}
