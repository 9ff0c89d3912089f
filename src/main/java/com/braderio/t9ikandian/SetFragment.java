/*
 * Builds a settings screen with rows for the version check, voice-tip toggle, feedback and Wi-Fi
 * status, plus QQ, WeChat and website rows that initData hides. initViews binds every row and
 * registers this fragment as a click and focus listener. initData fills in the version name and
 * Wi-Fi name, and onResume syncs the voice label with the stored preference. Clicking the version
 * row sends a GET request whose reply arrives in onResponse, is saved to preferences and may raise
 * an update broadcast. Focus changes recolor the focused row and swap the right-hand panel between
 * a logo and a QR code.
 */
package com.braderio.t9ikandian;

import android.app.Activity;
import android.content.Intent;
import android.support.percent.PercentRelativeLayout;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.braderio.t9ikandian.application.TvServiceApp;
import com.braderio.t9ikandian.component.activity.FeedbackActivity;
import com.braderio.t9ikandian.component.fragment.BaseFragment;
import com.braderio.t9ikandian.network.RequestHelper;
import com.braderio.t9ikandian.network.RequestParams;
import com.braderio.t9ikandian.net.http.HttpStringRequest;
import com.braderio.t9ikandian.tv.common.ClickCountReporter;
import com.braderio.t9ikandian.util.GsonHelper;
import com.braderio.t9ikandian.tv.common.PreferenceStore;
import com.braderio.t9ikandian.tv.common.SoundPlayer;
import com.braderio.t9ikandian.tv.common.UpdateManager;
import com.braderio.t9ikandian.tv.component.service.socket.SocketHandler;
import com.braderio.t9ikandian.tv.entity.TvAppInfo;
import com.braderio.t9ikandian.tv.entity.UpdateInfo;
import com.braderio.t9ikandian.tv.entity.UpdateModel;
import com.braderio.t9ikandian.util.AppInfoUtil;
import com.braderio.t9ikandian.util.NetworkUtils;

public class SetFragment extends BaseFragment implements View.OnClickListener, View.OnFocusChangeListener, Response.ErrorListener, Response.Listener {

    private TextView versionNameText;
    private TextView checkUpdateText;
    private TextView voiceTipText;
    private TextView voiceStateText;
    private ImageView tipVoiceArrowRight;
    private ImageView tipVoiceArrowLeft;
    private TextView qqText;
    private TextView qqLabel;
    private ImageView qqQrCode;
    private TextView weixinText;
    private TextView weixinLabel;
    private ImageView weixinQrCode;
    private TextView urlText;
    private TextView urlData;
    private TextView wifiText;
    private TextView wifiName;
    private RelativeLayout logoLayout;
    /**
     * A single image view shows both the QQ and the WeChat codes; every method that toggles it
     * sets logoLayout to the opposite visibility.
     */
    private ImageView qrCodeView;
    /**
     * Set in initViews and read by initData and the toasts in onClick, so both need initViews to
     * have run first.
     */
    private Activity activity;
    /**
     * Holds the most recent version request; each click replaces it, and onResponse compares its
     * hash code with its tag before parsing.
     */
    private HttpStringRequest versionRequest;
    private ImageView versionArrowRight;
    private TextView useFeedbackText;
    private ImageView useFeedbackArrowRight;

    /**
     * 隐藏项目中不需要的条目
     */
    private void hideUnusedItems() {
        // GONE takes these rows out of the layout entirely, not just out of sight; the listeners
        // attached in initViews stay in place.
        findView(R.id.tv_title_swap_set_fr).setVisibility(View.GONE);
        findView(R.id.rl_qq_set_fr).setVisibility(View.GONE);
        findView(R.id.rl_weixin_set_fr).setVisibility(View.GONE);
        findView(R.id.rl_url_set_fr).setVisibility(View.GONE);
        findView(R.id.rl_use_feedback).setVisibility(View.GONE);
    }

    /**
     * 刷新语音提示开关状态
     */
    private void refreshVoiceState() {
        // 是否开启语音 true 开启 ，false 关闭
        if (PreferenceStore.isVoiceTip(getActivity())) {
            // The label is rebuilt from the stored preference each time: "打开" when the flag is
            // true, "关闭" when false.
            voiceStateText.setText("打开");
        } else {
            voiceStateText.setText("关闭");
        }
    }

