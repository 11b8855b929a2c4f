/*
 * Chooses how a login starts: with a saved user, it logs in again by that user's token at the backend
 * (no screen) and sends the result to "token_login_callback"; with none, the caller opens the login screen.
 */
package com.velvonex.sdk.base;

import com.velvonex.mvvm.bus.Messenger;
import com.velvonex.sdk.database.entity.UserEntity;
import com.velvonex.sdk.http.AccountHttpData;
import com.velvonex.sdk.iapi.callback.UserEntityResult;

public class LoginRuleManager {

    private static LoginRuleManager instance;

    public static LoginRuleManager getInstance() {
        if (instance == null) instance = new LoginRuleManager();
        return instance;
    }

    public void judgeWhichAtyGoTo(JudgeCallback callback) {
        UserEntity user = UserManager.newInstance().getUser();
        if (user == null) {
            callback.goToLogin();
            return;
        }
        // The status carries the backend's code: 0 with the user, or its refusal code.
        AccountHttpData.getInstance().tokenLogin(user, (code, result) ->
                Messenger.getDefault().send(new UserEntityResult(code, result.getUserEntity()), "token_login_callback"));
    }

    public interface JudgeCallback {
        void goToLogin();
    }
}
