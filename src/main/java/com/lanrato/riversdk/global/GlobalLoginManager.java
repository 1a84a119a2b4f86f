/*
 * Implements account login for the global platform on top of LoginManager. Each entry point
 * (login, autoLogin, register, bind, unbind and the platform doXxxLogin hooks) builds a
 * RequestEntity and sends it through one post method to a backend path. Login results pass through
 * track, which records analytics and failure reports, while bind and unbind results pass through
 * bindResult, which also tells the game's bind callback. A successful non-bind reply is saved into
 * UserInformation and LoginStorage before the caller hears of it, and then starts a pre-register
 * reward check.
 */
package com.lanrato.riversdk.global;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.lanrato.riversdk.common.encrypt.EncryptUtil;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.core.callback.RequestCallback;
import com.lanrato.riversdk.core.callback.SDKCallback;
import com.lanrato.riversdk.core.callback.TypedCallback;
import com.lanrato.riversdk.core.constant.ApiPaths;
import com.lanrato.riversdk.core.login.activity.SDKLoginActivity;
import com.lanrato.riversdk.core.login.api.LoginHandler;
import com.lanrato.riversdk.core.login.dao.LoginStorage;
import com.lanrato.riversdk.core.login.manager.LoginManager;
import com.lanrato.riversdk.core.login.model.UserType;
import com.lanrato.riversdk.core.model.PrefKeys;
import com.lanrato.riversdk.core.model.RequestEntity;
import com.lanrato.riversdk.core.model.SdkInformation;
import com.lanrato.riversdk.core.model.UserInformation;
import com.lanrato.riversdk.core.monitor.RiverDataMonitor;
import com.lanrato.riversdk.core.monitor.constants.CallLoginType;
import com.lanrato.riversdk.core.net.NetRequestManager;
import com.lanrato.riversdk.core.purchase.callback.PurchaseListener;
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;
import com.lanrato.riversdk.core.purchase.task.PurchaseManager;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * The global platform's login: fills LoginManager's doXxxLogin hooks with the backend's login
 * and bind requests, and logs in by guest, stored token, account or platform for the game and
 * the login screen. The account is kept in UserInformation and LoginStorage.
 */
public class GlobalLoginManager extends LoginManager implements LoginHandler {

    private static final String TAG = "GlobalLoginManager";

    /**
     * Created lazily with double-checked locking; volatile makes the finished instance visible to
     * threads that skip the lock.
     */
    private static volatile GlobalLoginManager instance;

    /**
     * Told only from saveAccount, when a login replaces a different logged-in account; null means
     * no one is told.
     */
    private SDKCallback switchAccountCallback;
    /**
     * Receives every bind and unbind outcome, success or failure, alongside the per-call callback.
     */
    private SDKCallback bindCallback;
    /**
     * Set by presentLoginView and cleared by the first onLoginViewResult, so a screen result
     * reaches it at most once.
     */
    private SDKCallback loginViewCallback;

    public static GlobalLoginManager getInstance() {
        if (instance == null) {
            synchronized (GlobalLoginManager.class) {
                if (instance == null) {
                    instance = new GlobalLoginManager();
                }
            }
        }
        return instance;
    }

    public void setSwitchAccountCallback(SDKCallback callback) {
        this.switchAccountCallback = callback;
    }

    public void setBindCallback(SDKCallback callback) {
        this.bindCallback = callback;
    }

    @Override
    public void init(Activity activity) {
        UserInformation.getInstance().init(activity);
    }

