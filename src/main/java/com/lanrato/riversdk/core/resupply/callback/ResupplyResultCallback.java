/*
 * Callbacks for a resupply attempt: success with order data, a failure message, or cancellation.
 */
package com.lanrato.riversdk.core.resupply.callback;

public interface ResupplyResultCallback<T> {
    /**
     * 补单成功时的回调
     */
    void onResupplySuccess(T orderInfo);
    /**
     * 补单失败的回调
     */
    void onResupplyFailure(String errMsg);
    /**
     * 补单取消的回调
     */
    void onResupplyCancel();
}
