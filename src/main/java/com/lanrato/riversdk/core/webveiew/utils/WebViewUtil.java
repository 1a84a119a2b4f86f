/*
 * Starts WebViewActivity for a URL, passing string extras and, if given, registering a result
 * callback first. The other helpers build such URLs by adding a token, a title or account query
 * parameters before handing off to the same openUrl.
 */
package com.lanrato.riversdk.core.webveiew.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.core.callback.ResultCallback;
import com.lanrato.riversdk.core.callback.SDKCallbackInstance;
import com.lanrato.riversdk.core.model.SdkInformation;
import com.lanrato.riversdk.core.model.UserInformation;
import com.lanrato.riversdk.core.webveiew.WebViewActivity;
import com.lanrato.riversdk.core.webveiew.model.ParamKeys;
import com.lanrato.riversdk.core.webveiew.view.DefaultWebContentView;

import java.util.HashMap;
import java.util.Map;

/**
 * Opens pages in WebViewActivity.
 */
public class WebViewUtil {

    private static final String TAG = "WebViewUtil";

    public static void openUrl(Activity activity, String url) {
        // No callback and no extras, so nothing is registered in the WEBVIEW slot.
        openUrl(activity, url, null);
    }

    /**
     * Opens the url full-screen; the callback (if any) takes the WEBVIEW slot and hears the page's
     * show and dismiss.
     */
    public static void openUrl(Context context, String url, ResultCallback callback) {
        openUrl(context, url, null, callback);
    }

    public static void openUrl(Context context, String url, Map<String, String> extras, ResultCallback callback) {
        LogHelper.i(TAG, "openUrl url=" + url);
        // With no context or an empty url, nothing is registered and no activity starts.
        if (context == null || StringUtils.isEmpty(url)) {
            LogHelper.w(TAG, "openUrl without context or url");
            return;
        }
        if (callback != null) {
            // Registered before startActivity so it is in place before the page can report show or
            // dismiss.
            SDKCallbackInstance.getInstance().registerCallback(SDKCallbackInstance.SDKCallbackType.WEBVIEW, callback);
        }
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra(WebViewActivity.URL, url);
        if (extras != null) {
            // Each extra becomes a string intent extra; a key equal to WebViewActivity.URL would
            // replace the url put above.
            for (Map.Entry<String, String> entry : extras.entrySet()) {
                intent.putExtra(entry.getKey(), entry.getValue());
            }
        }
        if (!(context instanceof Activity)) {
            // A context that is not an Activity, such as the application context, can only start
            // an activity in a new task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /** Opens a game page: paramToken goes in as its token parameter, gameTitle as the title. */
    public static void openWebFloatView(Activity activity, String url, String paramToken, String gameTitle) {
        if (StringUtils.isEmpty(url)) {
            LogHelper.w(TAG, "openWebFloatView the url is empty!");
            return;
        }
        String pageUrl = url;
        if (StringUtils.isNotEmpty(paramToken)) {
            pageUrl = Uri.parse(url).buildUpon().appendQueryParameter(ParamKeys.TOKEN, paramToken).build().toString();
        }
        Map<String, String> extras = new HashMap<>();
        // The title may be null or empty; DefaultWebContentView sets an activity title only when
        // it is non-empty.
        extras.put(DefaultWebContentView.TITLE, gameTitle);
        openUrl(activity, pageUrl, extras, null);
    }

    /** The page url with the signed-in account (userId) and its token (loginAccount, as the other requests send it), game, server and role appended as query parameters. */
    public static String withAccount(String url) {
        // Existing query parameters of url stay and the new ones follow in this order; an empty
        // value is left out rather than sent blank.
        Uri.Builder builder = Uri.parse(url).buildUpon();
        appendIfPresent(builder, ParamKeys.USER_ID, UserInformation.getInstance().getLoginAccount());
        appendIfPresent(builder, ParamKeys.LOGIN_ACCOUNT, UserInformation.getInstance().getUserToken());
        appendIfPresent(builder, ParamKeys.GAME_ID, SdkInformation.getInstance().getConfigMap().getStringData("PRODUCTID"));
        appendIfPresent(builder, ParamKeys.SERVER_ID, UserInformation.getInstance().getServerCode());
        appendIfPresent(builder, ParamKeys.ROLE_ID, UserInformation.getInstance().getRoleId());
        return builder.build().toString();
    }

    private static void appendIfPresent(Uri.Builder builder, String key, String value) {
        if (StringUtils.isNotEmpty(value)) {
            builder.appendQueryParameter(key, value);
        }
    }
}
