/*
 * Lets the user pick the app they scanned with, from six tiles that each map to an app name. A
 * click saves that name with the feedback type 扫描反馈 and a null brand, then submits the stored
 * feedback and opens the advise screen. The brand was saved earlier by the brand screen. On every
 * start the WeChat tile takes focus and the screen adds itself to FeedbackManager.
 */
package com.braderio.t9ikandian.component.activity;

import android.content.Intent;
import android.support.percent.PercentRelativeLayout;
import android.view.View;

import com.braderio.t9ikandian.R;
import com.braderio.t9ikandian.component.activity.base.BaseActivity;
import com.braderio.t9ikandian.component.utils.FeedbackManager;

/**
 * 扫码工具界面
 * 1、扫码工具
 */

public class FeedBackScanToolActivity extends BaseActivity implements View.OnClickListener {

    private PercentRelativeLayout defaultFocusLayout;

    @Override
    protected void initData() {

    }

    @Override
    protected void handleIntent(Intent intent) {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_feedback_scan_tool;
    }

    @Override
    protected void initViews() {
        // Kept as a field only so onStart can focus this tile, so it must be set before onStart
        // runs.
        defaultFocusLayout = (PercentRelativeLayout) findView(R.id.prlt_wechat);

        findView(R.id.prlt_wechat).setOnClickListener(this);
        findView(R.id.prlt_qq).setOnClickListener(this);
        findView(R.id.prlt_aili).setOnClickListener(this);
        findView(R.id.prlt_browser).setOnClickListener(this);
        findView(R.id.prlt_market).setOnClickListener(this);
        findView(R.id.prlt_other).setOnClickListener(this);
    }

    @Override
    protected View getContentView() {
        return null;
    }

    @Override
    public void onClick(View v) {

        //转到反馈意见交互界面
        Intent intent = new Intent(FeedBackScanToolActivity.this, FeedBackAdviseActivity.class);
        // The intent is built before the switch, so a click on an id not listed here saves nothing
        // and starts nothing.
        switch (v.getId()) {
            case R.id.prlt_wechat:
                // In every case the save runs before the submit; the cases differ only in the app
                // name.
                FeedbackManager.getInstance().saveFeedbackInfo(null, "微信", "扫描反馈");
                FeedbackManager.getInstance().submitStoredFeedback();
                startActivity(intent);
                break;
            case R.id.prlt_qq:
                FeedbackManager.getInstance().saveFeedbackInfo(null, "qq", "扫描反馈");
                FeedbackManager.getInstance().submitStoredFeedback();
                startActivity(intent);
                break;
            case R.id.prlt_aili:
                FeedbackManager.getInstance().saveFeedbackInfo(null, "支付宝", "扫描反馈");
                FeedbackManager.getInstance().submitStoredFeedback();
                startActivity(intent);
                break;
            case R.id.prlt_browser:
                FeedbackManager.getInstance().saveFeedbackInfo(null, "浏览器", "扫描反馈");
                FeedbackManager.getInstance().submitStoredFeedback();
                startActivity(intent);
                break;
            case R.id.prlt_market:
                FeedbackManager.getInstance().saveFeedbackInfo(null, "应用市场", "扫描反馈");
                FeedbackManager.getInstance().submitStoredFeedback();
                startActivity(intent);
                break;
            case R.id.prlt_other:
                FeedbackManager.getInstance().saveFeedbackInfo(null, "其他", "扫描反馈");
                FeedbackManager.getInstance().submitStoredFeedback();
                startActivity(intent);
                break;
        }
    }

    protected void onStart() {
        super.onStart();
        // Requested on every start, including a return from the advise screen, so the D-pad cursor
        // goes back to the first tile.
        defaultFocusLayout.requestFocus();
        FeedbackManager.getInstance().addActivity(this);
    }
}
