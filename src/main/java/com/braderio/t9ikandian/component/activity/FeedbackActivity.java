/*
 * Entry screen for problem feedback, with a left panel holding Android and iOS tiles and a right
 * panel of problem texts. Clicking a problem text submits it at once with an empty brand and the
 * type 使用反馈, shows a toast and closes. Clicking a system tile opens the brand screen with the
 * matching isAndroid extra. One shared focus listener recolors the focused item and marks the
 * panel that holds it, since the screen is driven by D-pad focus. onStart adds the screen to
 * FeedbackManager.
 */
package com.braderio.t9ikandian.component.activity;

import android.content.Intent;
import android.support.percent.PercentRelativeLayout;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.braderio.t9ikandian.R;
import com.braderio.t9ikandian.component.activity.base.BaseActivity;
import com.braderio.t9ikandian.component.utils.FeedbackManager;

/**
 * 问题反馈界面
 * 1、选择系统
 * 2、选择手机厂商
 */

public class FeedbackActivity extends BaseActivity implements View.OnClickListener, View.OnFocusChangeListener {
    /**
     * leftLayout and rightLayout are only repainted in onFocusChange to show which panel holds
     * focus; androidLayout and iosLayout are the clickable system tiles.
     */
    private PercentRelativeLayout leftLayout, rightLayout, androidLayout, iosLayout;
    /**
     * The icons and arrows of the system tiles change images as focus moves.
     */
    private ImageView androidIcon, iosIcon, androidArrow, iosArrow;
    private TextView androidLabel, iosLabel;
    private TextView connectErrorText;//无法连接
    private TextView downloadErrorText;//无法下载
    private TextView installErrorText;//无法打开
    private TextView searchErrorText;//搜索
    private TextView confuseText;//其他
    //提交反馈
    public void submitFeedback(final String phoneBrand, final String problem, final String feedbackType) {
        FeedbackManager.getInstance().submitFeedback(phoneBrand, problem, feedbackType);
        Toast.makeText(FeedbackActivity.this, "正在提交,感谢您的反馈～", Toast.LENGTH_SHORT).show();
        this.finish();
    }



    @Override
    protected void initData() {

    }

    @Override
    protected void handleIntent(Intent intent) {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_feedback;
    }

    @Override
    protected void initViews() {
        //设置布局
        leftLayout = (PercentRelativeLayout) findView(R.id.prl_left);
        rightLayout = (PercentRelativeLayout) findView(R.id.prl_feedback_right);
        androidLayout = (PercentRelativeLayout) findView(R.id.prl_feedback_android);
        iosLayout = (PercentRelativeLayout) findView(R.id.prl_feedback_ios);
        //设置监听
        androidLayout.setOnClickListener(this);
        androidLayout.setOnFocusChangeListener(this);
        iosLayout.setOnClickListener(this);
        iosLayout.setOnFocusChangeListener(this);
        androidIcon = (ImageView) findView(R.id.ic_feedback_android);
        iosIcon = (ImageView) findView(R.id.ic_feedback_ios);
        androidArrow = (ImageView) findView(R.id.ic_feedback_android_arror);
        iosArrow = (ImageView) findView(R.id.ic_feedback_ios_arror);
        //设置label
        androidLabel = (TextView) findView(R.id.tv_feedback_android);
        iosLabel = (TextView) findView(R.id.tv_feedback_ios);
        //设置错误反馈
        connectErrorText = (TextView) findView(R.id.tv_feedback_connect_error);
        downloadErrorText = (TextView) findView(R.id.tv_feedback_download_error);
        installErrorText = (TextView) findView(R.id.tv_feedback_install_error);
        searchErrorText = (TextView) findView(R.id.tv_feedback_seach_error);
        confuseText = (TextView) findView(R.id.tv_feedback_confuse);
        //设置监听
        connectErrorText.setOnFocusChangeListener(this);
        connectErrorText.setOnClickListener(this);
        downloadErrorText.setOnFocusChangeListener(this);
        downloadErrorText.setOnClickListener(this);
        installErrorText.setOnFocusChangeListener(this);
        installErrorText.setOnClickListener(this);
        searchErrorText.setOnFocusChangeListener(this);
        searchErrorText.setOnClickListener(this);
        confuseText.setOnFocusChangeListener(this);
        confuseText.setOnClickListener(this);
        // The return button is looked up with findViewById and gets only a click listener, so
        // focusing it does not change any panel colors.
        findViewById(R.id.rl_return_btn).setOnClickListener(this);


    }

    @Override
    protected View getContentView() {
        return null;
    }

