/*
 * A WebView that configures its settings, installs an SDKWebChromeClient and an SDKWebViewClient
 * that both hold a reference back to it, and adds guarded loading, JavaScript calls, navigation
 * and teardown. The host must forward onActivityResult so image choosing can finish, and call
 * onDestroy to release the view. An optional ScrollCallback is fed from fling gestures seen in
 * onTouchEvent.
 */
package com.lanrato.riversdk.core.webveiew;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.core.webveiew.utils.LoadTimeTracker;
import com.lanrato.riversdk.core.webveiew.view.IExtendView;

import java.util.HashMap;

public class SDKWebView extends WebView {

    public static final String TAG = "SDKWebView";

    /**
     * Activity the clients are built with; closePage finishes it.
     */
    protected Activity mActivity;
    protected SDKWebChromeClient webChromeClient;
    protected SDKWebViewClient webViewClient;
    /**
     * Null until setWebViewScrollCallback gets a non-null callback; onTouchEvent consults it only
     * when set.
     */
    protected GestureDetector mGestureDetector;
    protected IExtendView extendView;

    public interface ScrollCallback {
        void onScrollDown();
        void onScrollUp();
    }

    public SDKWebView(Activity activity) {
        super(activity, null);
        init(activity, null, null);
    }

    public SDKWebView(Activity activity, ProgressBar progressBar) {
        super(activity, null);
        init(activity, progressBar, null);
    }

    public SDKWebView(Activity activity, Dialog loadingDialog) {
        super(activity, null);
        init(activity, null, loadingDialog);
    }

    /**
     * Records the init time with LoadTimeTracker before anything else, applies settings, then
     * creates the clients; a ProgressBar goes to the chrome client and a loading Dialog to the
     * view client, and each constructor passes at most one of them.
     */
    protected void init(Activity activity, ProgressBar progressBar, Dialog loadingDialog) {

        LoadTimeTracker.getInstance().markWebViewInit(System.currentTimeMillis());
        mActivity = activity;
        initSetting();
        setHorizontalScrollBarEnabled(false);
        setVerticalScrollBarEnabled(false);
        setVerticalScrollbarOverlay(true);

        if (progressBar != null) {
            webChromeClient = new SDKWebChromeClient(activity, progressBar);
        } else {
            webChromeClient = new SDKWebChromeClient(activity);
        }
        webChromeClient.setSDKWebView(this);
        setWebChromeClient(webChromeClient);
        if (loadingDialog != null) {
            webViewClient = new SDKWebViewClient(activity, loadingDialog);
        } else {
            webViewClient = new SDKWebViewClient(mActivity);
        }
        webViewClient.setSDKWebView(this);
        setWebViewClient(webViewClient);

        removeJavascriptInterfaces(this);
    }

