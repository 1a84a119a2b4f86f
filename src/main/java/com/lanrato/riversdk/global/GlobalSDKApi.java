/*
 * Implements the global platform's SDK entry points by forwarding each call to a core manager,
 * plugin or web page. Activity lifecycle events go to the ad plugin, Firebase, the floating
 * helper, the share channels and the login manager, and activity results are offered to all of
 * them. sqSDKInit prepares the info stores, key, network pool, ads, Firebase, update check and
 * re-delivery. The role and server recorded by sqSDKReportServerCode are stored in
 * UserInformation, and later purchases and the Facebook social center read them from there, so the
 * server should be reported before buying. Callbacks from the core are adapted to the game's
 * SDKCallback, with failures reported as a code plus a "msg" entry.
 */
package com.lanrato.riversdk.global;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.appevents.AppEventsLogger;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.core.RiverSDKApplicationProxy;
import com.lanrato.riversdk.core.ad.AdPlugin;
import com.lanrato.riversdk.core.api.SdkApi;
import com.lanrato.riversdk.core.callback.RequestCallback;
import com.lanrato.riversdk.core.callback.SDKCallback;
import com.lanrato.riversdk.core.callback.SDKCallbackInstance;
import com.lanrato.riversdk.core.callback.ShowViewCallback;
import com.lanrato.riversdk.core.constant.ApiPaths;
import com.lanrato.riversdk.core.facebook.share.FacebookShareManager;
import com.lanrato.riversdk.core.facebook.social.FacebookSocialActivity;
import com.lanrato.riversdk.core.facebook.social.request.SocialRequestUtil;
import com.lanrato.riversdk.core.firebase.helper.FirebaseHelper;
import com.lanrato.riversdk.core.firebase.remoteconfig.RemoteConfigManager;
import com.lanrato.riversdk.core.kakao.KakaoShare;
import com.lanrato.riversdk.core.login.manager.LoginManager;
import com.lanrato.riversdk.core.login.model.UserType;
import com.lanrato.riversdk.core.model.DataMap;
import com.lanrato.riversdk.core.model.RequestEntity;
import com.lanrato.riversdk.core.model.RoleData;
import com.lanrato.riversdk.core.model.SdkInformation;
import com.lanrato.riversdk.core.model.UserInformation;
import com.lanrato.riversdk.core.monitor.RiverDataMonitor;
import com.lanrato.riversdk.core.monitor.analytics.AnalyticsProvider;
import com.lanrato.riversdk.core.net.chunks.NetTaskPoolExecutor;
import com.lanrato.riversdk.core.purchase.callback.PurchaseListener;
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;
import com.lanrato.riversdk.core.purchase.presenter.PurchaseInstrumentation;
import com.lanrato.riversdk.core.purchase.task.PurchaseManager;
import com.lanrato.riversdk.core.resupply.manager.ResupplyManager;
import com.lanrato.riversdk.core.resupply.manager.ResupplyPlugin;
import com.lanrato.riversdk.core.review.GameReviewManager;
import com.lanrato.riversdk.core.share.SocialShareManager;
import com.lanrato.riversdk.core.share.SocialType;
import com.lanrato.riversdk.core.twitter.TwitterShare;
import com.lanrato.riversdk.core.util.AesKeyManager;
import com.lanrato.riversdk.core.util.GoogleBillingErrorHelper;
import com.lanrato.riversdk.core.util.SdkLocaleUtil;
import com.lanrato.riversdk.core.util.UpdatePlugin;
import com.lanrato.riversdk.core.webveiew.manager.WebViewCacheInterceptorInst;
import com.lanrato.riversdk.core.webveiew.utils.WebViewUtil;
import com.lanrato.riversdk.stubs.NaverCafeStub;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The global platform's SdkApi: each call is handed to the core class that does that work.
 */
public class GlobalSDKApi implements SdkApi {

    private static final String TAG = "GlobalSDKApi";

    /**
     * Every login, bind, unbind, login view and lifecycle forward in this class uses this one
     * manager.
     */
    private final GlobalLoginManager loginManager = GlobalLoginManager.getInstance();

