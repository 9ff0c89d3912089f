/*
 * Shows three recommended items on the home screen and a QR code image: one large slot that cycles
 * through bigList and two small slots filled from smallList. initData sends the recommend request,
 * starts the QR fetch and creates the Handler. onResponse sorts the reply into the two lists by
 * entry type and calls updateHotViews, which starts a Timer whose task posts back through that
 * Handler to advance currentIndex. A click or an Enter/centre key sets selectedItem and calls
 * handlePlayRequest. That method plays at once when a phone is connected through SocketHandler;
 * otherwise it opens a QR dialog whose close triggers the same playback. Playback sends a
 * NewPlayPacket to NoClientPlayer and posts a play record listing the connected device keys.
 */
package com.braderio.t9ikandian.component.fragment;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.braderio.t9ikandian.R;
import com.braderio.t9ikandian.application.TvServiceApp;
import com.braderio.t9ikandian.network.RequestHelper;
import com.braderio.t9ikandian.network.RequestParams;
import com.braderio.t9ikandian.image.ImageLoader;
import com.braderio.t9ikandian.net.http.HttpStringRequest;
import com.braderio.t9ikandian.tv.common.ClickCountReporter;
import com.braderio.t9ikandian.util.GsonHelper;
import com.braderio.t9ikandian.tv.common.NoClientPlayer;
import com.braderio.t9ikandian.tv.common.PreferenceStore;
import com.braderio.t9ikandian.tv.common.qrcode.QrCodeFetcher;
import com.braderio.t9ikandian.tv.common.qrcode.QrCodeFetcher.QrCodeCallback;
import com.braderio.t9ikandian.tv.component.dialog.QRCodeDialog;
import com.braderio.t9ikandian.tv.component.service.socket.SocketHandler;
import com.braderio.t9ikandian.tv.entity.HotPlayInfo;
import com.braderio.t9ikandian.tv.network.packet.NewPlayPacket;
import com.braderio.t9ikandian.util.DensityUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 *  首页中频道推荐的Fragment
 */
public class MainFragment extends BaseFragment implements View.OnClickListener, View.OnFocusChangeListener, View.OnKeyListener, Response.ErrorListener, Response.Listener {

    /**
     * Log tag used by onResponse when it reports the list sizes.
     */
    private String tag = "MainFragment";

    private RelativeLayout holdOneLayout;
    private ImageView holdOneImage;
    private TextView vpRemark;
    private TextView vpName;

    private RelativeLayout holdTwoLayout;
    private ImageView holdTwoImage;
    private TextView holdTwoName;

    private RelativeLayout holdThreeLayout;
    private ImageView holdThreeImage;
    private TextView holdThreeName;

    private ImageView holdTwoPlayIcon;
    private ImageView holdThreePlayIcon;
    private ImageView holdOnePlayIcon;

    private ImageView qrCodeImage;

    /**
     * Position in bigList currently shown in the large slot; advanceIndex moves it, and onClick
     * and onKey read it to pick the item in view.
     */
    private int currentIndex =0;
    /**
     * Kept so onResponse can compare its tag with its hashCode, the value it was registered under
     * in RequestHelper.add.
     */
    private HttpStringRequest request;
    /**
     * Filled only by onResponse: bigList feeds the large slot and the carousel, smallList feeds
     * the two small slots through indices 0 and 1.
     */
    private List<HotPlayInfo.ListBeanX.ListBean> bigList;
    private List<HotPlayInfo.ListBeanX.ListBean> smallList;

    /**
     * Created at most once, in updateHotViews, and cancelled in onDestroy.
     */
    private Timer timer;
    /**
     * Created in initData on the calling thread's Looper, so CarouselTask can run view updates
     * there instead of on the Timer thread.
     */
    private Handler handler;

    /**
     * Item chosen by the last click or key press; handlePlayRequest, sendPlayPacket and
     * addPlayRecord all read it rather than taking a parameter.
     */
    private HotPlayInfo.ListBeanX.ListBean selectedItem;


    /**
     * Returns 1 or 0 instead of a boolean because the value is passed to
     * ClickCountReporter.reportClick and compared with 1; for example three connected clients give
     * 1.
     */
    private int hasConnectedDevice() {
        int count = SocketHandler.getInstance().clientCount();
        if(count>0) {
            return 1;
        } else {
            return 0;
        }
    }

    /**
     * Both listeners are this fragment, so the reply arrives in onResponse or the ignored
     * onErrorResponse; the request is stored for the tag check there.
     */
    private void loadRecommend() {
        RequestParams params = new RequestParams();
        params.method = Request.Method.POST;
        params.url = new StringBuffer("https://www.tvservice.example/jitvui/action/tv/recommend.action");
        params.params.put("isKanShang",0 + "");
        request = new HttpStringRequest(params,this,this);
        RequestHelper.add(request,request.hashCode());
    }

