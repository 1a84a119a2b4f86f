/*
 * Builds the page shown by WebViewActivity and forwards the activity's lifecycle to it. onCreate
 * picks the web view, bridge and extend view classes from the intent extras by reflection, each
 * with a built-in fallback, wires them together and loads the URL last. Later lifecycle calls, the
 * back key and activity results pass to the web view until onDestroy clears it.
 */
package com.lanrato.riversdk.core.webveiew.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.core.model.DataBundle;
import com.lanrato.riversdk.core.util.ReflectUtils;
import com.lanrato.riversdk.core.view.SDKProgressDialog;
import com.lanrato.riversdk.core.webveiew.SDKWebView;
import com.lanrato.riversdk.core.webveiew.WebViewActivity;
import com.lanrato.riversdk.core.webveiew.model.DefaultJSMethod;
import com.lanrato.riversdk.core.webveiew.model.SDKJSMethod;

/**
 * The content view WebViewActivity uses by default: an SDKWebView filling the screen with the JS
 * bridge registered, the optional extend view laid over it, and the URL extra loaded.
 */
public class DefaultWebContentView extends IContentView {

    private static final String TAG = "DefaultWebContentView";

    /** Bridge name used when the intent names none. */
    public static final String DEFAULT_INJECT_NAME = "SDKJSMethod";

    /** Optional extra: a title for the activity. */
    public static final String TITLE = "TITLE";

    /**
     * Null before onCreate and after onDestroy, which is why every forwarding method checks it.
     */
    protected SDKWebView mWebView;
    protected SDKJSMethod mJSMethod;
    protected IExtendView mExtendView;

    public DefaultWebContentView(Activity activity, DataBundle dataBundle) {
        super(activity, dataBundle);
    }

    @SuppressLint("JavascriptInterface")
    @Override
    public void onCreate(Activity activity) {
        mWebView = createWebView(activity);
        addView(mWebView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        mJSMethod = createJSMethod();
        // The bridge gets its activity and web view before it is exposed, so calls from the page
        // find them set.
        mJSMethod.setActivity(activity);
        mJSMethod.setWebView(mWebView);
        String injectName = mDataBundle.getStringData(WebViewActivity.INJECT_OBJECT_NAME, DEFAULT_INJECT_NAME);
        // Registered before the load below, since an added interface is visible to pages loaded
        // after it.
        mWebView.addJavascriptInterface(mJSMethod, injectName);

        // Done after the web view exists because the extend view is attached to it; added as a
        // later child, its view is drawn over the page.
        attachExtendView(activity);

        String title = mDataBundle.getStringData(TITLE);
        if (StringUtils.isNotEmpty(title)) {
            activity.setTitle(title);
        }

        String url = mDataBundle.getStringData(WebViewActivity.URL);
        LogHelper.i(TAG, "onCreate load url=" + url);
        // Loaded last so the bridge, extend view and title are all in place first.
        mWebView.load(url);
    }

    /** The SDKWebView subclass named by WEBVIEW_PATH (built with the Activity), else SDKWebView with a loading dialog. */
    protected SDKWebView createWebView(Activity activity) {
        String path = mDataBundle.getStringData(WebViewActivity.WEBVIEW_PATH);
        if (StringUtils.isNotEmpty(path)) {
            Object webView = ReflectUtils.newInstance(path, new Class<?>[]{Activity.class}, new Object[]{activity});
            // A null or wrong-typed reflection result fails this check, logs a warning and falls
            // back to the default below.
            if (webView instanceof SDKWebView) {
                return (SDKWebView) webView;
            }
            LogHelper.w(TAG, "createWebView not an SDKWebView: " + path);
        }
        return new SDKWebView(activity, new SDKProgressDialog(activity));
    }

    /** The SDKJSMethod subclass named by JS_METHOD_CLASS_PATH, else DefaultJSMethod. */
    protected SDKJSMethod createJSMethod() {
        String path = mDataBundle.getStringData(WebViewActivity.JS_METHOD_CLASS_PATH);
        if (StringUtils.isNotEmpty(path)) {
            // Built with the no-argument constructor, unlike the web and extend views, which take
            // the Activity.
            Object method = ReflectUtils.newInstance(path, new Class<?>[0], new Object[0]);
            if (method instanceof SDKJSMethod) {
                return (SDKJSMethod) method;
            }
            LogHelper.w(TAG, "createJSMethod not an SDKJSMethod: " + path);
        }
        return new DefaultJSMethod();
    }

    protected void attachExtendView(Activity activity) {
        String path = mDataBundle.getStringData(WebViewActivity.EXTEND_VIEW_PATH);
        if (StringUtils.isEmpty(path)) {
            return;
        }
        Object extendView = ReflectUtils.newInstance(path, new Class<?>[]{Activity.class}, new Object[]{activity});
        // This is also true for a null result; the page then shows without an extend view.
        if (!(extendView instanceof IExtendView)) {
            LogHelper.w(TAG, "attachExtendView not an IExtendView: " + path);
            return;
        }
        mExtendView = (IExtendView) extendView;
        View view = mExtendView.getView();
        // A null view adds nothing to the layout, but attach still runs so the extend view can
        // drive the web view.
        if (view != null) {
            addView(view);
        }
        mExtendView.attach(mWebView);
        mWebView.setExtendView(mExtendView);
    }

    public SDKWebView getWebView() {
        return mWebView;
    }

    @Override
    public void onStart(Activity activity) {
    }

    @Override
    public void onResume(Activity activity) {
        if (mWebView != null) {
            mWebView.onResume();
        }
    }

    @Override
    public void onPause(Activity activity) {
        if (mWebView != null) {
            mWebView.onPause();
        }
    }

    @Override
    public void onStop(Activity activity) {
    }

    @Override
    public void onRestart(Activity activity) {
    }

    @Override
    public void onDestroy(Activity activity) {
        if (mWebView != null) {
            mWebView.onDestroy();
            // Cleared so any later lifecycle, back-key or result call skips the destroyed web
            // view.
            mWebView = null;
        }
    }

    @Override
    public void onBackPressed() {
        // Back steps through the page history first; the activity finishes only when there is no
        // history left.
        if (mWebView != null && mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        if (mWebView != null) {
            mWebView.onActivityResult(activity, requestCode, resultCode, data);
        }
    }
}