    @Override
    public void onCreate(Activity activity) {
        // The launch intent is handed to Firebase before the game activity is marked as opened.
        AdPlugin.getInstance().onActivityCreated(activity);
        GlobalFirebaseManager.getInstance().handleCreateIntent(activity, activity.getIntent());
        GlobalFirebaseManager.getInstance().onGameActivityOpened(activity);
    }

    @Override
    public void onStart(Activity activity) {
    }

    @Override
    public void onResume(Activity activity) {
        // The floating helper is attached on each resume and detached on each pause, so it follows
        // whichever game activity is in front.
        GlobalFloatManager.getInstance().attach(activity);
    }

    @Override
    public void onPause(Activity activity) {
        AdPlugin.getInstance().onActivityPaused(activity);
        GlobalFloatManager.getInstance().detach(activity);
    }

    @Override
    public void onStop(Activity activity) {
        AdPlugin.getInstance().onActivityStopped(activity);
    }

    @Override
    public void onDestroy(Activity activity) {
        // Each share channel and the login manager release what they hold for this activity; the
        // floating helper is destroyed entirely, not just detached.
        AdPlugin.getInstance().onActivityDestroyed(activity);
        SocialShareManager.getInstance().release(activity);
        FacebookShareManager.getInstance().dispose(activity);
        KakaoShare.getInstance().dispose(activity);
        TwitterShare.getInstance().dispose(activity);
        loginManager.onDestroy(activity);
        GlobalFloatManager.getInstance().destroy();
    }

    @Override
    public void onRestart(Activity activity) {
    }

    @Override
    public void onNewIntent(Activity activity, Intent intent) {
        GlobalFirebaseManager.getInstance().handleNewIntent(activity, intent);
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // The same result goes to all five receivers in turn; nothing here chooses one of them by
        // requestCode.
        SocialShareManager.getInstance().forwardActivityResult(activity, requestCode, resultCode, data);
        FacebookShareManager.getInstance().onActivityResult(activity, requestCode, resultCode, data);
        KakaoShare.getInstance().onActivityResult(activity, requestCode, resultCode, data);
        TwitterShare.getInstance().onActivityResult(activity, requestCode, resultCode, data);
        loginManager.onActivityResult(activity, requestCode, resultCode, data);
    }

    @Override
    public void sqSDKInit(Activity activity) {
        // Without a callback the init steps still run, but no result is reported.
        sqSDKInit(activity, null);
    }

    /**
     * Fills the info stores, readies the AES key, starts the ad SDKs (which post the install
     * report) and records sdk_init; then answers 1.
     */
    @Override
    public void sqSDKInit(final Activity activity, SDKCallback callback) {
        LogHelper.i(TAG, "sqSDKInit activity=" + activity);
        SdkInformation sdkInformation = SdkInformation.getInstance();
        // The config map is read for PRODUCTID before initIfNeeded runs, so it must already be
        // readable at this point.
        sdkInformation.initIfNeeded(activity, sdkInformation.getConfigMap().getStringData("PRODUCTID"));
        UserInformation.getInstance().init(activity);
        // The AES key and the network pool are prepared ahead of the steps below that post
        // requests: the install report, the update check and the restore.
        AesKeyManager.getInstance().init(activity);
        NetTaskPoolExecutor.init(activity);

        Bundle reportBundle = new Bundle();
        // The ad plugin receives the install-report endpoint in a Bundle under "url".
        reportBundle.putString("url", ApiPaths.url(ApiPaths.INSTALL_REPORT));
        AdPlugin.getInstance().initAdSdk(activity, sdkInformation.getConfigMap(), reportBundle);
        AdPlugin.getInstance().hookLifecycleCallbacks(activity.getApplication());
        AdPlugin.getInstance().activateApp(activity);
        AdPlugin.getInstance().onCreate(activity);
        GlobalFirebaseManager.getInstance().start(activity);
        FirebaseHelper.getInstance().fetchRemoteConfig(activity, new FirebaseHelper.ConfigFetchCallback() {
            @Override
            public void onComplete(FirebaseRemoteConfig config) {
                // Once the remote config is fetched, the string under this activity's condition
                // key is saved as the condition event.
                RemoteConfigManager.getInstance().saveConditionEvent(activity,
                        config.getString(RemoteConfigManager.getConditionKey(activity)));
            }
        });
        UpdatePlugin.checkUpdate(activity.getApplicationContext(), ApiPaths.url(ApiPaths.CHECK_UPDATE),
                ResourceUtils.getString(activity, "r1_sdk_update_title"), ResourceUtils.getString(activity, "r1_sdk_update_message"),
                ResourceUtils.getString(activity, "r1_sdk_update_confirm"));

        // Re-delivery is given a GlobalPurchasePresenter, so saved purchases are rebuilt by its
        // buildParams and sent to its getResupplyUrl.
        ResupplyPlugin.getInstance().init(activity.getApplicationContext(), new GlobalPurchasePresenter());
        ResupplyManager.getInstance().restoreAsync(activity);

        GameReviewManager.getInstance().getSDKReviewConfig(activity);
        WebViewCacheInterceptorInst.getInstance().init(activity);
        RiverDataMonitor.getInstance().trackSDKInit();
        // Code 1 with "init success" is sent whenever a callback is given; nothing above changes
        // that result.
        if (callback != null) {
            Map<String, String> result = new HashMap<String, String>();
            result.put("msg", "init success");
            callback.onResult(1, result);
        }
    }

