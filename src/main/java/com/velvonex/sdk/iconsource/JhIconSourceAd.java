/*
 * Exposes rewarded-video ad operations over the ad network: setup with an Activity and a
 * callback, placement lookup, showing an ad with or without a placement, a readiness check, and
 * forwarding of pause and resume. The private constructor starts AppsFlyer ad-revenue tracking.
 * newInstance returns the one instance.
 */
package com.velvonex.sdk.iconsource;

import android.app.Activity;
import android.app.Application;

import com.appsflyer.adrevenue.AppsFlyerAdRevenue;
import com.velvonex.mvvm.base.AppManager;
import com.velvonex.sdk.common.SdkInfo;
import com.velvonex.sdk.utils.Log;

import adnetwork.RewardedAdNetwork;

public class JhIconSourceAd {

    private static JhIconSourceAd instance;

    private final RewardedAdNetwork adNetwork = new RewardedAdNetwork();

    private JhIconSourceAd() {
        Log.d("JhIconSourceAd AppsFlyerAdRevenue initialize");
        AppsFlyerAdRevenue appsFlyerAdRevenue;
        try {
            // The context is cast to Application; if that cast or the AppsFlyer setup throws, the
            // catch logs the error and construction still completes, only without revenue
            // tracking.
            AppsFlyerAdRevenue.Builder builder = new AppsFlyerAdRevenue.Builder((Application) AppManager.getIns().getContext());
            appsFlyerAdRevenue = builder.build();
            AppsFlyerAdRevenue.initialize(appsFlyerAdRevenue);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("JhIconSourceAd AppsFlyerAdRevenue initialize error:" + e.toString());
        }
    }

    public static JhIconSourceAd newInstance() {
        if (instance == null) instance = new JhIconSourceAd();
        return instance;
    }

    public void initAd(Activity activity, JhAdCallBack adCallBack) {
        adNetwork.init(activity, SdkInfo.get().getIconSourceAppKey(), new RewardedAdNetwork.Listener() {
            @Override
            public void onInitComplete() {
                adCallBack.onInitComplete();
            }

            @Override
            public void onAvailable() {
                adCallBack.onAdAvailable();
            }

            @Override
            public void onShowed() {
                adCallBack.onAdShowed();
            }

            @Override
            public void onRewarded(String reward, int amount) {
                adCallBack.onAdRewarded(reward, amount);
            }

            @Override
            public void onClosed() {
                adCallBack.onAdClosed();
            }

            @Override
            public void onShowFailed(String error) {
                adCallBack.onAdFailed(error);
            }
        });
    }

    public void getRewardedVideoPlacementInfo(String placementId) {
        Log.d("placement info:" + adNetwork.getPlacementInfo(placementId));
    }

    public void showRewardedVideoAd() {
        adNetwork.show(null);
    }

    public void showRewardedVideoAd(String placementId) {
        adNetwork.show(placementId);
    }

    public boolean isReady() {
        return adNetwork.isReady();
    }

    public void onPause(Activity activity) {
        adNetwork.onPause(activity);
    }

    public void onResume(Activity activity) {
        adNetwork.onResume(activity);
    }


}
