/*
 * Builds analytics events and sends them through one path. The map overloads can merge common
 * device, user and session fields into the caller's map through addPublicParams. The JSON
 * overloads first parse a string into a fresh map. The keyed overloads turn the whole enriched map
 * into one JSON string stored under a single key. Every overload ends in track, which sends the
 * event, records its name in EventDao and then notifies the listeners, in that order.
 * clipGetRequestUrl and handleMsg rewrite the "url" and "msg" entries of a request-monitor map in
 * place.
 */
package com.lanrato.riversdk.core.monitor.utils;

import android.content.Context;
import android.os.BatteryManager;
import android.os.Build;
import android.text.TextUtils;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.DeviceUtils;
import com.lanrato.riversdk.common.utils.GsonUtils;
import com.lanrato.riversdk.core.model.SdkInformation;
import com.lanrato.riversdk.core.model.UserInformation;
import com.lanrato.riversdk.core.monitor.RiverDataMonitor;
import com.lanrato.riversdk.core.monitor.analytics.IRiverDataAnalytics;
import com.lanrato.riversdk.core.monitor.dao.EventDao;
import com.lanrato.riversdk.core.monitor.listener.ITrackEventListener;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.regex.Pattern;

public class TrackEventUtil {

    public static final String TAG = "TrackEventUtil";

    /**
     * Upper bound, in chars, on the "msg" value kept by handleMsg.
     */
    public static final int MSG_MAX_LENGTH = 500;

    /**
     * properties must be non-null because its toString feeds the log line. With isPerformance
     * true, the public fields are written into the caller's own map, replacing same-named keys
     * except roleId, roleName and serverId.
     */
    public static void trackEvent(Context context, String eventName, Map<String, Object> properties,
                                  boolean isPerformance, IRiverDataAnalytics riverDataAnalytics,
                                  List<ITrackEventListener> trackEventListeners) {
        LogHelper.i(TAG, "trackEvent eventName=" + eventName + ", data=" + properties.toString());
        if(isPerformance) {
            addPublicParams(properties);
        }
        track(context, eventName, properties, riverDataAnalytics, trackEventListeners);
    }

    public static void trackEvent(Context context, String eventName, Map<String, Object> properties,
                                  IRiverDataAnalytics riverDataAnalytics,
                                  List<ITrackEventListener> trackEventListeners) {
        // Defaults isPerformance to true, so events sent through this overload always carry the
        // public fields.
        trackEvent(context, eventName, properties, true, riverDataAnalytics, trackEventListeners);
    }

    /**
     * A JsonSyntaxException only prints a stack trace and no event is sent. When Gson returns
     * null, the event still goes out with just the public fields.
     */
    public static void trackEvent(Context context, String eventName, String propertiesJson,
                                  IRiverDataAnalytics riverDataAnalytics,
                                  List<ITrackEventListener> trackEventListeners) {
        LogHelper.i(TAG, "trackEvent eventName=" + eventName + ", properities=" + propertiesJson);
        Map<String, Object> data = new HashMap<>();
        try {
            // Parsing into a raw Map makes Gson return JSON numbers as Double, so {"n":3} arrives
            // as 3.0.
            Map<String, Object> map = GsonUtils.getGson().fromJson(propertiesJson, Map.class);
            if (map != null) {
                data.putAll(map);
            }
            trackEvent(context, eventName, data, riverDataAnalytics, trackEventListeners);
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }

    }

    /**
     * Public fields go in first and the parsed JSON is merged over them, so a JSON key such as
     * "timeStamp" replaces the generated value. The merged map is then sent as one string property
     * under key. A null or empty propertiesJson skips parsing and sends only the public fields.
     */
    public static void trackEvent(Context context, String eventName, String key, String propertiesJson,
                                  IRiverDataAnalytics riverDataAnalytics,
                                  List<ITrackEventListener> trackEventListeners) {
        Map<String, Object> data = new HashMap<>();
        addPublicParams(data);
        Gson gson = GsonUtils.getGson();
        if (!TextUtils.isEmpty(propertiesJson)) {
            try {
                Map<String, Object> map = gson.fromJson(propertiesJson, Map.class);
                if (map != null) {
                    data.putAll(map);
                }
                String json = gson.toJson(data);

                Map<String, Object> eventValueMap = new HashMap<>();
                // The event carries exactly one property; consumers must parse this JSON string to
                // read the fields.
                eventValueMap.put(key, json);
                LogHelper.i(TAG, "trackEvent eventName=" + eventName + ", key=" + key + ", properities=" + json);
                track(context, eventName, eventValueMap, riverDataAnalytics, trackEventListeners);
            } catch (JsonSyntaxException e) {
                e.printStackTrace();
            }
        } else {
            String json = gson.toJson(data);

            Map<String, Object> eventValueMap = new HashMap<>();
            eventValueMap.put(key, json);
            LogHelper.i(TAG, "trackEvent eventName=" + eventName + ", key=" + key + ", properities=" + json);
            track(context, eventName, eventValueMap, riverDataAnalytics, trackEventListeners);
        }
    }

    public static void trackEvent(Context context, String eventName, String key, Map<String, Object> data,
                                  IRiverDataAnalytics riverDataAnalytics,
                                  List<ITrackEventListener> trackEventListeners) {
        // Adds the public fields into the caller's map before serialising it; data must be
        // non-null.
        addPublicParams(data);
        String json = GsonUtils.getGson().toJson(data);

        Map<String, Object> eventValueMap = new HashMap<>();
        eventValueMap.put(key, json);
        LogHelper.i(TAG, "trackEvent eventName=" + eventName + ", key=" + key + ", eventValue=" + json);
        track(context, eventName, eventValueMap, riverDataAnalytics, trackEventListeners);
    }

