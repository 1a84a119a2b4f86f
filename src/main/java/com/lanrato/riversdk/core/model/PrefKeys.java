/*
 * Defines fixed string constants that name preference entries for login, tokens, role, payment,
 * locale, deep links, permission dialogs, resources, review config and uploads. The class has no
 * state and no methods. Each value is meant as an exact key string for a store such as PrefStore,
 * whose methods take a String key. Changing a value makes entries saved under the old string
 * unreachable, so the values must stay stable; the identifiers can be renamed freely.
 */
package com.lanrato.riversdk.core.model;

/**
 * All members are public static final String literals, so they are compile-time constants that
 * javac copies into the code that uses them; a changed value takes effect there only after that
 * code is recompiled.
 */
public class PrefKeys {

    //用户信息唯一标识
    public static final String userIdKey = "PREF_USERID";
    //登录帳号
    public static final String loginAccountKey = "PREF_LOGINACCOUNT";
    //用户名
    public static final String userNameKey = "PREF_USERNAME";
    //密码
    public static final String passwordKey = "PREF_PWD";
    //是否绑定
    public static final String isBindKey = "PREF_ISBIND";
    //当前用户类型
    public static final String currentUserTypeKey = "PREF_CUR_USERTYPE";
    //用户类型
    public static final String userTypeKey = "PREF_USERTYPE";
    //绑定账号
    public static final String bindingUserKey = "PREF_BINDINGUSER";
    //自动登录标识
    public static final String autoLogonFlagKey = "PREF_AUTO_LOGON_FLAG";
    //登录状态
    public static final String logonStatusKey = "PREF_LOGON_STATUS";
    //用户信息存储
    public static final String accountsKey = "PREF_ACCOUNTS";
    //登录令牌
    public static final String loginTokenKey = "PREF_LOGIN_TOKEN";
    /**
     * Key for the game token. It is a separate string from loginTokenKey and sessionTokenKey, so
     * storing one token never overwrites the others.
     */
    public static final String gameTokenKey = "PREF_GAME_TOKEN";
    /**
     * The session token, kept apart from the login and game tokens.
     */
    public static final String sessionTokenKey = "PREF_SESSION_TOKEN";
    /**
     * Key for the login time stamp, kept next to the token keys.
     */
    public static final String loginTimestampKey = "PREF_LOGIN_TIMESTAMP";
    //服务器编号
    public static final String serverCodeKey = "PREF_SERVER_CODE";
    //角色 Id
    public static final String roleIdKey = "PREF_ROLE_ID";
    //角色名称
    public static final String roleNameKey = "PREF_ROLE_NAME";
    //角色级别
    public static final String roleLevelKey = "PREF_ROLE_LEVEL";
    //GPID
    public static final String gpidKey = "PREF_GPID";
    //自定义用户 Id
    public static final String customUserIdKey = "PREF_CUSTOM_USERID";
    //应用列表
    public static final String appsKey = "PREF_APPS";
    //CP订单id
    public static final String cpOrderIdKey = "PREF_CP_ORDERID";
    //商品Id
    public static final String productIdKey = "PREF_PRODUCTID";
    //订单id
    public static final String orderIdKey = "PREF_ORDERID";
    //订单备注
    public static final String remarkKey = "PREF_REMARK";
    //支付类型
    public static final String purchaseTypeKey = "PREF_PURCHASE_TYPE";

    //第三方支付 交易状态
    public static final String thirdPaymentStatusKey = "PREF_THRIDPAYMENT_STATUS";
    //升级账单
    public static final String upgradeBillKey = "PREF_UPGRADE_BILL";
    /**
     * Key for the first-purchase entry, grouped with the payment and billing keys around it.
     */
    public static final String firstPurchaseKey = "PREF_FIRST_PURCHASE";
    //预约登记Reward信息
    public static final String preRegisterRewardKey = "PREF_IS_GET_PRE_REGISTER_REWEARD";
    //是否为预约用户
    public static final String fromPreRegisterKey = "PREF_IS_FROM_PRE_REGISTER";
    //商店内购数据
    public static final String storePurchaseDataKey = "PRE_STORE_PURCHASE_DATA";
    /**
     * app 语言
     */
    public static final String appLocaleKey = "PREF_APP_LOCALE";
    /**
     * app 语言
     */
    public static final String appLanguageKey = "PREF_APPLANGUAGE";
    //首次登录标识
    public static final String firstLogonFlagKey = "PREF_FIRST_LOGON_FLAG";
    //deeplink 标识
    public static final String deepLinkFlagKey = "PREF_DEEPLINK_FLAG";
    //DeepLink 的 Url
    public static final String deepLinkUrlKey = "PREF_DEEPLINK_URL";
    // 当前的第三方登录平台.
    public static final String thirdPlatformKey = "PREF_THRID_PLATFORM";

    //日志记录状态
    public static final String logStatusKey = "PREF_LOG_STATUS";

    /**
     * Key for the FCM push token.
     */
    public static final String fcmTokenKey = "PREF_FCM_TOKEN";

    /**
     * 最近一次权限弹窗时间
     */
    public static final String lastPermissionDialogTimeKey = "PREF_LAST_SHOW_PERMISSION_DIALOG_TIME";

    /**
     * 最近权限弹窗次数
     */
    public static final String lastPermissionDialogCountKey = "PREF_LAST_SHOW_PERMISSION_DIALOG_COUNT";

    /**
     * Notification 权限数据
     */
    public static final String notificationDataKey = "PREF_NOTIFICATION_DATA";
    /**
     * 条件事件
     */
    public static final String conditionEventKey = "PREF_CONDITION_EVENT";

    //资源版本号
    public static final String resourceVersionKey = "PREF_RESOURCE_VERSION";
    //资源文件列表
    public static final String resourceListKey = "PREF_RESOURCE_LIST";
    //静态资源文件列表
    public static final String htmlListKey = "PREF_HTML_LIST";

    /**
     * Key for the saved screen orientation.
     */
    public static final String screenOrientationKey = "PREF_SCREEN_ORIENTATION";

    /**
     * 保存请求Review config的版本号
     */
    public static  final  String reviewConfigVersionKey = "PREF_REVIEW_CONFIG_VERSION";

    /**
     * 保存 review config 的值
     */
    public static  final  String reviewConfigKey = "PREF_REVIEW_CONFIG";


    /**
     * Key for the upload id. It and the two keys below share the PREF_UPLOAD_ prefix and name an
     * upload's id, token and finished parts.
     */
    public static final String uploadIdKey = "PREF_UPLOAD_ID";
    /**
     * Key for the upload token.
     */
    public static final String uploadTokenKey = "PREF_UPLOAD_TOKEN";
    /**
     * Key for the upload's finished parts.
     */
    public static final String uploadFinishedPartsKey = "PREF_UPLOAD_FINISHED_PARTS";


}
