/*
 * Binds a Context, one analytics sink and a listener list once, then routes each trackEvent
 * overload to the matching TrackEventUtil.trackEvent overload with those three appended. It holds
 * no other state, and the list is kept by reference, so changes the owner makes to that list later
 * are seen on the next event.
 */
package com.lanrato.riversdk.core.monitor.handler;

import android.content.Context;

import com.lanrato.riversdk.core.monitor.analytics.IRiverDataAnalytics;
import com.lanrato.riversdk.core.monitor.listener.ITrackEventListener;
import com.lanrato.riversdk.core.monitor.utils.TrackEventUtil;

import java.util.List;
import java.util.Map;

/**
 * Sends events to one given analytics sink, with the listeners of the handler that made it.
 */
public class CustomEventHandlerImpl implements IBaseEventHandler {

    private Context mContext;
    private IRiverDataAnalytics mRiverDataAnalytics;
    private List<ITrackEventListener> mEventListeners;

    public CustomEventHandlerImpl(Context context, IRiverDataAnalytics riverDataAnalytics,
                                  List<ITrackEventListener> eventListeners) {
        this.mContext = context;
        this.mRiverDataAnalytics = riverDataAnalytics;
        this.mEventListeners = eventListeners;
    }

    @Override
    public void trackEvent(String tag, String action, String label) {
        TrackEventUtil.trackEvent(mContext, tag, action, label, mRiverDataAnalytics, mEventListeners);
    }

    @Override
    public void trackEvent(String tag, String action, Map<String, Object> map) {
        TrackEventUtil.trackEvent(mContext, tag, action, map, mRiverDataAnalytics, mEventListeners);
    }

    /**
     * Sends the action with the public params only.
     */
    @Override
    public void trackEvent(String tag, String action) {
        // The cast selects the label overload; a bare null would match both the String and the Map
        // overloads and would not compile.
        TrackEventUtil.trackEvent(mContext, tag, action, (String) null, mRiverDataAnalytics, mEventListeners);
    }

    @Override
    public void trackEvent(String action, Map<String, Object> map) {
        // With no tag, this goes to the TrackEventUtil overload that takes only the action and its
        // map.
        TrackEventUtil.trackEvent(mContext, action, map, mRiverDataAnalytics, mEventListeners);
    }
}
