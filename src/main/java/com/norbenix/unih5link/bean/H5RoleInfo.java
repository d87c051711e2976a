/*
 * Carries the role, server, zone and user details a game reports, plus a free-form eventType.
 * Every field starts null and can only be set, except userId, which is the only field that can
 * also be read back.
 */
package com.norbenix.unih5link.bean;

/**
 * 游戏上报的角色信息
 */
public class H5RoleInfo {
    private String roleId;
    private String roleName;
    private String roleLeve;
    private String serverId;
    private String serverName;
    private String zoneId;
    private String zoneName;
    private String userId;
    private String userName;
    /**
     * Stored as given; no values are checked here.
     */
    private String eventType;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public void setRoleLeve(String roleLeve) {
        this.roleLeve = roleLeve;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public void setZoneId(String zoneId) {
        this.zoneId = zoneId;
    }

    public void setZoneName(String zoneName) {
        this.zoneName = zoneName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setEventType(String eventType) {
        this.eventType = eventType;
    }
}
