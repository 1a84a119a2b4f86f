/*
 * Holds older event names, each prefixed "custom_", and the parameter keys and values sent with
 * them. The class is marked @Deprecated, so any use of it draws a compiler warning.
 */
package com.lanrato.riversdk.core.monitor.constants;

/**
 * log eventname
 *
 * Deprecated
 */
@Deprecated
public class EventParams {
    /*============= 事件名 start =============*/
    public static final String EVENT_PURCHASE_FAIL = "custom_purchase_failed";
    /**
     * These names cover failure reports for login, web loading and adding a server.
     */
    public static final String EVENT_LOGIN_FAIL = "custom_login_failed";
    public static final String EVENT_WEB_LOAD_FAIL = "custom_web_load_failed";
    public static final String EVENT_ADD_SERVER_FAIL = "custom_add_server_failed";
    public static final String EVENT_WEB_LOADING_FINISH = "custom_web_loading_finish";
    /**
     * Time-based events: API elapsed time, play time and web load time.
     */
    public static final String EVENT_API_ELAPSED_TIME = "custom_api_elapsed_time";
    public static final String EVENT_PLAY_TIME = "custom_play_time";
    public static final String EVENT_FLOATVIEW = "custom_floatview";
    public static final String EVENT_PRIVACY_DIALOG_CLICKED = "custom_privacy_dialog_clicked";
    public static final String EVENT_PUSH = "custom_push";
    public static final String EVENT_USER_CENTER = "custom_user_center";
    public static final String EVENT_WEB_LOAD_TIME = "custom_web_load_time";
    public static final String EVENT_PRE_REGISTER_REWARD = "custom_pre_register_reward"; // 领取预注册奖励
    public static final String EVENT_APP_IN_BACKGROUND = "custom_app_in_background"; // 游戏在后台呆了多久
    public static final String EVENT_SDK_LOGIN = "custom_sdk_login";


    /**
     * Events for showing the login and register screens and for adding a server.
     */
    public static final String EVENT_SHOW_LOGIN_UI = "custom_show_login_ui";
    public static final String EVENT_SHOW_REGISTER_UI = "custom_show_register_ui";
    public static final String EVENT_ADD_SERVER = "custom_add_server";

    public static final String EVENT_FIRST_PURCHASE = "custom_first_purchase";
    /**
     * Event name for a view click.
     */
    public static final String EVENT_VIEW_CLICK = "custom_view_click";
    /*============= 事件名 end =============*/

    /*============= 参数名 start =============*/

    public static final String KEY_WEBVIEW = "webview";
    /**
     * Parameter keys that describe a web load or network result.
     */
    public static final String KEY_URL = "url";
    public static final String KEY_DESCRIPTION = "description";
    /**
     * Same string as the CODE constant in WebOperationTrackManager.
     */
    public static final String KEY_CODE = "code";
    public static final String KEY_LOAD_TIME = "load_time";
    public static final String KEY_NET_CONNECT = "net_connect";
    public static final String KEY_PLAY_TIME = "play_time";
    /**
     * camelCase "timeStamp", unlike the snake_case keys around it.
     */
    public static final String KEY_TIMESTAMP = "timeStamp";
    public static final String KEY_PLAY_ID = "play_id";

    /**
     * Values for showing or hiding the floating view and for the overlay permission answer.
     */
    public static final String KEY_FLOATVIEW = "floatview";
    public static final String KEY_HIDE_FLOATVIEW = "hide_floatview";
    public static final String KEY_SHOW_FLOATVIEW = "show_floatview";
    public static final String KEY_ACCEPT_APPLY_FLOAT_PERMISSION = "accept_apply_float_permission"; // 用户点击接受SDK申请的app顶层显示权限
    public static final String KEY_REJECT_APPLY_FLOAT_PERMISSION = "reject_apply_float_permission"; // 拒绝SDK申请的app顶层显示权限

    /**
     * Values for a push click and for the answer to the notification-permission request.
     */
    public static final String KEY_FIREBASE_PUSH_CLICKED = "firebase_push_clicked"; //firebase推送弹框点击事件值
    public static final String KEY_ACCEPT_APPLY_NOTICE_PERMISSION = "accept_apply_notice_permission"; // 用户接受SDK申请的通知权限
    public static final String KEY_REJECT_APPLY_NOTICE_PERMISSION = "reject_apply_notice_permission"; // 用户拒绝SDK申请的通知权限开启
    /**
     * Short generic values that can be paired with dialog events.
     */
    public static final String KEY_SHOW = "show";
    public static final String KEY_ACCEPT = "accept";
    public static final String KEY_REJECT = "reject";
    public static final String KEY_CLOSE = "close";
    public static final String KEY_CLICK_ACCEPT = "click_accept";



    /**
     * Values for login-related actions.
     */
    public static final String KEY_DIRLOGIN = "dirlogin";
    public static final String KEY_LOGIN = "login";
    public static final String KEY_REGISTER = "register";
    public static final String KEY_LOGOUT = "logout";
    public static final String KEY_EXECUTE_LOGIN = "execute_login";


    public static final String KEY_ADD_SERVER = "add_server";
    /**
     * camelCase keys for the server and role of the player.
     */
    public static final String KEY_SERVER_ID = "serverId";
    public static final String KEY_ROLE_NAME = "roleName";
    public static final String KEY_ROLE_ID = "roleId";
    public static final String KEY_EXECUTE_ADD_SERVER = "execute_add_server";
    /**
     * Values for opening the user center and for pre-registration rewards.
     */
    public static final String KEY_OPEN_USERCENTER = "open_usercenter"; // 打开用户中心
    public static final String KEY_FROM_PRE_REGISTER = "from_pre_register"; // 来自预注册
    public static final String KEY_GET_REWARD_SUCCESS = "get_reward_success"; // 领取奖励成功
    public static final String KEY_GET_REWARD_FAIL = "get_reward_fail"; // 领取奖励失败



    /**
     * Same strings as ReportParams.ERRORCODE and ReportParams.MSG.
     */
    public static final String DATA_ERROR_CODE = "errorCode";
    public static final String DATA_MSG = "msg";

	/*============= 参数名 end =============*/


}
