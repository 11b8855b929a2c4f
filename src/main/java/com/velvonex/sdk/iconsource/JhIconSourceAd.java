/*
 * Exposes rewarded-video ad operations whose bodies are native: setup with an Activity and a
 * callback, placement lookup, showing an ad with or without a placement, a readiness check, and
 * forwarding of pause and resume. The only Java body is the private constructor, which starts
 * AppsFlyer ad-revenue tracking. Instances come from the native newInstance.
 */
package com.velvonex.sdk.iconsource;

import android.app.Activity;
import android.app.Application;

import com.appsflyer.adrevenue.AppsFlyerAdRevenue;
import com.velvonex.mvvm.base.AppManager;
import com.velvonex.sdk.utils.Log;

import qfdcc0.DtcLoader;
import qfdcc0.hidden.Hidden0;

public class JhIconSourceAd {

    private static JhIconSourceAd instance;

    static {
        // Runs once, when the class is first initialized, before the constructor or any native
        // method can run.
        DtcLoader.registerNativesForClass(0, JhIconSourceAd.class);
        Hidden0.special_clinit_0_90(JhIconSourceAd.class);
    }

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

    public static native JhIconSourceAd newInstance();

    public native void initAd(Activity activity, JhAdCallBack adCallBack);

    public native void getRewardedVideoPlacementInfo(String placementId);

    public native void showRewardedVideoAd();

    public native void showRewardedVideoAd(String placementId);

    public native boolean isReady();

    public native void onPause(Activity activity);

    public native void onResume(Activity activity);


}
