/*
 * Receives ad events through JhAdCallBack. Rewarded marks the ad finished, closed and failed
 * answer the game through adCallBack, the others only log; the constructor only stores the
 * enclosing UserSystemImpl instance.
 */
package org.jalvevio;

import com.velvonex.sdk.iconsource.JhAdCallBack;

// 广告回调
class UserSystemAdCallBack implements JhAdCallBack {
    final UserSystemImpl userSystem;

    UserSystemAdCallBack(final UserSystemImpl userSystem) {
        this.userSystem = userSystem;
    }

    @Override
    public void onAdAvailable() {
        LogUtil.showLog("==========onAdAvailable");
    }

    @Override
    public void onAdClicked() {
        LogUtil.showLog("==========onAdClicked");
    }

    @Override
    public void onAdClosed() {
        userSystem.adCallBack(userSystem._isAdFinish, userSystem.adId);
    }

    @Override
    public void onAdFailed(final String message) {
        LogUtil.showLog("==========onAdFailed " + message);
        userSystem.adCallBack(false, userSystem.adId);
    }

    @Override
    public void onAdRewarded(final String reward, final int amount) {
        userSystem._isAdFinish = true;
    }

    @Override
    public void onAdShowed() {
        LogUtil.showLog("==========onAdShowed");
    }

    @Override
    public void onInitComplete() {
        LogUtil.showLog("==========onInitComplete");
    }
}
