/*
 * Turns SDK, game, ad and failure callbacks into named analytics events. Each method builds a
 * parameter map and passes it to TrackEventUtil together with the context, the analytics binding
 * given at construction and a shared listener list. That list starts with a
 * FirebaseConditionEventListener, grows through registerTrackEventListener, and is handed to
 * handlers created by withAnalytics. Most SDK actions go through the tag-plus-action overloads
 * with tags custom_sdk_func, custom_sdk_statistics, custom_sdk_ui or custom_sdk_failed, while the
 * ad report methods and trackGameEvent name an AnalyticsProvider directly.
 */
package com.lanrato.riversdk.core.monitor.handler;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.lanrato.riversdk.common.utils.GsonUtils;
import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.core.login.model.UserType;
import com.lanrato.riversdk.core.model.RoleData;
import com.lanrato.riversdk.core.model.UserInformation;
import com.lanrato.riversdk.core.monitor.analytics.AnalyticsProvider;
import com.lanrato.riversdk.core.monitor.analytics.IRiverDataAnalytics;
import com.lanrato.riversdk.core.monitor.constants.CallLoginType;
import com.lanrato.riversdk.core.monitor.dao.EventDao;
import com.lanrato.riversdk.core.monitor.listener.FirebaseConditionEventListener;
import com.lanrato.riversdk.core.monitor.listener.ITrackEventListener;
import com.lanrato.riversdk.core.monitor.utils.RiverAutoTrackHelper;
import com.lanrato.riversdk.core.monitor.utils.TrackEventUtil;
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;
import com.lanrato.riversdk.core.share.SocialType;
import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 自定义事件处理 handler 实现类
 *
 */
public class TrackEventHandler implements IEventHandler {
    public static final String TAG = "TrackEventHandler";

    /**
     * Listeners passed along with tracked events; built in the constructor, so it is non-null from
     * then on.
     */
    private List<ITrackEventListener> mEventListeners;
    private Context mContext;
    /**
     * Binding used by the trackEvent overloads; the ad report methods bypass it and name a
     * provider instead.
     */
    private IRiverDataAnalytics mRiverDataAnalytics;

    public TrackEventHandler (Context context, IRiverDataAnalytics riverDataAnalytics) {
        // The context is stored as given and passed on to EventDao and TrackEventUtil for each
        // event.
        this.mContext = context;
        this.mRiverDataAnalytics = riverDataAnalytics;

        initTrackEventListeners();
    }

    private void initTrackEventListeners() {

        mEventListeners = new ArrayList<ITrackEventListener>();

        //firebase 监控事件
        FirebaseConditionEventListener firebaseConditionEventListener = new FirebaseConditionEventListener();
        mEventListeners.add(firebaseConditionEventListener);
    }

    @Override
    public boolean hasReportedEvent(String key) {
        // Reads the shared EventDao store, so a key recorded anywhere through EventDao.recordEvent
        // counts here.
        return EventDao.getInstance().hasReportedEvent(mContext, key);
    }

    @Override
    public void registerTrackEventListener(ITrackEventListener trackEventListener) {
        // Null is ignored; adding the same listener twice leaves it in the list twice.
        if (trackEventListener != null)  {
            mEventListeners.add(trackEventListener);
        }
    }

    @Override
    public IBaseEventHandler withAnalytics(IRiverDataAnalytics iRiverDataAnalytics) {
        // The returned handler gets this handler's context and listener list but uses the given
        // analytics binding in place of this one's.
        return new CustomEventHandlerImpl(mContext, iRiverDataAnalytics,mEventListeners);
    }

    private String formatTime(long time) {
        Date da = new Date(time);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return sdf.format(da);
    }

    /**
     * The four overloads forward unchanged to the matching TrackEventUtil method with this
     * handler's binding and listeners; they differ only in whether the extra data is a string, a
     * map or absent.
     */
    @Override
    public void trackEvent(String action, String label, String extra) {
        TrackEventUtil.trackEvent(mContext, action, label, extra, mRiverDataAnalytics, mEventListeners);
    }

    @Override
    public void trackEvent(String action, String label, Map<String, Object> extraData) {
        TrackEventUtil.trackEvent(mContext, action, label, extraData, mRiverDataAnalytics, mEventListeners);
    }

    @Override
    public void trackEvent(String action, String label) {
        TrackEventUtil.trackEvent(mContext, action, label, mRiverDataAnalytics, mEventListeners);
    }

    @Override
    public void trackEvent(String action, Map<String, Object> extraData) {
        TrackEventUtil.trackEvent(mContext, action, extraData, mRiverDataAnalytics, mEventListeners);
    }

