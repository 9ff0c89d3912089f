/*
 * Offers six tiles, one per app the user scanned with. A tap saves that app's label under the
 * category "扫描反馈" in FeedbackManager and then submits everything FeedbackManager has stored. On
 * each click the save comes before the submit, so the chosen app is part of what is sent. The
 * class itself keeps no state except the WeChat tile, which it uses to place the initial focus.
 */
package com.braderio.t9ikandian.component.fragment;

import android.support.percent.PercentRelativeLayout;
import android.view.View;

import com.braderio.t9ikandian.R;
import com.braderio.t9ikandian.component.utils.FeedbackManager;

public class FeedBackScanToolFragment extends BaseFragment implements View.OnClickListener {
    private PercentRelativeLayout wechatLayout;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_feedback_scan_tool;
    }

    @Override
    protected void initViews(View view) {
        wechatLayout = findView(R.id.prlt_wechat);
        // The same id is looked up a second time; both lookups give the one tile that the click
        // handler matches.
        findView(R.id.prlt_wechat).setOnClickListener(this);
        findView(R.id.prlt_qq).setOnClickListener(this);
        findView(R.id.prlt_aili).setOnClickListener(this);
        findView(R.id.prlt_browser).setOnClickListener(this);
        findView(R.id.prlt_market).setOnClickListener(this);
        findView(R.id.prlt_other).setOnClickListener(this);

    }

    @Override
    protected void initData() {
    }

    @Override
    public void onStart(){
        super.onStart();
        // Each start puts focus back on the WeChat tile, so D-pad navigation always begins from
        // the first option.
        wechatLayout.requestFocus();
    }


    @Override
    public void onClick(View v) {
        // A click from any view not in this switch is ignored.
        switch (v.getId()) {
            case R.id.prlt_wechat:
                FeedbackManager.getInstance().saveFeedbackInfo(null, "微信", "扫描反馈");
                FeedbackManager.getInstance().submitStoredFeedback();
                break;
            case R.id.prlt_qq:
                FeedbackManager.getInstance().saveFeedbackInfo(null, "qq", "扫描反馈");
                FeedbackManager.getInstance().submitStoredFeedback();
                break;
            case R.id.prlt_aili:
                FeedbackManager.getInstance().saveFeedbackInfo(null, "支付宝", "扫描反馈");
                FeedbackManager.getInstance().submitStoredFeedback();
                break;
            case R.id.prlt_browser:
                FeedbackManager.getInstance().saveFeedbackInfo(null, "浏览器", "扫描反馈");
                FeedbackManager.getInstance().submitStoredFeedback();
                break;
            case R.id.prlt_market:
                FeedbackManager.getInstance().saveFeedbackInfo(null, "应用市场", "扫描反馈");
                FeedbackManager.getInstance().submitStoredFeedback();
                break;
            case R.id.prlt_other:
                FeedbackManager.getInstance().saveFeedbackInfo(null, "其他", "扫描反馈");
                FeedbackManager.getInstance().submitStoredFeedback();
                break;
        }
    }
}