    /**
     * Binds the two small slots and the first big item, then starts the carousel. Returns early
     * until both lists have arrived, bigList holds an item and smallList at least two, because
     * those indices are read without further checks.
     */
    private void updateHotViews() {

        if (isDataIncomplete() || null == TvServiceApp.context) {
            return;
        }

        ImageLoader.loadRoundedWithPlaceholder(TvServiceApp.context, smallList.get(0).getImg(), holdTwoImage, DensityUtil.dpToPx(getActivity(), 5.0F), R.mipmap.hold_two);
        ImageLoader.loadRoundedWithPlaceholder(TvServiceApp.context, smallList.get(1).getImg(), holdThreeImage, DensityUtil.dpToPx(getActivity(), 5.0F), R.mipmap.hold_two);
        ImageLoader.loadRoundedWithPlaceholder(TvServiceApp.context, bigList.get(0).getImg(), holdOneImage, DensityUtil.dpToPx(getActivity(), 5.0F), R.mipmap.hold_one);

        holdTwoName.setText(smallList.get(0).getResourceName());
        holdThreeName.setText(smallList.get(1).getResourceName());
        vpName.setText(bigList.get(0).getResourceName());
        vpRemark.setText(bigList.get(0).getRemark());

        // The carousel only runs with two or more big items, and the null check stops a later
        // response from starting a second timer; the first tick comes after 3 s, then one every 5
        // s.
        if (bigList.size() >= 2 && timer == null) {
            timer = new Timer();
            timer.scheduleAtFixedRate(new CarouselTask(), 3000, 5000);
        }
    }

    /**
     * True while either list is missing, bigList is empty or smallList has fewer than the two
     * items the small slots need.
     */
    private boolean isDataIncomplete() {
        return bigList == null || bigList.isEmpty() || smallList == null || smallList.size() < 2;
    }

