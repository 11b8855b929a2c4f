/*
 * A login answer carrying a status code, a message and the user.
 */
package com.velvonex.sdk.iapi.callback;

import com.velvonex.sdk.database.entity.UserEntity;

public class UserEntityResult {

    private int statusCode;

    private String msg;

    private UserEntity userEntity;

    /**
     * The failure form sets only msg, so statusCode stays 0 and userEntity stays null.
     */
    public UserEntityResult(String msg) {
        this.msg = msg;
    }

    /**
     * The success form leaves msg null.
     */
    public UserEntityResult(int statusCode, UserEntity userEntity) {
        this.statusCode = statusCode;
        this.userEntity = userEntity;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public String getMsg() {
        return msg;
    }

    public UserEntity getUserEntity() {
        return userEntity;
    }

    @Override
    public String toString() {
        return "UserEntityResult{statusCode=" + statusCode + ", msg='" + msg + "', userEntity=" + userEntity + "}";
    }
}
