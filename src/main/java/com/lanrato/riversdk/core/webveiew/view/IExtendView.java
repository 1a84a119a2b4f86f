package com.lanrato.riversdk.core.webveiew.view;

import android.view.View;

import com.lanrato.riversdk.core.webveiew.SDKWebView;

/**
 * An optional view laid over the web page (a title bar, a close button...), named by
 * WebViewActivity.EXTEND_VIEW_PATH and built with the Activity.
 */
public interface IExtendView {

    /** The view to lay over the page, or null for none. */
    View getView();

    /** Called once the web view is built, so the view can drive it. */
    void attach(SDKWebView webView);
}
