/*
 * Checks each tracked event against remote-config conditions and, when one is met, logs a derived
 * event to Firebase Analytics. onTrack skips three SDK event ids and loads the ConditionEvent. It
 * goes on only when the isWork flag is "1", then runs the single-condition pass for the current
 * event, followed by the multi-condition pass. Both passes end in reportNewEvent, which logs the
 * derived name with an empty Bundle and records it through EventDao. Single conditions either
 * compare a numeric event parameter with a threshold or require another event to have been
 * reported; multi conditions require every listed event to be recorded in EventDao.
 */
package com.lanrato.riversdk.core.monitor.listener;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.core.RiverSDKApplicationProxy;
import com.lanrato.riversdk.core.firebase.remoteconfig.ConditionEvent;
import com.lanrato.riversdk.core.firebase.remoteconfig.MultiCondition;
import com.lanrato.riversdk.core.firebase.remoteconfig.SingleCondition;
import com.lanrato.riversdk.core.firebase.remoteconfig.RemoteConfigManager;
import com.lanrato.riversdk.core.monitor.RiverDataMonitor;
import com.lanrato.riversdk.core.monitor.dao.EventDao;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.List;
import java.util.Map;

public class FirebaseConditionEventListener implements ITrackEventListener {

    public static final String TAG = "FirebaseConditionEventListener";

    public FirebaseConditionEventListener() {
    }

    @Override
    public void onTrack(String eventId, Map<String, Object> params) {
        Context appContext = RiverSDKApplicationProxy.getApplication().getApplicationContext();
        ConditionEvent conditionEvent = RemoteConfigManager.getInstance().getConditionEvent(appContext);

        // The ids custom_sdk_ui, custom_sdk_failed and custom_sdk_statistics never reach the
        // condition checks; a null ConditionEvent also ends the call without any report.
        if (!("custom_sdk_ui".equals(eventId) || "custom_sdk_failed".equals(eventId)
                || "custom_sdk_statistics".equals(eventId))) {

            if (null != conditionEvent) {
                // 判断是否需要条件监控
                if (!"1".equals(conditionEvent.getIsWork())) {
                    LogHelper.i(TAG, "remoteconfig condition_event isWork=0");
                    return;
                }
                List<SingleCondition> singleConditions = conditionEvent.getSingleConditions();
                List<MultiCondition> multiConditions = conditionEvent.getMultiConditions();
                // An exception in the single pass also skips the multi pass. Nothing is rethrown,
                // so a malformed config only prints a stack trace and tracking goes on.
                try {
                    handleSingleConditions(appContext, eventId, singleConditions, params);
                    handleMultiConditions(appContext, multiConditions, params);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 处理单条件事件
     */
    private void handleSingleConditions(Context context, String eventId, List<SingleCondition> singleConditionList, Map<String, Object> params) {
        // Each single condition whose event name equals eventId is evaluated on its own, so one
        // event can trigger several reports; a null or empty list ends the pass at once.
        LogHelper.i(TAG, "handleSingleConditions eventName=" + eventId);
        if (singleConditionList == null || singleConditionList.size() == 0) {
            LogHelper.i(TAG, "there is no single condition.");
            return;
        }
        for (SingleCondition singleCondition : singleConditionList) {
            String targetEventId = singleCondition.getEventName();
            if (!eventId.equals(targetEventId)) {
                continue;
            }
            // 1表示每次都上报，其他值表示只上报一次
            String repeat = singleCondition.getRepeat();
            boolean repeatReport = "1".equals(repeat);
            // 上报条件
            String condition = singleCondition.getCondition();
            // 上报事件名
            String reportEventId = singleCondition.getReportName();

            int targetLevelNo = -1;
            int currentLevelNo = -1;
            // Whether the report name was already reported is read once per condition, before any
            // report is made for it.
            boolean isReported = RiverDataMonitor.getInstance().hasReportedEvent(reportEventId);
            // Parsing the condition as an integer selects level mode; a non-numeric condition
            // throws here and falls through to the dependency branch below.
            try {
                /**
                 * 等级事件
                 */
                targetLevelNo = Integer.parseInt(condition);
                // 获取当前事件携带的数值
                String eventIdValue = (String) params.get(targetEventId);
                {
                    // The current level is read from params under the key equal to the event name
                    // and must be a String; when it is missing or empty the condition is skipped.
                    if (TextUtils.isEmpty(eventIdValue)) {
                        continue;
                    }

                    try {
                        currentLevelNo = Integer.parseInt(eventIdValue);
                    }catch (NumberFormatException e) {
                        e.printStackTrace();
                        continue;
                    }
                    {

                        // Example: condition "10" with params {level_up: "12"} gives 12 >= 10, so
                        // the report name is sent if repeat is "1" or it was not reported yet; a
                        // value of "9" sends nothing.
                        if (currentLevelNo >= targetLevelNo) {
                            // 如果当前等级大于等于目标等级，且允许重复上报或者未上报则上报事件
                            if (repeatReport || !isReported) {
                                reportNewEvent(context, reportEventId);
                            }
                        }
                    }
                }
            } catch (NumberFormatException e) {
                /**
                 * 非等级事件
                 */
                LogHelper.w(TAG, "the condition is not number!");
                // In dependency mode the condition holds another event name, and the report fires
                // only once that event has been reported, under the same repeat rule as level
                // mode.
                boolean hasReportedCondition = RiverDataMonitor.getInstance().hasReportedEvent(condition);
                if (hasReportedCondition) {
                    if (repeatReport || !isReported) {
                        reportNewEvent(context, reportEventId);
                    }
                }
            }
        }
    }

    /**
     * 处理多条件事件
     */
    private void handleMultiConditions(Context context, List<MultiCondition> multiConditionList, Map<String, Object> params) {
        // A multi condition fires only when every name in its list is recorded in EventDao; the
        // first missing name stops the check, and null or empty lists are skipped. There is no
        // repeat flag, so the report name is sent only while RiverDataMonitor has no record of it.
        LogHelper.i(TAG, "handleMultiConditions");
        if (multiConditionList == null || multiConditionList.isEmpty()) {
            LogHelper.i(TAG, "there is no multi condition.");
            return;
        }
        for (MultiCondition multiCondition : multiConditionList) {
            List<String> conditions = multiCondition.getConditions();
            if (conditions == null || conditions.isEmpty()) {
                continue;
            }
            boolean isMeet = true;
            for (String condition : conditions) {
                if (!EventDao.getInstance().hasReportedEvent(context, condition)) {
                    isMeet = false;
                    break;
                }
            }
            if (isMeet) {
                String reportName = multiCondition.getReportName();
                if (!RiverDataMonitor.getInstance().hasReportedEvent(reportName)) {
                    reportNewEvent(context, reportName);
                }
            }
        }
    }

    private void reportNewEvent(Context context, String reportName) {
        // An empty report name from the config is logged and dropped rather than sent.
        if (TextUtils.isEmpty(reportName)) {
            LogHelper.w(TAG, "reportName is null, please check remoteconfig json！！");
            return;
        }
        LogHelper.w(TAG, "report new event name=" + reportName);
        FirebaseAnalytics.getInstance(context).logEvent(reportName, new Bundle());
        // Recording after logging puts the name into the same EventDao store that the
        // multi-condition check reads.
        EventDao.getInstance().recordEvent(context, reportName);
    }
}
