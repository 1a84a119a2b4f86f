package com.lanrato.riversdk.core.login.manager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.AppUtils;
import com.lanrato.riversdk.common.utils.BundleUtils;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.core.auth.callback.AuthCallback;
import com.lanrato.riversdk.core.auth.client.AuthClient;
import com.lanrato.riversdk.core.callback.RequestCallback;
import com.lanrato.riversdk.core.login.UserLoginCallback;
import com.lanrato.riversdk.core.login.model.UserType;
import com.lanrato.riversdk.core.model.SdkInformation;
import com.lanrato.riversdk.core.model.UserInformation;
import com.lanrato.riversdk.core.purchase.dao.StageEventDao;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginManager {

    private static final String TAG = "LoginManager";

    public static final int MODE_LOGIN = 1;

    public static final int MODE_BIND = 2;


    public static final String FACEBOOK = "facebook";
    public static final String GOOGLE = "google";
    public static final String TWITTER = "twitter";
    public static final String LINE = "line";
    public static final String NAVER = "naver";
    public static final String DIRECT_LOGIN = "dirlogin";
    public static final String HUAWEI = "huawei";
    public static final String LOGIN = "login";
    public static final String REGISTER = "register";
    public static final String MIGRATE_CODE = "migrate_code";

    /**
     * Replaced on every startAuthWithBundle call. Only the most recent client gets activity
     * results and the release in destroy.
     */
    private AuthClient authClient;

    public static boolean isLoggedIn() {
        // Logged-in status here is just the auto-logon flag kept by UserInformation.
        return UserInformation.getInstance().isAutoLogon();
    }

    /**
     * Only Facebook, Twitter and Google count as third-party here. LINE, Naver, Huawei and a null
     * type all return false.
     */
    public static boolean isThirdPartyType(UserType type) {
        if (null == type) {
            return false;
        }

        if (UserType.FACEBOOK_TYPE == type ||
                UserType.TWITTER_TYPE == type ||
                UserType.GOOGLE_TYPE == type) {
            return true;
        }

        return false;
    }

    /**
     * Stores a JSON event via StageEventDao under the name stage. Note the fields: "userId" carries
     * getLoginAccount() and "loginAccount" carries getUserToken(). A JSONException is only
     * printed, and whatever fields were added before it are still saved.
     */
    public static void reportLoginError(Context context, int errorCode, String stage,
                                        String errMsg) {
        LogHelper.i(TAG, context, errorCode, stage, errMsg);


        String userId = UserInformation.getInstance().getLoginAccount();
        String userToken = UserInformation.getInstance().getUserToken();
        // gameId and gameCode come from the PRODUCTID and GAMECODE config entries. The packageName
        // field is filled with the SDK channel code, not the Android package name.
        String gameId = SdkInformation.getInstance().getConfigMap().getStringData("PRODUCTID");
        String gameCode = SdkInformation.getInstance().getConfigMap().getStringData("GAMECODE");
        String packageName = SdkInformation.getInstance().getChannelCode();

        JSONObject param = new JSONObject();
        try {
            param.put("msg", errMsg);
            param.put("errorCode", errorCode);
            param.put("userId", userId);
            param.put("gameId", gameId);
            param.put("gameCode", gameCode);
            param.put("packageName", packageName);
            param.put("loginAccount", userToken);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Saved even after a JSONException, with only the fields put before the failing one.
        StageEventDao.saveEvent(context, stage, param.toString());
    }

    /**
     * 请求 Google  API
     * @param activity
     * @param requestCode
     * @param callback
     */
    private void requestGoogleAuth(final Activity activity, final int requestCode,
                                   final AuthCallback<Bundle> callback) {
        // Each request*Auth fills its PlatformInfo config lazily on first use. Once isConfigured()
        // is true, stored values are reused and resources are not read again. The lookup assumes
        // configs already has an entry for the platform.
        PlatformInfo.PlatformConfig platformParams =
                PlatformInfo.configs.get(PlatformInfo.Platform.GOOGLEPLAY);
        if (!platformParams.isConfigured()) {
            String serverClientId = ResourceUtils.getString(activity, "google_play_server_client_id");
            LogHelper.i(TAG, "requestAuthGoogleApi serverClientId=" + serverClientId);
            // When the id is empty, a warning is logged and neither startAuth nor the callback
            // runs, so the caller gets no result.
            if (StringUtils.isNotEmpty(serverClientId) ) {
                // The current logon status is stored with the client id at first configuration.
                // Later calls reuse the stored config and don't read it again.
                PlatformInfo.setGooglePlay(serverClientId, UserInformation.getInstance().getLogonStatus());
                startAuth(activity, PlatformInfo.Platform.GOOGLEPLAY, requestCode, callback);
            } else {
                String errMsg = "requestAuthGoogleApi serverClientId is empty!!!!";
                LogHelper.w(TAG, errMsg);
            }
        } else {
            startAuth(activity, PlatformInfo.Platform.GOOGLEPLAY, requestCode, callback);
        }
    }


    /**
     * Unlike the other request helpers, this takes extra parameters and hands them to the auth
     * client. The app id is read from the SDK config map rather than from resources.
     */
    protected void requestFacebookAuth(final Activity activity, int requestCode, final Bundle extraParams,
                                               final AuthCallback<Bundle> callback) {
        PlatformInfo.PlatformConfig platformParams =
                PlatformInfo.configs.get(PlatformInfo.Platform.FACEBOOK);
        if (!platformParams.isConfigured()) {
            String facebookAppId = SdkInformation.getInstance().getConfigMap()
                    .getStringData("FACEBOOK_APP_ID");
            LogHelper.i(TAG, "requestAuthFacebookApi facebookAppId=" + facebookAppId);
            if (StringUtils.isNotEmpty(facebookAppId)) {
                PlatformInfo.setFacebook(facebookAppId);
                startAuthWithBundle(activity, PlatformInfo.Platform.FACEBOOK, requestCode, extraParams, callback);
            } else {
                String errMsg = "requestAuthFacebookApi facebookAppId is empty!!!!";
                LogHelper.w(TAG, errMsg);
            }
        } else {
            startAuthWithBundle(activity, PlatformInfo.Platform.FACEBOOK, requestCode, extraParams, callback);
        }
    }

    private void requestTwitterAuth(final Activity activity, final int requestCode,
                                   final AuthCallback<Bundle> callback) {
        PlatformInfo.PlatformConfig platformParams =
                PlatformInfo.configs.get(PlatformInfo.Platform.TWITTER);
        if (!platformParams.isConfigured()) {
            String consumerKey = ResourceUtils.getString(activity, "com.twitter.sdk.android.CONSUMER_KEY");
            String consumerSecret = ResourceUtils.getString(activity, "com.twitter.sdk.android.CONSUMER_SECRET");
            LogHelper.i(TAG, "requestAuthTwitterApi consumerKey=" + consumerKey + " consumerSecret=***");
            // Both key and secret must be non-empty before Twitter is configured. The secret is
            // masked in the log above.
            if (StringUtils.isNotEmpty(consumerKey) && StringUtils.isNotEmpty(consumerSecret)) {
                // Defaults to true when "RiverSDK.DebugMode" is absent. When present, the value
                // must be a Boolean because of the cast below.
                boolean isDebugMode = true;
                Object debugValueObj = BundleUtils.getValue(activity, "RiverSDK.DebugMode");
                if (debugValueObj != null) {
                    isDebugMode = (Boolean) debugValueObj;
                }
                PlatformInfo.setTwitter(consumerKey, consumerSecret, isDebugMode);
                startAuth(activity, PlatformInfo.Platform.TWITTER, requestCode, callback);
            } else {
                String errMsg = "requestAuthTwitterApi consumerKey or consumerSecret is empty!!!!";
                LogHelper.w(TAG, errMsg);
            }
        } else {
            startAuth(activity, PlatformInfo.Platform.TWITTER, requestCode, callback);
        }
    }

    private void requestLineAuth(final Activity activity, final int requestCode,
                                final AuthCallback<Bundle> callback) {
        PlatformInfo.PlatformConfig platformParams =
                PlatformInfo.configs.get(PlatformInfo.Platform.LINE);
        if (!platformParams.isConfigured()) {
            String lineChannelId = ResourceUtils.getString(activity, "riversdk_line_channel_id");
            LogHelper.i(TAG, "requestAuthLineApi lineChannelId=" + lineChannelId);
            if (StringUtils.isNotEmpty(lineChannelId)) {
                PlatformInfo.setLine(lineChannelId);
                startAuth(activity, PlatformInfo.Platform.LINE, requestCode, callback);
            } else {
                String errMsg = "requestAuthLineApi lineChannelId is empty!!!!";
                LogHelper.w(TAG, errMsg);
            }
        } else {
            startAuth(activity, PlatformInfo.Platform.LINE, requestCode, callback);
        }
    }

    private void requestNaverAuth(final Activity activity, final int requestCode, final AuthCallback<Bundle> callback) {
        PlatformInfo.PlatformConfig platformParams =
                PlatformInfo.configs.get(PlatformInfo.Platform.NAVER);
        if (!platformParams.isConfigured()) {
            String cafeId = ResourceUtils.getString(activity, "riversdk_naver_cafeId");
            String clientId = ResourceUtils.getString(activity, "riversdk_naver_clientId");
            String clientSecret = ResourceUtils.getString(activity, "riversdk_naver_clientSecret");
            LogHelper.i(TAG, "requestAuthNaverApi cafeId=" + cafeId);
            LogHelper.i(TAG, "requestAuthNaverApi clientId=" + clientId);
            LogHelper.i(TAG, "requestAuthNaverApi clientSecret=***");
            // All three values must be non-empty. Naver is the only platform here that reports a
            // missing config to the callback, with code 0 and the message "the params is empty!".
            if (StringUtils.isNotEmpty(clientId) && StringUtils.isNotEmpty(cafeId) && StringUtils.isNotEmpty(clientSecret)) {
                // The app's key hash is computed from the application context and stored with the
                // Naver config.
                String signHash = AppUtils.getKeyHash(activity.getApplicationContext());
                PlatformInfo.setNaver(cafeId, clientId, clientSecret, signHash);
                startAuth(activity, PlatformInfo.Platform.NAVER, requestCode, callback);
            }else{
                LogHelper.e(TAG, "requestAuthNaverApi the params is empty!");
                if (callback != null) {
                    callback.onFailure(0, "the params is empty!");
                }
            }
        } else {
            startAuth(activity, PlatformInfo.Platform.NAVER, requestCode, callback);
        }
    }


    private void startAuth(Activity activity, PlatformInfo.Platform platform, int requestCode, AuthCallback<Bundle> callback) {
        // An empty Bundle stands in for the extra parameters on platforms that take none.
        startAuthWithBundle(activity, platform, requestCode, new Bundle(), callback);
    }

    private void startAuthWithBundle(Activity activity, PlatformInfo.Platform platform, int requestCode, Bundle bundle, AuthCallback<Bundle> callback) {
        // A fresh client per request. The previous one is dropped without release, so only this
        // newest client is reachable from handleActivityResult and destroy.
        authClient = new AuthClient();
        authClient.setPlatform(platform)
                .setCallback(new UserLoginCallback(UserType.toUserType(platform), callback))
                .start(activity, requestCode, bundle);
    }

    protected void loginByType(Activity activity, final UserType type, final RequestCallback<Map<String, String>> callback) {
        // loginByType and loginByTypeWithBundle both pass false for isLoginAndBind, so only direct
        // callers of loginByTypeFull can request login-and-bind.
        loginByTypeFull(activity, type, false, new Bundle(), callback);
    }

    protected void loginByTypeWithBundle(Activity activity, final UserType type, Bundle bundle, final RequestCallback<Map<String, String>> callback) {
        loginByTypeFull(activity, type, false, bundle, callback);
    }

    protected void loginByTypeFull(Activity activity, final UserType type, boolean isLoginAndBind, Bundle bundle, final RequestCallback<Map<String, String>> callback) {

        LogHelper.i(TAG, activity, type, isLoginAndBind, bundle, callback);

        // Only Facebook uses bundle. Types not listed fall to default and do nothing, so callback
        // is never called for them.
        switch (type) {
            case FACEBOOK_TYPE:
                loginWithFacebook(activity, isLoginAndBind, bundle, callback);
                break;
            case GOOGLE_TYPE:
                loginWithGoogle(activity, isLoginAndBind, callback);
                break;
            case TWITTER_TYPE:
                loginWithTwitter(activity, isLoginAndBind, callback);
                break;
            case LINE_TYPE:
                loginWithLine(activity, isLoginAndBind, callback);
                break;
            case NAVER_TYPE:
                loginWithNaver(activity, isLoginAndBind, callback);
                break;
            case HUAWEI_TYPE:
                loginWithHuawei(activity, isLoginAndBind, callback);
                break;
            default:
                break;
        }
    }

    /**
     * Binding uses requestCode 1 and login uses 0. Each platform reports the bind result to
     * callback.
     */
    protected void bindByType(Activity activity, final UserType type, final RequestCallback<Map<String, String>> callback) {
        LogHelper.i(TAG, activity, type, callback);

        // Huawei and any other type not listed hit default, so a bind for them does nothing and
        // reports nothing.
        switch (type) {
            case FACEBOOK_TYPE:
                requestFacebookAuth(activity, 1, new Bundle(), bindAuthCallback(activity, callback));
                break;
            case GOOGLE_TYPE:
                bindGoogle(activity, callback);
                break;
            case TWITTER_TYPE:
                requestTwitterAuth(activity, 1, bindAuthCallback(activity, callback));
                break;
            case LINE_TYPE:
                bindLine(activity, callback);
                break;
            case NAVER_TYPE:
                bindNaver(activity, callback);
                break;
            default:
                break;
        }
    }

    // 流程拆分 开始
    private void loginWithGoogle(final Activity activity, final boolean isLoginAndBind, final RequestCallback<Map<String, String>> callback) {
        // The application context is captured so the cancel message can still be read when the
        // auth result arrives.
        final Context context = activity.getApplicationContext();
        requestGoogleAuth(activity, 0, new AuthCallback<Bundle>() {
            @Override
            public void onFailure(int code, String msg) {
                // Login failures pass code and message through unchanged, unlike the bind
                // callbacks, which prefix the code.
                callback.onFailure(code, msg);
            }

            @Override
            public void onCancel() {
                String errMsg = ResourceUtils.getString(context, "r1_user_cancel");
                // A cancel becomes a failure with code -1 and the localized "r1_user_cancel"
                // string.
                onFailure(-1, errMsg);
            }

            @Override
            public void onError(int code, String errMsg, Map<String, String> results) {
                // The extra results map is dropped; only code and message reach the caller.
                onFailure(code, errMsg);
            }

            @Override
            public void onSuccess(Bundle result) {
                // The "authCode" value is passed as doGoogleLogin's authCode argument,
                // alongside the id token.
                String authCode = result.getString("authCode");
                String idToken = result.getString("idToken");
                doGoogleLogin(activity, authCode, idToken, isLoginAndBind, callback);
            }
        });
    }

    /**
     * Empty hook. A subclass receives the Google auth code and id token here and must report
     * through callback.
     */
    protected void doGoogleLogin(Activity activity, String authCode, String idToken, boolean isLoginAndBind, RequestCallback<Map<String, String>> callback) {

    }

    private void bindGoogle(final Activity activity, final RequestCallback<Map<String, String>> callback) {
        final Context context = activity.getApplicationContext();
        requestGoogleAuth(activity, 1, new AuthCallback<Bundle>() {
            @Override
            public void onFailure(int code, String msg) {
                if (callback != null) {
                    // The code is prefixed to the message. For example, code 5 with "timeout"
                    // reaches the caller as "[5]timeout".
                    String errMsg = "["+code+"]" + msg;
                    callback.onFailure(code, errMsg);
                }
            }

            @Override
            public void onCancel() {
                String errMsg = ResourceUtils.getString(context, "r1_user_cancel");
                onFailure(-1, errMsg);
            }

            @Override
            public void onError(int code, String errMsg, Map<String, String> results) {
                onFailure(code, errMsg);
            }

            @Override
            public void onSuccess(Bundle result) {
                if (callback != null) {
                    // A bind success is always reported as code 1 with an empty map. The auth
                    // result Bundle is not used.
                    callback.onSuccess(1, new HashMap<String, String>());
                }
            }
        });
    }

    private void bindLine(final Activity activity, final RequestCallback<Map<String, String>> callback) {
        final Context context = activity.getApplicationContext();
        requestLineAuth(activity, 1, new AuthCallback<Bundle>() {
            @Override
            public void onFailure(int code, String msg) {
                if (callback != null) {
                    // Same "[code]message" format as bindGoogle, so callers see one error style
                    // for every bind.
                    String errMsg = "["+code+"]"+msg;
                    callback.onFailure(code, errMsg);
                }
            }

            @Override
            public void onCancel() {
                String errMsg = ResourceUtils.getString(context, "r1_user_cancel");
                onFailure(-1, errMsg);
            }

            @Override
            public void onError(int code, String errMsg, Map<String, String> results) {
                onFailure(code, errMsg);
            }

            @Override
            public void onSuccess(Bundle result) {
                if (callback != null) {
                    callback.onSuccess(1, new HashMap<String, String>());
                }
            }
        });
    }

    private void bindNaver(final Activity activity, final RequestCallback<Map<String, String>> callback) {
        // When the Naver config is missing, requestNaverAuth calls onFailure(0, ...) on this
        // callback, and the caller receives "[0]the params is empty!".
        requestNaverAuth(activity, 1, bindAuthCallback(activity, callback));
    }

    /**
     * Reports a Facebook, Twitter or Naver bind to callback the way bindGoogle does.
     */
    private AuthCallback<Bundle> bindAuthCallback(Activity activity, final RequestCallback<Map<String, String>> callback) {
        // The application context is held for the cancel string so the returned callback does not
        // depend on the activity staying alive.
        final Context context = activity.getApplicationContext();
        return new AuthCallback<Bundle>() {
            @Override
            public void onFailure(int code, String msg) {
                if (callback != null) {
                    String errMsg = "["+code+"]" + msg;
                    callback.onFailure(code, errMsg);
                }
            }

            @Override
            public void onCancel() {
                // A cancel arrives as code -1 with the localized "r1_user_cancel" text, formatted
                // by onFailure as "[-1]" plus that text.
                onFailure(-1, ResourceUtils.getString(context, "r1_user_cancel"));
            }

            @Override
            public void onError(int code, String errMsg, Map<String, String> results) {
                onFailure(code, errMsg);
            }

            @Override
            public void onSuccess(Bundle result) {
                if (callback != null) {
                    callback.onSuccess(1, new HashMap<String, String>());
                }
            }
        };
    }

    private void loginWithTwitter(final Activity activity, final boolean isLoginAndBind, final RequestCallback<Map<String, String>> callback) {
        requestTwitterAuth(activity, 0, new AuthCallback<Bundle>() {
            @Override
            public void onFailure(int code, String msg) {
                // Twitter login always reports code 0, so the incoming code is lost. That includes
                // the -1 from onCancel.
                callback.onFailure(0, msg);
            }

            @Override
            public void onCancel() {
                // Unlike the other platforms, the cancel text is a fixed string here, not the
                // localized "r1_user_cancel" resource.
                String errMsg = "user cancel\uff01";
                onFailure(-1, errMsg);
            }

            @Override
            public void onError(int code, String errMsg, Map<String, String> results) {
                onFailure(code, errMsg);
            }

            @Override
            public void onSuccess(Bundle result) {
                // The Twitter auth result carries user id, user name, token and secret under these
                // keys. All four go to doTwitterLogin.
                String userId = result.getString("LOGIN_USERID");
                String userName = result.getString("LOGIN_USERNAME");
                String token = result.getString("LOGIN_TOKEN");
                String secret = result.getString("LOGIN_SECRET");
                doTwitterLogin(activity, userId, userName, token, secret, isLoginAndBind, callback);
            }
        });
    }

    /**
     * Empty hook. A subclass receives the Twitter identity and credentials here and must report
     * through callback.
     */
    protected void doTwitterLogin(Activity activity, String userId, String userName, String token, String secret, boolean isLoginAndBind, RequestCallback<Map<String, String>> callback) {

    }

    private void loginWithFacebook(final Activity activity, final boolean isLoginAndBind, Bundle bundle,
                                   final RequestCallback<Map<String, String>> callback) {
        final Context context = activity.getApplicationContext();
        requestFacebookAuth(activity, 0, bundle, new AuthCallback<Bundle>() {
            @Override
            public void onFailure(int code, String msg) {
                callback.onFailure(code, msg);
            }

            @Override
            public void onCancel() {
                String errMsg = ResourceUtils.getString(context, "r1_user_cancel");
                onFailure(-1, errMsg);
            }

            @Override
            public void onError(int code, String errMsg, Map<String, String> results) {
                onFailure(code, errMsg);
            }

            @Override
            public void onSuccess(Bundle result) {
                // Only "accessToken" is taken from the Facebook auth result.
                String facebookToken = result.getString("accessToken");
                String businessToken = "businessToken";
                doFacebookLogin(activity, facebookToken, businessToken, isLoginAndBind, callback);
            }
        });
    }

    /**
     * Empty hook. The Facebook access token arrives in the accessToken parameter.
     */
    protected void doFacebookLogin(Activity activity, String accessToken, String businessToken, boolean isLoginAndBind, RequestCallback<Map<String, String>> callback) {

    }



    private void loginWithLine(final Activity activity, final boolean isLoginAndBind, final RequestCallback<Map<String, String>> callback) {
        final Context context = activity.getApplicationContext();
        requestLineAuth(activity, 0, new AuthCallback<Bundle>() {
            @Override
            public void onFailure(int code, String msg) {
                callback.onFailure(code, msg);
            }

            @Override
            public void onCancel() {
                String errMsg = ResourceUtils.getString(context, "r1_user_cancel");
                onFailure(-1, errMsg);
            }

            @Override
            public void onError(int code, String errMsg, Map<String, String> results) {
                // LINE errors go to callback.onError, not onFailure, so callers can tell them
                // apart from failures and cancels. Naver and Huawei do the same.
                callback.onError(code, errMsg);
            }

            @Override
            public void onSuccess(Bundle result) {
                String lineToken = result.getString("accessToken");
                // The LINE access token is passed as the accessToken argument.
                doLineLogin(activity, lineToken, isLoginAndBind, callback);
            }
        });
    }


    private void loginWithNaver(final Activity activity, final boolean isLoginAndBind, final RequestCallback<Map<String, String>> callback) {
        final Context context = activity.getApplicationContext();
        requestNaverAuth(activity, 0, new AuthCallback<Bundle>() {
            @Override
            public void onFailure(int code, String msg) {
                callback.onFailure(code, msg);
            }

            @Override
            public void onCancel() {
                String errMsg = ResourceUtils.getString(context, "r1_user_cancel");
                onFailure(-1, errMsg);
            }

            @Override
            public void onError(int code, String errMsg, Map<String, String> results) {
                callback.onError(code, errMsg);
            }

            @Override
            public void onSuccess(Bundle result) {
                // Only "accessToken" is taken from the Naver result. A missing key yields null for
                // the hook.
                String naverToken = result.getString("accessToken");
                doNaverLogin(activity, naverToken, isLoginAndBind, callback);
            }
        });
    }

    /**
     * Huawei keeps its app id in the app's own config file, so there is nothing to set up here.
     */
    private void loginWithHuawei(final Activity activity, final boolean isLoginAndBind, final RequestCallback<Map<String, String>> callback) {
        final Context context = activity.getApplicationContext();
        // Huawei skips the PlatformInfo config check the other platforms do and calls startAuth
        // directly.
        startAuth(activity, PlatformInfo.Platform.HUAWEI, 0, new AuthCallback<Bundle>() {
            @Override
            public void onFailure(int code, String msg) {
                callback.onFailure(code, msg);
            }

            @Override
            public void onCancel() {
                onFailure(-1, ResourceUtils.getString(context, "r1_user_cancel"));
            }

            @Override
            public void onError(int code, String errMsg, Map<String, String> results) {
                callback.onError(code, errMsg);
            }

            @Override
            public void onSuccess(Bundle result) {
                // The Huawei "accessToken" string goes straight to the hook, with the
                // login-and-bind flag unchanged.
                doHuaweiLogin(activity, result.getString("accessToken"), isLoginAndBind, callback);
            }
        });
    }

    /**
     * Empty hook. Subclasses override it; accessToken holds the Huawei access token.
     */
    protected void doHuaweiLogin(Activity activity, String accessToken, boolean isLoginAndBind, RequestCallback<Map<String, String>> callback) {

    }

    /**
     * Empty hook. Subclasses override it; accessToken holds the LINE access token.
     */
    protected void doLineLogin(Activity activity, String accessToken, boolean isLoginAndBind, RequestCallback<Map<String, String>> callback) {

    }

    /**
     * Empty hook. Subclasses override it; accessToken holds the Naver access token.
     */
    protected void doNaverLogin(Activity activity, String accessToken, boolean isLoginAndBind, RequestCallback<Map<String, String>> callback) {

    }

    // 流程拆分 结束

    public void handleActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // Results are forwarded only to the client from the most recent start. The requestCode (0
        // for login, 1 for bind) lets it match its own request.
        if (authClient != null) {
            authClient.handleResult(activity, requestCode, resultCode, data);
        }
    }

    public void destroy(Context context) {
        if (authClient != null) {
            // Releases only the newest client. Clients replaced earlier by startAuthWithBundle are
            // not reached here.
            authClient.release(context);
        }
    }
}