    @Override
    public void trackNetErrorEvent(String tag, String action, String label, String msg) {

        Gson gson = GsonUtils.getGson();

        Map<String, Object> map = new HashMap<String, Object>();
        // msg is put before the label entries, so a "msg" key inside the label JSON overwrites it:
        // label {"code":500,"msg":"timeout"} with msg "x" sends msg "timeout" and code 500.0,
        // since Gson reads JSON numbers into a raw Map as Double.
        map.put("msg", msg);

        // label 为 JSON 字符串，解析后合并到参数中
        if (!TextUtils.isEmpty(label)) {
            Map<String, Object> labelMap = gson.fromJson(label, Map.class);
            map.putAll(labelMap);

            trackEvent(tag, action, map);
        } else {
            trackEvent(tag, action, map);
        }
    }

    @Override
    public void trackGameEvent(String action, String label, String extra) {

        Map<String, Object> map = new HashMap<String, Object>();
        // The label becomes the only key, holding extra: label "level" and extra "5" give
        // {level=5}.
        map.put(label, extra);
        // Sent twice: first to the APPSFLYER provider under the action name with no listeners,
        // then to FIREBASE under the label name with the listeners, both carrying the same map.
        TrackEventUtil.trackEvent(mContext, action, map, false, AnalyticsProvider.APPSFLYER, null);
        TrackEventUtil.trackEvent(mContext, label, map, false, AnalyticsProvider.FIREBASE, mEventListeners);
    }

    //---------------------------------SDK 的一些接口上报行为----------------------------------

    @Override
    public void trackSDKInit() {
        // Every method in this section reports under the tag custom_sdk_func, with the action
        // naming the SDK call.
        String tag = "custom_sdk_func";
        String action = "sdk_init";

        HashMap<String, Object> params = new HashMap<String, Object>();
        trackEvent(tag, action, params);
    }

    @Override
    public void trackShowPrivacy() {
        String tag = "custom_sdk_func";
        String action = "show_privacy";

        HashMap<String, Object> params = new HashMap<String, Object>();
        trackEvent(tag, action, params);
    }

    @Override
    public void trackCallLogin(String callType) {
        String tag = "custom_sdk_func";
        String action = "call_login";

        Map<String, Object> params = new HashMap<String, Object>();
        params.put("type", callType);
        trackEvent(tag, action, params);

    }

    @Override
    public void trackLoginCallback(String callType) {
        String tag = "custom_sdk_func";
        String action = "login_callback";

        Map<String, Object> params = new HashMap<String, Object>();
        params.put("type", callType);
        trackEvent(tag, action, params);
    }

    @Override
    public void trackCallBind(String callType) {
        String tag = "custom_sdk_func";
        String action = "call_bind";

        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("type", callType);
        trackEvent(tag, action, params);

    }

    @Override
    public void trackBindCallback(String callType) {
        String tag = "custom_sdk_func";
        String action = "bind_callback";

        Map<String, Object> params = new HashMap<String, Object>();
        params.put("type", callType);
        trackEvent(tag, action, params);
    }

    @Override
    public void trackCallPurchase(PurchaseInfo purchaseInfo) {
        String tag = "custom_sdk_func";
        String action = "purchase";

        HashMap<String, Object> params = new HashMap<String, Object>();
        addPurchaseParams(purchaseInfo, params);
        trackEvent(tag, action, params);
    }

    @Override
    public void trackConcretePurchase(PurchaseInfo purchaseInfo, String type) {
        String tag = "custom_sdk_func";

        Map<String, Object> params = new HashMap<String, Object>();
        addPurchaseParams(purchaseInfo, params);
        params.put("type", type);
        // Only "third_part" is used as the action itself; any other type, null included, is
        // reported as "store", with the raw type still in params.
        if ("third_part".equals(type)) {
            trackEvent(tag, type, params);
        } else {
            trackEvent(tag, "store", params);
        }
    }

    @Override
    public void trackAddServer(RoleData roleData) {
        String tag = "custom_sdk_func";
        String action = "add_server";

        // Null role data sends nothing, which also keeps addRoleDataParams from reading a null
        // object.
        if (roleData != null) {
            HashMap<String, Object> params = new HashMap<String, Object>();
            addRoleDataParams(roleData, params);
            trackEvent(tag, action, params);
        }
    }

    @Override
    public void trackShare(SocialType socialType, String extension) {

        if (socialType != null) {

            String tag = "custom_sdk_func";
            String action = "share";

            // The social type's simple name goes under "type" and extension under "status"; a null
            // socialType sends nothing.
            String socialTypename = socialType.getSimpleName();
            Map<String, Object> param = new HashMap<String, Object>();
            param.put("status", extension);
            param.put("type", socialTypename);
            trackEvent(tag, action, param);

        }
    }

