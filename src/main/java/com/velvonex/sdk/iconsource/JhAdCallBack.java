/*
 * What the game's adapter hears from a rewarded-video ad: init done, an ad available, shown,
 * clicked, rewarded, closed, or failed.
 */
package com.velvonex.sdk.iconsource;

public interface JhAdCallBack {

    void onAdAvailable();

    void onAdClicked();

    void onAdClosed();

    void onAdFailed(String message);

    void onAdRewarded(String reward, int amount);

    void onAdShowed();

    void onInitComplete();
}
