/*
 * Builds the request maps that the purchase flow sends for the global platform: one to create an
 * order, one to deliver a store purchase, and one to re-deliver a saved purchase. All three start
 * from purchaseParams, which copies the purchase and role fields and, where the purchase has no
 * account or user id, uses the logged-in user's. The order and delivery maps carry their endpoint
 * under "url", while the re-delivery map drops that key and its address comes from getResupplyUrl
 * instead. parseOrder turns the server reply into an OrderInfo only when it contains an order id.
 */
package com.lanrato.riversdk.global;

import android.app.Activity;
import android.content.Context;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.core.RiverSDKApplicationProxy;
import com.lanrato.riversdk.core.constant.ApiPaths;
import com.lanrato.riversdk.core.model.RequestEntity;
import com.lanrato.riversdk.core.model.UserInformation;
import com.lanrato.riversdk.core.purchase.model.OrderInfo;
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;
import com.lanrato.riversdk.core.purchase.model.PurchaseProductDetails;
import com.lanrato.riversdk.core.purchase.model.StorePurchaseData;
import com.lanrato.riversdk.core.purchase.presenter.PurchasePresenter;
import com.lanrato.riversdk.core.resupply.model.ResupplyConfig;

import org.json.JSONObject;

import java.util.Map;

/**
 * The global platform's purchase presenter: builds the order, delivery and re-delivery requests
 * from ApiPaths, and sends "contact service" to the online chat.
 */
public class GlobalPurchasePresenter extends PurchasePresenter {

    private static final String TAG = "GlobalPurchasePresenter";

    @Override
    public Map<String, String> buildOrderParams(Context context, PurchaseInfo purchaseInfo, PurchaseProductDetails details) {
        // Store details are optional: without them the order carries no local currency or amount.
        RequestEntity params = purchaseParams(purchaseInfo);
        if (details != null) {
            params.put(RequestEntity.LOCALCURRENCY, details.getPriceCurrencyCode());
            // Micros are millionths of the currency unit, so 1990000 micros becomes 1.99 and is
            // sent as "1.99".
            params.put(RequestEntity.LOCALMONEY, String.valueOf(details.getPriceAmountMicros() / 1000000.0));
        }
        // The endpoint travels inside the map under the key "url".
        params.put("url", ApiPaths.url(ApiPaths.PURCHASE_ORDER));
        return params;
    }

    @Override
    public OrderInfo parseOrder(JSONObject reply, PurchaseInfo purchaseInfo, PurchaseProductDetails details) {
        // The order id is read from the "data" object; optString returns "" for a missing key, so
        // a missing "data" object and a missing order id both lead to null.
        JSONObject data = reply.optJSONObject("data");
        String orderId = data == null ? null : data.optString(RequestEntity.ORDERID);
        if (StringUtils.isEmpty(orderId)) {
            return null;
        }
        return buildOrder(orderId, purchaseInfo, details);
    }

    @Override
    public Map<String, String> buildParams(Context context, PurchaseInfo purchaseInfo, StorePurchaseData storePurchaseData) {
        RequestEntity params = purchaseParams(purchaseInfo);
        // The store's developer payload is sent as the order id, so delivery matches the store
        // purchase to the order created earlier.
        params.put(RequestEntity.ORDERID, storePurchaseData.getDeveloperPayload());
        params.put(RequestEntity.PURCHASEDATA, storePurchaseData.getOriginPurchaseData());
        params.put(RequestEntity.DATASIGNATURE, storePurchaseData.getSignature());
        // The store platform value is sent as its decimal string.
        params.put("platform", String.valueOf(storePurchaseData.getPlatform()));
        params.put("url", ApiPaths.url(ApiPaths.PURCHASE_DELIVER));
        return params;
    }

    @Override
    public Map<String, String> buildParams(String url, ResupplyConfig entity) {
        // When the saved order cannot be turned into a PurchaseInfo, a bare one with only the
        // store product id is used, so the account and user id fall back to the logged-in user in
        // purchaseParams.
        PurchaseInfo purchaseInfo = toPurchaseInfo(entity.getOrderInfo());
        if (purchaseInfo == null) {
            purchaseInfo = new PurchaseInfo();
            purchaseInfo.setProductId(entity.getStorePurchaseData().getProductId());
        }
        Map<String, String> params = buildParams(RiverSDKApplicationProxy.getApplication(), purchaseInfo, entity.getStorePurchaseData());
        // Reuses the delivery map but removes its "url" entry; the re-delivery address is whatever
        // getResupplyUrl returns.
        params.remove("url");
        return params;
    }

    @Override
    public String getResupplyUrl(PlatformInfo.Platform platform) {
        // The platform argument is ignored, so every store re-delivers to the same endpoint.
        return ApiPaths.url(ApiPaths.PURCHASE_RESUPPLY);
    }

    @Override
    public void contactCS(Activity activity) {
        LogHelper.i(TAG, "contactCS");
        // A new GlobalSDKApi is created on each call just to open the chat page.
        new GlobalSDKApi().sqSDKPresentOnlineChatView(activity);
    }

    /**
     * Public params plus the purchase; the account comes from the logged-in user when the
     * purchase has none.
     */
    private RequestEntity purchaseParams(PurchaseInfo purchaseInfo) {
        RequestEntity params = new RequestEntity();
        params.put("productId", purchaseInfo.getProductId());
        params.put(RequestEntity.SERVERID, purchaseInfo.getServerId());
        params.put(RequestEntity.ROLEID, purchaseInfo.getRoleId());
        params.put(RequestEntity.ROLENAME, purchaseInfo.getRoleName());
        params.put(RequestEntity.ROLELEVEL, purchaseInfo.getRoleLevel());
        params.put(RequestEntity.CPORDERID, purchaseInfo.getCpOrderId());
        params.put(RequestEntity.REMARK, purchaseInfo.getRemark());
        // Purchase type is sent as its decimal string.
        params.put(RequestEntity.PURCHASE_TYPE, String.valueOf(purchaseInfo.getPurchaseType()));
        params.put(RequestEntity.IS_REWARD, purchaseInfo.getReward());
        // An empty or missing account on the purchase is replaced by the logged-in user's account;
        // the user id below follows the same rule.
        params.put(RequestEntity.LOGINACCOUNT, StringUtils.isEmpty(purchaseInfo.getLoginAccount())
                ? UserInformation.getInstance().getLoginAccount() : purchaseInfo.getLoginAccount());
        params.put(RequestEntity.USERID, StringUtils.isEmpty(purchaseInfo.getUserId())
                ? UserInformation.getInstance().getUserId() : purchaseInfo.getUserId());
        return params;
    }
}
