package com.lanrato.riversdk.core.monitor.handler;

import java.util.Map;

/**
 * Takes track calls made before the monitor is initialised and drops them.
 */
public class EmptyCustomEventHandler implements IBaseEventHandler {

    @Override
    public void trackEvent(String tag, String action, String label) {
    }

    @Override
    public void trackEvent(String tag, String action, Map<String, Object> map) {
    }

    @Override
    public void trackEvent(String tag, String action) {
    }

    @Override
    public void trackEvent(String action, Map<String, Object> map) {
    }
}
