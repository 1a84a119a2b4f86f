package com.lanrato.riversdk.core.resupply.callback;

/**
 * ResupplyCallback2 plus the contact-service choice the remind dialog offers.
 */
public interface ResupplyCallback<T> extends ResupplyCallback2<T> {
    /**
     * The player chose to contact customer service after a failed resupply.
     */
    void onContactService();
}
