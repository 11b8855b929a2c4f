/* Asks the backend for the current user's Google Play pre-registration reward. */
package com.velvonex.sdk.pay.utils;

import com.velvonex.sdk.base.UserManager;
import com.velvonex.sdk.entity.GoogleRewardBean;
import com.velvonex.sdk.http.AccountHttpData;
import com.velvonex.sdk.iapi.callback.ApiCallBack;

/**
 * A singleton with no state; any instance behaves the same.
 */
public class GooglePreRegister {

    private static GooglePreRegister instance;

    public static GooglePreRegister getInstance() {
        if (instance == null) instance = new GooglePreRegister();
        return instance;
    }

    public void preRegister(ApiCallBack<GoogleRewardBean> apiCallBack) {
        // Reads the user at call time and sends only its id; the reward or the failure code
        // arrives through apiCallBack on the main thread.
        AccountHttpData.getInstance().getPreRegisterReward(UserManager.newInstance().getUser(), apiCallBack);
    }
}