    private static void track(Context context, String eventName, Map<String, Object> data,
                              IRiverDataAnalytics riverDataAnalytics,
                              List<ITrackEventListener> trackEventListeners) {

        // With no analytics instance nothing happens: the event is not counted in EventDao and
        // listeners are not told.
        if (riverDataAnalytics != null) {

            riverDataAnalytics.trackEvent(context, eventName, data);
            EventDao.getInstance().recordEvent(context, eventName);
            notifyEventListener(eventName, data, trackEventListeners);
        }
    }

    /**
     * 通知 eventName (事件名) 和 data (事件属性)
     */
    private static void notifyEventListener(String eventName, Map<String, Object> data,
                                            List<ITrackEventListener> trackEventListeners) {
        // Listeners get the same map instance passed to the analytics backend, one after another
        // in list order.
        if (trackEventListeners != null && !trackEventListeners.isEmpty()) {
            for (ITrackEventListener listener : trackEventListeners) {
                listener.onTrack(eventName, data);
            }
        }
    }

    /**
     * 公共的 params
     */
    public static void addPublicParams(Map<String, Object> params) {
        // Most fields are overwritten on every call. Only roleId, roleName and serverId keep a
        // value the caller already put in.
        String loginAccount = UserInformation.getInstance().getLoginAccount();
        String gameId = SdkInformation.getInstance().getConfigMap().getStringData("PRODUCTID");
        String isFirst = String.valueOf(UserInformation.getInstance().getFirstRunFlag());
        String phoneModel = Build.MODEL;
        String devicePlate = SdkInformation.getInstance().getDeviceId();
        String play_id = RiverDataMonitor.getInstance().getPlayId();
        String osVersion = SdkInformation.getInstance().getRomVersion();
        String sdkVersion = SdkInformation.getInstance().getPlatformVersionCode();
        String sdkVersionName = SdkInformation.getInstance().getPlatformVersionName();
        String netType = SdkInformation.getInstance().getNetworkType();
        String timeZone = TimeZone.getDefault().getID();
        String packageVersion = SdkInformation.getInstance().getGameVersion();
        String language = DeviceUtils.getDefaultLocale().getLanguage();
        String country = DeviceUtils.getDefaultLocale().getCountry();
        // Milliseconds since the epoch at enrichment time, as a string, not the time the event was
        // created.
        String timeStamp = String.valueOf(System.currentTimeMillis());
        String publishPlatformName = SdkInformation.getInstance().getDataBundle()
                .getStringData("RiverSDK.PublishPlatform");
        String appLanguage = UserInformation.getInstance().getAppLanguage();
        String gameVersion = RiverDataMonitor.getInstance().getGameVersion();

        params.put("country", country);
        params.put("loginAccount", loginAccount);
        params.put("language", language);
        Context context = SdkInformation.getInstance().getContext();
        // Battery charge percentage from BatteryManager, or an empty string when the SDK context
        // is not set yet.
        params.put("battery", context == null ? "" : String.valueOf(((BatteryManager) context.getSystemService(Context.BATTERY_SERVICE)).getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY)));
        params.put("isFirst", isFirst);
        params.put("phoneModel", phoneModel);
        params.put("devicePlate", devicePlate);
        params.put("play_id", play_id);
        params.put("osVersion", osVersion);
        params.put("publishPlatForm", publishPlatformName);
        params.put("sdkVersion", sdkVersion);
        params.put("sdkVersionName", sdkVersionName);
        params.put("gameId", gameId);
        params.put("netType", netType);
        params.put("timeZone", timeZone);
        params.put("packageVersion", packageVersion);
        params.put("timeStamp", timeStamp);
        params.put("ratio", SdkInformation.getInstance().getScreenResolution());
        params.put("appLanguage", appLanguage);
        params.put("device_brand", Build.BRAND);
        // 游戏里面的版本号
        params.put("gameVersion", gameVersion);
        // containsKey checks the key only, so a caller entry holding null is kept as null and is
        // not filled in.
        if(!params.containsKey("roleId")) {
            params.put("roleId", UserInformation.getInstance().getRoleId());
        }
        if(!params.containsKey("roleName")) {
            params.put("roleName", UserInformation.getInstance().getRoleName());
        }
        if(!params.containsKey("serverId")) {
            params.put("serverId", UserInformation.getInstance().getServerCode());
        }
    }


    /**
     * 去除 url 中参数
     * @param params http 请求的参数
     */
    public static void clipGetRequestUrl(Map<String, Object> params) {
        // The "url" entry must be a String or absent; any other type fails this cast.
        String url = (String) params.get("url");
        if(TextUtils.isEmpty(url)) {
            return;
        }
        int index = url.indexOf("?");
        if(index > 0) {
            url = url.substring(0, index);
        }
        params.put("url", url);
    }

    /**
     * 处理异常信息
     * @param params http 请求的参数
     */
    public static void handleMsg(Map<String, Object> params) {
        String msg = (String) params.get("msg");
        if(TextUtils.isEmpty(msg)) {
            return;
        }
        // Double quotes, tabs, CR and LF are each replaced by one space, so the length does not
        // change before the cut. A 600-char message ends up as its first 500 chars.
        final Pattern SPECIAL_CHAR_PATTERN = Pattern.compile("\"|\t|\r|\n");
        msg = SPECIAL_CHAR_PATTERN.matcher(msg).replaceAll(" ");
        if(msg.length() > MSG_MAX_LENGTH) {
            msg = msg.substring(0, MSG_MAX_LENGTH);
        }
        params.put("msg", msg);
    }



}
