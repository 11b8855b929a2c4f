/*
 * The SDK's one entry for the game's channel adapter: init fetches the backend configuration;
 * login, logout, exit and the web pages go to LoginUiManager, pay and product details to
 * PayManager; store review, Facebook share, AppsFlyer events and role uploads are the extras.
 */
package com.velvonex.sdk;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import com.velvonex.mvvm.base.AppManager;
import com.velvonex.sdk.afevent.AfActionUtils;
import com.velvonex.sdk.common.SdkInfo;
import com.velvonex.sdk.core.R;
import com.velvonex.sdk.database.entity.UserEntity;
import com.velvonex.sdk.entity.PayEntity;
import com.velvonex.sdk.entity.RoleEntity;
import com.velvonex.sdk.http.AccountHttpData;
import com.velvonex.sdk.iapi.account.IAccountActionCallback;
import com.velvonex.sdk.iapi.callback.ApiCallBack;
import com.velvonex.sdk.iapi.callback.PayResult;
import com.velvonex.sdk.iapi.callback.UserEntityResult;
import com.velvonex.sdk.login.LoginUiManager;
import com.velvonex.sdk.observer.ObserverManager;
import com.velvonex.sdk.pay.PayManager;
import com.velvonex.sdk.social.FacebookShareParams;

import org.json.JSONObject;

import java.util.List;
import java.util.Map;

import facebookshare.ShareDialogStub;

/**
 * Lazily created singleton; newInstance returns the same object each time, so customerUrl and the
 * account callback set on it are seen by every caller.
 */
public class VelvoNexSDK {

    private static VelvoNexSDK instance;

    /**
     * Set by the game; UserCenterManager calls its onAccountLogout after a logout from the float
     * menu, so it must be set before that menu is used.
     */
    private IAccountActionCallback accountActionCallback;

    // 客服地址，来自初始化配置
    private String customerUrl;

    public static VelvoNexSDK newInstance() {
        if (instance == null) instance = new VelvoNexSDK();
        return instance;
    }

    /**
     * 初始化：拉取后台配置，成功回调 1，失败回调 2 和原因
     */
    public void init(ApiCallBack<String> callBack) {
        // On success, copies the term agreement config, login config and icon app key into SdkInfo
        // and keeps customerUrl, then reports 1. On failure, reports 2 with the backend's message.
        AccountHttpData.getInstance().getInitConfig((code, initEntity) -> {
            SdkInfo.get().setTermAgreementConfig(initEntity.getTermAgreementConfig());
            SdkInfo.get().setLoginConfig(initEntity.getLoginConfig());
            SdkInfo.get().setIconSourceAppKey(initEntity.getIconSourceAppKey());
            customerUrl = initEntity.getCustomerUrl();
            callBack.onFinished(1, "");
        }, (code, msg) -> callBack.onFinished(2, msg));
    }

    public void setAccountActionCallback(IAccountActionCallback callback) {
        accountActionCallback = callback;
    }

    public IAccountActionCallback getAccountActionCallback() {
        return accountActionCallback;
    }

    public void login(ApiCallBack<UserEntityResult> callBack) {
        // Opens the login flow in LoginUiManager, which reports back through the given callback.
        LoginUiManager.get().invokeLoginUI(callBack);
    }

    public void logout(ApiCallBack<UserEntityResult> callBack) {
        LoginUiManager.get().logout(callBack);
    }

    /**
     * Lets the game hand over a user it got elsewhere; LoginUiManager takes it from there.
     */
    public void onLoginRsp(UserEntity user) {
        LoginUiManager.get().onLoginRsp(user);
    }

    public void privacyPolicy() {
        LoginUiManager.get().privacyPolicy();
    }

    public void exit(ApiCallBack<String> callBack) {
        LoginUiManager.get().exit(callBack);
    }

    public void openWebView(String title, String url) {
        LoginUiManager.get().openWebViewFragment(title, url);
    }

    public void openCustomer() {
        // Uses customerUrl from the last successful init; before init it is still null and is
        // passed on as is.
        openWebView(AppManager.getIns().getContext().getString(R.string.jh_customer_title), customerUrl);
    }

    public void pay(PayEntity payEntity, ApiCallBack<PayResult> callBack) {
        // PayManager owns the whole purchase and answers through the callback.
        PayManager.getInstance().pay(payEntity, callBack);
    }

    public void getSkuDetails(List<String> skuList, ApiCallBack<Map<String, JSONObject>> callBack) {
        PayManager.getInstance().getSkuDetails(skuList, callBack);
    }

    public void uploadRoleInfo(int type, RoleEntity roleEntity) {
        AccountHttpData.getInstance().uploadRole(type, roleEntity);
    }

    /**
     * 打开商店评分页：0 已打开，1 没有能打开的应用
     */
    public void showGoogleComment(ApiCallBack<String> callBack) {
        Activity activity = AppManager.getIns().getCurrActivity();
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.getPackageName())));
            callBack.onFinished(0, "");
        } catch (ActivityNotFoundException e) {
            callBack.onFinished(1, e.getMessage());
        }
    }

    /**
     * Facebook 分享：成功 300，取消 301，失败 302
     */
    public void share(FacebookShareParams params, ApiCallBack<String> callBack) {
        // The three outcomes of ShareDialogStub map one to one to the codes above, and only the
        // error case passes text.
        ShareDialogStub.show(AppManager.getIns().getCurrActivity(), params.getBitmapByte(), new ShareDialogStub.Callback() {
            @Override
            public void onSuccess() {
                callBack.onFinished(300, "");
            }

            @Override
            public void onCancel() {
                callBack.onFinished(301, "");
            }

            @Override
            public void onError(String error) {
                callBack.onFinished(302, error);
            }
        });
    }

    public void trackEvent(String eventName) {
        // AfActionUtils.getInstance() runs while the argument is evaluated, before
        // notifyObservers, so on the first call it registers itself in time to receive this event.
        ObserverManager.getInstance().notifyObservers(AfActionUtils.getInstance().trackEvent(eventName));
    }
}
