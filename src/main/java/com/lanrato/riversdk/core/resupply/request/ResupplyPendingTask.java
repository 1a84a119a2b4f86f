package com.lanrato.riversdk.core.resupply.request;

import com.lanrato.riversdk.core.resupply.model.ResupplyConfig;

/**
 * The resupply the player confirmed in a dialog. It is tried once, so its callback gets exactly
 * one outcome; the purchase stays stored for the background queue when it fails.
 */
public class ResupplyPendingTask extends ResupplyRequester {

    public ResupplyPendingTask(ResupplyConfig info) {
        super(info);
        disableRetry();
    }
}