    /**
     * Sets the SDK language (an SDKLocale code) on the Activity and the application; an unknown
     * code gives the device language. The app language sent to the backend follows it.
     */
    @Override
    public void sqSDKSetLocalLanguage(Activity activity, int language) {
        // An unknown code is only logged; it is still stored and then resolves to the device
        // language.
        if (!SdkLocaleUtil.containsLocale(language)) {
            LogHelper.w(TAG, "sqSDKSetLocalLanguage unknown language " + language + ", the device language is used");
        }
        UserInformation.getInstance().setSdkLocale(language);
        SdkLocaleUtil.configSdkLocale(activity);
        // Both the Activity and the application context are configured, so resources loaded
        // through either one follow the new language.
        SdkLocaleUtil.configSdkLocale(activity.getApplicationContext());
        Locale locale = SdkLocaleUtil.getSysLocale(language);
        // For a resolved locale such as en_US, the language sent is "en" and the full tag is
        // "en_US".
        SdkLocaleUtil.configAppLanguage(locale.getLanguage(), locale.toString());
    }

    @Override
    public void sqSDKAutoLogin(Activity activity, SDKCallback callback) {
        // Every login entry point initializes the login manager with the current activity before
        // acting, so none of them depends on an earlier call.
        loginManager.init(activity);
        loginManager.autoLogin(activity, toRequestCallback(callback));
    }

    @Override
    public void sqSDKGuestLogin(Activity activity, SDKCallback callback) {
        // The platform logins below differ only in the UserType they pass to login().
        login(activity, UserType.ANYNOMOUS_TYPE, callback);
    }

    @Override
    public void sqSDKGoogleLogin(Activity activity, SDKCallback callback) {
        login(activity, UserType.GOOGLE_TYPE, callback);
    }

    @Override
    public void sqSDKFacebookLogin(Activity activity, SDKCallback callback) {
        login(activity, UserType.FACEBOOK_TYPE, callback);
    }

    @Override
    public void sqSDKTwitterLogin(Activity activity, SDKCallback callback) {
        login(activity, UserType.TWITTER_TYPE, callback);
    }

    @Override
    public void sqSDKHuaweiLogin(Activity activity, SDKCallback callback) {
        login(activity, UserType.HUAWEI_TYPE, callback);
    }

    @Override
    public void sqSDKNaverLogin(Activity activity, SDKCallback callback) {
        login(activity, UserType.NAVER_TYPE, callback);
    }

    @Override
    public void sqSDKLineLogin(Activity activity, SDKCallback callback) {
        login(activity, UserType.LINE_TYPE, callback);
    }

    @Override
    public void sqSDKBindPlatform(Activity activity, UserType type, SDKCallback callback) {
        loginManager.init(activity);
        // Bind and unbind results are adapted like logins: code and map on success, code and
        // {"msg"} otherwise.
        loginManager.bind(activity, type, toRequestCallback(callback));
    }

