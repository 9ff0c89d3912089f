/*
 * Hosts a WebView page for a home tab. initViews reads the tab's HomeTabInfo from the arguments,
 * keeps its URL when it is non-empty, and configures the WebView. initData then loads that URL or,
 * when none was given, a default page resolved through NetworkConfig. The URL must be set in
 * initViews before initData runs, and the base class call order ensures this.
 */
package com.braderio.t9ikandian.component.fragment;

import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.braderio.t9ikandian.R;
import com.braderio.t9ikandian.entity.HomeTabInfo;
import com.braderio.t9ikandian.tv.network.api.NetworkConfig;

public class FeatureFragment extends BaseFragment {
    private final String TAG = "FeatureFragment";
    private HomeTabInfo tabInfo;
    private String url;
    private WebView webView;

    public FeatureFragment() {
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_feature;
    }

    @Override
    protected void initViews(View rootView) {
        Bundle arguments = getArguments();
        if (arguments != null) {
            // The key must match the one used by whoever created this fragment; missing arguments
            // or a missing key leave tabInfo null, and the default page is used.
            tabInfo = (HomeTabInfo) arguments.getSerializable("extra_tab_info");
        }
        if (tabInfo != null && !TextUtils.isEmpty(tabInfo.getUrl())) {
            url = tabInfo.getUrl();
        }
        webView = findView(R.id.web_feature_fr);

        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);//允许使用js

        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        webSettings.setDomStorageEnabled(true);
        webSettings.setDatabaseEnabled(true);
        webSettings.setAppCacheEnabled(true);
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            //5.0以上开启混合模式加载
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }

        // Gives the WebView focus so key events go to the page once it is shown.
        webView.requestFocus();
        webView.requestFocusFromTouch();
        webSettings.setDomStorageEnabled(true);
        webView.setWebChromeClient(new WebChromeClient() {

            //处理javascript中的alert
            @Override
            public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
                // Confirms the alert at once and returns true, so no dialog is shown and scripts
                // waiting on alert continue immediately.
                result.confirm();
                return true;
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
            }
        });
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
            }

            @Override
            public void onPageFinished(WebView view, String url) {
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Cancels the load on any certificate error instead of proceeding.
                handler.cancel();
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning false lets the WebView load every link itself inside this fragment.
                return handleUrlOverride(view, url);
            }
        });
    }

    private boolean handleUrlOverride(WebView view, String url) {
        return false;
    }

    @Override
    protected void initData() {
        // url is null only when the tab info had no URL; the fallback goes through
        // NetworkConfig.resolve before loading.
        webView.loadUrl(url != null ? url : NetworkConfig.resolve("http://203.0.113.10:8090/tvui-web/features/index.html"));
    }
}
