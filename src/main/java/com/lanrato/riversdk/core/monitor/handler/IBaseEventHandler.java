package com.lanrato.riversdk.core.monitor.handler;

import java.util.Map;

/**
 * 基础事件类型，支持定制化参数事件类型
 *
 */
public interface IBaseEventHandler {

    /**
     * 自定义参数事件上报
     * @param tag   业务标识
     * @param action 用户行为动作
     * @param label 自定义参数，JSONObject
     */
    void trackEvent(String tag, String action, String label);

    /**
     * 自定义map参数事件上报
     * @param tag   业务标识
     * @param action 用户行为动作
     * @param map   自定义参数，Map<String, Object>
     */
    void trackEvent(String tag, String action, Map<String, Object> map);

    /**
     * 事件上报
     * @param tag
     * @param action
     */
    void trackEvent(String tag, String action);

    /**
     * 自定义map参数基础事件上报
     * @param action
     * @param map
     */
    void trackEvent(String action, Map<String, Object> map);


}
