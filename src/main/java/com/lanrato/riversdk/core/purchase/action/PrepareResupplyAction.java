/*
 * Turns every store purchase into a ResupplyPurchaseInfo for the next chain step. It builds the
 * request params, takes out the "url" entry and encrypts the sign key joined with the purchase's
 * payload. A null or empty list calls notifyFailure instead of proceeding.
 */
package com.lanrato.riversdk.core.purchase.action;

import com.lanrato.riversdk.common.encrypt.EncryptUtil;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.ActivityUtils;
import com.lanrato.riversdk.core.purchase.model.StorePurchaseData;
import com.lanrato.riversdk.core.resupply.model.ResupplyPurchaseInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 准备补单
 */
@Deprecated
public class PrepareResupplyAction extends PurchaseAction<List<StorePurchaseData>> {
    public static final String NAME = "NewPrepareResupplyAction";

    public PrepareResupplyAction(String name) {
        super(name);
    }

    @Override
    public void execute(PurchaseAction.Chain chain, List<StorePurchaseData> storePurchaseDatas) {
        PurchaseActionContext context = (PurchaseActionContext) chain;
        if (storePurchaseDatas == null || storePurchaseDatas.size() == 0) {
            LogHelper.e(NAME, "the purchases is empty!");
            notifyFailure(context.activityRef.get().getApplicationContext(), context.callback);
            return;
        }

        List<ResupplyPurchaseInfo> resupplyPurchaseInfos = new ArrayList<ResupplyPurchaseInfo>();
        for (StorePurchaseData purchaseData : storePurchaseDatas) {
            // Params are built again for each purchase from the same purchase info and that
            // purchase's store data.
            Map<String, String> params = context.paramsBuilder.buildParams(context.activityRef.get().getApplicationContext(), context.purchaseInfo, purchaseData);
            // url 从参数中取出，单独传给补单信息
            String url = params.remove("url");

            String developerPayload = purchaseData.getDeveloperPayload();
            // The sign key comes first and the payload is appended, then the joined string is
            // encrypted.
            String param = ActivityUtils.getSignKey() + developerPayload;
            String paramStr = EncryptUtil.encrypt(param);

            ResupplyPurchaseInfo resupplyPurchaseInfo = new ResupplyPurchaseInfo(url, paramStr, params);
            resupplyPurchaseInfos.add(resupplyPurchaseInfo);
        }
        // The list holds one entry per purchase, in the input order.
        context.proceed(resupplyPurchaseInfos);
    }
}
