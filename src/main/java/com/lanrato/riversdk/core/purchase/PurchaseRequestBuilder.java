package com.lanrato.riversdk.core.purchase;

import android.content.Context;

import com.lanrato.riversdk.core.purchase.model.OrderInfo;
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;
import com.lanrato.riversdk.core.purchase.model.PurchaseProductDetails;
import com.lanrato.riversdk.core.purchase.model.StorePurchaseData;

import org.json.JSONObject;

import java.util.Map;

/**
 * Builds the server requests of a purchase. Each params map is mutable and holds the address under
 * "url".
 */
public interface PurchaseRequestBuilder extends ResupplyService {

    /**
     * Params of the order request for purchaseInfo; details are the store's, may be null.
     */
    Map<String, String> buildOrderParams(Context context, PurchaseInfo purchaseInfo, PurchaseProductDetails details);

    /**
     * The order from the server's successful reply, or null when the reply holds none.
     */
    OrderInfo parseOrder(JSONObject reply, PurchaseInfo purchaseInfo, PurchaseProductDetails details);

    /**
     * Params of the delivery (verify) request of one store purchase.
     */
    Map<String, String> buildParams(Context context, PurchaseInfo purchaseInfo, StorePurchaseData storePurchaseData);
}
