/*
 * Third-party sign-in. None is built into this SDK, so signing out only clears the SDK's saved
 * third-party entries and the Facebook token.
 */
package com.velvonex.sdk.login;

import com.velvonex.sdk.utils.SPUtil;

public class ThirdLoginManager {

    private static ThirdLoginManager instance;

    public static ThirdLoginManager get() {
        if (instance == null) instance = new ThirdLoginManager();
        return instance;
    }

    public void allSignOut() {
        SPUtil.remove("third_login_type");
        SPUtil.remove("third_login_id");
    }

    public void clearFbToken() {
        SPUtil.remove("fb_token");
    }
}
