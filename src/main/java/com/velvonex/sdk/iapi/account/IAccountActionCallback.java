/*
 * A callback with one event: the account has been logged out.
 */
package com.velvonex.sdk.iapi.account;

public interface IAccountActionCallback {
    void onAccountLogout();
}
