package com.lanrato.riversdk.core.share;

/**
 * What the game's backend needs to grant a share reward: the award (achievement) and the role
 * that shared, on its server.
 */
public class ShareAwardInfo {

    private final String awardId;
    private final String serverId;
    private final String roleId;
    private final String roleName;

    public ShareAwardInfo(String awardId, String serverId, String roleId, String roleName) {
        this.awardId = awardId;
        this.serverId = serverId;
        this.roleId = roleId;
        this.roleName = roleName;
    }

    public String getAwardId() {
        return awardId;
    }

    public String getServerId() {
        return serverId;
    }

    public String getRoleId() {
        return roleId;
    }

    public String getRoleName() {
        return roleName;
    }
}
