/*
 * Holds the user the backend returns at login: id, name and the access token that a later token
 * login sends. toString prints the id and name only, leaving out the access token.
 */
package com.velvonex.sdk.database.entity;

public class UserEntity {

    private String userId;

    private String userName;

    private String accessToken;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    @Override
    public String toString() {
        return "UserEntity{userId='" + userId + "', userName='" + userName + "'}";
    }
}
