/*
 * Holds string constants used as parameter names in the WebView layer, so callers share one
 * spelling of each key instead of repeating literals. The class is final and holds only static
 * fields.
 */
package com.lanrato.riversdk.core.webveiew.model;

/**
 * WebView相关的参数的key值
 */
public final class ParamKeys {

    /**
     * Most keys here are camelCase, but a few, such as is_login, if_back, game_id and role_id, are
     * snake_case, so copy the exact value rather than deriving it from the constant name.
     */
    public static final String LOGIN_NAME = "loginName";
    public static final String LOGIN_TOKEN = "loginToken";
    public static final String TOKEN = "token";
    public static final String TIME_STAMP = "timeStamp";
    public static final String FORWARD = "forward";
    public static final String URL = "url";
    public static final String LOGIN_ACCOUNT = "loginAccount";
    public static final String GAME_ID = "gameId";
    public static final String LANG = "lang";
    public static final String DOMAIN = "domain";
    public static final String SDK_TOKEN = "sdkToken";
    public static final String SDK_TOKEN_DATA = "sdkTokenData";
    public static final String DEVICE_PLATE = "devicePlate";
    public static final String SERVER_ID ="serverId";
    public static final String ZONE = "zone";
    public static final String COUNTRY = "country";
    public static final String USER_NAME = "userName";
    public static final String GAME_CODE = "gameCode";
    public static final String LANGUAGE = "language";
    public static final String APP_LANGUAGE = "appLanguage";
    public static final String APPS = "apps";
    public static final String GPID = "gpid";
    public static final String ROLE_NAME = "roleName";
    public static final String ROLE_LEVEL = "roleLevel";
    public static final String ROLE_ID = "roleId";
    public static final String PRODUCT_ID = "productId";
    public static final String REMARK = "remark";
    public static final String CP_ORDER_ID = "cpOrderId";
    public static final String PARAMS = "params";
    public static final String INCLUDE_NAME = "includeName";
    public static final String REVIEW_STATE = "reviewState";
    public static final String SIGN = "sign";
    public static final String PACKAGE_NAME = "packageName";
    public static final String ORIGIN = "origin";
    public static final String IS_LOGIN = "is_login";
    public static final String IS_SDK = "is_sdk";
    public static final String PAY_AGAIN = "payAgain";
    /**
     * mtimestamp is all lower case, unlike TIME_STAMP's timeStamp; string comparison is
     * case-sensitive, so these are separate keys.
     */
    public static final String MTIMESTAMP= "mtimestamp";
    public static final String MTOKEN= "mtoken";
    public static final String VERSION = "version";
    public static final String PLATFORM_ID = "platformId";
    public static final String API_LEVEL = "apiLevel";
    public static final String DEVICE = "device";
    public static final String IF_BACK = "if_back";
    public static final String HIDE_SDK_LOGO = "hideSDKLogo";
    /**
     * Differs from GAME_ID's value only in spelling (game_id vs gameId), so the two constants
     * yield distinct map keys.
     */
    public static final String GAME_ID_SNAKE = "game_id";
    public static final String USER_ID = "userId";

    /**
     * Marked deprecated, so the compiler warns at each use.
     */
    @Deprecated
    public static final String ACTION = "action";
    public static final String FBID = "fbid";
    /**
     * Differs from ROLE_ID's value (roleId) only in spelling, so both keys can coexist in one
     * parameter set.
     */
    public static final String ROLE_ID_SNAKE = "role_id";
    public static final String PLAT_KEY = "plat";
    public static final String SID = "sid";
    public static final String CID = "cid";
    public static final String SCID = "scid";
    /**
     * Has the same value as PLAT_KEY, so writing both into one map stores a single entry under
     * plat.
     */
    public static final String PLAT_KEY_ALT = "plat";

    public static final String WEB_VIEW_TOKEN = "webViewToken";

    public static final String LOGIN_UID = "loginUID";
    public static final String UID = "uid";
    public static final String LOGIN_TIMESTAMP = "loginTimestamp";
    public static final String LOGIN_SIGN = "loginSign";
    public static final String CP_PRODUCT_ID = "cpProductId";
    public static final String ORIGIN_USER_TYPE = "originUserType";
    public static final String SKIN_BRAND = "skinBrand";
}
