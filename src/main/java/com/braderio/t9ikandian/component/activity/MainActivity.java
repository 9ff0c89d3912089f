/*
 * Runs the TV app's home screen: a three-page ViewPager steered by three tab layouts and their
 * focus buttons, plus a header with connection state, version, network address and a QR code.
 * initViews wires click, focus and page-change listeners, so focusing or clicking a tab moves the
 * pager, and a page change records currentTab, restyles the tabs through selectTab and reports the
 * tab through trackTab. initData fills the connection and version labels, starts the QR code
 * fetch, records an activation event and registers a broadcast receiver that drives the slide
 * indicator; onDestroy unregisters that receiver. onResume checks for a forced update, and
 * refreshInfo redraws the network details.
 */
package com.braderio.t9ikandian.component.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.braderio.t9ikandian.R;
import com.braderio.t9ikandian.image.ImageLoader;
import com.braderio.t9ikandian.application.TvServiceApp;
import com.braderio.t9ikandian.component.activity.base.BaseMainActivity;
import com.braderio.t9ikandian.component.fragment.FeaturesFragment;
import com.braderio.t9ikandian.component.fragment.FunctionIntroduceFragment;
import com.braderio.t9ikandian.component.fragment.MainFragment;
import com.braderio.t9ikandian.component.fragment.SettingFragment;
import com.braderio.t9ikandian.component.fragment.function.FunctionOneFragment;
import com.braderio.t9ikandian.component.fragment.function.FunctionThressFragment;
import com.braderio.t9ikandian.component.fragment.function.FunctionTwoFragment;
import com.braderio.t9ikandian.component.view.FocusButton;
import com.braderio.t9ikandian.component.view.FocusViewGroup;
import com.braderio.t9ikandian.util.NetworkUtils;
import com.braderio.t9ikandian.utils.DebugManager;
import com.braderio.t9ikandian.util.AppInfoUtil;
import com.braderio.t9ikandian.tv.common.app.AppStatistics;
import com.braderio.t9ikandian.tv.common.qrcode.QrCodeFetcher;
import com.braderio.t9ikandian.tv.common.PreferenceStore;
import com.braderio.t9ikandian.tv.common.ClickCountReporter;
import com.braderio.t9ikandian.tv.common.UpdateManager;
import com.braderio.t9ikandian.tv.component.dialog.QRCodeDialog;
import com.braderio.t9ikandian.tv.component.service.socket.SocketHandler;
import com.braderio.t9ikandian.tv.entity.TvAppInfo;
import com.braderio.t9ikandian.uikit.SlidePointView;

/**
 * 主页面Activity
 */
public class MainActivity extends BaseMainActivity {

	/**
	 * Log tag used for key codes and the screen density message.
	 */
	public final String TAG = "MainActivity";

	private TextView wifiNameText, ipAddressText, connStateText, versionText, moreText;
	private ImageView qrCodeView, ipAddressIcon, wifiNameIcon;
	private TextView downloadHelpText;// 下载帮助信息

	private RelativeLayout tabOneLayout, tabTwoLayout, tabThreeLayout;// tab
	private TextView tabOneText, tabTwoText, tabThreeText;// tab文字,点击变色
	private SlidePointView slidePointView;// 滑动指示器
	private ViewPager bannerPager;// 轮播控件

	/**
	 * Per instance, so a new home screen starts on tab 1 with its pager.
	 */
	public int currentTab = 1;// 当前tab,默认为1

	/**
	 * The order matches tab indexes 1 to 3 and pager positions 0 to 2, and the length (3) sets the
	 * adapter's page count.
	 */
	private String[] titles = new String[] { "精彩热播", "功能介绍", "设置" };
	private Class[] fragmentClasses = new Class[] { MainFragment.class, FunctionIntroduceFragment.class,
		SettingFragment.class };

	private FocusButton tabOneButton, tabTwoButton, tabThreeButton;

	/**
	 * Created in initData; onDestroy unregisters it only when non-null, so a destroy before
	 * initData skips unregistering.
	 */
	private SlideBroadCastReceiver slideReceiver;// 播放轮播条上滑动时的广播

	/**
	 * 主页Pager的Adapter
	 */
	private class MainPagerAdapter extends FragmentPagerAdapter {

