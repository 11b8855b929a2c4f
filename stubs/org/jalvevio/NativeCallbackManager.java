/*
 * Stand-in for the game framework's bridge back to the engine's native code: what the adapter sends
 * goes to the listener the game sets.
 */
package org.jalvevio;

public class NativeCallbackManager {

    private static final NativeCallbackManager instance = new NativeCallbackManager();

    private Listener listener;

    public interface Listener {
        void onCallback(int action, String data);
    }

    public static NativeCallbackManager getInstance() {
        return instance;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void nativeCallback(int action, String data) {
        if (listener != null) listener.onCallback(action, data);
    }
}
