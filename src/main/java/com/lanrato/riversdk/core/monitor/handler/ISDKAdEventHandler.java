package com.lanrato.riversdk.core.monitor.handler;

import com.lanrato.riversdk.core.login.model.UserType;
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;

/**
 *
 * RiverSDK 广告报表接口以及第三方投放接口
 *
 */
public interface ISDKAdEventHandler {

    /**
     * sdk 注册
     * @param userType
     */
    public void trackSDKRegister(UserType userType);

    /**
     * 活跃度上报
     * @param activeDay    活跃天数
     */
    public void trackUserActiveDays(int activeDay);

    /**
     * 首次购买上报
     * @param purchaseInfo
     */
    public void trackFirstPurchase(PurchaseInfo purchaseInfo);

    /**
     * 一美元事件上报
     * @param dollars
     */
    public void trackNDollars(float dollars);
}
