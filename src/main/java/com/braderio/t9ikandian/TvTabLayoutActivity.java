/*
 * Main TV home screen: it builds its tab bar and pages from a menu JSON, shows whether a phone
 * client is connected, and handles remote-control keys. initData first renders any cached menu
 * from PreferenceStore and then requests a fresh one by POST. A response that differs from the
 * cached text is stored and rendered again through loadTabs. The filtered list tabInfos is shared
 * by loadTabs, the Back-key handling and the page listener, whose positions index into it. The
 * connection label is set in initData and updated again on each onConnStateChanged.
 */
package com.braderio.t9ikandian;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.braderio.t9ikandian.component.activity.base.BaseMainActivity;
import com.braderio.t9ikandian.component.adapter.HomeTabAdapter;
import com.braderio.t9ikandian.component.view.TvTabLayout;
import com.braderio.t9ikandian.entity.HomeTabInfo;
import com.braderio.t9ikandian.entity.HomeTabModel;
import com.braderio.t9ikandian.net.http.HttpStringRequest;
import com.braderio.t9ikandian.network.RequestHelper;
import com.braderio.t9ikandian.network.RequestParams;
import com.braderio.t9ikandian.tv.common.ClickCountReporter;
import com.braderio.t9ikandian.tv.common.PreferenceStore;
import com.braderio.t9ikandian.tv.common.UpdateManager;
import com.braderio.t9ikandian.tv.common.app.AppStatistics;
import com.braderio.t9ikandian.tv.component.dialog.QRCodeDialog;
import com.braderio.t9ikandian.tv.component.service.socket.SocketHandler;
import com.braderio.t9ikandian.tv.entity.TvAppInfo;
import com.braderio.t9ikandian.util.AppInfoUtil;
import com.braderio.t9ikandian.util.GsonHelper;
import com.braderio.t9ikandian.util.NetworkUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class TvTabLayoutActivity extends BaseMainActivity {

    private TextView ipText;
    private TextView connText;
    private ImageView connStateImage;
    private List<HomeTabInfo> tabInfos = new ArrayList<>();
    private ViewPager viewPager;
    private String cachedMenuJson;
    private TvTabLayout tabLayout;
    private long lastBackPressTime;

    // Logs the currently focused view every five seconds.
    Runnable focusMonitor = new Runnable() {
        @Override
        public void run() {
            // An InterruptedException is printed and the loop goes on, so interrupting the thread
            // does not end this runnable.
            while(true){
                try {
                    Thread.sleep(5000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                View focused = getWindow().getDecorView().findFocus();
                if(focused != null){
                    Log.i("jiaodian", focused.toString());
                }else{
                    Log.i("jiaodian", "no view has focus");
                }
            }
        }
    };

    public TvTabLayout getTabLayout(){
        return tabLayout;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_tv_tab_main;
    }

    @Override
    protected void initViews() {
        // Flags and mask are the same value, so only the hardware-acceleration bit of the window
        // flags changes.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        ipText = (TextView) findView(R.id.tv_ip_main_ac);
        connText = (TextView) findView(R.id.tv_conn_main_ac);
        connStateImage = (ImageView) findView(R.id.iv_conn_state_main_ac);
        tabLayout = (TvTabLayout) findView(R.id.tab_layout_tv);
        viewPager = (ViewPager) findView(R.id.page);
        viewPager.addOnPageChangeListener(new PageChangeListener());
    }

    @Override
    protected void handleIntent(Intent intent) {

    }

    @Override
    protected View getContentView() {
        return null;
    }

    @Override
    protected void initData() {
        // Rendering the cached menu first shows tabs at once; requestTabMenu compares its response
        // against this same string.
        cachedMenuJson = PreferenceStore.getHomeTabInfo(this);
        if (!TextUtils.isEmpty(cachedMenuJson)) {
            loadTabs(cachedMenuJson);
        }
        requestTabMenu();
        // clientCount above zero means at least one phone client is connected; a toast prompts the
        // user when none is.
        if (SocketHandler.getInstance().clientCount() > 0) {
            connText.setText(R.string.has_conn_main_ac);
            connStateImage.setImageResource(R.mipmap.ic_state_conn);
        } else {
            connText.setText(R.string.has_not_conn_main_ac);
            connStateImage.setImageResource(R.mipmap.ic_state_no_conn);
            Toast.makeText(this, R.string.tip_no_conn_9i, Toast.LENGTH_SHORT).show();
        }
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        Log.d("BaseActivity", "屏幕密度：" + dm.density + "  屏幕密度dpi：" + dm.densityDpi);
        AppStatistics.recordBehavior(this, "https://www.tvportal.example/jitvui/action/systemInfo/tv/tvbehaviorrecord.action", "tvActive");
    }

    @Override
    protected void refreshInfo() {
        ipText.setText(NetworkUtils.getWifiIpAddress(this));
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Log.d("BaseActivity", "keyCode: "+ keyCode);
        switch (keyCode) {
            case KeyEvent.KEYCODE_ENTER:
                // getmTag is checked for null before the cast, because unboxing a null tag would
                // throw. Tag 3 is set in loadTabs on type-3 tabs, and Enter on such a tab opens a
                // QR-only dialog. The key still goes on to super.onKeyDown afterwards.
                if (tabLayout.getCurTab().getmTag() != null && 3 == (int) tabLayout.getCurTab().getmTag()) {
                    QRCodeDialog qrCodeDialog = new QRCodeDialog();
                    qrCodeDialog.setConnected(true);
                    qrCodeDialog.setQrOnly(true);
                    qrCodeDialog.show(getSupportFragmentManager(), "");
                    qrCodeDialog.setDismissListener(new QRCodeDialog.QRCodeDialogListener() {
                        @Override
                        public void onClose() {

                        }
                    });
                }
                break;
            case KeyEvent.KEYCODE_DPAD_CENTER:
                // Same QR-dialog handling as Enter, for the D-pad centre key.
                if (tabLayout.getCurTab().getmTag() != null && 3 == (int) tabLayout.getCurTab().getmTag()) {
                    QRCodeDialog qrCodeDialog = new QRCodeDialog();
                    qrCodeDialog.setConnected(true);
                    qrCodeDialog.setQrOnly(true);
                    qrCodeDialog.show(getSupportFragmentManager(), "");
                    qrCodeDialog.setDismissListener(new QRCodeDialog.QRCodeDialogListener() {
                        @Override
                        public void onClose() {

                        }
                    });
                }
                break;
            case KeyEvent.KEYCODE_BACK:
                // Back first focuses the tab bar, then returns to the first tab, then asks for a second press to exit.
                if(tabInfos.size() > 0 && !tabLayout.hasTabFocus()){
                    tabLayout.requestTabFocus();
                    return true;
                }
                if(tabInfos.size() > 0 && tabLayout.getCurrent() != 0){
                    tabLayout.selectFirstTab();
                    return true;
                }
                // A press more than 2000 ms after the last one only shows the toast and records
                // its time. For example, a press at 10000 ms with lastBackPressTime 0 shows the
                // toast, and a press at 11500 ms (gap 1500) breaks out to super.onKeyDown.
                long currentTime = System.currentTimeMillis();
                if (currentTime - lastBackPressTime > 2000) {
                    lastBackPressTime = currentTime;
                    Toast.makeText(this, "再次点击退出应用", Toast.LENGTH_SHORT).show();
                    return true;
                }
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Parses the menu JSON. When parsing fails or the list is empty, the current tabs and adapter
     * stay untouched. Otherwise it filters the list, installs a new page adapter, and marks the
     * tabs of types 3 and 4 for focus and key handling.
     */
    private void loadTabs(String json) {

        HomeTabModel homeTabModel = GsonHelper.fromJson(json, HomeTabModel.class);
        if (homeTabModel != null && homeTabModel.getList() != null && homeTabModel.getList().size() != 0) {
            tabInfos = homeTabModel.getList();
            List<HomeTabInfo> tmpTabInfos = new ArrayList<>();
            for (int i = 0; i < tabInfos.size(); i++) {
                HomeTabInfo info = tabInfos.get(i);
                // Drops null entries, entries without a name, and the entry with this one fixed
                // name.
                if (info != null && !TextUtils.isEmpty(info.getTabName()) && !"特色功能".equals(info.getTabName())) {
                    tmpTabInfos.add(info);
                }
            }
            tabInfos = tmpTabInfos;
            // The iterator's remove drops tabs of type above 4 without breaking the iteration.
            for (Iterator<HomeTabInfo> iterator = tabInfos.iterator(); iterator.hasNext(); ) {
                if (iterator.next().getType() > 4) {
                    iterator.remove();
                }
            }
            // A new adapter is built on every successful call, so a fresh menu replaces all pages.
            viewPager.setAdapter(new HomeTabAdapter(getSupportFragmentManager(), tabInfos));
            tabLayout.setViewPager(viewPager);
            // Tabs of type 3 move focus down to the image view, and tabs of type 4 to the one-key
            // speech view. Their tags (3 or 4) are what onKeyDown checks.
            for (int i = 0; i < tabInfos.size(); i++) {
                if (tabInfos.get(i).getType() == 3) {
                    tabLayout.setTabViewNextFocusDownId(i, R.id.iv_image_fr);
                    tabLayout.setTabViewTag(i, 3);
                } else if (tabInfos.get(i).getType() == 4) {
                    tabLayout.setTabViewNextFocusDownId(i, R.id.prl_onekey_speech_up);
                    tabLayout.setTabViewTag(i, 4);
                }
            }
        }
    }

    private class PageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int state) {

        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // The position indexes the filtered tabInfos list, which is the same list given to the
            // adapter.
            reportTabEvent(tabInfos.get(position).getTabName());
        }
    }

    private void reportTabEvent(String tabName) {
        // The report includes whether any phone client is currently connected.
        ClickCountReporter.reportClick(tabName, SocketHandler.getInstance().hasClients(), "gongneng");
    }

    /**
     * Sends the app version code and channel number and type. A null response, or one identical to
     * the cached text, causes no rebuild. Errors are ignored, which leaves the cached menu on
     * screen.
     */
    private void requestTabMenu() {
        RequestParams params = new RequestParams();
        params.method = Request.Method.POST;
        params.url.append("https://www.tvportal.example/jitvui/action/get/tvmenu.action");
        params.params.put("versionCode", "" + AppInfoUtil.getVersionCode(this));
        params.params.put("channelNum", "" + TvAppInfo.channelNumber);
        params.params.put("channelType", TvAppInfo.channelType);
        HttpStringRequest request = new HttpStringRequest(params, new Response.Listener() {
            @Override
            public void onResponse(Object response) {
                final String responseStr = (String) response;
                if(responseStr != null && !responseStr.equals(cachedMenuJson)){
                    PreferenceStore.setHomeTabInfo(TvTabLayoutActivity.this, responseStr);
                    loadTabs(responseStr);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });
        // The request's own hashCode serves as its tag. RequestHelper.init must have created the
        // queue before this call.
        RequestHelper.add(request, request.hashCode());
    }


    /**
     * Runs on every resume. The update broadcast is sent only when the must-update flag is set and
     * the latest update info has a nonzero TV version code above the installed one. For example,
     * installed 20 and latest 21 sends it; latest 0 or 20 does not.
     */
    private void checkUpgrade() {
        if (PreferenceStore.isMustUpdate(this)) {
            if (UpdateManager.getLatestUpdateInfo() != null &&
                    UpdateManager.getLatestUpdateInfo().getTvVersionCode() != 0 &&
                    TvAppInfo.mVersionCode < UpdateManager.getLatestUpdateInfo().getTvVersionCode()) {
                UpdateManager updateManager = new UpdateManager(this);
                updateManager.sendUpdateBroadcast(UpdateManager.getLatestUpdateInfo(), false);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        checkUpgrade();
    }

    /**
     * The label changes only when the client count agrees with the event. If one of two clients
     * drops, the count stays at 1, so "connected" remains on screen.
     */
    @Override
    protected void onConnStateChanged(boolean connected) {
        if (connected) {
            if(SocketHandler.getInstance().clientCount() > 0) {
                connText.setText(R.string.has_conn_main_ac);
                connStateImage.setImageResource(R.mipmap.ic_state_conn);
            }
        } else {
            if(SocketHandler.getInstance().clientCount() < 1) {
                connText.setText(R.string.has_not_conn_main_ac);
                connStateImage.setImageResource(R.mipmap.ic_state_no_conn);
            }
        }
    }
}