		public MainPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			// Position 0 gives MainFragment, 1 gives FunctionIntroduceFragment and 2 gives
			// SettingFragment; any other position would give FeaturesFragment, but with getCount
			// at 3 the pager only asks for 0 to 2.
			return position == 0 ? MainFragment.newInstance(position) : position == 1 ? FunctionIntroduceFragment.newInstance(position)
				: position == 2 ? SettingFragment.newInstance(position) : FeaturesFragment.newInstance();
		}

		@Override
		public int getCount() {
			// The page count follows titles, so adding a title without a matching branch in
			// getItem yields a FeaturesFragment for that page.
			return titles.length;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return titles[position];
		}
	}

	/**
	 * Incoming intents are not processed on this screen.
	 */
	@Override
	protected void handleIntent(Intent intent) {

	}

	@Override
	protected int getLayoutId() {
		return R.layout.test_activity_main;
	}

	@Override
	protected void initViews() {
		// The hardware-acceleration window flag is set before any view is looked up.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
		qrCodeView = (ImageView) findView(R.id.iv_qr_code_main_ac);
		downloadHelpText = (TextView) findView(R.id.tv_download_help_main_ac);
		wifiNameIcon = (ImageView) findView(R.id.iv_wifiname_main_activity);
		wifiNameText = findViewById(R.id.tv_wifiname_activityname);
		ipAddressIcon = (ImageView) findView(R.id.iv_ipaddress_main_activity);
		ipAddressText = findViewById(R.id.tv_ipaddress_activityname);
		connStateText = (TextView) findView(R.id.tv_conn_state_main_ac);
		versionText = findViewById(R.id.tv_version_activityname);

		slidePointView = findViewById(R.id.slide_point_main_ac);

		moreText = findViewById(R.id.tv_more);
		moreText.setOnClickListener(this);

		bannerPager = findViewById(R.id.vp_banner_main_ac);
		// A limit of 3 with only 3 pages keeps every fragment alive once created, so switching
		// tabs does not rebuild them.
		bannerPager.setOffscreenPageLimit(3);// 设置预加载数为3
		bannerPager.setAdapter(new MainPagerAdapter(getSupportFragmentManager()));


		// Long-pressing the WiFi name toggles DebugManager; returning false leaves the long press
		// unconsumed.
		wifiNameText.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				DebugManager.getInstance().toggle();
				return false;
			}
		});

		tabOneButton = findViewById(R.id.focus_btn_tab_one);
		tabTwoButton = findViewById(R.id.focus_btn_tab_two);
		tabThreeButton = findViewById(R.id.focus_btn_tab_three);
		tabOneLayout = findViewById(R.id.rl_tab_one);
		tabTwoLayout = findViewById(R.id.rl_tab_two);
		tabThreeLayout = findViewById(R.id.rl_tab_three);
		tabOneText = findViewById(R.id.tv_tab_one);
		tabTwoText = findViewById(R.id.tv_tab_two);
		tabThreeText = findViewById(R.id.tv_tab_three);
		tabOneLayout.setOnClickListener(this);
		tabTwoLayout.setOnClickListener(this);
		tabThreeLayout.setOnClickListener(this);
		// The indicator is sized for the three pager pages.
		slidePointView.setPageSize(3);
		bannerPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int state) {

			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageSelected(int position) {
				// Pager positions 0 to 2 map to tab indexes 1 to 3; swiping to position 2 sets
				// currentTab to 3, styles tab three and reports the "设置" label.
				currentTab = position + 1;
				selectTab(position + 1);
				trackTab(position + 1);
			}

		});

		// On focus gain, selectTab gives the plain frame, the pager moves (firing onPageSelected
		// if the page changes), then the solid frame overrides it to mark focus. On focus loss the
		// tab keeps the plain frame if it is still current, otherwise the toggle frame.
		tabOneButton.setFocusListnener(new FocusViewGroup.FocusListener() {
			@Override
			public void onFocusChanged(boolean hasFocus) {
				if (hasFocus) {
					selectTab(1);
					bannerPager.setCurrentItem(0);
					tabOneLayout.setBackgroundResource(R.drawable.shape_bg_frame_setting_solid);
				} else {
					if (currentTab == 1) {
						tabOneLayout.setBackgroundResource(R.drawable.shape_bg_frame_setting);
					} else {
						tabOneLayout.setBackgroundResource(R.drawable.shape_bg_frame_setting_toggle);
					}
				}
			}
		});

		// Same focus handling as tab one, for pager position 1.
		tabTwoButton.setFocusListnener(new FocusViewGroup.FocusListener() {
			@Override
			public void onFocusChanged(boolean hasFocus) {
				if (hasFocus) {
					selectTab(2);
					bannerPager.setCurrentItem(1);
					tabTwoLayout.setBackgroundResource(R.drawable.shape_bg_frame_setting_solid);
				} else {
					if (currentTab == 2) {
						tabTwoLayout.setBackgroundResource(R.drawable.shape_bg_frame_setting);
					} else {
						tabTwoLayout.setBackgroundResource(R.drawable.shape_bg_frame_setting_toggle);
					}
				}
			}
		});

		// Same focus handling as tab one, for pager position 2.
		tabThreeButton.setFocusListnener(new FocusViewGroup.FocusListener() {
			@Override
			public void onFocusChanged(boolean hasFocus) {
				if (hasFocus) {
					selectTab(3);
					bannerPager.setCurrentItem(2);
					tabThreeLayout.setBackgroundResource(R.drawable.shape_bg_frame_setting_solid);
				} else {
					if (currentTab == 3) {
						tabThreeLayout.setBackgroundResource(R.drawable.shape_bg_frame_setting);
					} else {
						tabThreeLayout.setBackgroundResource(R.drawable.shape_bg_frame_setting_toggle);
					}
				}
			}
		});
	}

	@Override
	protected View getContentView() {
		return null;
	}

	@Override
	protected void initData() {
		// Any connected socket client shows the connected text; with zero clients the disconnected
		// text is shown and a short toast is raised.
		if (SocketHandler.getInstance().clientCount() > 0) {
			connStateText.setText(R.string.has_conn_main_ac);
		} else {
			connStateText.setText(R.string.has_not_conn_main_ac);
			Toast.makeText(this, R.string.tip_no_conn_9i, Toast.LENGTH_SHORT).show();
		}

		PackageInfo verInfo = AppInfoUtil.getPackageInfo(this);
		// When no package info is returned, the version label keeps its layout text.
		if (verInfo != null) {
			versionText.setText(String.format(getString(R.string.main_version_name), verInfo.versionName));
		}
		// Density is measured only for the debug log.
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		Log.d(TAG, "屏幕密度：" + dm.density + "  屏幕密度dpi：" + dm.densityDpi);

		// 加载二维码
		loadQrCode();
		// 上报激活行为
		AppStatistics.recordBehavior(this, "https://www.tvportal.example/jitvui/action/systemInfo/tv/tvbehaviorrecord.action", "tvActive");
		// 注册滑动广播接收器
		registerSlideReceiver();
	}


	@Override
	protected void onDestroy() {
		if (slideReceiver != null) {
			// Unregistered before super.onDestroy so the receiver cannot fire into a destroyed
			// activity.
			unregisterReceiver(slideReceiver);
		}
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		Log.d(TAG, "KEYCODE " + keyCode);
		// While any of the three function fragments has its static isActive flag set, every key,
		// back included, is consumed here and focus jumps to the second tab button instead of
		// reaching the default handling.
		if (FunctionOneFragment.isActive || FunctionTwoFragment.isActive || FunctionThressFragment.isActive) {
			findViewById(R.id.focus_btn_tab_two).requestFocus();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, so a forced update is offered again each time the screen returns.
		checkUpdate();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
	}

	@Override
	protected void onItemClick(View v, int position) {
		// 切换tab，并跳转到相应的Fragment
		switch (v.getId()) {
			// Clicks on the tab layouts mirror the focus handling: restyle, then move the pager to
			// the matching position.
			case R.id.rl_tab_one:// tab One
				selectTab(1);
				bannerPager.setCurrentItem(0);
				break;
			case R.id.rl_tab_two:
				selectTab(2);
				bannerPager.setCurrentItem(1);
				break;
			case R.id.rl_tab_three:
				selectTab(3);
				bannerPager.setCurrentItem(2);
				break;
			// The "更多" click is reported with the current client state, and the dialog is always
			// told it is connected.
			case R.id.tv_more:
				ClickCountReporter.reportClick("更多", SocketHandler.getInstance().hasClients(), "gongneng");
				QRCodeDialog dialog = new QRCodeDialog();
				dialog.setConnected(true);
				dialog.show(getSupportFragmentManager(), "");
				break;
		}
	}

	@Override
	public void onConnStateChanged(boolean isConnected) {
		// The label changes only when the client count agrees with the event: a connect event with
		// no clients, or a disconnect while clients remain, leaves it unchanged.
		if (isConnected) {
			if (SocketHandler.getInstance().clientCount() > 0) {
				connStateText.setText(R.string.has_conn_main_ac);
			}
		} else {
			if (SocketHandler.getInstance().clientCount() < 1) {
				connStateText.setText(R.string.has_not_conn_main_ac);
			}
		}
	}

	/**
	 * 根据按钮选择tab
	 */
	private void selectTab(int index) {
		// Index is 1-based: the chosen tab gets the plain frame and com_text colour, the other two
		// get the toggle frame and txt_toggle colour. The slide indicator shows only for tab 2 and
		// the more link only for tab 1; any other index changes nothing.
		if (index == 1) {
			tabOneLayout.setBackgroundResource(R.drawable.shape_bg_frame_setting);
			tabTwoLayout.setBackgroundResource(R.drawable.shape_bg_frame_setting_toggle);
			tabThreeLayout.setBackgroundResource(R.drawable.shape_bg_frame_setting_toggle);
			tabOneText.setTextColor(getResources().getColor(R.color.com_text));
			tabTwoText.setTextColor(getResources().getColor(R.color.txt_toggle));
			tabThreeText.setTextColor(getResources().getColor(R.color.txt_toggle));
			slidePointView.setVisibility(View.GONE);
			moreText.setVisibility(View.VISIBLE);
		} else if (index == 2) {
			tabTwoLayout.setBackgroundResource(R.drawable.shape_bg_frame_setting);
			tabOneLayout.setBackgroundResource(R.drawable.shape_bg_frame_setting_toggle);
			tabThreeLayout.setBackgroundResource(R.drawable.shape_bg_frame_setting_toggle);
			tabTwoText.setTextColor(getResources().getColor(R.color.com_text));
			tabOneText.setTextColor(getResources().getColor(R.color.txt_toggle));
			tabThreeText.setTextColor(getResources().getColor(R.color.txt_toggle));
			slidePointView.setVisibility(View.VISIBLE);
			moreText.setVisibility(View.GONE);
		} else if (index == 3) {
			tabThreeLayout.setBackgroundResource(R.drawable.shape_bg_frame_setting);
			tabTwoLayout.setBackgroundResource(R.drawable.shape_bg_frame_setting_toggle);
			tabOneLayout.setBackgroundResource(R.drawable.shape_bg_frame_setting_toggle);
			tabThreeText.setTextColor(getResources().getColor(R.color.com_text));
			tabTwoText.setTextColor(getResources().getColor(R.color.txt_toggle));
			tabOneText.setTextColor(getResources().getColor(R.color.txt_toggle));
			slidePointView.setVisibility(View.GONE);
			moreText.setVisibility(View.GONE);
		}
	}

	/**
	 * 统计tab
	 */
	private void trackTab(int index) {
		// Reports the tab label with the current client state; an index outside 1 to 3 reports
		// nothing.
		if (index == 1) {
			ClickCountReporter.reportClick("热播", SocketHandler.getInstance().hasClients(), "gongneng");
		} else if (index == 2) {
			ClickCountReporter.reportClick("功能介绍", SocketHandler.getInstance().hasClients(), "gongneng");
		} else if (index == 3) {
			ClickCountReporter.reportClick("设置", SocketHandler.getInstance().hasClients(), "gongneng");
		}
	}

	private void checkUpdate() {
		// The update broadcast is sent only when the forced-update preference is set, latest info
		// exists with a non-zero version code, and the installed code is lower; e.g. installed 5
		// with latest 6 broadcasts, while latest 0 is skipped. The application instance serves as
		// the manager's context.
		if (PreferenceStore.isMustUpdate(this) && UpdateManager.getLatestUpdateInfo() != null
			&& UpdateManager.getLatestUpdateInfo().getTvVersionCode() != 0 && TvAppInfo.mVersionCode < UpdateManager.getLatestUpdateInfo().getTvVersionCode()) {
			new UpdateManager(TvServiceApp.instance).sendUpdateBroadcast(UpdateManager.getLatestUpdateInfo(), false);
		}
	}

	/**
	 * 下载二维码并显示
	 */
	private void loadQrCode() {
		// An empty stored URL means no cached QR code; otherwise the cached image is shown at once
		// over the placeholder, and a fresh fetch follows in every case.
		String qrCodeUrl = PreferenceStore.getQrcodeUrl(this);
		if (!"".equals(qrCodeUrl)) {
			downloadHelpText.setVisibility(View.VISIBLE);
			ImageLoader.loadImageWithPlaceholder(this, qrCodeUrl, qrCodeView, R.mipmap.ic_qr_code);
		}
		QrCodeFetcher qrCodeLoader = new QrCodeFetcher(this);
		// A failed fetch falls back to the bundled placeholder; either way the download help text
		// becomes visible.
		qrCodeLoader.setCallback(new QrCodeFetcher.QrCodeCallback() {
			@Override
			public void onFailed() {
				qrCodeView.setImageResource(R.mipmap.ic_qr_code);
				downloadHelpText.setVisibility(View.VISIBLE);
			}

			@Override
			public void onLoaded(Bitmap bitmap) {
				showQrCode(bitmap);
			}

		});
		// The callback is set before fetch so its result is not missed.
		qrCodeLoader.fetch(this, "https://www.tvportal.example/jitvui/action/channel/findcodeImg.action");
	}

	private void showQrCode(Bitmap bitmap) {
		qrCodeView.setImageBitmap(bitmap);
		downloadHelpText.setVisibility(View.VISIBLE);
	}

	/**
	 * 更新与网络相关的信息
	 */
	public void updateNetworkInfo() {
		// Nothing is updated while the screen is not in the foreground. WiFi shows address and
		// network name with icons, Ethernet shows only the local address, and no connection hides
		// all four views.
		if (isForeground) {
			if (NetworkUtils.isWifiConnected(this)) {
				// WiFi连接
				ipAddressText.setText(NetworkUtils.getWifiIpAddress(this));
				wifiNameText.setText(NetworkUtils.getWifiName(this));
				ipAddressIcon.setVisibility(View.VISIBLE);
				wifiNameIcon.setVisibility(View.VISIBLE);
				ipAddressText.setVisibility(View.VISIBLE);
				wifiNameText.setVisibility(View.VISIBLE);
			} else if (NetworkUtils.isEthernetConnected(this)) {
				// 有线连接
				ipAddressText.setText(NetworkUtils.getLocalIpAddress());
				ipAddressIcon.setVisibility(View.VISIBLE);
				wifiNameIcon.setVisibility(View.GONE);
				ipAddressText.setVisibility(View.VISIBLE);
				wifiNameText.setVisibility(View.GONE);
			} else {
				// 没有连接
				ipAddressIcon.setVisibility(View.GONE);
				wifiNameIcon.setVisibility(View.GONE);
				ipAddressText.setVisibility(View.GONE);
				wifiNameText.setVisibility(View.GONE);
			}
		}
	}

	@Override
	protected void refreshInfo() {
		// Network details are the only information this screen refreshes here.
		updateNetworkInfo();
	}

	/**
	 * 注册轮播接收器
	 */
	private void registerSlideReceiver() {
		slideReceiver = new SlideBroadCastReceiver();
		IntentFilter slideFilter = new IntentFilter();
		// Broadcasts with this action carry the carousel page the user slid to.
		slideFilter.addAction("com.action.slidebocast");
		registerReceiver(slideReceiver, slideFilter);
	}

	/**
	 * 接收轮播页面的滑动事件
	 */
	public class SlideBroadCastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent != null) {
				// The extra is 1-based and defaults to 1, so it becomes indicator index 0; a
				// position of 3 moves the indicator to index 2.
				int position = intent.getIntExtra("position", 1);
				slidePointView.onPageScrolled(position - 1, 0.0F, 0);
			}
		}
	}
}
