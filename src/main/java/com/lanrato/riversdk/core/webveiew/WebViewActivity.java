/*
 * Hosts a pluggable content view: the class named by the CONTENT_VIEW_PATH extra is built by
 * reflection with this activity and a DataBundle of the intent extras, falling back to
 * DefaultWebContentView when the name is empty or not an IContentView. Lifecycle events, back
 * presses, new intents and activity results are then forwarded to it. The WEBVIEW result callback
 * registered with SDKCallbackInstance is told when the screen is created and when it is destroyed.
 */
package com.lanrato.riversdk.core.webveiew;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.core.activity.BaseActivity;
import com.lanrato.riversdk.core.callback.SDKCallbackInstance;
import com.lanrato.riversdk.core.callback.ResultCallback;
import com.lanrato.riversdk.core.model.DataBundle;
import com.lanrato.riversdk.core.util.ReflectUtils;
import com.lanrato.riversdk.core.webveiew.view.IContentView;

public class WebViewActivity extends BaseActivity {

    public static final String TAG = WebViewActivity.class.getSimpleName();
    /**
     * Intent extra keys; only CONTENT_VIEW_PATH is read here, and the whole extras Bundle is
     * passed into the content view's DataBundle.
     */
    public static final String WEBVIEW_PATH = "WEBVIEW_PATH";
    public static final String JS_METHOD_CLASS_PATH = "JS_METHOD_CLASS_PATH";
    public static final String INJECT_OBJECT_NAME = "INJECT_OBJECT_NAME";
    public static final String ACTIVITY_PRESENTER_CLASS_PATH = "ACTIVITY_PRESENTER_CLASS_PATH";
    public static final String CONTENT_VIEW_PATH = "CONTENT_VIEW_PATH";
    public static final String EXTEND_VIEW_PATH = "EXTEND_VIEW_PATH";
    public static final String URL = "URL";

    private IContentView iContentView = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        LogHelper.d(TAG, "onCreate");
        super.onCreate(savedInstanceState);
        // init must run first: setContentView and onCreate both use the instance it builds, and
        // showCallback fires only after the content view has been created.
        init();
        setContentView(iContentView);
        iContentView.onCreate(WebViewActivity.this);
        showCallback();

    }

    private void init() {

        String contentViewClassPath = getIntent().getStringExtra(CONTENT_VIEW_PATH);

        // Checking the class up front means a bad name yields the default view instead of a
        // reflection failure.
        if (StringUtils.isEmpty(contentViewClassPath) || !isContentViewClass(contentViewClassPath)) {
           contentViewClassPath = "com.lanrato.riversdk.core.webveiew.view.DefaultWebContentView";
        }
        LogHelper.d(TAG, "init contentViewClassPath = " + contentViewClassPath);

        // The content view class needs a constructor taking (Activity, DataBundle) in that order.
        Class<?>[] parameterTypes = new Class<?>[2];
        parameterTypes[0] = Activity.class;
        parameterTypes[1] = DataBundle.class;

        Object[] params = new Object[2];
        params[0] = WebViewActivity.this;

        DataBundle dataBundle = new DataBundle();
        dataBundle.putBundle(getIntent().getExtras());
        params[1] = dataBundle;

        iContentView = (IContentView) ReflectUtils.newInstance(contentViewClassPath, parameterTypes, params);

    }

    private static boolean isContentViewClass(String className) {
        try {
            // Loads the class without running its static initializers and accepts it only if it is
            // IContentView or a subtype; a missing class or a linkage error counts as not a
            // content view.
            Class<?> clazz = Class.forName(className, false, WebViewActivity.class.getClassLoader());
            return IContentView.class.isAssignableFrom(clazz);
        } catch (ClassNotFoundException e) {
            return false;
        } catch (LinkageError e) {
            return false;
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        if (iContentView != null) {
            iContentView.onNewIntent(intent);
        }
    }

    @Override
    protected void onStart() {
        LogHelper.d(TAG, "onStart");
        super.onStart();

        if (iContentView != null) {
            iContentView.onStart(WebViewActivity.this);
        }
    }

    @Override
    protected void onPause() {
        LogHelper.d(TAG, "onPause");
        super.onPause();

        if (iContentView != null) {
            iContentView.onPause(WebViewActivity.this);
        }
    }

    @Override
    protected void onStop() {
        LogHelper.d(TAG, "onStop");
        super.onStop();

        if (iContentView != null) {
            iContentView.onStop(WebViewActivity.this);
        }
    }

    @Override
    protected void onResume() {
        LogHelper.d(TAG, "onResume");
        super.onResume();
        if (iContentView != null) {
            iContentView.onResume(WebViewActivity.this);
        }
    }

    @Override
    protected void onRestart() {
        LogHelper.d(TAG, "onRestart");
        super.onRestart();

        if (iContentView != null) {
            iContentView.onRestart(WebViewActivity.this);
        }
    }

    @Override
    protected void onDestroy() {
        LogHelper.d(TAG, "onDestroy");
        super.onDestroy();
        // removeCallback takes the WEBVIEW callback out of the singleton, so onViewDismiss is sent
        // once and a later screen needs a new registration.
        dismissCallback();

        if (iContentView != null) {
            iContentView.onDestroy(WebViewActivity.this);
        }
    }

    @Override
    public void onBackPressed() {
        LogHelper.d(TAG, "onBackPressed");

        // With a content view present, back handling is fully delegated and the activity is not
        // finished here.
        if (iContentView != null) {
            iContentView.onBackPressed();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        LogHelper.d(TAG, "onActivityResult");
        super.onActivityResult(requestCode, resultCode, data);

        // The content view receives results after the base class; request codes 0 and 1 are the
        // ones SDKWebChromeClient uses for its image chooser.
        if (iContentView != null) {
            iContentView.onActivityResult(WebViewActivity.this, requestCode, resultCode, data);
        }
    }

    private void showCallback() {
        // getCallback leaves the callback registered so dismissCallback can find it later.
        final ResultCallback resultCallback = SDKCallbackInstance.getInstance().getCallback(SDKCallbackInstance.SDKCallbackType.WEBVIEW);
        if (resultCallback != null) {
            resultCallback.onViewShow();
        }
    }

    private void dismissCallback() {
        final ResultCallback resultCallback = SDKCallbackInstance.getInstance().removeCallback(SDKCallbackInstance.SDKCallbackType.WEBVIEW);
        if (resultCallback != null) {
            resultCallback.onViewDismiss();
        }
    }

    protected IContentView getContentView() {
        return iContentView;
    }
}
