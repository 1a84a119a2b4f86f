package com.lanrato.riversdk.core.webveiew.model;

import android.app.Activity;
import android.webkit.JavascriptInterface;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.core.monitor.WebOperationTrackManager;

/**
 * The bridge DefaultWebContentView registers. A page calls close() directly, or one of the
 * single-String methods below through callSDKMethodWithParameters(name, params).
 */
public class DefaultJSMethod extends SDKJSMethod {

    private static final String TAG = "DefaultJSMethod";

    @Override
    @JavascriptInterface
    public void close() {
        final Activity activity = getActivity();
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    activity.finish();
                }
            });
        }
    }

    /** Records one page operation, JSON {type, event, extentParam}. */
    public void addOperation(String params) {
        LogHelper.i(TAG, "addOperation " + params);
        WebOperationTrackManager.getInstance().addOperation(params);
    }

    /** Reports the operations recorded for a payment flow with its result, JSON {type, ...}. */
    public void reportThirdPartPayResult(String params) {
        LogHelper.i(TAG, "reportThirdPartPayResult " + params);
        WebOperationTrackManager.getInstance().reportThirdPartPayResult(params);
    }

    /** Reports every operation recorded so far. */
    public void reportOperations(String params) {
        LogHelper.i(TAG, "reportOperations");
        WebOperationTrackManager.getInstance().reportOperations();
    }
}
