package com.lanrato.riversdk.core.monitor.handler;

import com.lanrato.riversdk.core.monitor.analytics.IRiverDataAnalytics;
import com.lanrato.riversdk.core.monitor.listener.ITrackEventListener;

/**
 * TrackEvent 类型统计
 *
 */
public interface IEventHandler extends ISDKStatisticsEventHandler, ISDKFuncEventHandler, ISDKUIEventHandler,
        IGameEventHandler, IBaseEventHandler, ISDKAdEventHandler,
        ISDKFailedEventHandler {

    /**
     * 判断是否上报过 key 数据
     * @param key
     */
    public boolean hasReportedEvent(String key);

    /**
     *  注册自定义事件上报监听器
     * @param trackEventListener
     */
    public void registerTrackEventListener(ITrackEventListener trackEventListener);

    /**
     * 传递当前 handler 对象的参数 绑定事件统计平台
     * @param iRiverDataAnalytics
     */
    public IBaseEventHandler withAnalytics(IRiverDataAnalytics iRiverDataAnalytics);

    /**
     * 网络请求异常上报
     * @param tag
     * @param action
     * @param label
     * @param msg
     */
    void trackNetErrorEvent(String tag, String action, String label, String msg);
}
