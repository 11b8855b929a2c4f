/*
 * Holds the logged-in user and keeps it saved (Gson JSON under "user" in SPUtil) for the next token login.
 */
package com.velvonex.sdk.base;

import com.velvonex.sdk.database.entity.UserEntity;
import com.velvonex.sdk.http.AccountHttpData;
import com.velvonex.sdk.http.HttpHelper;
import com.velvonex.sdk.utils.SPUtil;

public class UserManager {

    private static UserManager instance;

    private UserEntity user;

    public static UserManager newInstance() {
        if (instance == null) instance = new UserManager();
        return instance;
    }

    public void onLoginRsp(UserEntity user) {
        this.user = user;
        SPUtil.putString("user", HttpHelper.GSON.toJson(user));
    }

    // The current user, else the saved one, else null.
    public UserEntity getUser() {
        if (user == null) user = HttpHelper.GSON.fromJson(SPUtil.getString("user"), UserEntity.class);
        return user;
    }

    public void clearUser() {
        user = null;
        SPUtil.remove("user");
    }

    public void sendUserToHttp() {
        AccountHttpData.getInstance().sendUser(getUser());
    }
}
