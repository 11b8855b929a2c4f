/* A payment channel (Google Play here), as PayManager uses it. */
package com.velvonex.sdk.iapi.pay;

import android.content.Context;

import com.velvonex.sdk.entity.GoogleRewardBean;
import com.velvonex.sdk.entity.PayEntity;
import com.velvonex.sdk.iapi.callback.ApiCallBack;
import com.velvonex.sdk.iapi.callback.PayResult;

import org.json.JSONObject;

import java.util.List;
import java.util.Map;

public abstract class IPay {

    /**
     * Takes a Context so the channel can open its purchase screen; PayManager passes the current
     * Activity.
     */
    public abstract void pay(Context context, PayEntity payEntity, ApiCallBack<PayResult> gameApiCallback);

    public abstract void getSkuDetails(Context context, List<String> skuIds, ApiCallBack<Map<String, JSONObject>> apiCallBack);

    public abstract void queryPreRecord(Context context, ApiCallBack<PayResult> apiCallBack);

    public abstract void queryPreRegister(ApiCallBack<GoogleRewardBean> apiCallBack);

    public abstract void onDestroy();

    /**
     * Takes no callback, so the outcome of a repair is not reported to the caller.
     */
    public abstract void rePay();
}
