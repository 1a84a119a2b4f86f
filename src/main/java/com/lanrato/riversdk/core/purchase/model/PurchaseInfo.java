/*
 * Serializable value object for one purchase request. Its fields are set one by one through
 * setters, with no checks, and it travels with the purchase through the chain steps and into
 * failure reports.
 */
package com.lanrato.riversdk.core.purchase.model;

import java.io.Serializable;

/**
 * One purchase as the game asked for it, with the account and role it is for.
 */
public class PurchaseInfo implements Serializable {

    /**
     * Fixed so that serialized copies stay readable after compatible changes to the class. Without
     * it, Java derives the id from the class shape, and adding or changing a field would break
     * deserialization of older data.
     */
    private static final long serialVersionUID = -4162087430596312557L;

    /**
     * Product id, server, role fields and cpOrderId are the fields PurchaseAnalyzeHandlerImpl
     * reads back from request params; remark, loginAccount and userId are not among them.
     */
    private String productId;
    private String serverId;
    private String roleId;
    private String roleName;
    private String roleLevel;
    private String cpOrderId;
    private String remark;
    private String loginAccount;
    private String userId;
    /**
     * Stays 0 until setPurchaseType is called.
     */
    private int purchaseType;
    /**
     * "1" when the purchase is a reward (pre-registration), otherwise "0" or empty.
     */
    private String reward;

    public String getProductId() {
        return productId;
    }

    /**
     * Setters keep the value as given, including null or empty.
     */
    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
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

    @Override
    public String toString() {
        // Leaves out role name and level, remark, login account and user id, so those never show
        // in log text built from it.
        return "PurchaseInfo{productId=" + productId + ", serverId=" + serverId + ", roleId=" + roleId
                + ", cpOrderId=" + cpOrderId + ", purchaseType=" + purchaseType + ", reward=" + reward + "}";
    }
}
