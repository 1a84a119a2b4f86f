/*
 * Process-wide singleton that turns Firebase Remote Config boolean flags into Firebase analytics
 * events and keeps the condition-event configuration. Two entry points take a JSON list that pairs
 * a remote config key with an event name. Each tracks the event when that key reads true, and asks
 * EventDao whether the event was already reported so it is not sent again unless the entry allows
 * repeats. The condition configuration is parsed into ConditionEvent, cached in a field and
 * persisted through PreferenceStorage, so getConditionEvent can rebuild it after a restart.
 */
package com.lanrato.riversdk.core.firebase.remoteconfig;

import android.content.Context;
import android.text.TextUtils;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.GsonUtils;
import com.lanrato.riversdk.common.utils.TextFormatter;
import com.lanrato.riversdk.common.utils.AppUtils;
import com.lanrato.riversdk.core.firebase.storage.PreferenceStorage;
import com.lanrato.riversdk.core.monitor.RiverDataMonitor;
import com.lanrato.riversdk.core.monitor.analytics.AnalyticsProvider;
import com.lanrato.riversdk.core.monitor.dao.EventDao;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.gson.JsonSyntaxException;

import java.util.HashMap;

import org.json.JSONArray;

/**
 * 处理与远程配置相关的逻辑，包括处理从远程配置服务器获取的事件数据和检查事件是否符合上报条件
 */
public class RemoteConfigManager {

    public static final String TAG = "RemoteConfigManager";

    /**
     * Volatile so the double-checked locking in getInstance publishes a fully built instance to
     * other threads.
     */
    private static volatile RemoteConfigManager instance;

    /**
     * 收参推参事件实体
     */
    private ConditionEvent conditionEvent;


    private RemoteConfigManager() {

    }

    public static RemoteConfigManager getInstance() {
        if (instance == null) {
            synchronized (RemoteConfigManager.class) {
                if (instance == null) {
                    instance = new RemoteConfigManager();
                }
            }
        }
        return instance;
    }

