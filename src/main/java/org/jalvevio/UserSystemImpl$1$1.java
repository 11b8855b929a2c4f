/*
 * Receives ad events through JhAdCallBack. Rewarded marks the ad finished, closed and failed
 * answer the game through adCallBack, the others only log; the constructor only stores the
 * enclosing UserSystemImpl instance.
 */
package org.jalvevio;

import com.velvonex.sdk.iconsource.JhAdCallBack;

// 广告回调
class UserSystemImpl$1$1 implements JhAdCallBack {
    final UserSystemImpl this$1;

    UserSystemImpl$1$1(final UserSystemImpl outer) {
        this$1 = outer;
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
        this$1.adCallBack(this$1._isAdFinish, this$1.adId);
    }

    @Override
    public void onAdFailed(final String message) {
        LogUtil.showLog("==========onAdFailed " + message);
        this$1.adCallBack(false, this$1.adId);
    }

    @Override
    public void onAdRewarded(final String reward, final int amount) {
        this$1._isAdFinish = true;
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