    /**
     * NORMAL_TYPE logs in with account and password, ANYNOMOUS_TYPE as the device's guest, the
     * platform types through the platform's sign-in.
     */
    @Override
    public void login(Activity activity, UserType userType, String account, String password,
                      RequestCallback callback) {
        // The call is tracked before any request, so an attempt is counted even when it later
        // fails.
        String callType = CallLoginType.get(userType);
        RiverDataMonitor.getInstance().trackCallLogin(callType);
        // Every branch reports through this wrapper, and its stage decides how a failure is
        // recorded: for example, NORMAL_TYPE maps to LOGIN and ANYNOMOUS_TYPE to DIRECT_LOGIN.
        RequestCallback<Map<String, String>> cb = track(activity, userType, stage(userType), callback);
        if (UserType.NORMAL_TYPE == userType) {
            RequestEntity params = new RequestEntity();
            params.put(RequestEntity.LOGINNAME, account);
            // The password is sent only in encrypted form. Account, guest and register requests
            // all pass isBind false, so the returned account is saved.
            params.put(RequestEntity.LOGINPWD, EncryptUtil.encrypt(password));
            post(activity, ApiPaths.LOGIN_ACCOUNT, params, userType, false, cb);
        } else if (UserType.ANYNOMOUS_TYPE == userType) {
            RequestEntity params = new RequestEntity();
            params.put(RequestEntity.DEVICEID, SdkInformation.getInstance().getDeviceUuid());
            post(activity, ApiPaths.LOGIN_GUEST, params, userType, false, cb);
        } else {
            // Other types go through LoginManager.loginByType with the same tracking wrapper.
            loginByType(activity, userType, cb);
        }
    }

    /**
     * Logs in again with the stored account's token; without one it fails with code 0.
     */
    public void autoLogin(Activity activity, RequestCallback<Map<String, String>> callback) {
        RiverDataMonitor.getInstance().trackCallLogin(CallLoginType.AUTO_LOGIN);
        UserInformation info = UserInformation.getInstance();
        UserType type = info.getUserType();
        RequestCallback<Map<String, String>> cb = track(activity, type, LoginManager.LOGIN, callback);
        // Needs both a logged-in state and a stored game token. Without them the wrapper gets
        // onFailure(0, ...) and records it like a failed login, and no request is sent.
        if (!isLoggedIn() || StringUtils.isEmpty(info.getGameToken())) {
            cb.onFailure(0, "no stored account");
            return;
        }
        RequestEntity params = new RequestEntity();
        // The stored user token goes out as the login account, which matches how saveAccount keeps
        // the backend's loginAccount value.
        params.put(RequestEntity.LOGINACCOUNT, info.getUserToken());
        params.put(RequestEntity.LOGINTOKEN, info.getGameToken());
        params.put(RequestEntity.TYPE, CallLoginType.get(type));
        post(activity, ApiPaths.LOGIN_TOKEN, params, type, false, cb);
    }

    @Override
    public void register(Activity activity, String account, String password, RequestCallback callback) {
        // Uses stage REGISTER, so a failure is recorded with trackRegisterFailed instead of
        // trackLoginFailed.
        RequestCallback<Map<String, String>> cb = track(activity, UserType.NORMAL_TYPE, LoginManager.REGISTER, callback);
        RequestEntity params = new RequestEntity();
        params.put(RequestEntity.LOGINNAME, account);
        params.put(RequestEntity.LOGINPWD, EncryptUtil.encrypt(password));
        post(activity, ApiPaths.REGISTER, params, UserType.NORMAL_TYPE, false, cb);
    }

    /**
     * Signs in on the platform and binds that platform account to the current account.
     */
    public void bind(Activity activity, final UserType type, final RequestCallback<Map<String, String>> callback) {
        final String callType = CallLoginType.get(type);
        RiverDataMonitor.getInstance().trackCallBind(callType);
        // Runs the platform sign-in with the login-and-bind flag set. When that reaches a
        // doXxxLogin override, the request goes to the BIND path with the current account's
        // params. Binding skips track, so no login analytics are recorded.
        loginByTypeFull(activity, type, true, new Bundle(), bindResult(callType, true, callback));
    }

    public void unbind(Activity activity, UserType type, RequestCallback<Map<String, String>> callback) {
        String callType = CallLoginType.get(type);
        RequestEntity params = accountParams(callType);
        // Posts the current account and type directly with isBind true, so the stored account
        // stays; bindResult marks the result with isBind "0".
        post(activity, ApiPaths.UNBIND, params, type, true, bindResult(callType, false, callback));
    }

    @Override
    public void logout(Activity activity) {
        // User data is cleared before destroy runs; onDestroy calls the same destroy without
        // clearing.
        UserInformation.getInstance().clearUser();
        destroy(activity);
    }

    /**
     * Opens the login screen; logging in there with another account tells the switch callback.
     */
    @Override
    public void switchAccount(Activity activity) {
        showAccountCenter(activity);
    }

