package com.lanrato.riversdk.core.monitor.handler;

import java.util.Map;

/**
 * SDK 性能跟踪接口上报
 *
 */
public interface ISDKStatisticsEventHandler {

    /**
     * 游戏时长信息上报
     */

    public void trackPlayTime();

    /**
     * 请求网络请求耗时事件监控
     * @param map
     */
    void trackNetworkLoadTime(Map<String, Object> map);


    /**
     * web 网页加载事件监控
     *
     * @param map
     */
    void trackWebLoadTime(Map<String, Object> map);
}
