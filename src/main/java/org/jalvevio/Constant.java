package org.jalvevio;

/**
 * Result codes of the SDK's login and logout callbacks, as LoginUiManager reports them.
 */
public class Constant {
    public static final int CODE_LOGIN_SUCCESS = 0;
    public static final int CODE_LOGIN_FAIL = 1;
    public static final int CODE_LOGOUT_SUCCESS = 20;
    public static final int CODE_LOGOUT_FAIL_ = 21;
}
