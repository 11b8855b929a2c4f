/*
 * Stand-in for the game framework's user-system registry: the game sets the action that hears
 * account events.
 */
package org.jalvevio;

public class UserSystemCenter {

    private static final UserSystemCenter instance = new UserSystemCenter();

    private UserAction userAction;

    public static UserSystemCenter getInstance() {
        return instance;
    }

    public UserAction getUserAction() {
        return userAction;
    }

    public void setUserAction(UserAction userAction) {
        this.userAction = userAction;
    }
}
