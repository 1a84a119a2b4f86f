package com.lanrato.riversdk.core.resupply.callback;

/**
 * ResupplyResultCallback plus the contact-service choice the remind dialog offers.
 */
public interface ResupplyCallback<T> extends ResupplyResultCallback<T> {
    /**
     * The player chose to contact customer service after a failed resupply.
     */
    void onContactService();
}
