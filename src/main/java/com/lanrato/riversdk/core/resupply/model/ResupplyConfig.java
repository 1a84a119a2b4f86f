package com.lanrato.riversdk.core.resupply.model;

import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.core.purchase.model.OrderInfo;
import com.lanrato.riversdk.core.purchase.model.StorePurchaseData;

/**
 * One store purchase to re-deliver, with the local game order it belongs to (null when no order
 * matched). It is its own request entity: the ResupplyService builds the params from both parts.
 */
public class ResupplyConfig {

    private final OrderInfo orderInfo;
    private final StorePurchaseData storePurchaseData;
    /**
     * Store purchases carry no url of their own; the service resolves it by platform.
     */
    private String url;

    public ResupplyConfig(OrderInfo orderInfo, StorePurchaseData storePurchaseData) {
        this.orderInfo = orderInfo;
        this.storePurchaseData = storePurchaseData;
    }

    public OrderInfo getOrderInfo() {
        return orderInfo;
    }

    public StorePurchaseData getStorePurchaseData() {
        return storePurchaseData;
    }

    /**
     * Null without store data, so the requester sends nothing.
     */
    public ResupplyConfig getRequestEntity() {
        return storePurchaseData == null ? null : this;
    }

    public PlatformInfo.Platform getPlatform() {
        return storePurchaseData == null ? null : storePurchaseData.getPlatform();
    }

    public String getUrl() {
        return url;
    }

    @Override
    public String toString() {
        return "ResupplyConfig{order=" + orderInfo + ", purchase=" + storePurchaseData + "}";
    }
}