    @Override
    public void sqSDKUnbindPlatform(Activity activity, UserType type, SDKCallback callback) {
        loginManager.init(activity);
        loginManager.unbind(activity, type, toRequestCallback(callback));
    }

    @Override
    public void sqSDKPresentLoginView(Activity activity, SDKCallback callback) {
        loginManager.init(activity);
        // Unlike the other login calls, the game's callback is passed through unchanged.
        loginManager.presentLoginView(activity, callback);
    }

    @Override
    public void sqSDKSetSwitchAccountCallback(SDKCallback callback) {
        // Only stored here; the login manager decides when these callbacks fire.
        loginManager.setSwitchAccountCallback(callback);
    }

    @Override
    public void sqSDKSetAccountBindCallback(SDKCallback callback) {
        loginManager.setBindCallback(callback);
    }

    @Override
    public void sqSDKReportServerCode(Activity activity, String serverCode) {
        // Only the server changes; the role id, name and level already held in UserInformation are
        // sent again with it.
        UserInformation userInformation = UserInformation.getInstance();
        reportServerCode(activity, new RoleData(serverCode, userInformation.getRoleId(),
                userInformation.getRoleName(), userInformation.getRoleLevel()));
    }

    /**
     * nickName is the role's name; profession identifies the role (its id).
     */
    @Override
    public void sqSDKReportServerCode(Activity activity, String serverCode, String nickName, String profession) {
        // The role level is not passed in, so the stored level is kept.
        reportServerCode(activity, new RoleData(serverCode, profession, nickName,
                UserInformation.getInstance().getRoleLevel()));
    }

    /**
     * Keys as in RequestEntity: serverId, roleId, roleName, roleLevel, vipLevel, diamonds.
     */
    @Override
    public void sqSDKReportServerCode(Activity activity, Bundle customParams) {
        // A null bundle and any missing key give "", so stored role fields become empty strings
        // rather than null.
        Bundle params = customParams == null ? new Bundle() : customParams;
        reportServerCode(activity, new RoleData(params.getString(RequestEntity.SERVERID, ""),
                params.getString(RequestEntity.ROLEID, ""), params.getString(RequestEntity.ROLENAME, ""),
                params.getString(RequestEntity.ROLELEVEL, ""), params.getString(RequestEntity.VIPLEVEL, ""),
                params.getString(RequestEntity.DIAMONDS, "")));
    }

    private void reportServerCode(Activity activity, RoleData roleData) {
        LogHelper.i(TAG, "reportServerCode " + roleData);
        UserInformation userInformation = UserInformation.getInstance();
        // The role is written to UserInformation before the tracking, Firebase, re-delivery and
        // floating-helper steps run, so each of them reads the new server and role.
        userInformation.init(activity);
        userInformation.setServerCode(roleData.getServerId());
        userInformation.setRoleId(roleData.getRoleId());
        userInformation.setRoleName(roleData.getRoleName());
        userInformation.setRoleLevel(roleData.getRoleLevel());
        RiverDataMonitor.getInstance().trackAddServer(roleData);
        GlobalFirebaseManager.getInstance().reportServerCode(activity);
        // Entering a server is what lets pending purchases for this role be delivered in game.
        ResupplyPlugin.getInstance().handleEnterServer(activity);
        ResupplyManager.getInstance().resupplyInGame(activity);
        // The floating helper is given the same RoleData that was tracked.
        GlobalFloatManager.getInstance().setModel(roleData);
    }

    @Override
    public void sqSDKPresentUserCenterView(Activity activity, ShowViewCallback callback) {
        // withAccount adds the current account to the page address before it is opened; the bind
        // center, chat, FAQ and notice pages follow the same pattern.
        WebViewUtil.openUrl(activity, WebViewUtil.withAccount(ApiPaths.url(ApiPaths.WEB_USER_CENTER)), callback);
    }

    @Override
    public void sqSDKPresentUserBindCenter(Activity activity, ShowViewCallback callback) {
        WebViewUtil.openUrl(activity, WebViewUtil.withAccount(ApiPaths.url(ApiPaths.WEB_BIND_CENTER)), callback);
    }

