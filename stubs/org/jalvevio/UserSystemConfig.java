/*
 * Stand-in for the game framework's user-system action ids.
 */
package org.jalvevio;

public class UserSystemConfig {

    public static class USAction {
        public static final int kActionExtraApi = 31;
    }
}
