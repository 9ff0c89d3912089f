/*
 * A feedback menu with two platform rows and five problem rows. Focus changes recolour the focused
 * row and move the highlighted background between the left and right panels. Clicking a platform
 * row records the choice in androidSelected; clicking a problem row sends that row's text through
 * submitFeedback, which shows a toast and closes the host activity. All seven rows share this
 * fragment as their click, focus and key listener, and the handlers tell them apart by view id.
 */
package com.braderio.t9ikandian.component.fragment;

import android.support.percent.PercentRelativeLayout;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.braderio.t9ikandian.R;
import com.braderio.t9ikandian.component.utils.FeedbackManager;

public class FeedBackMainFragment extends BaseFragment implements View.OnClickListener, View.OnFocusChangeListener, View.OnKeyListener {
    /**
     * Static, so the last platform choice is shared by every instance and outlives this fragment;
     * onClick writes it but this class never reads it, and it starts as false.
     */
    public static boolean androidSelected;
    private ImageView androidArrow;
    private ImageView iosArrow;
    private TextView androidText;
    /**
     * The left panel is highlighted when a platform row has focus, and the right panel is
     * highlighted when a problem row has focus.
     */
    private PercentRelativeLayout leftLayout;
    private PercentRelativeLayout rightLayout;
    private PercentRelativeLayout androidLayout;
    private PercentRelativeLayout iosLayout;
    private TextView iosText;
    private TextView connectErrorText;
    private TextView downloadErrorText;
    private TextView installErrorText;
    private TextView searchErrorText;
    private TextView confuseText;

