/*
 * Holds one store purchase as mutable fields filled through setters, with the platform fixed at
 * construction. Equality and hashing use only platform, productId, purchaseToken and purchaseId,
 * so records that differ in orderId, payload, state, signature or times still count as the same
 * key in a set or map. toString prints only platform, orderId, productId, state and payload,
 * leaving out the token, signature and raw data.
 */
package com.lanrato.riversdk.core.purchase.model;

import com.lanrato.riversdk.component.core.model.PlatformInfo;

/**
 * A purchase as the store reported it (Google Play's purchase, or ONE store's with its purchaseId).
 * Two records are equal when they are the same store purchase, whatever payload was added later.
 */
public class StorePurchaseData {

    /**
     * Has no setter, so the constructor's value is the only one the record ever has.
     */
    private PlatformInfo.Platform platform;
    private String orderId;
    private String packageName;
    private String productId;
    private String purchaseTime;
    private String developerPayload;
    private String purchaseId;
    /**
     * Stays 0 until setPurchaseState is called, since no other code here assigns it.
     */
    private int purchaseState;
    private String signature;
    private String originPurchaseData;
    private String purchaseToken;
    private String timestamp;

    public StorePurchaseData(PlatformInfo.Platform platform) {
        this.platform = platform;
    }

    public PlatformInfo.Platform getPlatform() {
        return platform;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getPurchaseTime() {
        return purchaseTime;
    }

    public void setPurchaseTime(String purchaseTime) {
        this.purchaseTime = purchaseTime;
    }

    public String getDeveloperPayload() {
        return developerPayload;
    }

    public void setDeveloperPayload(String developerPayload) {
        this.developerPayload = developerPayload;
    }

    public String getPurchaseId() {
        return purchaseId;
    }

    public void setPurchaseId(String purchaseId) {
        this.purchaseId = purchaseId;
    }

    public int getPurchaseState() {
        return purchaseState;
    }

    public void setPurchaseState(int purchaseState) {
        this.purchaseState = purchaseState;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public String getOriginPurchaseData() {
        return originPurchaseData;
    }

    public void setOriginPurchaseData(String originPurchaseData) {
        this.originPurchaseData = originPurchaseData;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public void setPurchaseToken(String purchaseToken) {
        this.purchaseToken = purchaseToken;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof StorePurchaseData)) {
            return false;
        }
        StorePurchaseData other = (StorePurchaseData) o;
        // Platform is compared with ==, the other three through same(). For example, two records
        // with the same platform, productId "p1", purchaseToken "t" and both purchaseIds null are
        // equal even if their orderIds differ.
        return platform == other.platform && same(productId, other.productId)
                && same(purchaseToken, other.purchaseToken) && same(purchaseId, other.purchaseId);
    }

    @Override
    public int hashCode() {
        // Combines exactly the four fields that equals compares, with null counted as 0 and each
        // step multiplied by 31, so equal records always produce equal hashes.
        int result = platform == null ? 0 : platform.hashCode();
        result = 31 * result + (productId == null ? 0 : productId.hashCode());
        result = 31 * result + (purchaseToken == null ? 0 : purchaseToken.hashCode());
        result = 31 * result + (purchaseId == null ? 0 : purchaseId.hashCode());
        return result;
    }

    /**
     * Null-safe string comparison: two nulls match, a null and a non-null never match, and
     * otherwise String.equals decides.
     */
    private static boolean same(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    @Override
    public String toString() {
        return "StorePurchaseData{platform=" + platform + ", orderId=" + orderId + ", productId=" + productId
                + ", purchaseState=" + purchaseState + ", developerPayload=" + developerPayload + "}";
    }
}
