/*
 * A WebView subclass from the imported SDK. When it is inflated from XML, it turns on JavaScript,
 * file access, zoom, DOM storage, geolocation, multiple windows and third-party cookies, and it
 * loads pages without using the cache.
 */
package com.sylalio.guitar.util.x5webview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;

import com.tencent.smtt.sdk.CookieManager;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;

public class X5WebView extends WebView {

    public X5WebView(Context context) {
        super(context);
        // This constructor, used when the view is created in code, only sets a background colour;
        // it does not apply the settings below.
        this.setBackgroundColor(85621);
    }

    public X5WebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initWebViewSettings(this);
        // getView returns the SDK's underlying view, which is made clickable so it receives touch
        // events.
        getView().setClickable(true);
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initWebViewSettings(WebView webView) {
        WebSettings webSetting = webView.getSettings();
        webSetting.setJavaScriptCanOpenWindowsAutomatically(true);
        webSetting.setAllowFileAccess(true);
        webSetting.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        webSetting.setSupportZoom(true);
        webSetting.setBuiltInZoomControls(true);
        webSetting.setUseWideViewPort(true);
        webSetting.setSupportMultipleWindows(true);
        webSetting.setAppCacheEnabled(true);
        //HTML5应用程序缓存API大小的最大值
        webSetting.setAppCacheMaxSize(Long.MAX_VALUE);
        // LOAD_NO_CACHE makes every page load go to the network, even though the app cache above
        // is enabled.
        webSetting.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSetting.setDomStorageEnabled(true);
        webSetting.setGeolocationEnabled(true);
        //插件按需加载
        webSetting.setPluginState(WebSettings.PluginState.ON_DEMAND);
        webSetting.setLoadWithOverviewMode(true);
        webSetting.setJavaScriptEnabled(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webSetting.setMixedContentMode(0);
        }

        // Third-party cookies can be allowed this way only on Lollipop (API 21) and later, hence
        // the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            //允许第三方Cookie
            CookieManager.getInstance().setAcceptThirdPartyCookies(this, true);
        }
    }
}
