package com.lanrato.riversdk.core.purchase.listener;

import com.lanrato.riversdk.core.purchase.model.OrderInfo;
import com.lanrato.riversdk.core.purchase.model.StorePurchaseData;

import java.util.List;

/**
 * Hooks called by PurchaseAction at each stage of a purchase, in this order: query unfinished
 * purchases, get the order, store purchase, delivery. Code 1 means the stage succeeded. Every hook
 * does nothing here.
 */
public class BasePurchaseActionListener {

    public BasePurchaseActionListener() {
    }

    public void queryPurchaseEnd(int code, List<StorePurchaseData> storePurchaseDatas) {
    }

    public void getOrderIdEnd(int code, OrderInfo orderInfo) {
    }

    public void inAppPurchaseEnd(int code, StorePurchaseData storePurchaseData) {
    }

    public void deliverStart(List<StorePurchaseData> originalPurchases) {
    }

    public void deliverEnd(int code, List<StorePurchaseData> successPurchases, List<StorePurchaseData> failedPurchases) {
    }
}
