package com.lanrato.riversdk.core.monitor.handler;

/**
 * 游戏自定义事件
 */
public interface IGameEventHandler {

    /**
     * @param eventName  事件名
     * @param eventKey   参数名
     * @param eventValue 参数值
     */
    void trackGameEvent(String eventName, String eventKey, String eventValue);
}
