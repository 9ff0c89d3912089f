/*
 * Runs a TV settings screen with two focusable rows: one toggles voice prompts and one checks for
 * an app update. Focus changes on each row call animateFrameOne or animateFrameTwo, which scale
 * the row's views and swap white and black colours. A click reaches onClick, which pulses the row
 * with animateFrame and then toggles voice or starts the update request. The fragment is itself
 * the Volley success and error listener: onResponse parses the JSON, saves the server's version
 * data in PreferenceStore and hands it to handleUpdateInfo, which either broadcasts an update
 * prompt or shows an up-to-date toast.
 */
package com.braderio.t9ikandian.component.fragment;

import android.animation.ValueAnimator;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.braderio.t9ikandian.R;
import com.braderio.t9ikandian.network.RequestParams;
import com.braderio.t9ikandian.network.RequestHelper;
import com.braderio.t9ikandian.net.http.HttpStringRequest;
import com.braderio.t9ikandian.application.TvServiceApp;
import com.braderio.t9ikandian.component.view.FocusViewGroup;
import com.braderio.t9ikandian.util.AppInfoUtil;
import com.braderio.t9ikandian.util.NetworkUtils;
import com.braderio.t9ikandian.util.GsonHelper;
import com.braderio.t9ikandian.tv.common.PreferenceStore;
import com.braderio.t9ikandian.tv.common.ClickCountReporter;
import com.braderio.t9ikandian.tv.common.UpdateManager;
import com.braderio.t9ikandian.tv.common.SoundPlayer;
import com.braderio.t9ikandian.tv.component.service.socket.SocketHandler;
import com.braderio.t9ikandian.tv.entity.TvAppInfo;
import com.braderio.t9ikandian.tv.entity.UpdateInfo;
import com.braderio.t9ikandian.tv.entity.UpdateModel;

/**
 * 设置页面
 */