    private class CarouselTask extends TimerTask {
        @Override
        public void run() {
            // TimerTask.run executes on the Timer's own thread, so the view changes are posted to
            // handler.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    int index = advanceIndex();
                    ImageLoader.fadeOutAndReload(TvServiceApp.context, bigList.get(index).getImg(), holdOneImage);
                    vpName.setText(bigList.get(index).getResourceName());
                    vpRemark.setText(bigList.get(index).getRemark());
                }
            });
        }
    }

    /**
     * Wraps to the start: with three items the index goes 0, 1, 2, 0.
     */
    private int advanceIndex() {
        if (currentIndex < bigList.size() - 1) {
            currentIndex++;
        } else {
            currentIndex = 0;
        }
        return currentIndex;
    }

    private void addPlayRecord() {

        // Keys of the currently connected clients; with none, no play record is sent.
        ArrayList<String> keys = SocketHandler.getInstance().getKeys();
        if (keys == null) {
            return;
        }

        if (keys.size() == 0) {
            return;
        }
        // All device keys travel as one JSON array string in the deviceIds parameter.
        String json = new Gson().toJson(keys);

        Log.e("devices", "devices = " + json);

        RequestParams params = new RequestParams();
        params.method = Request.Method.POST;
        params.url.append("https://www.tvservice.example/jitvui/action/tv/play/addplay.action");
        params.params.put("deviceIds", json);
        // Uses the first play resource, the same entry sendPlayPacket plays.
        params.params.put("resourceId",selectedItem.getPlayResources().get(0).getId());
        params.params.put("resourceType",selectedItem.getResourceType());

        // The server reply is only logged; playback has already been started by sendPlayPacket, so
        // a failure here does not affect it.
        HttpStringRequest request = new HttpStringRequest(params, new Response.Listener() {
            @Override
            public void onResponse(Object response) {
                Log.d("onResponse", response.toString());
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("onResponse", error.toString());
            }
        });
        RequestHelper.add(request,request.hashCode());
    }

    /**
     *  无手机播放 事件包装
     * @param item 影片资源
     */
    private void sendPlayPacket(HotPlayInfo.ListBeanX.ListBean item) {
        // Every field is copied from the first entry of getPlayResources; appSize is always set to
        // 1.
        NewPlayPacket packet = new NewPlayPacket();
        List<HotPlayInfo.ListBeanX.ListBean.PlayResourcesBean> playResources = item.getPlayResources();
        HotPlayInfo.ListBeanX.ListBean.PlayResourcesBean playResourcesBean = playResources.get(0);
        packet.setAppId(playResourcesBean.getAppId());
        packet.setAppName(playResourcesBean.getAppName());
        packet.setAppSize(1);
        packet.setDownloadUrl(playResourcesBean.getDownloadUrl());
        packet.setId(playResourcesBean.getId());
        packet.setLastIndex(playResourcesBean.getLastIndex());
        packet.setPackageName(playResourcesBean.getPackageName());
        packet.setPlayType(playResourcesBean.getPlayType());
        packet.setUrl(playResourcesBean.getUrl());
        packet.setVersionCode(playResourcesBean.getVersionCode());
        packet.setVideoNum(playResourcesBean.getVideoNum());
        packet.setVersionName(playResourcesBean.getVersionName());
        packet.setVideoId(playResourcesBean.getVideoId());
        packet.setPlayName(playResourcesBean.getPlayName());
        packet.setVideoType(playResourcesBean.getVideoType());
        NoClientPlayer.getInstance().play(getContext(),packet);
    }

    /**
     *   处理播放请求,当用户无手机时，弹出dialog
     * @param autoplay 是否是自动播放
     */
    private void handlePlayRequest(boolean autoplay){


        // Autoplay skips both the click report and the connection check; it is used when the QR
        // dialog closes.
        if(autoplay) {
            sendPlayPacket(selectedItem);
            addPlayRecord();
        } else {
            // The click is reported before branching, together with the 1/0 connection flag and
            // the fixed label.
            ClickCountReporter.reportClick("" + selectedItem.getResourceName(), hasConnectedDevice(), "lanmu");
            if(hasConnectedDevice()==1) {
                sendPlayPacket(selectedItem);
                addPlayRecord();
            } else {
                // With no phone connected, a QR-only dialog is shown; closing it calls back with
                // autoplay true, so the item still plays.
                QRCodeDialog fragment = new QRCodeDialog();
                fragment.setConnected(false);
                fragment.setQrOnly(true);
                fragment.setVideoUrl(selectedItem.getImg());
                fragment.show(getActivity().getSupportFragmentManager(),"");
                fragment.setDismissListener(new QRCodeDialog.QRCodeDialogListener() {
                    @Override
                    public void onClose() {
                       handlePlayRequest(true);
                    }
                });
            }
        }
    }

    public static MainFragment newInstance(int index) {
        Bundle args = new Bundle();
        args.putInt("position", index);
        MainFragment fragment = new MainFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The cached QR URL is shown first when it is non-empty, then a fresh fetch replaces it with
     * the loaded bitmap, or with the default icon on failure.
     */
    private void loadQrCode(){
        String qrcodeUrl = PreferenceStore.getQrcodeUrl(getActivity());
        if(!"".equals(qrcodeUrl)){
            ImageLoader.loadRoundedWithPlaceholder(getActivity(), qrcodeUrl, qrCodeImage, DensityUtil.dpToPx(getActivity(), 10.0F), R.mipmap.ic_qr_code);
        }

        QrCodeFetcher fetcher = new QrCodeFetcher(getActivity());
        fetcher.setCallback(new QrCodeCallback() {
            @Override
            public void onFailed() {
                qrCodeImage.setImageResource(R.mipmap.ic_qr_code);
            }

            @Override
            public void onLoaded(Bitmap bitmap) {
                qrCodeImage.setImageBitmap(bitmap);
            }
        });
        fetcher.fetch(getActivity(), "https://www.tvservice.example/jitvui/action/channel/findcodeImg.action");
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_main;
    }

    @Override
    protected void initViews(View view) {
        qrCodeImage = view.findViewById(R.id.iv_qr_code_main_fr);
        holdTwoImage = view.findViewById(R.id.ib_hold_two_hold_fr);
        holdThreeImage = view.findViewById(R.id.ib_hold_three_hold_fr);
        holdOneImage = view.findViewById(R.id.ib_hold_one_hold_fr);

        holdTwoName = view.findViewById(R.id.tv_hold_two_name);
        holdThreeName = view.findViewById(R.id.tv_hold_three_name);
        vpName = view.findViewById(R.id.tv_hold_vp_name);
        vpRemark = view.findViewById(R.id.tv_hold_vp_remark);

        holdThreePlayIcon = view.findViewById(R.id.iv_hold_three_hold_play);
        holdTwoPlayIcon = view.findViewById(R.id.iv_hold_two_hold_play);
        holdOnePlayIcon = view.findViewById(R.id.iv_hold_one_hold_play);

        holdOneLayout = view.findViewById(R.id.rlt_hold_one);
        holdTwoLayout = view.findViewById(R.id.rlt_hold_two);
        holdThreeLayout = view.findViewById(R.id.rlt_hold_three);

        // Clicks and focus changes on all three slots go to this fragment's onClick and
        // onFocusChange, which switch on the layout id.
        holdOneLayout.setOnClickListener(this);
        holdTwoLayout.setOnClickListener(this);
        holdThreeLayout.setOnClickListener(this);

        holdOneLayout.setOnFocusChangeListener(this);
        holdTwoLayout.setOnFocusChangeListener(this);
        holdThreeLayout.setOnFocusChangeListener(this);

    }

    @Override
    protected void initData() {
        // The recommend reply is asynchronous; the carousel's first tick uses handler, which is
        // created here.
        loadRecommend();
        loadQrCode();
        handler = new Handler();
    }

    /**
     * Stops the carousel, whose timer would otherwise keep posting to this fragment after it is
     * gone.
     */
    @Override
    public void onDestroy() {
        if (timer != null) {
            timer.cancel();
        }
        super.onDestroy();
    }



    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.rlt_hold_one:
                // Guards against a click before data arrives; currentIndex is checked against the
                // list size before it is used.
                if (bigList != null && currentIndex < bigList.size() && bigList.get(currentIndex) != null) {
                    selectedItem = bigList.get(currentIndex);
                    handlePlayRequest(false);
                }
                break;
            case R.id.rlt_hold_two:
                if (smallList != null && !smallList.isEmpty() && smallList.get(0) != null) {
                    selectedItem = smallList.get(0);
                    handlePlayRequest(false);
                }
                break;
            case R.id.rlt_hold_three:
                if (smallList != null && smallList.size() > 1 && smallList.get(1) != null) {
                    selectedItem = smallList.get(1);
                    handlePlayRequest(false);
                }
                break;
            default:break;
        }
    }

    /**
     * Failures of the recommend request are ignored, and the slots keep their placeholder images.
     */
    @Override
    public void onErrorResponse(VolleyError error) {

    }


    /**
     * The play icon is visible only on the slot that holds focus.
     */
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        switch (v.getId()){
            case R.id.rlt_hold_one:
                if(hasFocus) {
                    holdOnePlayIcon.setVisibility(View.VISIBLE);
                } else {
                    holdOnePlayIcon.setVisibility(View.GONE);
                }
                break;
            case R.id.rlt_hold_two:
                if(hasFocus) {
                    holdTwoPlayIcon.setVisibility(View.VISIBLE);
                } else {
                    holdTwoPlayIcon.setVisibility(View.GONE);
                }
                break;
            case R.id.rlt_hold_three:
                if(hasFocus) {
                    holdThreePlayIcon.setVisibility(View.VISIBLE);
                } else {
                    holdThreePlayIcon.setVisibility(View.GONE);
                }
                break;
            default:break;
        }
    }

    @Override
    public boolean onKey(View view, int keyCode, KeyEvent event) {

        // Only key-down events act; key-up returns false so it is not consumed.
        if (event.getAction() != KeyEvent.ACTION_DOWN) {
            return false;
        }

        // Enter and centre are consumed even when the data is missing (true is returned), so the
        // press does not reach another handler.
        if (keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
            switch (view.getId()) {
                case R.id.rlt_hold_one:
                    if (bigList == null || currentIndex >= bigList.size()) {
                        return true;
                    }
                    if (bigList.get(currentIndex) == null) {
                        return true;
                    }
                    selectedItem = bigList.get(currentIndex);
                    handlePlayRequest(false);
                    return true;
                case R.id.rlt_hold_two:
                    if (smallList == null || smallList.isEmpty()) {
                        return true;
                    }
                    if (smallList.get(0) == null) {
                        return true;
                    }
                    selectedItem = smallList.get(0);
                    handlePlayRequest(false);
                    return true;
                case R.id.rlt_hold_three:
                    if (smallList == null || smallList.size() < 2) {
                        return true;
                    }
                    if (smallList.get(1) == null) {
                        return true;
                    }
                    selectedItem = smallList.get(1);
                    handlePlayRequest(false);
                    return true;
            }
        }
        // All other keys are left for the next handler.
        return false;
    }

    @Override
    public void onResponse(Object response) {

        if (response == null) {
            return;
        }

        // Handles only the reply whose tag matches the stored recommend request.
        if (request.hashCode() == (int) request.getTag()) {
            HotPlayInfo hotPlayInfo = GsonHelper.fromJson((String) response, HotPlayInfo.class);
            if (null != hotPlayInfo) {
                List<HotPlayInfo.ListBeanX> listX = hotPlayInfo.getList();
                if (null == listX) {
                    return;
                }
                // Entries of any other type are ignored; if a type appears twice, the later list
                // replaces the earlier one.
                for (int i = 0; i < listX.size(); i++) {
                    if (listX.get(i).getType().equals("bigHorizonVideo")) {
                        bigList = listX.get(i).getList();
                        Log.d(tag, "bigImageResouce = " + bigList.size());
                    } else if (listX.get(i).getType().equals("smallHorizonVideo")) {
                        smallList = listX.get(i).getList();
                        Log.d(tag, "smallImageResouce = " + smallList.size());
                    }
                }
                // Called even if one list is absent; updateHotViews then returns early without
                // binding.
                updateHotViews();
            }
        }
    }
}