    @Override
    public void onClick(View v) {

        //提交反馈
        switch (v.getId()) {
            case R.id.rl_return_btn:
                this.finish();
                break;
            case R.id.tv_feedback_connect_error://无法连接
                // The text on screen is used as the problem value; appending an empty string turns
                // the CharSequence into a String. The brand is empty because this path skips the
                // brand screen.
                submitFeedback("", connectErrorText.getText() + "", "使用反馈");
                break;

            case R.id.tv_feedback_download_error://无法下载
                submitFeedback("", downloadErrorText.getText() + "", "使用反馈");
                break;

            case R.id.tv_feedback_install_error://无法打开
                submitFeedback("", installErrorText.getText() + "", "使用反馈");
                break;

            case R.id.tv_feedback_seach_error://搜索
                submitFeedback("", searchErrorText.getText() + "", "使用反馈");
                break;

            case R.id.tv_feedback_confuse://其他
                submitFeedback("", confuseText.getText() + "", "使用反馈");
                break;

            // Both system tiles open the same brand screen; only the isAndroid extra differs, and
            // it picks which list is shown there.
            case R.id.prl_feedback_android:
                //显示安卓品牌列表
                Intent intentAndroid = new Intent(FeedbackActivity.this, FeedBackMoblieBrandActivity.class);
                intentAndroid.putExtra("isAndroid", true);
                startActivity(intentAndroid);
                break;

            case R.id.prl_feedback_ios:
                //显示ios品牌列表
                Intent intentIos = new Intent(FeedbackActivity.this, FeedBackMoblieBrandActivity.class);
                intentIos.putExtra("isAndroid", false);
                startActivity(intentIos);
                break;
        }

    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // One of two colors is picked from the focus state alone, and each case applies it to the
        // view that changed, so losing focus resets that text color.
        int color;
        if (hasFocus) {
            color = getResources().getColor(R.color.color_tv_version_name_set_focused);
        } else {
            color = getResources().getColor(R.color.color_tv_feedback_normal);
        }

        switch (v.getId()) {
            case R.id.tv_feedback_connect_error://无法连接
                connectErrorText.setTextColor(color);
                // Backgrounds change only when an item gains focus. Moving between problem items
                // repaints the same values, and the panels switch when focus reaches an item in
                // the other panel.
                if (hasFocus) {
                    leftLayout.setBackgroundResource(R.drawable.shape_feedback_rcy_bg_nomal);
                    rightLayout.setBackgroundResource(R.drawable.shape_feedback_rcy_bg_focused);
                }
                break;


            case R.id.tv_feedback_download_error://无法下载
                downloadErrorText.setTextColor(color);
                if (hasFocus) {
                    leftLayout.setBackgroundResource(R.drawable.shape_feedback_rcy_bg_nomal);
                    rightLayout.setBackgroundResource(R.drawable.shape_feedback_rcy_bg_focused);
                }
                break;

            case R.id.tv_feedback_install_error://无法打开
                installErrorText.setTextColor(color);
                if (hasFocus) {
                    leftLayout.setBackgroundResource(R.drawable.shape_feedback_rcy_bg_nomal);
                    rightLayout.setBackgroundResource(R.drawable.shape_feedback_rcy_bg_focused);
                }
                break;

            case R.id.tv_feedback_seach_error://搜索
                searchErrorText.setTextColor(color);
                if (hasFocus) {
                    leftLayout.setBackgroundResource(R.drawable.shape_feedback_rcy_bg_nomal);
                    rightLayout.setBackgroundResource(R.drawable.shape_feedback_rcy_bg_focused);
                }
                break;

            case R.id.tv_feedback_confuse://其他
                confuseText.setTextColor(color);
                if (hasFocus) {
                    leftLayout.setBackgroundResource(R.drawable.shape_feedback_rcy_bg_nomal);
                    rightLayout.setBackgroundResource(R.drawable.shape_feedback_rcy_bg_focused);
                }
                break;

            case R.id.prl_feedback_ios: //ios品牌
                iosLabel.setTextColor(color);
                if (hasFocus) {
                    // A system tile reverses the highlight: the left panel gets the focused shape
                    // and the right panel the normal one.
                    leftLayout.setBackgroundResource(R.drawable.shape_feedback_rcy_bg_focused);
                    rightLayout.setBackgroundResource(R.drawable.shape_feedback_rcy_bg_nomal);
                    iosIcon.setImageResource(R.mipmap.ic_feedback_ios_focus);
                    iosArrow.setImageResource(R.mipmap.ic_arror_feedback_back);
                } else {
                    iosIcon.setImageResource(R.mipmap.ic_feedback_ios_nomal);
                    iosArrow.setImageResource(R.mipmap.ic_arror_feedback_white);
                }
                break;
            case R.id.prl_feedback_android://安卓品牌
                androidLabel.setTextColor(color);

                if (hasFocus) {
                    leftLayout.setBackgroundResource(R.drawable.shape_feedback_rcy_bg_focused);
                    rightLayout.setBackgroundResource(R.drawable.shape_feedback_rcy_bg_nomal);
                    androidIcon.setImageResource(R.mipmap.ic_feedback_android_focus);
                    androidArrow.setImageResource(R.mipmap.ic_arror_feedback_back);
                } else {
                    androidIcon.setImageResource(R.mipmap.ic_feedback_android_nomal);
                    androidArrow.setImageResource(R.mipmap.ic_arror_feedback_white);
                }
                break;

        }

    }

    protected void onStart() {
        super.onStart();
        // Like the other feedback screens, this one adds itself to FeedbackManager each time it
        // starts.
        FeedbackManager.getInstance().addActivity(this);
    }
}