    private ImageView androidIcon;
    private ImageView iosIcon;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_feedback_main;
    }

    @Override
    protected void initViews(View rootView) {
        leftLayout = findView(R.id.prl_left);
        rightLayout = findView(R.id.prl_feedback_right);

        androidLayout = findView(R.id.prl_feedback_android);
        iosLayout = findView(R.id.prl_feedback_ios);
        // Key listeners go on the two platform rows and the five problem rows; onKey returns false
        // for all of them, so D-pad handling is unchanged.
        androidLayout.setOnKeyListener(this);
        iosLayout.setOnKeyListener(this);

        androidLayout.setOnClickListener(this);
        androidLayout.setOnFocusChangeListener(this);
        iosLayout.setOnClickListener(this);
        iosLayout.setOnFocusChangeListener(this);

        // Icons and arrows are swapped only for the platform rows; problem rows change only their
        // text colour.
        androidIcon = findView(R.id.ic_feedback_android);
        iosIcon = findView(R.id.ic_feedback_ios);
        androidArrow = findView(R.id.ic_feedback_android_arror);
        iosArrow = findView(R.id.ic_feedback_ios_arror);

        androidText = findView(R.id.tv_feedback_android);
        iosText = findView(R.id.tv_feedback_ios);
        connectErrorText = findView(R.id.tv_feedback_connect_error);
        downloadErrorText = findView(R.id.tv_feedback_download_error);
        installErrorText = findView(R.id.tv_feedback_install_error);
        searchErrorText = findView(R.id.tv_feedback_seach_error);
        confuseText = findView(R.id.tv_feedback_confuse);

        connectErrorText.setOnKeyListener(this);
        downloadErrorText.setOnKeyListener(this);
        installErrorText.setOnKeyListener(this);
        searchErrorText.setOnKeyListener(this);
        confuseText.setOnKeyListener(this);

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
    }

    /**
     * Hands the report to the FeedbackManager singleton, then shows a short toast and finishes the
     * host activity; getActivity() must be non-null, so the fragment must still be attached.
     */
    public void submitFeedback(String phoneBrand, String problem, String feedbackType) {
        FeedbackManager.getInstance().submitFeedback(phoneBrand, problem, feedbackType);
        Toast.makeText(getContext(),"正在提交,感觉您的反馈～",Toast.LENGTH_SHORT).show();
        getActivity().finish();
    }


    @Override
    protected void initData() {

    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.prl_feedback_android:
                androidSelected = true;
                break;
            case R.id.tv_feedback_download_error:
                // Appending an empty string turns the CharSequence from getText into a String.
                submitFeedback("", downloadErrorText.getText() + "", "使用反馈");
                break;
            case R.id.prl_feedback_ios:
                androidSelected = false;
                break;
            case R.id.tv_feedback_confuse:
                submitFeedback("", confuseText.getText() + "", "使用反馈");
                break;
            case R.id.tv_feedback_install_error:
                submitFeedback("", installErrorText.getText() + "", "使用反馈");
                break;
            case R.id.tv_feedback_seach_error:
                submitFeedback("", searchErrorText.getText() + "", "使用反馈");
                break;
            case R.id.tv_feedback_connect_error:
                submitFeedback("", connectErrorText.getText() + "", "使用反馈");
                break;
        }
    }

    @Override
    public void onFocusChange(View view, boolean focused) {
        // The colour is chosen once from the focus state and applied to the text of whichever row
        // changed.
        int changeColor;
        if (focused) {
            changeColor = getResources().getColor(R.color.color_tv_version_name_set_focused);
        } else {
            changeColor = getResources().getColor(R.color.color_tv_feedback_normal);
        }
        switch (view.getId()) {
            case R.id.prl_feedback_android:
                androidText.setTextColor(changeColor);
                // When a platform row gains focus, the left panel is highlighted, the right one is
                // dimmed, and the focused icon and arrow are swapped in. Losing focus restores
                // only the icon, arrow and text colour; the panel backgrounds are left for the
                // next focused row to set.
                if (focused) {
                    leftLayout.setBackgroundResource(R.drawable.shape_feedback_rcy_bg_focused);
                    rightLayout.setBackgroundResource(R.drawable.shape_feedback_rcy_bg_nomal);
                    androidIcon.setImageResource(R.mipmap.ic_feedback_android_focus);
                    androidArrow.setImageResource(R.mipmap.ic_arror_feedback_back);
                } else {
                    androidIcon.setImageResource(R.mipmap.ic_feedback_android_nomal);
                    androidArrow.setImageResource(R.mipmap.ic_arror_feedback_white);
                }
                break;
            case R.id.tv_feedback_download_error:
                downloadErrorText.setTextColor(changeColor);
                // Problem rows do the opposite and highlight the right panel. They have no
                // unfocused branch for the panels, so when focus leaves all rows the last
                // highlighted panel stays as it was.
                if (focused) {
                    leftLayout.setBackgroundResource(R.drawable.shape_feedback_rcy_bg_nomal);
                    rightLayout.setBackgroundResource(R.drawable.shape_feedback_rcy_bg_focused);
                }
                break;
            case R.id.prl_feedback_ios:
                iosText.setTextColor(changeColor);
                if (focused) {
                    leftLayout.setBackgroundResource(R.drawable.shape_feedback_rcy_bg_focused);
                    rightLayout.setBackgroundResource(R.drawable.shape_feedback_rcy_bg_nomal);
                    iosIcon.setImageResource(R.mipmap.ic_feedback_ios_focus);
                    iosArrow.setImageResource(R.mipmap.ic_arror_feedback_back);
                } else {
                    iosIcon.setImageResource(R.mipmap.ic_feedback_ios_nomal);
                    iosArrow.setImageResource(R.mipmap.ic_arror_feedback_white);
                }
                break;
            case R.id.tv_feedback_confuse:
                confuseText.setTextColor(changeColor);
                if (focused) {
                    leftLayout.setBackgroundResource(R.drawable.shape_feedback_rcy_bg_nomal);
                    rightLayout.setBackgroundResource(R.drawable.shape_feedback_rcy_bg_focused);
                }
                break;
            case R.id.tv_feedback_install_error:
                installErrorText.setTextColor(changeColor);
                if (focused) {
                    leftLayout.setBackgroundResource(R.drawable.shape_feedback_rcy_bg_nomal);
                    rightLayout.setBackgroundResource(R.drawable.shape_feedback_rcy_bg_focused);
                }
                break;
            case R.id.tv_feedback_seach_error:
                searchErrorText.setTextColor(changeColor);
                if (focused) {
                    leftLayout.setBackgroundResource(R.drawable.shape_feedback_rcy_bg_nomal);
                    rightLayout.setBackgroundResource(R.drawable.shape_feedback_rcy_bg_focused);
                }
                break;
            case R.id.tv_feedback_connect_error:
                connectErrorText.setTextColor(changeColor);
                if (focused) {
                    leftLayout.setBackgroundResource(R.drawable.shape_feedback_rcy_bg_nomal);
                    rightLayout.setBackgroundResource(R.drawable.shape_feedback_rcy_bg_focused);
                }
                break;

        }
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Every case only breaks and the method returns false, so key events are never consumed
        // here and default focus movement and click handling apply.
        switch (v.getId()) {
            case R.id.prl_feedback_android:
                break;
            case R.id.tv_feedback_download_error:
                break;
            case R.id.prl_feedback_ios:
                break;
            case R.id.tv_feedback_confuse:
                break;
            case R.id.tv_feedback_install_error:
                break;
            case R.id.tv_feedback_seach_error:
                break;
            case R.id.tv_feedback_connect_error:
                break;
        }
        return false;
    }
}