    @Override
    public void sqSDKPresentOnlineChatView(Activity activity) {
        // The chat page is opened without a callback, so the caller hears nothing when it closes.
        WebViewUtil.openUrl(activity, WebViewUtil.withAccount(ApiPaths.url(ApiPaths.WEB_ONLINE_CHAT)), null);
    }

    @Override
    public void sqSDKPresentFAQView(Activity activity, ShowViewCallback callback) {
        WebViewUtil.openUrl(activity, WebViewUtil.withAccount(ApiPaths.url(ApiPaths.WEB_FAQ)), callback);
    }

    @Override
    public void sqSDKPresentLocalFAQView(Activity activity, ShowViewCallback callback) {
        // The local FAQ path is opened as given: it does not go through ApiPaths.url and carries
        // no account.
        WebViewUtil.openUrl(activity, ApiPaths.WEB_LOCAL_FAQ, callback);
    }

    @Override
    public void sqSDKInAppPurchase(Activity activity, String currency, String amount, String productId, String productName, String productDes, String extraParam, String eventName, SDKCallback callback) {
        // This form passes a null product token and a quantity of 1.
        sqSDKInAppPurchase(activity, currency, amount, productId, productName, productDes, extraParam, eventName, null, 1, callback);
    }

    @Override
    public void sqSDKInAppPurchase(Activity activity, String currency, String amount, String productId, String productName, String productDes, String extraParam, String eventName, int quantity, SDKCallback callback) {
        sqSDKInAppPurchase(activity, currency, amount, productId, productName, productDes, extraParam, eventName, null, quantity, callback);
    }

    /**
     * The role and server are the ones last reported; extraParam goes to the server as the remark.
     */
    @Override
    public void sqSDKInAppPurchase(Activity activity, String currency, String amount, String productId, String productName, String productDes, String extraParam, String eventName, String productToken, int quantity, SDKCallback callback) {
        PurchaseInfo purchaseInfo = new PurchaseInfo();
        purchaseInfo.setProductId(productId);
        purchaseInfo.setRemark(extraParam);
        // Server and role come from the last sqSDKReportServerCode call, not from the arguments.
        purchaseInfo.setServerId(UserInformation.getInstance().getServerCode());
        purchaseInfo.setRoleId(UserInformation.getInstance().getRoleId());
        purchaseInfo.setRoleName(UserInformation.getInstance().getRoleName());
        purchaseInfo.setRoleLevel(UserInformation.getInstance().getRoleLevel());
        RiverDataMonitor.getInstance().trackCallPurchase(purchaseInfo);
        // The game's callback is wrapped with Google Billing error handling and registered under
        // PURCHASE; if the wrapper returns null, nothing is registered.
        SDKCallback wrapped = GoogleBillingErrorHelper.wrapCallback(activity, 0, callback);
        if (wrapped != null) {
            SDKCallbackInstance.getInstance().registerCallback(SDKCallbackInstance.SDKCallbackType.PURCHASE, wrapped);
        }
        // The purchase screen is named by class, and GlobalPurchaseView starts the purchase as
        // soon as it is created.
        PurchaseManager.openPurchase(activity, GlobalPurchaseView.class.getName(), purchaseInfo);
    }

    /**
     * Keys as the parameter names of the other forms; quantity is an int.
     */
    @Override
    public void sqSDKInAppPurchase(Activity activity, Bundle customParams, SDKCallback callback) {
        // A null bundle acts as an empty one, so every string is null and quantity defaults to 1.
        Bundle params = customParams == null ? new Bundle() : customParams;
        sqSDKInAppPurchase(activity, params.getString("currency"), params.getString("amount"), params.getString("productId"),
                params.getString("productName"), params.getString("productDes"), params.getString("extraParam"),
                params.getString("eventName"), params.getString("productToken"), params.getInt("quantity", 1), callback);
    }

    @Override
    public void sqSDKReportGoogleEvent(Context context, String eventName, String userId) {
        // The user id is set on Firebase before the event is sent, and the event itself carries an
        // empty parameter map.
        FirebaseAnalytics.getInstance(context).setUserId(userId);
        RiverDataMonitor.getInstance().withAnalytics(AnalyticsProvider.FIREBASE)
                .trackEvent(eventName, new HashMap<String, Object>());
    }

