/*
 * Finishes a pre-registration purchase. It picks the store purchase that matches the current
 * product and tags it with a "PRE_REGISTER_" payload. The same payload is stored with the order
 * details through ResupplyPlugin.updateOrderInfo, which links the two. A null or empty list, or no
 * matching product, calls notifyFailure and stops the chain. Otherwise the whole list is passed
 * on.
 */
package com.lanrato.riversdk.core.purchase.action;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.core.purchase.model.OrderInfo;
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;
import com.lanrato.riversdk.core.purchase.model.StorePurchaseData;
import com.lanrato.riversdk.core.resupply.manager.ResupplyPlugin;

import java.util.List;

/**
 * 预注册内购结束
 */
public class PreRegisterEndAction extends PurchaseAction<List<StorePurchaseData>> {
    public static final String NAME = "PreRegisterEndAction";

    public PreRegisterEndAction(String name) {
        super(name);
    }

    @Override
    public void execute(PurchaseAction.Chain chain, List<StorePurchaseData> storePurchaseDatas) {
        PurchaseActionContext context = (PurchaseActionContext) chain;
        if (storePurchaseDatas == null || storePurchaseDatas.isEmpty()) {
            LogHelper.e(NAME, "the purchases is invalid!");
            notifyFailure(context.activityRef.get().getApplicationContext(), context.callback);
            return;
        }

        // 选取发起补单的商品
        StorePurchaseData storePurchaseData = null;
        // With several purchases, the first whose productId equals the current product is chosen.
        // A single purchase is taken whatever its id.
        if (storePurchaseDatas.size() > 1) {
            for (StorePurchaseData purchase : storePurchaseDatas) {
                if (purchase.getProductId().equals(context.purchaseInfo.getProductId())) {
                    storePurchaseData = purchase;
                    break;
                }
            }
        } else {
            storePurchaseData = storePurchaseDatas.get(0);
        }

        // Reached only when none of several purchases matches the current product.
        if (storePurchaseData == null) {
            LogHelper.e(NAME, "the purchases is invalid!");
            notifyFailure(context.activityRef.get().getApplicationContext(), context.callback);
            return;
        }

        LogHelper.w(NAME, "storePurchaseDatas = " + StringUtils.toString(storePurchaseDatas));
        // 构建devPayload
        String developerPayload = "PRE_REGISTER_" + System.currentTimeMillis();
        storePurchaseData.setDeveloperPayload(developerPayload);
        // 传递当前商品对应的订单信息
        ResupplyPlugin.getInstance().updateOrderInfo(buildRecord(developerPayload, context.purchaseInfo));
        // The full list moves on, not only the tagged purchase.
        context.proceed(storePurchaseDatas);
    }

    /**
     * Copies role, server, product and reward details from the current purchase, keyed by the
     * given payload.
     */
    private OrderInfo buildRecord(String developerPayload, PurchaseInfo purchaseInfo) {
        OrderInfo record = new OrderInfo();
        record.setDeveloperPayload(developerPayload);

        record.setRoleId(purchaseInfo.getRoleId());
        record.setRoleName(purchaseInfo.getRoleName());
        record.setRoleLevel(purchaseInfo.getRoleLevel());
        record.setServerId(purchaseInfo.getServerId());
        record.setProductId(purchaseInfo.getProductId());

        record.setReward(purchaseInfo.getReward());

        return record;
    }

}