    @Override
    public void showAccountCenter(Activity activity) {
        // The login screen hosts GlobalLoginView by class name; switchAccount and presentLoginView
        // open this same screen.
        Intent intent = new Intent(activity, SDKLoginActivity.class);
        intent.putExtra(SDKLoginActivity.IVIEW_CLASS_PATH, GlobalLoginView.class.getName());
        activity.startActivity(intent);
    }

    /**
     * Opens the login screen; its result goes to callback.
     */
    public void presentLoginView(Activity activity, SDKCallback callback) {
        RiverDataMonitor.getInstance().trackCallLogin(CallLoginType.LOGIN_VIEW);
        // Stored before the screen opens. A second call before a result replaces the first
        // callback, and the first one is never told.
        loginViewCallback = callback;
        showAccountCenter(activity);
    }

    /** The login screen's result: a login, or -1 when it is closed. */
    void onLoginViewResult(int code, Map<String, String> result) {
        // The callback is read and cleared before it is called, so a callback that opens the
        // screen again can store a new one.
        SDKCallback callback = loginViewCallback;
        loginViewCallback = null;
        if (callback != null) {
            callback.onResult(code, result);
        }
    }

    @Override
    protected void doGoogleLogin(Activity activity, String authCode, String idToken, boolean isLoginAndBind,
                                 RequestCallback<Map<String, String>> callback) {
        // In login-and-bind mode the current account, token and type are added before the
        // platform's tokens; a plain login sends only the tokens.
        RequestEntity params = thirdParams(UserType.GOOGLE_TYPE, isLoginAndBind);
        params.put(RequestEntity.AUTHCODE, authCode);
        params.put(RequestEntity.IDTOKEN, idToken);
        thirdLogin(activity, UserType.GOOGLE_TYPE, ApiPaths.LOGIN_GOOGLE, params, isLoginAndBind, callback);
    }

    @Override
    protected void doFacebookLogin(Activity activity, String accessToken, String businessToken, boolean isLoginAndBind,
                                   RequestCallback<Map<String, String>> callback) {
        RequestEntity params = thirdParams(UserType.FACEBOOK_TYPE, isLoginAndBind);
        params.put(RequestEntity.ACCESSTOKEN, accessToken);
        params.put(RequestEntity.BUSINESSTOKEN, businessToken);
        thirdLogin(activity, UserType.FACEBOOK_TYPE, ApiPaths.LOGIN_FACEBOOK, params, isLoginAndBind, callback);
    }

    @Override
    protected void doTwitterLogin(Activity activity, String userId, String userName, String token, String secret,
                                  boolean isLoginAndBind, RequestCallback<Map<String, String>> callback) {
        RequestEntity params = thirdParams(UserType.TWITTER_TYPE, isLoginAndBind);
        // Twitter sends the user name under LOGINNAME, and the token and secret under their own
        // keys.
        params.put(RequestEntity.UID, userId);
        params.put(RequestEntity.LOGINNAME, userName);
        params.put(RequestEntity.AUTHTOKEN, token);
        params.put(RequestEntity.AUTHSECRET, secret);
        thirdLogin(activity, UserType.TWITTER_TYPE, ApiPaths.LOGIN_TWITTER, params, isLoginAndBind, callback);
    }

    @Override
    protected void doLineLogin(Activity activity, String accessToken, boolean isLoginAndBind,
                               RequestCallback<Map<String, String>> callback) {
        RequestEntity params = thirdParams(UserType.LINE_TYPE, isLoginAndBind);
        params.put(RequestEntity.ACCESSTOKEN, accessToken);
        thirdLogin(activity, UserType.LINE_TYPE, ApiPaths.LOGIN_LINE, params, isLoginAndBind, callback);
    }

    @Override
    protected void doNaverLogin(Activity activity, String accessToken, boolean isLoginAndBind,
                                RequestCallback<Map<String, String>> callback) {
        RequestEntity params = thirdParams(UserType.NAVER_TYPE, isLoginAndBind);
        params.put(RequestEntity.ACCESSTOKEN, accessToken);
        thirdLogin(activity, UserType.NAVER_TYPE, ApiPaths.LOGIN_NAVER, params, isLoginAndBind, callback);
    }