    @Override
    public void sqSDKReportFacebookEvent(Context context, String eventName, double valueToSum, String userId) {
        Bundle params = new Bundle();
        params.putString("userId", userId);
        // The user id is sent as the event's only parameter, together with valueToSum.
        AppEventsLogger.newLogger(context).logEvent(eventName, valueToSum, params);
    }

    @Override
    public void sqSDKPresentNoticeView(Context context, ShowViewCallback callback) {
        WebViewUtil.openUrl(context, WebViewUtil.withAccount(ApiPaths.url(ApiPaths.WEB_NOTICE)), callback);
    }

    @Override
    public void sqSDKLogout(Context context, SDKCallback callback) {
        // The stored user is cleared before the login manager is torn down; the callback then gets
        // code 1 with "success".
        UserInformation.getInstance().clearUser();
        loginManager.destroy(context);
        if (callback != null) {
            Map<String, String> result = new HashMap<String, String>();
            result.put("msg", "success");
            callback.onResult(1, result);
        }
    }

    @Override
    public void sqSDKFacebookShare(final Activity activity, final String contentType, final String contentTitle, final String contentUrl, final String imageUrl, final String description, final SDKCallback callback) {
        SocialShareManager.getInstance().share(activity, SocialType.FACEBOOK_TYPE, contentTitle,
                joinText(description, contentUrl), imageUrl, tracked(SocialType.FACEBOOK_TYPE, false, callback));
    }

    @Override
    public void sqSDKPresentFacebookSocialCenter(final Activity activity, final String biImageUrl, final String digestLink, final String iconImageUrl) {
        DataMap config = SdkInformation.getInstance().getConfigMap();
        Bundle request = new Bundle();
        // The request bundle holds the host and secret from the config, and the params bundle
        // holds the game, role and image fields; FacebookSocialActivity receives both as extras.
        request.putString(SocialRequestUtil.HOST_KEY, config.getStringData("FBSOCIAL_APP_HOST"));
        request.putString(SocialRequestUtil.SECRET_KEY, config.getStringData("SECRETKEY"));
        UserInformation user = UserInformation.getInstance();
        Bundle params = new Bundle();
        params.putString("appId", config.getStringData("FACEBOOK_APP_ID"));
        params.putString("gameId", config.getStringData("PRODUCTID"));
        params.putString("serverId", user.getServerCode());
        params.putString("roleId", user.getRoleId());
        params.putString("roleName", user.getRoleName());
        params.putString("biImageUrl", biImageUrl);
        params.putString("digestLink", digestLink);
        params.putString("iconImageUrl", iconImageUrl);
        Intent intent = new Intent(activity, FacebookSocialActivity.class);
        intent.putExtra(FacebookSocialActivity.REQUEST_BUNDLE, request);
        intent.putExtra(FacebookSocialActivity.PARAMS_BUNDLE, params);
        activity.startActivity(intent);
    }

    @Override
    public void sqSDKKakaoShare(Activity activity, String contentType, String contentTitle, String contentUrl, String imageUrl, String description, SDKCallback callback) {
        SocialShareManager.getInstance().share(activity, SocialType.KAKAO_TYPE, contentTitle,
                joinText(description, contentUrl), imageUrl, tracked(SocialType.KAKAO_TYPE, false, callback));
    }

    @Override
    public void sqSDKOpenWebFloatView(Activity activity, String url, String paramToken, String gameTitle) {
        WebViewUtil.openWebFloatView(activity, url, paramToken, gameTitle);
    }

    @Override
    public boolean sqSDKhasLogin() {
        return LoginManager.isLoggedIn();
    }

    @Override
    public void sqSDKRequestGoogleSkuDetail(Activity activity, List<String> skuList, SDKCallback callback) {
        sqSDKRequestGoogleSkuDetail(activity, 0, skuList, callback);
    }