    /**
     * 在远程配置获取成功时进行处理，首先检查接收到的数据是否符合条件，然后将满足条件的事件进行上报
     */
    public void checkPredictionEvents(Context context, String predictionfunc) {
        LogHelper.w(TAG, "checkPredictionEvents:\n" + TextFormatter.formatJson(predictionfunc));
        if (TextUtils.isEmpty(predictionfunc)) {
            return;
        }
        try {
            // Input must be a JSON array of SingleCondition objects; malformed JSON throws here
            // and is caught below, so no event is tracked for that call.
            SingleCondition[] predictionEvents = GsonUtils.getGson().fromJson(predictionfunc, SingleCondition[].class);//自己构建的类转换
            FirebaseRemoteConfig firebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
            //遍历列表获取预测时间
            for (SingleCondition predictionEvent : predictionEvents) {
                //checkPointName与remoteConfig中的key对应
                String checkPointName = predictionEvent.getEventName();
                //上报事件名
                String reportEventName = predictionEvent.getReportName();
                //是否需要 重复上报
                boolean isRepeat = "1".equals(predictionEvent.getRepeat());
                // Example: an entry with repeat "0" whose event was already reported is skipped
                // even when its flag is true, while with repeat "1" it is tracked on every call
                // for as long as the flag stays true. Any repeat value other than "1", including
                // null, means no repeat.
                boolean isReportedEvent = EventDao.getInstance().hasReportedEvent(context, reportEventName);
                //true判断，针对只需要校验一次，
                if (firebaseRemoteConfig.getBoolean(checkPointName) && (isRepeat || !isReportedEvent)) {
                    //条件满足
                    LogHelper.i(TAG, "checkPoint:" + checkPointName + "_value:" + firebaseRemoteConfig.getBoolean(checkPointName) + " reportEvent:" + reportEventName + " has been executed");
                    // Tracked with an empty parameter map; anything thrown here ends the loop, so
                    // later entries are not checked in this call.
                    RiverDataMonitor.getInstance().withAnalytics(AnalyticsProvider.FIREBASE).trackEvent(reportEventName, new HashMap<String, Object>());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 检查事件是否满足上报条件
     */
    public void reportPredictionEvents(Context context, String predictionfunc) {
        LogHelper.w(TAG, "predictionEvent:\n" + TextFormatter.formatJson(predictionfunc));
        if (TextUtils.isEmpty(predictionfunc)) {
            return;
        }
        try {
            // Input must be a two-element array of parallel arrays, keys first and event names
            // second, paired by index. For example, [["flag_a","flag_b"],["ev_a","ev_b"]] tracks
            // ev_a when flag_a is true and ev_a was not yet reported. Fewer than two elements, or
            // elements that are not arrays, throw JSONException, which is caught below.
            JSONArray jsonArray = new JSONArray(predictionfunc);
            JSONArray checkPoints = jsonArray.getJSONArray(0);
            JSONArray reportEvents = jsonArray.getJSONArray(1);
            // Unequal lengths would misalign the pairs, so the whole list is dropped rather than
            // partly processed.
            if (checkPoints.length() != reportEvents.length()) {
                LogHelper.w(TAG, "warning:Firebase remote config predictionfunc not match");
                return;
            }
            for (int i = 0; i < checkPoints.length(); i++) {
                String checkPoint = checkPoints.getString(i);
                LogHelper.i(TAG, "checkPoint:" + checkPoint);
                FirebaseRemoteConfig firebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
                //远程配置中只能存储true/false，checkPoint只当作key为reportEvent的一个标识
                String reportEvent = reportEvents.getString(i);
                boolean isReportedEvent = EventDao.getInstance().hasReportedEvent(context, reportEvent);
                // Unlike checkPredictionEvents there is no repeat option: an event that EventDao
                // reports as already sent is never tracked again from here.
                if (firebaseRemoteConfig.getBoolean(checkPoint) && !isReportedEvent) {
                    //条件满足
                    LogHelper.i(TAG, "checkPoint:" + checkPoint + "_value:" + firebaseRemoteConfig.getBoolean(checkPoint) + " reportEvent:" + reportEvent);
                    RiverDataMonitor.getInstance().withAnalytics(AnalyticsProvider.FIREBASE).trackEvent(reportEvent, new HashMap<String, Object>());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 保存条件和事件实体
     * 收参推参
     */
    public void saveConditionEvent(Context context, String conditionEvent) {
        LogHelper.w(TAG, "remoteconfig conditionEvent:\n" + TextFormatter.formatJson(conditionEvent));
        if (TextUtils.isEmpty(conditionEvent)) {
            return;
        }
        try {
            // Parsed before storing, so a string that fails as JSON leaves both the cached entity
            // and the stored copy unchanged.
            this.conditionEvent = GsonUtils.getGson().fromJson(conditionEvent, ConditionEvent.class);
            //持久化
            PreferenceStorage.getInstance().setConditionEvent(context, conditionEvent);
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }
    }

    /**
     * 取得条件和事件实体
     * 收参推参
     */
    public ConditionEvent getConditionEvent(Context context) {
        // The memory cache comes first; storage is read only while the field is null, for example
        // before any save in this process.
        if (this.conditionEvent != null) {
            return this.conditionEvent;
        }
        String conditionEvent = PreferenceStorage.getInstance().getConditionEvent(context);
        try {
            // A failed parse returns null and leaves the cache null, so the next call reads
            // storage and parses again.
            this.conditionEvent = GsonUtils.getGson().fromJson(conditionEvent, ConditionEvent.class);
            return this.conditionEvent;
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 获取收参推参关键Json字符串key值
     */
    public static String getConditionKey(Context context) {
        // Dots are removed literally; for example, package com.example.app gives the key
        // condition_comexampleapp.
        String packageName = AppUtils.getPackageName(context).replace(".", "");
        String key = "condition" + "_" + packageName;
        LogHelper.i(TAG, "condition event key=" + key);
        return key;
    }

}
