package com.lanrato.riversdk.core.monitor.listener;

import java.util.Map;

/**
 * Told of every event after it has been sent to the analytics sink.
 */
public interface ITrackEventListener {

    /**
     * @param eventId 事件名
     * @param params  事件属性
     */
    void onTrack(String eventId, Map<String, Object> params);
}