    @SuppressLint("SetJavaScriptEnabled")
    protected void initSetting() {

        WebSettings webSettings = getSettings();

        // Remote debugging of page contents is turned on only for debuggable builds on API 19 and
        // up.
        if (Build.VERSION.SDK_INT >= 19 && (getContext().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            WebView.setWebContentsDebuggingEnabled(true);
        }

        if (Build.VERSION.SDK_INT >= 21) {
            // From API 21 an https page may not load http subresources.
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }

        CookieManager.getInstance().setAcceptCookie(true);
        if (Build.VERSION.SDK_INT >= 21) {
            CookieManager.getInstance().setAcceptThirdPartyCookies(this, true);
        }

        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        webSettings.setDefaultTextEncodingName("UTF-8");
        webSettings.setSupportMultipleWindows(true);
        // 开启javascript
        webSettings.setJavaScriptEnabled(true);
        // 支持通过JS打开新窗口
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        // 开启DOM storage API功能
        webSettings.setDomStorageEnabled(true);
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setUseWideViewPort(true);

        // Pinch zoom stays on through the built-in controls, but the on-screen zoom buttons are
        // hidden.
        if (Build.VERSION.SDK_INT > 11) {
            webSettings.setDisplayZoomControls(false);
        }

        // 自适应屏幕
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setLoadsImagesAutomatically(true);
    }

    private void syncCookie() {
        if (Build.VERSION.SDK_INT >= 21) {
            CookieManager.getInstance().flush();
        } else {
            CookieSyncManager.createInstance(mActivity);
            CookieSyncManager.getInstance().sync();
        }
    }

    /**
     * Empty or null input only logs a warning; otherwise the URL is stored as the view's tag
     * before loading, and loadData does the same with its HTML.
     */
    public void load(String url) {
        if (StringUtils.isNotEmpty(url)) {
            setTag(url);
            loadUrl(url);
        } else {
            LogHelper.w(TAG, "loadUrl the url is empty!");
        }
    }

    public void load(String url, HashMap<String, String> header) {
        if (StringUtils.isNotEmpty(url)) {
            setTag(url);
            loadUrl(url, header);
        } else {
            LogHelper.w(TAG, "loadUrl the url is empty!");
        }
    }

    public void loadData(String data) {
        if (StringUtils.isNotEmpty(data)) {
            setTag(data);
            // A null base URL loads the HTML with no origin, as about:blank.
            loadDataWithBaseURL(null, data, "text/html", "UTF-8", null);
        } else {
            LogHelper.w(TAG, "loadData the data is empty!");
        }
    }

    /**
     * Teardown order: blank the page, clear history, drop child views, detach from the parent,
     * stop loading, unset both clients, then destroy. destroy comes last, once the view is out of
     * the hierarchy, and the view must not be used afterwards. The parent must be a ViewGroup for
     * the cast.
     */
    public void onDestroy() {

        if (webChromeClient != null) {
            webChromeClient.onDestroy();
        }


        loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
        clearHistory();
        removeAllViews();

        ((ViewGroup) getParent()).removeView(this);
        stopLoading();
        setWebChromeClient(null);
        setWebViewClient(null);
        destroy();
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        if (webChromeClient != null) {
            webChromeClient.onActivityResult(activity, requestCode, resultCode, data);
        }
    }

    /**
     * On API 11 to 16 removes three JavaScript interfaces the platform injects by itself, so pages
     * cannot reach them; errors are only printed.
     */
    @TargetApi(11)
    private static final void removeJavascriptInterfaces(WebView wv) {
        try {
            if (Build.VERSION.SDK_INT >= 11 && Build.VERSION.SDK_INT < 17) {
                wv.removeJavascriptInterface("searchBoxJavaBridge_");
                wv.removeJavascriptInterface("accessibility");
                wv.removeJavascriptInterface("accessibilityTraversal");
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    /**
     * Calls a page function by building javascript:name(params), e.g. name showResult with params
     * 'ok' (quotes included) gives javascript:showResult('ok'). params is inserted verbatim, so it
     * must already be valid JavaScript argument text; null becomes an empty argument list and an
     * empty name does nothing. API 19+ evaluates it and logs the returned value; older versions
     * load it as a URL.
     */
    public void invokeJSMethod(String methodName, String params) {
        LogHelper.i(TAG, "invokeJSMethod methodName = "  + methodName + " params =" + params);
        if (StringUtils.isEmpty(methodName)) return;

        params = (params == null ? "" : params);

        String url = "javascript:" + methodName + "(" + params + ")";

        LogHelper.i(TAG, "invokeJSMethod url = "  + url);
        if(Build.VERSION.SDK_INT >= 19) {
            evaluateJavascript(url, new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String value) {
                    LogHelper.i(TAG, "invokeJSMethod onReceiveValue value = "  + value);
                }
            });
        } else {
            loadUrl(url);
        }
    }

    public void goBackPage() {
        if (canGoBack()) {
            goBack();
        }
    }

    public void goForwardPage() {
        if (canGoForward()) {
            goForward();
        }
    }

    public void closePage() {
        if (mActivity != null) {
            mActivity.finish();
        }
    }

    public void reloadPage() {
        reload();
    }

    /**
     * A null callback keeps any earlier detector; a non-null one replaces it.
     */
    public void setWebViewScrollCallback(ScrollCallback callback) {
        if (callback != null) {
            mGestureDetector = new GestureDetector(new ScrollGestureListener(callback));
        }
    }

    protected class ScrollGestureListener extends GestureDetector.SimpleOnGestureListener {

        private ScrollCallback callback;

        public ScrollGestureListener(ScrollCallback callback) {
            this.callback = callback;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {

            // Multi-touch flings are ignored. Otherwise start Y minus end Y above 20 gives
            // onScrollDown and below 20 gives onScrollUp, e.g. 500 to 450 is 50 so onScrollDown,
            // 450 to 500 is -50 so onScrollUp; exactly 20 calls neither. False is always returned.
            if (e1 != null && e2 != null) {
                if (e1.getPointerCount() > 1 || e2.getPointerCount() > 1) {
                    return false;
                }

                try {
                    if (e1.getY() - e2.getY() > 20) {
                        if (callback != null) {
                            callback.onScrollDown();
                        }
                    } else if (e1.getY() - e2.getY() < 20){
                        if (callback != null) {
                            callback.onScrollUp();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return false;
            }
            return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        if (mGestureDetector != null) {
            // The listener returns false from every callback, so the detector leaves the event
            // unconsumed and the WebView still scrolls; if the detector returned true, super would
            // be skipped.
            return mGestureDetector.onTouchEvent(event) || super.onTouchEvent(event);
        }
        return super.onTouchEvent(event);
    }

    /**
     * Holds an IExtendView for other code to fetch; this class only stores it.
     */
    public void setExtendView(IExtendView extendView) {
        this.extendView = extendView;
    }

    public IExtendView getExtendView() {
        return extendView;
    }
}
