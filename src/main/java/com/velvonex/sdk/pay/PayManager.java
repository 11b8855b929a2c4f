/* The SDK facade's and login completion's way to the payment channel (Google Play). */
package com.velvonex.sdk.pay;

import com.velvonex.mvvm.base.AppManager;
import com.velvonex.sdk.afevent.AfActionUtils;
import com.velvonex.sdk.common.SdkInfo;
import com.velvonex.sdk.entity.PayEntity;
import com.velvonex.sdk.iapi.callback.ApiCallBack;
import com.velvonex.sdk.iapi.callback.PayResult;
import com.velvonex.sdk.iapi.pay.IPay;
import com.velvonex.sdk.observer.ObserverManager;
import com.velvonex.sdk.utils.Log;

import org.json.JSONObject;

import java.util.List;
import java.util.Map;

/**
 * Holds one GooglePlayPay for the life of the singleton, and every call goes through it.
 */
public class PayManager {

    private static PayManager instance;

    // package-private: the tests hand store updates to it
    final IPay iPay = new GooglePlayPay();

    public static PayManager getInstance() {
        if (instance == null) instance = new PayManager();
        return instance;
    }

    // the billing screen needs an Activity
    public void pay(PayEntity payEntity, ApiCallBack<PayResult> apiCallBack) {
        // The current activity is read at call time, not when PayManager is created.
        iPay.pay(AppManager.getIns().getCurrActivity(), payEntity, apiCallBack);
    }

    public void getSkuDetails(List<String> skuIds, ApiCallBack<Map<String, JSONObject>> apiCallBack) {
        // Product details need only a Context, so the application context is enough here.
        iPay.getSkuDetails(AppManager.getIns().getContext(), skuIds, apiCallBack);
    }

    public void preRegister() {
        // reward is read only on code 0, because a failure may come with null data.
        iPay.queryPreRegister((code, reward) ->
                Log.d("preRegister code:" + code + (code == 0 ? " reward:" + reward.getRewardName() : "")));
    }

    public void rePays() {
        // Repair of unfinished purchases runs only when the SDK config turns auto-repay on;
        // otherwise the call does nothing.
        if (SdkInfo.get().isAutoRepay()) iPay.rePay();
    }

    // the AppsFlyer purchase event
    public void notifyObserverPaySuccess(PayEntity payEntity) {
        // AfActionUtils builds the event from the order, and every registered observer receives it
        // synchronously on this thread.
        ObserverManager.getInstance().notifyObservers(AfActionUtils.getInstance().onPaySuccess(payEntity));
    }
}