    @Override
    public void trackInvite(SocialType socialType, String extension) {

        if (socialType != null) {

            String tag = "custom_sdk_func";
            String action = "invite";

            String socialTypename = socialType.getSimpleName();
            Map<String, Object> param = new HashMap<String, Object>();
            param.put("status", extension);
            param.put("type", socialTypename);
            trackEvent(tag, action, param);

        }
    }

    @Override
    public void trackUserCenter(String type) {
        String tag = "custom_sdk_func";
        String action = "user_center";

        Map<String, Object> params = new HashMap<String, Object>();
        params.put("type", type);
        trackEvent(tag, action, params);
    }

    //---------------------------------SDK 的性能跟踪接口上报行为----------------------------------

    @Override
    public void trackPlayTime() {
        String tag = "custom_sdk_statistics";
        String action = "play_time";

        UserInformation userInformation = UserInformation.getInstance();
        String roleName = userInformation.getRoleName();

        Map<String, Object> map = new HashMap<>();
        // status is "1" when the current user has a non-empty role name and "0" otherwise.
        if (TextUtils.isEmpty(roleName)) {
            map.put("status", "0");
        } else {
            map.put("status", "1");
        }

        trackEvent(tag, action, map);
    }

    @Override
    public void trackNetworkLoadTime(Map<String, Object> map) {
        // A null map sends nothing.
        if (map != null) {
            // The caller's map is passed to clipGetRequestUrl and then sent as is, so any change
            // made there shows in the caller's map.
            TrackEventUtil.clipGetRequestUrl(map);

            String tag = "custom_sdk_statistics";
            String action = "network";
            trackEvent(tag, action, map);
        }
    }

    @Override
    public void trackWebLoadTime(Map<String, Object> map) {
        if (map != null) {
            // Clipped in place before sending, so the caller's map changes here just as in
            // trackNetworkLoadTime.
            TrackEventUtil.clipGetRequestUrl(map);

            String tag = "custom_sdk_statistics";
            String action = "web_load_time";
            trackEvent(tag, action, map);
        }
    }

    //--------------------------- UI 层和 View 监听-------------------

    @Override
    public void trackUIShow(Object object) {
        if (object != null) {

            String tag = "custom_sdk_ui";
            // The runtime class's simple name becomes the action: an object of class LoginDialog
            // reports action LoginDialog, and an anonymous class gives an empty name.
            String label = object.getClass().getSimpleName();
            Map<String, Object> param = new HashMap<>();
            trackEvent(tag, label, param);
        }
    }

    @Override
    public void trackViewClick(Object object, View view) {
        // Delegated entirely to RiverAutoTrackHelper; no map is built here.
        RiverAutoTrackHelper.trackViewOnClick(object, view);
    }


    //--------------------------- 广告报表上报-------------------

    @Override
    public void trackSDKRegister(UserType userType) {

        // 注册成功数据上报
        if (userType != null) {
            // The string CallLoginType gives for the user type is sent as "type"; a null userType
            // sends nothing.
            String register = CallLoginType.get(userType);
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("type", register);
            // This and the other ad report methods call the provider-specific overload with
            // FIREBASE, so mRiverDataAnalytics is not used for them.
            TrackEventUtil.trackEvent(mContext, "sdk_register", map, AnalyticsProvider.FIREBASE, mEventListeners);
        }

    }

    @Override
    public void trackUserActiveDays(int activeDay) {
        // Only positive counts are sent, each under its own event name: 3 gives "activeDays_3",
        // while 0 or a negative value sends nothing.
        if (activeDay > 0) {
            String eventName = "activeDays_" + activeDay;
            Map<String, Object> map = new HashMap<>();
            TrackEventUtil.trackEvent(mContext, eventName, map, AnalyticsProvider.FIREBASE, mEventListeners);
        }
    }

    @Override
    public void trackFirstPurchase(PurchaseInfo purchaseInfo) {
        // 首次购买
        if (purchaseInfo != null) {
            Map<String, Object> map = new HashMap<String, Object>();
            // Only the product id is sent for a first purchase, not the full purchase params.
            map.put("productId", purchaseInfo.getProductId());
            TrackEventUtil.trackEvent(mContext, "first_purchase", map, AnalyticsProvider.FIREBASE, mEventListeners);
        }
    }

    @Override
    public void trackNDollars(float dollars) {
        // 一美元
        HashMap<String, Object> map = new HashMap<String, Object>();
        TrackEventUtil.trackEvent(mContext, "one_dollar", map, AnalyticsProvider.FIREBASE, mEventListeners);

    }

