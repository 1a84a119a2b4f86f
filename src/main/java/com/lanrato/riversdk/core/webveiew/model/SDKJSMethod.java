/*
 * Bridges page JavaScript to native code. callSDKMethodWithParameters hops to the UI thread and
 * reflectively calls the one-String method of that name on this object's runtime class.
 * invokeJSMethod calls back into the page through SDKWebView. Activity and WebView are held
 * weakly.
 */
package com.lanrato.riversdk.core.webveiew.model;

import android.app.Activity;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.core.webveiew.SDKWebView;

import java.lang.ref.WeakReference;
import java.lang.reflect.Method;

/** android端暴露给H5端用于调用的接口
 */
public class SDKJSMethod
{
 
    public static final String TAG = "SDKJSMethod";

	public WeakReference<Activity> mActivityWF;

	public WeakReference<WebView> mWebViewWF;

	public void setActivity(Activity activity) {
		mActivityWF = new WeakReference<Activity>(activity);
	}

	public Activity getActivity() {
		return mActivityWF.get();
	}

	public void setWebView(WebView webView) {
		mWebViewWF = new WeakReference<WebView>(webView);
	}

	public WebView getWebView() {
		return mWebViewWF.get();
	}

	@JavascriptInterface
	public void close() {

	}

	@JavascriptInterface
	public void callSDKMethodWithParameters(final String methodName, final String params) {
		// If the Activity has been collected, the JS call is dropped silently; JavascriptInterface
		// methods run off the UI thread, hence the hop through runOnUiThread.
		if(getActivity() != null){
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					invokeMethod(methodName,params);
				}
			});
		}
	}

	/**
	 * 通过反射调用指定的方法
	 * @param methodName
	 * @param params
	 */
	public void invokeMethod(String methodName,String params){
		LogHelper.i(TAG,"invokeMethod methodName = "+ methodName + " params = "+params);
		if (StringUtils.isEmpty(methodName)){
			return;
		}
		try {
			// getDeclaredMethod searches only the runtime class itself, so targets must be
			// declared there, not inherited, and must take exactly one String parameter.
			Method  method = this.getClass().getDeclaredMethod(methodName,String.class);
			method.invoke(this,params);
		} catch (Exception e) {
			e.printStackTrace();
			LogHelper.e(TAG,"invokeMethod Exception = "+e);
		}
	}



	public  void invokeJSMethod(String methodName ,String jsonParams){
		if(getWebView() != null && getWebView() instanceof SDKWebView){
			((SDKWebView)getWebView()).invokeJSMethod(methodName,jsonParams);
		}
	}
}