    /**
     * On success the map holds each known product id with its details JSON; the store is the one
     * RiverSDK.Store selects.
     */
    @Override
    public void sqSDKRequestGoogleSkuDetail(Activity activity, int itemType,List<String> skuList, final SDKCallback callback) {
        // Only the exact value "oneStore" selects ONESTORE; any other value, or none at all,
        // queries Google Play.
        String store = SdkInformation.getInstance().getDataBundle().getStringData("RiverSDK.Store");
        PlatformInfo.Platform platform = "oneStore".equals(store) ? PlatformInfo.Platform.ONESTORE : PlatformInfo.Platform.GOOGLEPLAY;
        PurchaseInstrumentation.getInstance().queryProductIdDetails(activity, platform, itemType, skuList, new PurchaseListener<JSONObject>() {
            @Override
            public void onFailure(int statusCode, String statusMessage) {
                Map<String, String> result = new HashMap<String, String>();
                result.put("msg", statusMessage);
                if (callback != null) {
                    callback.onResult(statusCode, result);
                }
            }

            @Override
            public void onCancel() {
                // A cancel is reported like a failure, with code -1 and "msg" set to "cancel".
                onFailure(-1, "cancel");
            }

            @Override
            public void onError(int errorCode, String errorMsg, Map<String, Object> errorData) {
                onFailure(errorCode, errorMsg);
            }

            @Override
            public void onSuccess(JSONObject details) {
                Map<String, String> result = new HashMap<String, String>();
                Iterator<String> keys = details.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    // Each product id maps to the JSON text of its own details object.
                    result.put(key, details.optJSONObject(key).toString());
                }
                if (callback != null) {
                    // Success always reports code 1 with the map built above.
                    callback.onResult(1, result);
                }
            }
        });
    }

    @Override
    public void sqSDKShareToSocialAPP(Activity activity, SocialType socialType, String shareContentPicUrl, String shareContentHashTag, String shareLink, SDKCallback callback) {
        // Messenger shares only the link; the others post hashtag and link as text, the picture as media.
        String text = socialType == SocialType.MESSENGER_TYPE ? shareLink : joinText(shareContentHashTag, shareLink);
        SocialShareManager.getInstance().share(activity, socialType, null, text, shareContentPicUrl, tracked(socialType, false, callback));
    }

    @Override
    public void sqSDKShareToSocialAPP(Activity activity, SocialType socialType, String shareContentPicUrl, String shareContentImage, String shareContentVideo, String shareContentHashTag, String shareLink, SDKCallback callback) {
        // The first non-empty value wins in this order: image, then picture URL, then video.
        String media = StringUtils.isNotEmpty(shareContentImage) ? shareContentImage
                : StringUtils.isNotEmpty(shareContentPicUrl) ? shareContentPicUrl : shareContentVideo;
        sqSDKShareToSocialAPP(activity, socialType, media, shareContentHashTag, shareLink, callback);
    }

    @Override
    public void sqSDKInviteFBFriends(Activity activity, String title, String message, SDKCallback callback) {
        // An invite with a title and a message is the Facebook game request, to friends the player picks.
        SocialShareManager.getInstance().sendFacebookRequest(activity, title, message, tracked(SocialType.FACEBOOK_TYPE, true, callback));
    }

    @Override
    public void sqSDKFBInGameFriendInfo(Activity activity, SDKCallback callback) {
        // The game's callback is passed through unchanged.
        SocialShareManager.getInstance().loginFacebook(activity, callback);
    }

    @Override
    public void sqSDKPresentNaverSDKMainView(Activity activity) {
        NaverCafeStub.startHome(activity);
    }

    @Override
    public void sqSDKGetDeepLinkData(Activity activity, Intent intent, SDKCallback callback) {
        // Deep-link data comes back like a login result: code and map, or code and {"msg"}.
        SocialShareManager.getInstance().getDeepLink(activity, intent, toRequestCallback(callback));
    }

    @Override
    public void sqSDKOpenLink(Activity activity, String linkUrl, ShowViewCallback callback) {
        WebViewUtil.openUrl(activity, linkUrl, callback);
    }

    /**
     * AppsFlyer conversion data reaches the callback with code 1; a failure with code 0 and "msg".
     */
    @Override
    public void sqSDKSetAdChannelDataCallback(Activity activity, final SDKCallback callback) {
        // A null callback passes null to setConversionCallback instead of a wrapper.
        AdPlugin.getInstance().setConversionCallback(callback == null ? null : new RequestCallback<Map<String, String>>() {
            @Override
            public void onSuccess(int code, Map<String, String> data) {
                callback.onResult(code, data);
            }

            @Override
            public void onFailure(int code, String msg) {
                Map<String, String> result = new HashMap<String, String>();
                result.put("msg", msg);
                callback.onResult(code, result);
            }

            @Override
            public void onError(int code, String msg) {
                // Errors are reported the same way as failures.
                onFailure(code, msg);
            }
        });
    }

    /**
     * Sends the game event (product, currency, amount); a USD amount also counts as dollars.
     */
    @Override
    public void sqSDKTrackGameEvent(String currency, String realMoney, String productId) {
        RiverDataMonitor.getInstance().trackGameEvent(productId, currency, realMoney);
        // The currency check ignores case, so "usd" also counts; "4.99" is tracked as 4.99
        // dollars, while a value such as "abc" fails to parse, is logged and is skipped.
        if ("USD".equalsIgnoreCase(currency)) {
            try {
                RiverDataMonitor.getInstance().trackNDollars(Float.parseFloat(realMoney));
            } catch (RuntimeException e) {
                LogHelper.w(TAG, "sqSDKTrackGameEvent realMoney is not a number: " + realMoney);
            }
        }
        // The event's key and value, as trackGameEvent takes them, may open the review prompt.
        GameReviewManager.getInstance().checkShowReviewDialog(RiverSDKApplicationProxy.getCurrentActivity(), currency, realMoney);
    }

    @Override
    public void sqSDKSetGameVersion(String gameVersion) {
        // The game version is only handed to RiverDataMonitor.
        RiverDataMonitor.getInstance().setGameVersion(gameVersion);
    }

    @Override
    public void sqSDKOpenGameHelper(Activity activity) {
        // Opens the floating helper on the given activity.
        GlobalFloatManager.getInstance().open(activity);
    }

    /** The game's share or invite callback: each result is tracked once, as the game hears it. */
    private static SDKCallback tracked(final SocialType type, final boolean invite, final SDKCallback callback) {
        // The result is tracked before the game's callback runs, and it is tracked even when that
        // callback is null; the code is sent as its decimal string.
        return new SDKCallback() {
            @Override
            public void onResult(int code, Map<String, String> result) {
                if (invite) {
                    RiverDataMonitor.getInstance().trackInvite(type, String.valueOf(code));
                } else {
                    RiverDataMonitor.getInstance().trackShare(type, String.valueOf(code));
                }
                if (callback != null) {
                    callback.onResult(code, result);
                }
            }
        };
    }

    /**
     * For example, ("#tag", "L") gives "#tag L", ("", "L") gives "L", and ("#tag", null) gives
     * "#tag".
     */
    private static String joinText(String first, String second) {
        if (StringUtils.isEmpty(first)) {
            return second;
        }
        return StringUtils.isEmpty(second) ? first : first + " " + second;
    }

    private void login(Activity activity, UserType type, SDKCallback callback) {
        loginManager.init(activity);
        // Account and password are null for these logins; only the UserType chooses the path.
        loginManager.login(activity, type, null, null, toRequestCallback(callback));
    }

    /** The game's SDKCallback for a login step: code and map, or code and {"msg"}. */
    private static RequestCallback<Map<String, String>> toRequestCallback(final SDKCallback callback) {
        // A null game callback makes every outcome a no-op; errors go through onFailure, so both
        // arrive as code and {"msg"}.
        return new RequestCallback<Map<String, String>>() {
            @Override
            public void onSuccess(int code, Map<String, String> result) {
                if (callback != null) {
                    callback.onResult(code, result);
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                if (callback != null) {
                    Map<String, String> result = new HashMap<String, String>();
                    result.put("msg", msg);
                    callback.onResult(code, result);
                }
            }

            @Override
            public void onError(int code, String msg) {
                onFailure(code, msg);
            }
        };
    }
}
