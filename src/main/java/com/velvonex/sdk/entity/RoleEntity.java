/*
 * A write-only holder of a game role's id, name, level, server id, server name and account id, set
 * one field at a time.
 */
package com.velvonex.sdk.entity;

public class RoleEntity {

    /**
     * Gson turns these fields, under these names, into the "role" object that
     * AccountHttpData.uploadRole posts, so renaming one changes the JSON sent.
     */
    private String roleId;
    private String roleName;
    private String roleLevel;
    private String serverId;
    private String serverName;
    private String roleAccountId;

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public void setRoleLevel(String roleLevel) {
        this.roleLevel = roleLevel;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public void setRoleAccountId(String roleAccountId) {
        this.roleAccountId = roleAccountId;
    }
}