    // ---------------------------------- 错误数据上报 -----------------------------------------

    @Override
    public void trackLoginFailed(UserType userType, int errorCode, String errorMsg) {
        if (userType != null) {

            // The string CallLoginType gives for the user type becomes the action under
            // custom_sdk_failed.
            String action = CallLoginType.get(userType);
            Map<String, Object> map = new HashMap<>();
            // errorCode goes in as a string here and in the other failure methods except
            // trackWebLoadError, which puts the int.
            map.put("errorCode", String.valueOf(errorCode));
            map.put("msg", errorMsg);
            // Runs after msg is put, so TrackEventUtil.handleMsg receives the message in the map.
            TrackEventUtil.handleMsg(map);

            trackEvent("custom_sdk_failed", action, map);

        }

    }

    @Override
    public void trackRegisterFailed(int errorCode, String errorMsg) {
        // 注册事件 简单统计
        Map<String, Object> map = new HashMap<>();
        // Register failures carry no user type, so they all share the fixed action register.
        map.put("errorCode", String.valueOf(errorCode));
        map.put("msg", errorMsg);
        TrackEventUtil.handleMsg(map);

        trackEvent("custom_sdk_failed", "register", map);
    }

    @Override
    public void trackPurchaseFailed(PurchaseInfo purchaseInfo, PlatformInfo.Platform platform, int errorCode, String errorMsg) {
        if (purchaseInfo != null) {

            Map<String, Object> map = new HashMap<String, Object>();
            addPurchaseParams(purchaseInfo, map);
            map.put("type", platform.name());
            map.put("errorCode", String.valueOf(errorCode));
            map.put("msg", errorMsg);
            TrackEventUtil.handleMsg(map);

            // A reward flag of "1" reports as pre_register; any other value, null included,
            // reports as store.
            if ("1".equals(purchaseInfo.getReward())) {
                trackEvent("custom_sdk_failed", "pre_register", map);
            } else {
                trackEvent("custom_sdk_failed", "store", map);
            }
        }
    }

    @Override
    public void trackWebLoadError(String requestUrl, final String errorMsg, final int errorCode) {

        Map<String, Object> map = new HashMap<>();
        map.put("url", requestUrl);
        map.put("msg", errorMsg);
        map.put("errorCode", errorCode);
        // Both helpers run after url, msg and errorCode are in the map, so they see all three
        // entries.
        TrackEventUtil.clipGetRequestUrl(map);
        TrackEventUtil.handleMsg(map);

        trackEvent("custom_sdk_failed", "webview", map);
    }

    @Override
    public void trackAddServerFailed(RoleData roleData, int errorCode, String errorMsg) {
        if (roleData != null) {

            Map<String, Object> map = new HashMap<String, Object>();
            addRoleDataParams(roleData, map);
            map.put("errorCode", String.valueOf(errorCode));
            map.put("msg", errorMsg);
            TrackEventUtil.handleMsg(map);

            trackEvent("custom_sdk_failed", "add_server", map);
        }

    }

    // --------------------------------- 私有数据装载 --------------------------------------------

    private void addPurchaseParams(PurchaseInfo purchaseInfo, Map<String, Object> map) {
        // purchaseType is converted with String.valueOf; the other fields are put as their getters
        // return them, null included, since HashMap accepts null values.
        map.put("productId", purchaseInfo.getProductId());
        map.put("serverId", purchaseInfo.getServerId());
        map.put("roleId", purchaseInfo.getRoleId());
        map.put("roleName", purchaseInfo.getRoleName());
        map.put("roleLevel", purchaseInfo.getRoleLevel());
        map.put("cpOrderId", purchaseInfo.getCpOrderId());
        map.put("isReward", purchaseInfo.getReward());
        map.put("purchaseType", String.valueOf(purchaseInfo.getPurchaseType()));
    }

    private void addRoleDataParams(RoleData roleData, Map<String, Object> map) {
        map.put("serverId", roleData.getServerId());
        map.put("roleId", roleData.getRoleId());
        map.put("roleName", roleData.getRoleName());
        map.put("roleLevel", roleData.getRoleLevel());
        // vipLevel and diamonds are added only when non-empty, while the four fields above are
        // always put, even when null.
        if (!TextUtils.isEmpty(roleData.getVipLevel())) {
            map.put("vipLevel", roleData.getVipLevel());
        }
        if (!TextUtils.isEmpty(roleData.getDiamonds())) {
            map.put("diamonds", roleData.getDiamonds());
        }
    }

}
