package com.lanrato.riversdk.core.resupply.util;

import android.text.TextUtils;

import com.lanrato.riversdk.core.purchase.model.OrderInfo;
import com.lanrato.riversdk.core.purchase.model.StorePurchaseData;
import com.lanrato.riversdk.core.resupply.db.ResupplyDao;

/**
 * Null-safe access to the resupply tables for ResupplyPlugin. Order rows are keyed by ORDER_ID and
 * a purchase's developer payload is its order id, so payload lookups go to ORDER_ID. A null
 * storage (plugin not initialised) reads nothing and writes nothing. A record's reward flag is
 * kept in the EXT column.
 */
public class ResupplyOrderDao {

    private ResupplyOrderDao() {
    }

    /**
     * Null when no order row has this payload.
     */
    public static OrderInfo queryOrderInfo(ResupplyDao storage, String developerPayload) {
        if (storage == null || TextUtils.isEmpty(developerPayload)) {
            return null;
        }
        return loaded(storage.getOrderInfo(developerPayload));
    }

    /**
     * The newest order of the product made no later than the purchase, or null.
     */
    public static OrderInfo findOrderInfo(ResupplyDao storage, String productId, String timestamp) {
        if (storage == null || TextUtils.isEmpty(productId)) {
            return null;
        }
        String ts = TextUtils.isEmpty(timestamp) ? String.valueOf(System.currentTimeMillis()) : timestamp;
        return loaded(storage.matchOrderInfo(productId, ts));
    }

    public static void saveOrderInfo(ResupplyDao storage, OrderInfo orderInfo) {
        if (storage == null || orderInfo == null) {
            return;
        }
        // The table has a UID column; the order carries the user id.
        if (TextUtils.isEmpty(orderInfo.getUid())) {
            orderInfo.setUid(orderInfo.getUserId());
        }
        // The table has no reward column; a reward record keeps its flag in EXT.
        if (TextUtils.isEmpty(orderInfo.getExt())) {
            orderInfo.setExt(orderInfo.getReward());
        }
        storage.insertOrderInfo(orderInfo);
    }

    /**
     * Replaces the row of the record's order id, or of its payload when it has no order id.
     */
    public static void updateOrderInfo(ResupplyDao storage, OrderInfo orderInfo) {
        if (storage == null || orderInfo == null) {
            return;
        }
        if (TextUtils.isEmpty(orderInfo.getOrderId())) {
            orderInfo.setOrderId(orderInfo.getDeveloperPayload());
        }
        storage.deleteOrderInfo(orderInfo.getOrderId());
        saveOrderInfo(storage, orderInfo);
    }

    public static void removeOrderInfo(ResupplyDao storage, String developerPayload) {
        if (storage == null || TextUtils.isEmpty(developerPayload)) {
            return;
        }
        storage.deleteOrderInfo(developerPayload);
    }

    public static void saveStorePurchaseData(ResupplyDao storage, StorePurchaseData data) {
        if (storage == null || data == null) {
            return;
        }
        storage.insertStorePurchaseData(data);
    }

    public static void updateStorePurchaseData(ResupplyDao storage, StorePurchaseData data) {
        if (storage == null || data == null) {
            return;
        }
        storage.updateDeveloperPayload(data.getOrderId(), data.getDeveloperPayload());
    }

    public static void removeStorePurchaseData(ResupplyDao storage, String developerPayload) {
        if (storage == null || TextUtils.isEmpty(developerPayload)) {
            return;
        }
        storage.deleteStorePurchaseData(developerPayload);
    }

    /**
     * The order record of a delivered purchase is no longer needed.
     */
    public static void removeResupplyRecord(ResupplyDao storage, String developerPayload) {
        removeOrderInfo(storage, developerPayload);
    }

    /**
     * The DAO returns an empty order when nothing matched.
     */
    private static OrderInfo loaded(OrderInfo orderInfo) {
        if (orderInfo == null || TextUtils.isEmpty(orderInfo.getOrderId())) {
            return null;
        }
        orderInfo.setDeveloperPayload(orderInfo.getOrderId());
        orderInfo.setUserId(orderInfo.getUid());
        orderInfo.setReward(orderInfo.getExt());
        return orderInfo;
    }
}
