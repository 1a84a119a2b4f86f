/*
 * Turns a failed purchase request into a purchase-failed report. It logs the codes, rebuilds a
 * PurchaseInfo from the request params and passes it to RiverDataMonitor with the platform and
 * message.
 */
package com.lanrato.riversdk.core.purchase.dao;

import android.content.Context;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.core.model.RequestEntity;
import com.lanrato.riversdk.core.monitor.RiverDataMonitor;
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;
import com.lanrato.riversdk.core.purchase.utils.PurchaseAnalyzeHandler;

import java.util.Map;

/**
 * Reports the failure as a purchase-failed event, with the purchase read back from the request
 * params and the message as "[reason]msg".
 */
public class PurchaseAnalyzeHandlerImpl implements PurchaseAnalyzeHandler {

    private static final String TAG = "PurchaseAnalyzeHandler";

    @Override
    public void analyze(Context context, int statusCode, int reason, String msg, PlatformInfo.Platform platform, Map<String, String> params) {
        LogHelper.w(TAG, "analyze statusCode=" + statusCode + " reason=" + reason + " msg=" + msg + " platform=" + platform);
        // This is a fresh PurchaseInfo, so with null params every field is unset and purchaseType
        // stays 0. loginAccount, userId and remark are never filled from params.
        PurchaseInfo purchaseInfo = new PurchaseInfo();
        if (params != null) {
            // Each field takes whatever value params maps its RequestEntity key to.
            purchaseInfo.setProductId(params.get(RequestEntity.PRODUCTID));
            purchaseInfo.setServerId(params.get(RequestEntity.SERVERID));
            purchaseInfo.setRoleId(params.get(RequestEntity.ROLEID));
            purchaseInfo.setRoleName(params.get(RequestEntity.ROLENAME));
            purchaseInfo.setRoleLevel(params.get(RequestEntity.ROLELEVEL));
            purchaseInfo.setCpOrderId(params.get(RequestEntity.CPORDERID));
            purchaseInfo.setReward(params.get(RequestEntity.IS_REWARD));
        }
        // A null platform is reported as GOOGLEPLAY. With reason 3 and msg "timeout" the message
        // becomes "[3]timeout".
        RiverDataMonitor.getInstance().trackPurchaseFailed(purchaseInfo,
                platform == null ? PlatformInfo.Platform.GOOGLEPLAY : platform, statusCode, "[" + reason + "]" + msg);
    }
}
