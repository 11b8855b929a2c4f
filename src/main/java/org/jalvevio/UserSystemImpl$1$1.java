/*
 * Receives ad events through JhAdCallBack. All seven handlers are native methods whose bodies are
 * bound when the class loads, and the constructor only stores the enclosing UserSystemImpl$1
 * instance.
 */
package org.jalvevio;

import com.velvonex.sdk.iconsource.JhAdCallBack;

import qfdcc0.DtcLoader;
import qfdcc0.hidden.Hidden0;

// 广告回调，各方法由本地代码注册实现
class UserSystemImpl$1$1 implements JhAdCallBack {
    final UserSystemImpl$1 this$1;

    static {
        // Runs once on class load, before any handler can be called, and registers the native
        // implementations for this class.
        DtcLoader.registerNativesForClass(2, UserSystemImpl$1$1.class);
        Hidden0.special_clinit_2_80(UserSystemImpl$1$1.class);
    }

    UserSystemImpl$1$1(final UserSystemImpl$1 outer) {
        this$1 = outer;
    }

    @Override
    public native void onAdAvailable();

    @Override
    public native void onAdClicked();

    @Override
    public native void onAdClosed();

    @Override
    public native void onAdFailed(final String message);

    @Override
    public native void onAdRewarded(final String reward, final int amount);

    @Override
    public native void onAdShowed();

    @Override
    public native void onInitComplete();
}