    @Override
    protected void doHuaweiLogin(Activity activity, String accessToken, boolean isLoginAndBind,
                                 RequestCallback<Map<String, String>> callback) {
        RequestEntity params = thirdParams(UserType.HUAWEI_TYPE, isLoginAndBind);
        params.put(RequestEntity.ACCESSTOKEN, accessToken);
        thirdLogin(activity, UserType.HUAWEI_TYPE, ApiPaths.LOGIN_HUAWEI, params, isLoginAndBind, callback);
    }

    private RequestEntity thirdParams(UserType type, boolean isLoginAndBind) {
        // Account params are added only in bind mode; a plain platform login starts from an empty
        // entity.
        return isLoginAndBind ? accountParams(CallLoginType.get(type)) : new RequestEntity();
    }

    /** The current account and its token, for binding and unbinding the platform type. */
    private RequestEntity accountParams(String callType) {
        RequestEntity params = new RequestEntity();
        params.put(RequestEntity.LOGINACCOUNT, UserInformation.getInstance().getUserToken());
        params.put(RequestEntity.LOGINTOKEN, UserInformation.getInstance().getGameToken());
        params.put(RequestEntity.TYPE, callType);
        return params;
    }

    private void thirdLogin(Activity activity, UserType type, String path, RequestEntity params, boolean isLoginAndBind,
                            RequestCallback<Map<String, String>> callback) {
        // In bind mode every platform posts to the same BIND path. isBind true keeps post from
        // saving the account or claiming the pre-register reward.
        post(activity, isLoginAndBind ? ApiPaths.BIND : path, params, type, isLoginAndBind, callback);
    }

    /**
     * Sends one account request. A login's account is stored before callback hears it; a bind's
     * or unbind's (isBind) leaves the current account as it is.
     */
    private void post(final Activity activity, String path, RequestEntity params, final UserType type,
                      final boolean isBind, final RequestCallback<Map<String, String>> callback) {
        NetRequestManager.getInstance().postRequest(activity, ApiPaths.url(path), params,
                new TypedCallback<JSONObject>() {
                    @Override
                    public void callbackSuccess(JSONObject result) {
                        // This backend signals success with a result field equal to 1. Any other
                        // value becomes onFailure with code 0 and the reply's message, and nothing
                        // is saved.
                        if (result.optInt("result") != 1) {
                            callback.onFailure(0, result.optString("msg"));
                            return;
                        }
                        Map<String, String> data = toMap(result);
                        if (!isBind) {
                            // Saving comes before the callback, so the caller already finds the
                            // new account in UserInformation.
                            saveAccount(type, data);
                            claimPreRegisterReward(activity);
                        }
                        callback.onSuccess(1, data);
                    }

                    @Override
                    public void callbackError(String errMsg) {
                        callback.onError(0, errMsg);
                    }
                });
    }

