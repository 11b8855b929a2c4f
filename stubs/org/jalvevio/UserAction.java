/*
 * Stand-in for the game framework's listener of account events; the game (the host) implements it.
 */
package org.jalvevio;

import java.util.Map;

public interface UserAction {

    void onSDKInitSucc();

    void onLoginResultSucc(Map<String, Object> params);

    void onLoginResultFail(int code, String msg);

    void onLogoutSucc();

    void onLogoutFail(int code, String msg);
}
