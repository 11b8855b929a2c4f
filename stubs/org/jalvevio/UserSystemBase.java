/*
 * Stand-in for the game framework's user-system base class, which the game (the host) provides.
 */
package org.jalvevio;

public abstract class UserSystemBase {
}