    /**
     * Values are read with optString, so numbers and nested arrays or objects become their JSON
     * text; an empty bindList array becomes "[]". A data key named msg overwrites the top-level
     * message.
     */
    private static Map<String, String> toMap(JSONObject result) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("msg", result.optString("msg"));
        JSONObject data = result.optJSONObject("data");
        if (data != null) {
            Iterator<String> keys = data.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                map.put(key, data.optString(key));
            }
        }
        return map;
    }

    /**
     * Stores the account: the backend's userId is kept as the login account and its loginAccount
     * as the user token, as the requests send them; the token is kept for the next auto login.
     * Logging in as another user while logged in tells the switch-account callback.
     */
    private void saveAccount(UserType type, Map<String, String> data) {
        UserInformation info = UserInformation.getInstance();
        // The previous account is read before any setter runs. When no one was logged in it is
        // empty, so a first login never counts as a switch.
        String before = isLoggedIn() ? info.getLoginAccount() : "";
        String userId = data.get("userId");
        info.setUserId(userId);
        // userId is stored as both the user id and the login account, and loginAccount as the user
        // token, which autoLogin and accountParams send back.
        info.setLoginAccount(userId);
        info.setUserToken(data.get("loginAccount"));
        info.setUserName(data.get("userName"));
        info.setGameToken(data.get("token"));
        info.setUserType(type);
        info.setAutoLogon(true);
        info.setThirdPlatform(CallLoginType.get(type));
        // Marked as bound unless bindList is exactly "[]".
        info.setBound(!"[]".equals(data.get("bindList")));
        Context context = info.getContext();
        LoginStorage storage = info.getLoginCache();
        // The same values are written to LoginStorage, with the type stored by its enum name.
        storage.setString(context, PrefKeys.loginAccountKey, userId);
        storage.setString(context, PrefKeys.loginTokenKey, data.get("loginAccount"));
        storage.setString(context, PrefKeys.userNameKey, data.get("userName"));
        storage.setString(context, PrefKeys.gameTokenKey, data.get("token"));
        storage.setString(context, PrefKeys.currentUserTypeKey, type.name());
        storage.setBool(context, PrefKeys.autoLogonFlagKey, true);
        // For example, if account A is logged in and the reply is for B, the switch callback gets
        // code 1 and B's data. Logging in again as A, or logging in for the first time, tells no
        // one.
        if (StringUtils.isNotEmpty(before) && !before.equals(userId) && switchAccountCallback != null) {
            switchAccountCallback.onResult(1, data);
        }
    }

    /**
     * After a login, when a pre-register product is set up: whether the player pre-registered,
     * then the claim of the reward for the pre-register purchase that the check found.
     */
    private void claimPreRegisterReward(final Activity activity) {
        // Returns at once when no pre-register product is set up for this activity.
        if (!PurchaseManager.hasPreRegister(activity)) {
            return;
        }
        final UserInformation user = UserInformation.getInstance();
        final PurchaseInfo info = new PurchaseInfo();
        info.setProductId(PurchaseManager.getPreRegisterId(activity));
        info.setServerId(user.getServerCode());
        info.setRoleId(user.getRoleId());
        info.setRoleName(user.getRoleName());
        info.setRoleLevel(user.getRoleLevel());
        // The claim is flagged as a reward, and the role fields come from UserInformation.
        info.setReward("1");
        final GlobalPurchasePresenter presenter = new GlobalPurchasePresenter();
        presenter.checkUserFromPreRegister(activity, PlatformInfo.Platform.GOOGLEPLAY, info, new PreRegisterListener() {
            @Override
            public void onSuccess(Bundle result) {
                // The claim runs only when the check's bundle says isFromPreRegister. It reuses
                // the same presenter and PurchaseInfo plus the stored store purchase data, and its
                // outcome is only logged.
                if (result.getBoolean("isFromPreRegister")) {
                    presenter.getPreRegisterReward(activity, PlatformInfo.Platform.GOOGLEPLAY, info,
                            user.getStorePurchaseData(), new PreRegisterListener());
                }
            }
        });
    }

    /** Logs how the pre-register check and claim end; the game is not told. */
    private static class PreRegisterListener implements PurchaseListener<Bundle> {
        @Override
        public void onFailure(int code, String msg) {
            LogHelper.w(TAG, "pre-register failed code=" + code + " msg=" + msg);
        }

        @Override
        public void onCancel() {
            // Cancel and error are both logged as failures; cancel uses code -1.
            onFailure(-1, "cancel");
        }

        @Override
        public void onError(int code, String msg, Map<String, Object> data) {
            onFailure(code, msg);
        }

        @Override
        public void onSuccess(Bundle result) {
            LogHelper.i(TAG, "pre-register " + StringUtils.toString(result));
        }
    }

    /**
     * Tracks a login's result, saves its failure with reportLoginError and hands it on.
     */
    private RequestCallback<Map<String, String>> track(final Activity activity, final UserType type,
                                                       final String stage, final RequestCallback callback) {
        // Only the application context is captured, so the returned callback does not hold the
        // activity itself.
        final Context context = activity.getApplicationContext();
        return new RequestCallback<Map<String, String>>() {
            @Override
            public void onSuccess(int code, Map<String, String> result) {
                RiverDataMonitor.getInstance().trackLoginCallback(CallLoginType.get(type));
                // An isRegister of "1" in the reply is also tracked as an SDK register, on top of
                // the login callback event.
                if ("1".equals(result.get("isRegister"))) {
                    RiverDataMonitor.getInstance().trackSDKRegister(type);
                }
                // callback may be null, and the tracking still happens.
                if (callback != null) {
                    callback.onSuccess(code, result);
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                failed(code, msg);
                if (callback != null) {
                    callback.onFailure(code, msg);
                }
            }

            @Override
            public void onError(int code, String msg) {
                failed(code, msg);
                if (callback != null) {
                    callback.onError(code, msg);
                }
            }

            private void failed(int code, String msg) {
                LogHelper.w(TAG, "login failed type=" + type + " code=" + code + " msg=" + msg);
                // The stage picks the analytics event: REGISTER failures go to trackRegisterFailed
                // and every other stage to trackLoginFailed. Each failure is also sent to
                // reportLoginError with its stage.
                if (LoginManager.REGISTER.equals(stage)) {
                    RiverDataMonitor.getInstance().trackRegisterFailed(code, msg);
                } else {
                    RiverDataMonitor.getInstance().trackLoginFailed(type, code, msg);
                }
                reportLoginError(context, code, stage, msg);
            }
        };
    }

    /** Hands a bind's or unbind's result to callback and to the game's bind callback. */
    private RequestCallback<Map<String, String>> bindResult(final String callType, final boolean isBind,
                                                           final RequestCallback<Map<String, String>> callback) {
        return new RequestCallback<Map<String, String>>() {
            @Override
            public void onSuccess(int code, Map<String, String> result) {
                RiverDataMonitor.getInstance().trackBindCallback(callType);
                // The bound flag is refreshed from the reply. The result map itself gains type and
                // isBind before either callback receives it.
                UserInformation.getInstance().setBound(!"[]".equals(result.get("bindList")));
                result.put("type", callType);
                result.put("isBind", isBind ? "1" : "0");
                if (bindCallback != null) {
                    bindCallback.onResult(code, result);
                }
                if (callback != null) {
                    callback.onSuccess(code, result);
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                // A failure has no reply data, so a map of msg, type and isBind is built for the
                // bind callback, while the caller's callback gets only the code and message.
                Map<String, String> result = new HashMap<String, String>();
                result.put("msg", msg);
                result.put("type", callType);
                result.put("isBind", isBind ? "1" : "0");
                if (bindCallback != null) {
                    bindCallback.onResult(code, result);
                }
                if (callback != null) {
                    callback.onFailure(code, msg);
                }
            }

            @Override
            public void onError(int code, String msg) {
                // Errors are delivered as failures, so the caller's onError is never called from a
                // bind or unbind.
                onFailure(code, msg);
            }
        };
    }

    /**
     * Maps the login type to the stage used for failure reports; any type without a case falls
     * back to LOGIN.
     */
    private static String stage(UserType type) {
        switch (type) {
            case NORMAL_TYPE:
                return LoginManager.LOGIN;
            case ANYNOMOUS_TYPE:
                return LoginManager.DIRECT_LOGIN;
            case GOOGLE_TYPE:
                return LoginManager.GOOGLE;
            case FACEBOOK_TYPE:
                return LoginManager.FACEBOOK;
            case TWITTER_TYPE:
                return LoginManager.TWITTER;
            case LINE_TYPE:
                return LoginManager.LINE;
            case NAVER_TYPE:
                return LoginManager.NAVER;
            case HUAWEI_TYPE:
                return LoginManager.HUAWEI;
            default:
                return LoginManager.LOGIN;
        }
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // Forwards activity results to LoginManager.handleActivityResult.
        handleActivityResult(activity, requestCode, resultCode, data);
    }

    @Override
    public void onDestroy(Activity activity) {
        destroy(activity);
    }

    /**
     * This hook and the lifecycle hooks after it do nothing here.
     */
    @Override
    public void onCreate(Activity activity) {
    }

    @Override
    public void onStart(Activity activity) {
    }

    @Override
    public void onResume(Activity activity) {
    }

    @Override
    public void onPause(Activity activity) {
    }

    @Override
    public void onStop(Activity activity) {
    }

    @Override
    public void onRestart(Activity activity) {
    }
}
