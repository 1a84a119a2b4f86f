/*
 * Plain holder of a server order: the identifiers that tie one store purchase to the game's order,
 * the role and account it is for, and the product details it was made from. Its setters store
 * values as given, with no checks.
 */
package com.lanrato.riversdk.core.purchase.model;

/**
 * The game order the server created for one purchase. developerPayload is the value handed to the
 * store with the purchase (the order id for a normal purchase); reward is "1" for a reward
 * (pre-register) record.
 */
public class OrderInfo {
    private String orderId;
    private String developerPayload;
    private String productId;
    private String cpOrderId;
    private String remark;
    private String roleId;
    private String roleName;
    private String roleLevel;
    private String serverId;
    private String loginAccount;
    private String userId;
    private String uid;
    private String sessionId;
    private String timestamp;
    private String ext;
    /**
     * Left at 0 until setPurchaseType is called.
     */
    private int purchaseType;
    /**
     * Kept as a String, so reward checks compare text such as "1", not a number.
     */
    private String reward;
    /**
     * Holds whatever setProductDetails last received, and is null until then.
     */
    private PurchaseProductDetails productDetails;

    /**
     * Starts with every String field and productDetails null and purchaseType 0. A parser or
     * caller fills it through the setters.
     */
    public OrderInfo() {
    }

    public String getOrderId() {
        return orderId;
    }

    /**
     * Setters store the value as given: null and empty strings are kept, and nothing is trimmed or
     * checked.
     */
    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getDeveloperPayload() {
        return developerPayload;
    }

    /**
     * By the class rule this equals orderId for a normal purchase, so the two fields may hold the
     * same text.
     */
    public void setDeveloperPayload(String developerPayload) {
        this.developerPayload = developerPayload;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getCpOrderId() {
        return cpOrderId;
    }

    public void setCpOrderId(String cpOrderId) {
        this.cpOrderId = cpOrderId;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getRoleId() {
        return roleId;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public String getRoleLevel() {
        return roleLevel;
    }

    public void setRoleLevel(String roleLevel) {
        this.roleLevel = roleLevel;
    }

    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public String getLoginAccount() {
        return loginAccount;
    }

    public void setLoginAccount(String loginAccount) {
        this.loginAccount = loginAccount;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public String getExt() {
        return ext;
    }

    public void setExt(String ext) {
        this.ext = ext;
    }

    public int getPurchaseType() {
        return purchaseType;
    }

    public void setPurchaseType(int purchaseType) {
        this.purchaseType = purchaseType;
    }

    public String getReward() {
        return reward;
    }

    public void setReward(String reward) {
        this.reward = reward;
    }

    public void setProductDetails(PurchaseProductDetails productDetails) {
        this.productDetails = productDetails;
    }

    @Override
    public String toString() {
        // Prints only orderId, developerPayload, productId, serverId, roleId and timestamp.
        // cpOrderId, role name and level, account, user, session, ext, reward and product details
        // are left out of the text.
        return "OrderInfo{orderId=" + orderId + ", developerPayload=" + developerPayload + ", productId=" + productId
                + ", serverId=" + serverId + ", roleId=" + roleId + ", timestamp=" + timestamp + "}";
    }
}
