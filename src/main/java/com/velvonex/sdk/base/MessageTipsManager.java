/*
 * Login tips: the welcome toast after a login, and the backend's message page in the web view.
 */
package com.velvonex.sdk.base;

import android.content.Context;
import android.widget.Toast;

import com.velvonex.mvvm.base.AppManager;
import com.velvonex.sdk.core.R;
import com.velvonex.sdk.http.HttpHelper;
import com.velvonex.sdk.login.LoginUiManager;

public class MessageTipsManager {

    private static MessageTipsManager instance;

    public static MessageTipsManager getInstance() {
        if (instance == null) instance = new MessageTipsManager();
        return instance;
    }

    public void showLoginSuccessTipsDialog() {
        Context context = AppManager.getIns().getContext();
        // The name comes from UserManager, which falls back to the saved user, so this is meant to
        // run only once a login has stored one.
        String name = UserManager.newInstance().getUser().getUserName();
        // jh_login_welcome is a format string, and the user name fills its argument.
        Toast.makeText(context, context.getString(R.string.jh_login_welcome, name), Toast.LENGTH_SHORT).show();
    }

    public void showMessageList(int type) {
        String title = AppManager.getIns().getContext().getString(R.string.jh_message_title);
        // The page URL is the base URL plus "page/message?type=" and the number, so type 2 opens
        // ".../page/message?type=2".
        LoginUiManager.get().openWebViewFragment(title, HttpHelper.baseUrl() + "page/message?type=" + type);
    }
}
