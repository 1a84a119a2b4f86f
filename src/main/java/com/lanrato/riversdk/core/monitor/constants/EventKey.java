/*
 * Holds the string keys for tracked SDK features such as login, binding, purchase, sharing, web
 * views and app state, plus two parameter key names.
 */
package com.lanrato.riversdk.core.monitor.constants;

public class EventKey {

    //----------【埋点】埋点命名规则  ------------
    public static final String SDK_INIT = "sdk_init";
    public static final String SHOW_PRIVACY = "show_privacy";
    public static final String CALL_LOGIN = "call_login";
    public static final String LOGIN_CALLBACK = "login_callback";
    public static final String CALL_BIND = "call_bind";
    public static final String BIND_CALLBACK = "bind_callback";
    public static final String ADD_SERVER = "add_server";
    public static final String PURCHASE = "purchase";
    public static final String STORE = "store";
    /**
     * Same string as CallLoginType.GOOGLE, so the value alone does not tell which set it came
     * from.
     */
    public static final String GOOGLE = "google";
    public static final String THIRDPART = "third_part";
    public static final String PRE_REGISTER = "pre_register";
    public static final String SHARE = "share";
    public static final String INVITE = "invite";
    public static final String USER_CENTER = "user_center";
    public static final String NETWORK = "network";
    public static final String PLAY_TIME = "play_time";
    public static final String WEB_LOAD_TIME = "web_load_time";
    public static final String APP_BACKGROUND = "app_background";
    public static final String APP_FOREGROUND = "app_foreground";
    public static final String SDK_REGISTER = "sdk_register";
    public static final String FIRST_PURCHASE = "first_purchase";
    /**
     * Written in camelCase, unlike most keys here; a receiver must match it exactly.
     */
    public static final String ACTIVE_DAYS = "activeDays";
    public static final String ONE_DOLLAR = "one_dollar";
    public static final String FLOATVIEW = "floatview";
    public static final String WEBVIEW = "webview";
    public static final String REGISTER = "register";
    /**
     * The constant name and its value differ, so searches for "review" will not find the reported
     * string.
     */
    public static final String REVIEW_DIALOG = "score_dialog";
    public static final String COMPLAIN_DIALOG = "complain_dialog";
    public static final String BUTTON = "button";
    public static final String MSG = "msg";
    /**
     * Also camelCase, like ACTIVE_DAYS.
     */
    public static final String BADWORD = "badWord";
    public static final String TAG = "tag";

    /**
     * These two hold parameter names rather than feature keys: "eventName" and "eventValue".
     */
    public static final String TRIGGER_EVENT = "eventName";
    public static final String EVENT_VALUE = "eventValue";



}
