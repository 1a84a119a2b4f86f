package com.lanrato.riversdk.core.purchase.callback;

import java.util.Map;

/**
 * Outcome of one purchase-side flow (purchase, product details, pre-register checks). Exactly one
 * method is called per flow.
 */
public interface PurchaseListener<T> {

    void onFailure(int statusCode, String statusMessage);

    void onCancel();

    void onError(int errorCode, String errorMsg, Map<String, Object> errorData);

    void onSuccess(T result);
}