    /**
     * 显示版本升级结果
     *
     * @param info     版本升级结果
     * @param isManual 已是最新版本时是否提示
     */
    private void showUpdateResult(UpdateInfo info, boolean isManual) {
        boolean isMustUpdate = info.isMustUpdate();
        int tvVersionCode = info.getTvVersionCode();

        // The must-update flag is stored before the version comparison, so it is saved even when
        // no update is offered.
        PreferenceStore.setMustUpdate(getActivity(), isMustUpdate);

        // Example: installed code 5 and server code 6 sends the update broadcast; a server code of
        // 5 or lower shows the latest-version toast, but only when isManual is true.
        if (TvAppInfo.mVersionCode < tvVersionCode) {
            UpdateManager updateManager = new UpdateManager(getActivity());
            updateManager.sendUpdateBroadcast(info, true);
        } else if (isManual) {
            Toast.makeText(getActivity(), "当前为最新版本", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * 控制二维码显示与隐藏
     *
     * @param visible true ，显示，隐藏反之
     */
    private void setQrCodeVisible(boolean visible) {
        // Changes visibility only; the picture stays whatever showQrCode last set.
        if (visible) {
            qrCodeView.setVisibility(View.VISIBLE);
            logoLayout.setVisibility(View.GONE);
        } else {
            qrCodeView.setVisibility(View.GONE);
            logoLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * @param show     是否显示二维码
     * @param parentId 显示二维码所在的控件的父布局的id
     */
    private void showQrCode(boolean show, int parentId) {
        if (show) {
            // Any parentId other than the QQ row selects the WeChat image, so callers must pass
            // one of those two row ids.
            if (parentId == R.id.rl_qq_set_fr) {
                qrCodeView.setImageResource(R.mipmap.ic_qr_code_qq);
            } else {
                qrCodeView.setImageResource(R.mipmap.ic_qr_code_weixin);
            }
            qrCodeView.setVisibility(View.VISIBLE);
            logoLayout.setVisibility(View.GONE);
        } else {
            qrCodeView.setVisibility(View.GONE);
            logoLayout.setVisibility(View.VISIBLE);
        }
    }


    @Override
    protected int getLayoutId() {
        return R.layout.fragment_set;
    }

    @Override
    protected void initViews(View rootView) {
        // The activity is cached once here; initData and onClick read this field instead of
        // calling getActivity again.
        activity = getActivity();

        // 版本升级
        PercentRelativeLayout versionNameLayout = findView(R.id.rl_version_name_set_fr);
        // The version, voice and feedback rows get both listeners. The QQ, WeChat, website and
        // Wi-Fi rows get only focus listeners, so clicks on them reach no case in onClick.
        versionNameLayout.setOnFocusChangeListener(this);
        versionNameLayout.setOnClickListener(this);
        versionNameText = findView(R.id.tv_version_name_set_fr);
        checkUpdateText = findView(R.id.tv_info_check_update_set_fr);
        versionArrowRight = findView(R.id.iv_version_arrow_right_set_fr);

        PercentRelativeLayout tipVoiceLayout = findView(R.id.rl_tip_voice_set_fr);
        tipVoiceLayout.setOnFocusChangeListener(this);
        tipVoiceLayout.setOnClickListener(this);
        voiceTipText = findView(R.id.tv_voice_tip_set_fr);
        voiceStateText = findView(R.id.tv_info_open_set_fr);
        tipVoiceArrowRight = findView(R.id.iv_tip_voice_arrow_right_set_fr);
        tipVoiceArrowLeft = findView(R.id.iv_tip_voice_arrow_left_set_fr);

        PercentRelativeLayout useFeedbackLayout = findView(R.id.rl_use_feedback);
        useFeedbackLayout.setOnFocusChangeListener(this);
        useFeedbackLayout.setOnClickListener(this);


        // QQ
        findView(R.id.rl_qq_set_fr).setOnFocusChangeListener(this);
        qqText = findView(R.id.tv_qq_set_fr);
        qqLabel = findView(R.id.tv_qq_fr);
        qqQrCode = findView(R.id.iv_qq_qrcode_set_fr);

        // WEIXIN
        findView(R.id.rl_weixin_set_fr).setOnFocusChangeListener(this);
        weixinText = findView(R.id.tv_weixin_set_fr);
        weixinLabel = findView(R.id.tv_weixin_fr);
        weixinQrCode = findView(R.id.iv_weixin_qrcode_set_fr);

        // 网址
        findView(R.id.rl_url_set_fr).setOnFocusChangeListener(this);
        urlText = findView(R.id.tv_url_set_fr);
        urlData = findView(R.id.tv_url_data_set_fr);

        // 本机wifi
        findView(R.id.rl_wifi_set_fr).setOnFocusChangeListener(this);
        wifiText = findView(R.id.tv_wifi_set_fr);
        wifiName = findView(R.id.tv_wifi_name_set_fr);
        logoLayout = findView(R.id.prl_logo_set_fr);
        qrCodeView = findView(R.id.iv_qr_code_set_fr);
        // Starts hidden, so the logo shows until a QQ or WeChat row takes focus.
        qrCodeView.setVisibility(View.GONE);

        useFeedbackText = findView(R.id.tv_use_feedback);
        useFeedbackArrowRight = findView(R.id.iv_use_feedback_right_set_fr);
    }

    @Override
    protected void initData() {
        // Fills the format string resource with the installed version name from AppInfoUtil.
        versionNameText.setText(
                String.format(getString(R.string.tv_version_name_set_fr), AppInfoUtil.getVersionName(activity)));

        // Without a Wi-Fi connection the row shows the tv_can_not_conn_set_fr string instead of an
        // SSID.
        if (NetworkUtils.isWifiConnected(activity)) {
            wifiName.setText(NetworkUtils.getWifiSsid(activity));
        } else {
            wifiName.setText(getString(R.string.tv_can_not_conn_set_fr));
        }

        hideUnusedItems();
    }

    /**
     * 向服务器请求版本更新
     */
    protected void requestVersionUpdate() {
        RequestParams requestParams = new RequestParams();
        requestParams.method = Request.Method.GET;
        requestParams.url = new StringBuffer("https://www.tvapp.example/jitvui/version/channel/tvlatestversion.action");
        // Example result: the base address followed by
        // ?mVersion=<version>&channelType=<type>&channelNumber=<number>&packageName=<package>. The
        // values come from AppInfoUtil, TvAppInfo and the application context, in that order.
        requestParams.url.append("?mVersion=")
                .append(AppInfoUtil.getVersion(getActivity()))
                .append("&channelType=")
                .append(TvAppInfo.channelType)
                .append("&channelNumber=")
                .append(TvAppInfo.channelNumber)
                .append("&packageName=")
                .append(TvServiceApp.context.getPackageName());

        // This fragment is both the success and the error listener, so the reply lands in
        // onResponse or onErrorResponse.
        versionRequest = new HttpStringRequest(requestParams, this, this);

        // The request's own hash code is the key passed here, and onResponse checks the request's
        // tag against that same hash code.
        RequestHelper.add(versionRequest, versionRequest.hashCode());
    }

    @Override
    public void onClick(View v) {
        // Only the three rows that registered this click listener match a case; any other id falls
        // to default.
        switch (v.getId()) {
            case R.id.rl_version_name_set_fr: // 升级
                requestVersionUpdate();
                // Each report carries a label, whether SocketHandler currently has clients, and
                // the "gongneng" category string.
                ClickCountReporter.reportClick("更新", SocketHandler.getInstance().hasClients(), "gongneng");
                break;
            case R.id.rl_tip_voice_set_fr: // 声音
                // Reads the stored flag, then asks SoundPlayer for the opposite state. The label
                // is set directly rather than through refreshVoiceState. Example: with the flag
                // on, voice is disabled, the "已关闭" toast shows, the label becomes "关闭" and "声音关"
                // is reported.
                if (PreferenceStore.isVoiceTip(getActivity())) {
                    SoundPlayer.getInstance(getActivity()).setVoiceEnabled(false);
                    Toast.makeText(activity, "已关闭", Toast.LENGTH_SHORT).show();
                    voiceStateText.setText("关闭");
                    ClickCountReporter.reportClick("声音关", SocketHandler.getInstance().hasClients(), "gongneng");
                } else {
                    SoundPlayer.getInstance(getActivity()).setVoiceEnabled(true);
                    Toast.makeText(activity, "已打开", Toast.LENGTH_SHORT).show();
                    voiceStateText.setText("打开");
                    ClickCountReporter.reportClick("声音开", SocketHandler.getInstance().hasClients(), "gongneng");
                }
                break;
            case R.id.rl_use_feedback:// 意见反馈

                // Opens FeedbackActivity on top of the hosting activity; no extras are passed.
                Intent mIntent = new Intent();
                mIntent.setClass(getActivity(), FeedbackActivity.class);
                startActivity(mIntent);
                break;

            default:
                break;
        }
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        int textColor;

        // One color pair serves every row: the focused color on gain, the normal color on loss.
        if (hasFocus) {
            textColor = getResources().getColor(R.color.color_tv_version_name_set_focused);
        } else {
            textColor = getResources().getColor(R.color.color_tv_version_name_set_normal);
        }

        switch (v.getId()) {
            case R.id.rl_version_name_set_fr: // 升级
                versionNameText.setTextColor(textColor);
                checkUpdateText.setTextColor(textColor);
                if (hasFocus) {
                    // Focused rows switch to the black arrow or QR icon variants, and unfocused
                    // rows switch back to the default ones.
                    versionArrowRight.setImageResource(R.mipmap.ic_arrow_right_black_set_fr);
                } else {
                    versionArrowRight.setImageResource(R.mipmap.ic_arrow_right_set_fr);
                }
                break;
            case R.id.rl_tip_voice_set_fr: // 声音
                voiceTipText.setTextColor(textColor);
                voiceStateText.setTextColor(textColor);
                if (hasFocus) {
                    tipVoiceArrowRight.setImageResource(R.mipmap.ic_arrow_right_black_set_fr);
                    tipVoiceArrowLeft.setImageResource(R.mipmap.ic_arrow_left_black_set_fr);
                } else {
                    tipVoiceArrowRight.setImageResource(R.mipmap.ic_arrow_right_set_fr);
                    tipVoiceArrowLeft.setImageResource(R.mipmap.ic_arrow_left_set_fr);
                }
                break;
            case R.id.rl_qq_set_fr: // QQ
                qqText.setTextColor(textColor);
                qqLabel.setTextColor(textColor);
                if (hasFocus) {
                    qqQrCode.setImageResource(R.mipmap.ic_set_qrcode_black_set_fr);
                } else {
                    qqQrCode.setImageResource(R.mipmap.ic_set_qrcode_set_fr);
                }
                // The QQ case makes the QR view visible on both gain and loss of focus; the check
                // after the switch then resets both views either way.
                qrCodeView.setVisibility(View.VISIBLE);
                logoLayout.setVisibility(View.GONE);
                break;
            case R.id.rl_weixin_set_fr: // weixin
                weixinText.setTextColor(textColor);
                weixinLabel.setTextColor(textColor);
                if (hasFocus) {
                    weixinQrCode.setImageResource(R.mipmap.ic_set_qrcode_black_set_fr);
                } else {
                    weixinQrCode.setImageResource(R.mipmap.ic_set_qrcode_set_fr);
                }
                break;
            case R.id.rl_url_set_fr: // 网址
                urlText.setTextColor(textColor);
                urlData.setTextColor(textColor);
                break;
            case R.id.rl_wifi_set_fr: // 连接wifi
                wifiText.setTextColor(textColor);
                wifiName.setTextColor(textColor);
                break;

            case R.id.rl_use_feedback: // 意见反馈
                useFeedbackText.setTextColor(textColor);
                if (hasFocus) {
                    useFeedbackArrowRight.setImageResource(R.mipmap.ic_arrow_right_black_set_fr);
                } else {
                    useFeedbackArrowRight.setImageResource(R.mipmap.ic_arrow_right_set_fr);
                }
                break;

            default:
                break;
        }

        // Final state: the QR code is visible only when a QQ or WeChat row gains focus. Any other
        // event, including one of those rows losing focus, shows the logo instead. Example: focus
        // enters the WeChat row and the WeChat code appears; focus leaves it and the logo returns.
        if (hasFocus && (
                v.getId() == R.id.rl_qq_set_fr
                        || v.getId() == R.id.rl_weixin_set_fr)) {
            showQrCode(true, v.getId());
        } else {
            setQrCodeVisible(false);
        }
    }

    @Override
    public void onErrorResponse(VolleyError error) {
    }

    @Override
    public void onResponse(Object result) {
        // The result must be non-null, and the tag on the stored request must unbox to an int, so
        // it has to be a non-null Integer or the cast throws.
        if (result != null && versionRequest.hashCode() == (int) versionRequest.getTag()) {
            // The reply body is treated as a JSON string and mapped onto UpdateModel.
            UpdateModel updateModel = GsonHelper.fromJson((String) result, UpdateModel.class);

            // A result value of 1 marks a usable reply. Any other value, or a body GsonHelper
            // cannot map, is ignored without a message.
            if (updateModel != null && 1 == updateModel.getResult()) {
                UpdateInfo info = updateModel.getInfo();

                // A reply without info is dropped. Otherwise the version code, name and download
                // address are saved before showUpdateResult runs, so they persist even when no
                // newer version exists.
                if(info!=null) {
                    PreferenceStore.setUpdateVersionCode(getActivity(), info.getTvVersionCode());
                    PreferenceStore.setUpdateVersionName(getActivity(), info.getTvVersionName());
                    PreferenceStore.setUpdateDownloadUrl(getActivity(), info.getTvAddress());
                    // Passing true marks the check as user-requested, so an up-to-date result
                    // still shows the toast.
                    showUpdateResult(info, true);
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resyncs the voice label on every resume, covering any change to the preference made
        // while this fragment was not showing.
        refreshVoiceState();
    }
}
