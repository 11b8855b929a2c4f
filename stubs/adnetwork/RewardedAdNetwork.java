/*
 * Stand-in for the rewarded-video ad network (its SDK is not served here). Once started it reports
 * init complete and an ad available; show reports shown, rewarded and closed. Every report is
 * posted on the main looper, as the network's own callbacks arrive.
 */
package adnetwork;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class RewardedAdNetwork {

    public interface Listener {
        void onInitComplete();

        void onAvailable();

        void onShowed();

        void onRewarded(String reward, int amount);

        void onClosed();

        void onShowFailed(String error);
    }

    private static final String TAG = "RewardedAdNetwork";

    private final Handler main = new Handler(Looper.getMainLooper());

    private Listener listener;

    private boolean ready;

    public void init(Activity activity, String appKey, Listener listener) {
        Log.d(TAG, "init appKey=" + appKey);
        this.listener = listener;
        main.post(() -> {
            ready = true;
            listener.onInitComplete();
            listener.onAvailable();
        });
    }

    public boolean isReady() {
        return ready;
    }

    public void show(String placement) {
        Log.d(TAG, "show " + getPlacementInfo(placement));
        if (!ready) {
            main.post(() -> listener.onShowFailed("no ad available"));
            return;
        }
        main.post(() -> {
            listener.onShowed();
            listener.onRewarded("Reward", 1);
            listener.onClosed();
        });
    }

    public String getPlacementInfo(String placement) {
        return "{placement=" + (placement == null ? "DefaultRewardedVideo" : placement) + ", reward=Reward, amount=1}";
    }

    public void onPause(Activity activity) {
        Log.d(TAG, "onPause");
    }

    public void onResume(Activity activity) {
        Log.d(TAG, "onResume");
    }
}
