package com.lanrato.riversdk.core.constant;

import com.lanrato.riversdk.core.config.SDKConfig;

/**
 * Backend base address and the paths the SDK calls, relative to it (no leading "/").
 */
public class ApiPaths {

    /** Not final: tests point it at the server stand-in (GameServer.url()). */
    public static String SDK_DOMAIN = SDKConfig.SDK_DOMAIN;

    /** Install / launch report posted by TrackerManager (the "url" of AdPlugin's request bundle). */
    public static final String INSTALL_REPORT = "sdk/installReport";
    /** Update check (UpdatePlugin.checkUpdate). */
    public static final String CHECK_UPDATE = "sdk/checkUpdate";
    /** Ad-parameter check tool (SdkLocaleUtil.uploadAdParams). */
    public static final String AD_PARAMS = "sdk/receiveParams";

    /** Base of the log-upload service, see getSdkInitUrl. */
    public static final String SDK_LOG = "sdkLog/";
    /** Starts a log upload or renews its token (LogRequestUtils.createUpload). */
    public static final String LOG_CREATE_UPLOAD = SDK_LOG + "createUpload";
    /** Parts already received for an upload (LogRequestUtils.getUploadProgress). */
    public static final String LOG_RESUME_UPLOAD = SDK_LOG + "resumeUpload";
    /** One 5 MB part of a log upload (the task's target url). */
    public static final String LOG_UPLOAD_PART = SDK_LOG + "uploadPart";

    /** Review dialog config (GameReviewManager.getSDKReviewConfig). */
    public static final String REVIEW_CONFIG = "appScore/basic";
    /** Review dialog events (GameReviewManager.reportReviewDialogShow). */
    public static final String REVIEW_COLLECT = "appScore/collectData";
    /** Complaints sent from the review prompt (GameComplainDialog.reportComplainData). */
    public static final String REVIEW_COMPLAIN = "appScore/complain";

    /** Web pages GlobalSDKApi opens in WebViewActivity (with the account appended). */
    public static final String WEB_USER_CENTER = "web/userCenter.html";
    public static final String WEB_BIND_CENTER = "web/bindCenter.html";
    public static final String WEB_ONLINE_CHAT = "web/onlineChat.html";
    public static final String WEB_FAQ = "web/faq.html";
    public static final String WEB_NOTICE = "web/notice.html";
    /** The FAQ page bundled in assets (a full address, not a backend path). */
    public static final String WEB_LOCAL_FAQ = "file:///android_asset/sdk_faq/index.html";
    /** Resource list of the web cache (DefaultWebViewCacheInterceptor.getStaticResourceList). */
    public static final String WEB_RESOURCE_LIST = "web/resourceList";

    /** Award-share paths, relative to SOCIAL_APP_HOST / FBSOCIAL_APP_HOST. */
    public static final String SOCIAL_SERVER_TIME = "common/time";
    public static final String SHARE_CONTENT_FACEBOOK = "ingame/get_share_content";
    public static final String SHARE_REWARD_FACEBOOK = "ingame/get_share_reward";
    public static final String SHARE_CONTENT_TWITTER = "ingame/get_twitter_content";
    public static final String SHARE_REWARD_TWITTER = "ingame/get_twitter_reward";
    public static final String SHARE_CONTENT_KAKAO = "ingame/get_kakao_content";
    public static final String SHARE_REWARD_KAKAO = "ingame/get_kakao_reward";

    /** Facebook social centre paths (SocialRequestUtil), relative to FBSOCIAL_APP_HOST. */
    public static final String FBSOCIAL_INFO = "fbsocial/info";
    public static final String FBSOCIAL_SHARE_CONTENT = "fbsocial/share_content";
    public static final String FBSOCIAL_RED_POINT = "fbsocial/red_point";
    public static final String FBSOCIAL_REWARD_LIST = "fbsocial/reward_list";
    public static final String FBSOCIAL_REWARD_RECORD = "fbsocial/reward_record";
    public static final String FBSOCIAL_FRIEND_STATUS = "fbsocial/friend_status";
    public static final String FBSOCIAL_RECEIVE_GIFT = "fbsocial/receive_gift";
    public static final String FBSOCIAL_PRESENT_GIFT = "fbsocial/present_gift";
    public static final String FBSOCIAL_LIKE_PAGE = "fbsocial/like_page";
    public static final String FBSOCIAL_REPORT_SHARE = "fbsocial/report_share";
    public static final String FBSOCIAL_CLAIM_REWARD = "fbsocial/claim_reward";
    public static final String FBSOCIAL_SEND_INVITE = "fbsocial/send_invite";

    /** Accounts (GlobalLoginManager): guest by device id, token (auto) login, account login and register. */
    public static final String LOGIN_GUEST = "sdk/account/guest";
    public static final String LOGIN_TOKEN = "sdk/account/token";
    public static final String LOGIN_ACCOUNT = "sdk/account/login";
    public static final String REGISTER = "sdk/account/register";
    /** Third-party login, one path per platform, with the platform's token. */
    public static final String LOGIN_GOOGLE = "sdk/account/google";
    public static final String LOGIN_FACEBOOK = "sdk/account/facebook";
    public static final String LOGIN_TWITTER = "sdk/account/twitter";
    public static final String LOGIN_LINE = "sdk/account/line";
    public static final String LOGIN_NAVER = "sdk/account/naver";
    public static final String LOGIN_HUAWEI = "sdk/account/huawei";
    /** Binds a platform's account to the current account, or unbinds the platform. */
    public static final String BIND = "sdk/account/bind";
    public static final String UNBIND = "sdk/account/unbind";

    /** Purchase: create an order, deliver (verify) a store purchase, re-deliver a stored one. */
    public static final String PURCHASE_ORDER = "purchase/createOrder";
    public static final String PURCHASE_DELIVER = "purchase/deliver";
    public static final String PURCHASE_RESUPPLY = "purchase/resupply";

    /** Game helper menu config (GlobalFloatViewHandler.loadFunctionInfo): FunctionInfo for the role. */
    public static final String FLOAT_CONFIG = "sdk/floatView/config";

    /** Full address of a path on the backend. */
    public static String url(String path) {
        return SDK_DOMAIN + path;
    }

    /** Base of the SDK log-upload service, ending with "/". */
    public static String getSdkInitUrl() {
        return SDK_DOMAIN + SDK_LOG;
    }
}
