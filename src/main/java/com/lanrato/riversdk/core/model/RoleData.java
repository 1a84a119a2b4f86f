/*
 * Holds one game role's server id, role id, name, level, VIP level and diamond count as strings,
 * for passing role details around.
 */
package com.lanrato.riversdk.core.model;

/**
 * 角色数据
 */
public class RoleData {
    /**
     * Every field starts as "", so the no-argument and shorter constructors leave unset fields
     * empty rather than null; only a constructor or setter given null makes one null.
     */
    private String serverId = "";
    private String roleId = "";
    private String roleName = "";
    private String roleLevel = "";
    private String vipLevel = "";
    private String diamonds = "";

    public RoleData() {
    }

    public RoleData(String serverId, String roleId, String roleName) {
        this.serverId = serverId;
        this.roleId = roleId;
        this.roleName = roleName;
    }

    public RoleData(String serverId, String roleId, String roleName, String roleLevel) {
        this.serverId = serverId;
        this.roleId = roleId;
        this.roleName = roleName;
        this.roleLevel = roleLevel;
    }

    /**
     * All six values are stored as given, without null or format checks, so levels and diamonds
     * keep whatever text the caller passes.
     */
    public RoleData(String serverId, String roleId, String roleName, String roleLevel, String vipLevel, String diamonds) {
        this.serverId = serverId;
        this.roleId = roleId;
        this.roleName = roleName;
        this.roleLevel = roleLevel;
        this.vipLevel = vipLevel;
        this.diamonds = diamonds;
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

    public String getVipLevel() {
        return vipLevel;
    }

    public void setVipLevel(String vipLevel) {
        this.vipLevel = vipLevel;
    }

    public String getDiamonds() {
        return diamonds;
    }

    public void setDiamonds(String diamonds) {
        this.diamonds = diamonds;
    }

    /**
     * Checks only serverId, roleId and roleName, and only for null: an empty string counts as
     * present, so new RoleData() is not incomplete, while new RoleData(null, "1", "a") is.
     */
    public boolean isIncomplete() {
        return serverId == null || roleId == null || roleName == null;
    }

    @Override
    public String toString() {
        // Field values are quoted as they are; a null field prints as 'null'.
        return "RoleData{" +
                "serverId='" + serverId + '\'' +
                ", roleId='" + roleId + '\'' +
                ", roleName='" + roleName + '\'' +
                ", roleLevel='" + roleLevel + '\'' +
                ", vipLevel='" + vipLevel + '\'' +
                ", diamonds='" + diamonds + '\'' +
                '}';
    }
}