public class SettingFragment extends BaseFragment implements View.OnClickListener, Response.ErrorListener,
        Response.Listener {


    private FocusViewGroup frameOne;//声音开关
    private FocusViewGroup frameTwo;//版本更新
    private TextView tvTipVoice;//声音开关
    private TextView tvCurrentVersion;//当前版本
    private TextView tvOpen;//声音开关状态
    private TextView tvVersion;//当前版本版本
    private TextView tvCheckUpdate;//检查更新
    private ImageView imgRightIcon;//声音按钮
    private ImageView imgLeftIcon;//声音更改按钮
    private ImageView imgRightIconVer;//更新版本按钮

    /**
     * Holds only the most recent update request; each requestUpdate call replaces it, and both
     * listener methods check this field rather than the request that answered.
     */
    private HttpStringRequest updateRequest;//版本请求的


    /**
     * Derives the label from the stored preference: true shows 打开, false shows 关闭. toggleVoice
     * sets the same label directly instead of calling this.
     */
    private void refreshVoiceState(){
        if (PreferenceStore.isVoiceTip(getActivity())){
            tvOpen.setText("打开");
        }else {
            tvOpen.setText("关闭");
        }
    }

    /**
     * Shows the installed versionName prefixed with v, e.g. "1.4.2" becomes "v1.4.2"; if no
     * PackageInfo is found, the text is left as it is.
     */
    private void showVersion() {
        PackageInfo packageInfo = AppInfoUtil.getPackageInfo(getActivity());
        if (packageInfo!=null){
            tvVersion.setText("v" + packageInfo.versionName);
        }
    }

    private void adjustScale(int i, float targetScale){

    }

    /**
     * 处理版本检查接口返回的信息
     */
    private void handleUpdateInfo(UpdateInfo info, boolean showResult) {
        // The must-update flag is saved before the version comparison, so it is stored even when
        // no update is offered.
        boolean mustUpdate = info.isMustUpdate();

        int tvVersionCode = info.getTvVersionCode();
        String tvVersionName = info.getTvVersionName();
        String tvAddress = info.getTvAddress();
        String description = info.getDescription();

        PreferenceStore.setMustUpdate(getActivity(),mustUpdate);

        // Example: with installed code 12, a server code of 13 fires the update broadcast; a
        // server code of 12 or lower falls to the else branch, where a toast appears only when
        // showResult is true. onResponse always passes true.
        if(TvAppInfo.mVersionCode < tvVersionCode){//如果服务器的versionCode大于当前的，进行弹窗显示查询的更新信息
            UpdateManager updateManager = new UpdateManager(getActivity());
            updateManager.sendUpdateBroadcast(info,true);//弹窗提示更新
        }else {
            if (showResult){//当前用户点击手动检查更新
                if (!TextUtils.isEmpty(description)){
                }
                Toast.makeText(getActivity(), "当前为最新版本", Toast.LENGTH_LONG).show();;
            }
        }
    }

    /**
     * Stores position in the arguments under the key "position".
     */
    public static SettingFragment newInstance(int position) {

        Bundle args = new Bundle();
        args.putInt("position",position);
        SettingFragment fragment = new SettingFragment();
        fragment.setArguments(args);
        return fragment;
    }


    /**
     * Looks up every view field from the inflated layout and makes this fragment the click
     * listener of both rows; the animate, refresh and toggle methods all dereference these fields,
     * so this has to run before any of them.
     */
    private void bindViews(View view) {
        frameOne = view.findViewById(R.id.fv_wrap_frame_one);
        frameTwo = view.findViewById(R.id.fv_wrap_frame_two);

        tvTipVoice = view.findViewById(R.id.tv_tip_voice);
        tvCurrentVersion = view.findViewById(R.id.tv_current_version);
        tvOpen = view.findViewById(R.id.tv_open);
        tvVersion = view.findViewById(R.id.tv_version);
        tvCheckUpdate = view.findViewById(R.id.tv_check_update);
        imgRightIcon = view.findViewById(R.id.img_right_icon);
        imgLeftIcon = view.findViewById(R.id.img_left_icon);
        imgRightIconVer = view.findViewById(R.id.img_right_icon_ver);


        frameOne.setOnClickListener(this);
        frameTwo.setOnClickListener(this);
    }

    private void showToast(String string) {
        Toast.makeText(getActivity(), string, Toast.LENGTH_SHORT).show();
    }


    /**
     * 控制声音开关获得的焦点
     */
    private void animateFrameOne(boolean focused) {

        // On focus gain, the voice row grows from 1.0 to 1.05 over 500 ms and its text and arrows
        // turn black; on focus loss, the reverse runs and the white resources (R.color.write and
        // the icon_*_write images) come back.
        ValueAnimator valueAnimator;
        if (focused){
                        valueAnimator = ValueAnimator.ofFloat(1.0f, 1.05f).setDuration(500);
            tvTipVoice.setTextColor(getResources().getColor(R.color.black));
            tvOpen.setTextColor(getResources().getColor(R.color.black));
            imgRightIcon.setBackgroundResource(R.mipmap.icon_right_black);
            imgLeftIcon.setBackgroundResource(R.mipmap.icon_left_black);

        }else {
            valueAnimator = ValueAnimator.ofFloat(1.05f, 1.0f).setDuration(500);
            tvTipVoice.setTextColor(getResources().getColor(R.color.write));
            tvOpen.setTextColor(getResources().getColor(R.color.write));
            imgRightIcon.setBackgroundResource(R.mipmap.icon_right_write);
            imgLeftIcon.setBackgroundResource(R.mipmap.icon_left_write);
        }

        valueAnimator.start();

        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Each frame copies the current factor to the row and each of its four child views
                // as both X and Y scale.
                float value = (float) animation.getAnimatedValue();
                tvTipVoice.setScaleX(value);
                tvTipVoice.setScaleY(value);
                imgRightIcon.setScaleX(value);
                imgRightIcon.setScaleY(value);
                imgLeftIcon.setScaleX(value);
                imgLeftIcon.setScaleY(value);
                tvOpen.setScaleX(value);
                tvOpen.setScaleY(value);
                frameOne.setScaleX(value);
                frameOne.setScaleY(value);
                if (value == 1.05f){
                    adjustScale(1, 10f);
                }else{
                    adjustScale(1, 0f);
                }
            }
        });
    }
    /**
     * 控制升级获得的焦点
     */
    private void animateFrameTwo(boolean focused) {

        // Same pattern as animateFrameOne for the version row: 1.0 to 1.05 in 500 ms with black
        // text on focus, and the reverse with white on blur; three text views and one arrow
        // change.
        ValueAnimator valueAnimator;
        if (focused){
            valueAnimator = ValueAnimator.ofFloat(1.00f, 1.05f).setDuration(500);
            tvCurrentVersion.setTextColor(getResources().getColor(R.color.black));
            tvVersion.setTextColor(getResources().getColor(R.color.black));
            tvCheckUpdate.setTextColor(getResources().getColor(R.color.black));
            imgRightIconVer.setBackgroundResource(R.mipmap.icon_right_black);

        }else {
            valueAnimator = ValueAnimator.ofFloat(1.05f, 1.00f).setDuration(500);
            tvCurrentVersion.setTextColor(getResources().getColor(R.color.write));
            tvVersion.setTextColor(getResources().getColor(R.color.write));
            tvCheckUpdate.setTextColor(getResources().getColor(R.color.write));
            imgRightIconVer.setBackgroundResource(R.mipmap.icon_right_write);
        }

        valueAnimator.start();
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                tvCurrentVersion.setScaleX(value);
                tvCurrentVersion.setScaleY(value);
                imgRightIconVer.setScaleX(value);
                imgRightIconVer.setScaleY(value);
                tvVersion.setScaleX(value);
                tvVersion.setScaleY(value);
                tvCheckUpdate.setScaleX(value);
                tvCheckUpdate.setScaleY(value);
                frameTwo.setScaleX(value);
                frameTwo.setScaleY(value);
                if (value == 1.05f){
                    adjustScale(2, 10f);
                }else{
                    adjustScale(2, 0f);
                }
            }
        });
    }



    /**
     * Click pulse: within 500 ms the scale goes 1.05 to 1.00 and back to 1.05, so a row at its
     * focused size shrinks briefly and returns. Type 1 recolours the voice row black and type 2
     * the version row. The colours stay black afterwards, matching the focused state set by
     * animateFrameOne or animateFrameTwo.
     */
    private void animateFrame(final int type) {

        ValueAnimator valueAnimator;
        valueAnimator = ValueAnimator.ofFloat(1.05f, 1.00f, 1.05f).setDuration(500);
        if (type == 1) {
            tvTipVoice.setTextColor(getResources().getColor(R.color.black));
            tvOpen.setTextColor(getResources().getColor(R.color.black));
            imgRightIcon.setBackgroundResource(R.mipmap.icon_right_black);
            imgLeftIcon.setBackgroundResource(R.mipmap.icon_left_black);
        } else if (type == 2){
            tvCurrentVersion.setTextColor(getResources().getColor(R.color.black));
            tvVersion.setTextColor(getResources().getColor(R.color.black));
            tvCheckUpdate.setTextColor(getResources().getColor(R.color.black));
            imgRightIconVer.setBackgroundResource(R.mipmap.icon_right_black);
        }


        valueAnimator.start();

        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                // Type 1 scales the voice row; every other type, including 2, scales the version
                // row.
                if (type == 1){
                    tvTipVoice.setScaleX(value);
                    tvTipVoice.setScaleY(value);
                    imgRightIcon.setScaleX(value);
                    imgRightIcon.setScaleY(value);
                    imgLeftIcon.setScaleX(value);
                    imgLeftIcon.setScaleY(value);
                    tvOpen.setScaleX(value);
                    tvOpen.setScaleY(value);
                    frameOne.setScaleX(value);
                    frameOne.setScaleY(value);
                }else{
                    tvCurrentVersion.setScaleX(value);
                    tvCurrentVersion.setScaleY(value);
                    imgRightIconVer.setScaleX(value);
                    imgRightIconVer.setScaleY(value);
                    tvVersion.setScaleX(value);
                    tvVersion.setScaleY(value);
                    tvCheckUpdate.setScaleX(value);
                    tvCheckUpdate.setScaleY(value);
                    frameTwo.setScaleX(value);
                    frameTwo.setScaleY(value);
                }
            }
        });

    }


    /*********************************  版本更新检查 start  ************************************/

    /**
     * 版本更新
     */
    public void onUpdateClicked() {
        // Plays the pulse first, then starts the request and reports the click; the report passes
        // whether SocketHandler currently has clients, along with the tag gongneng.
        animateFrame(2);
        requestUpdate();
        ClickCountReporter.reportClick("更新", SocketHandler.getInstance().hasClients(), "gongneng");

    }


    /**
     * Builds a GET request whose query carries the current version, channel type,
     * channel number and package name.
     */
    protected void requestUpdate() {
        // The query order is mVersion, channelType, channelNumber, packageName, with each value
        // appended as a raw string after its key, e.g. ?mVersion=1.4.2&channelType=… .
        RequestParams config = new RequestParams();
        config.method = Request.Method.GET;
        config.url = new StringBuffer("https://www.tvapp.example/jitvui/version/channel/tvlatestversion.action");
        config.url.append("?mVersion=")
                .append(AppInfoUtil.getVersion(getActivity()))
                .append("&channelType=")
                .append(TvAppInfo.channelType)
                .append("&channelNumber=")
                .append(TvAppInfo.channelNumber)
                .append("&packageName=")
                .append(TvServiceApp.instance.getPackageName());
        Log.i("SettingFragment", "updateUrl: " + config.url.toString());
        // The fragment is passed as both success and error listener; the request is queued with
        // its own hash code, which the listeners later compare against getTag().
        updateRequest = new HttpStringRequest(config, this, this);
        RequestHelper.add(updateRequest, updateRequest.hashCode());
    }


    @Override
    protected int getLayoutId() {
        return R.layout.fragment_setting;
    }

    @Override
    protected void initViews(View view) {
        // Views must be bound before setFocusListnener is called on frameOne and frameTwo.
        bindViews(view);

        // The listener passes hasFocus straight through: true starts the grow animation, false the
        // shrink.
        frameOne.setFocusListnener(new FocusViewGroup.FocusListener() {
            @Override
            public void onFocusChanged(boolean hasFocus) {
                if (hasFocus){
                    animateFrameOne(true);
                }else {
                    animateFrameOne(false);
                }
            }
        });

        frameTwo.setFocusListnener(new FocusViewGroup.FocusListener() {
            @Override
            public void onFocusChanged(boolean hasFocus) {
                if (hasFocus){
                    animateFrameTwo(true);
                }else {
                    animateFrameTwo(false);
                }
            }
        });

    }

    @Override
    protected void initData() {
        // Fills in the version label and the voice on/off label once the views exist.
        showVersion();
        refreshVoiceState();
    }


    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
    }


    /*******************************  声音控制 start  **********************************/
    public void toggleVoice() {
        // The current preference decides the direction: if voice tips are on, they are switched
        // off through SoundPlayer, and if off, switched on. The label, the toast and the click
        // report each follow the chosen branch.
        animateFrame(1);
        if (PreferenceStore.isVoiceTip(getActivity())) {
            SoundPlayer.getInstance(getActivity()).setVoiceEnabled(false);
            showToast("已关闭");
            tvOpen.setText("关闭");
            ClickCountReporter.reportClick("声音关", SocketHandler.getInstance().hasClients(), "gongneng");

        } else {
            SoundPlayer.getInstance(getActivity()).setVoiceEnabled(true);
            showToast("已打开");
            tvOpen.setText("打开");
            ClickCountReporter.reportClick("声音开", SocketHandler.getInstance().hasClients(), "gongneng");
        }
    }
    /*******************************  声音控制 end  **********************************/


    @Override
    public void onClick(View view) {
        // Dispatches by view id: the voice row toggles sound and the version row starts an update
        // check; other ids are ignored.
        switch (view.getId()) {
            case R.id.fv_wrap_frame_one:
                toggleVoice();
                break;
            case R.id.fv_wrap_frame_two:
                onUpdateClicked();
                break;
        }
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // Returns early unless the current updateRequest's tag equals its hash code, the same
        // match that onResponse makes.
        if (updateRequest.hashCode() != (int) updateRequest.getTag()) {
            return;
        }
        if (NetworkUtils.isConnected(getActivity())) {
        }
    }

    @Override
    public void onResponse(Object response) {
        // 更新请求
        if (response == null) {
            return;
        }
        // 更新请求
        if (updateRequest.hashCode() != (int) updateRequest.getTag()) {
            return;
        }

        // Each failed check below returns silently: a null model, a result other than 1 or a
        // missing info object leaves preferences and UI unchanged.
        String data = (String) response;
        UpdateModel model = GsonHelper.fromJson(data, UpdateModel.class);
        if (model == null) {
            return;
        }
        if (1 != model.getResult()) {
            return;
        }
        UpdateInfo info = model.getInfo();
        if (info == null) {
            return;
        }
        // The server's version code, name and download address are saved before the comparison, so
        // they are stored whether or not the server version is newer.
        PreferenceStore.setUpdateVersionCode(getActivity(), info.getTvVersionCode());
        PreferenceStore.setUpdateVersionName(getActivity(), info.getTvVersionName());
        PreferenceStore.setUpdateDownloadUrl(getActivity(), info.getTvAddress());
        handleUpdateInfo(info, true);//处理更新信息
    }
}
