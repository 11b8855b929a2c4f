/*
 * The SDK's payment calls to the backend: store product id, order creation, order lookup and
 * purchase confirmation. Answers arrive on the main thread.
 */
package com.velvonex.sdk.http;

import com.velvonex.sdk.entity.PayEntity;
import com.velvonex.sdk.entity.request.RequestEntity;
import com.velvonex.sdk.iapi.callback.ApiCallBack;
import com.velvonex.sdk.utils.Log;

import java.util.HashMap;
import java.util.Map;

public class PayHttpData {

    private static PayHttpData instance;

    public static PayHttpData getInstance() {
        if (instance == null) instance = new PayHttpData();
        return instance;
    }

    // Answers 0 with the data string, or failCode (the backend's code when failCode is null) with its text.
    private void postForString(String path, PayEntity payEntity, Integer failCode, ApiCallBack<String> callBack) {
        HttpHelper.post(path, payEntity, (code, json) -> {
            if (code == 0) callBack.onFinished(0, json.get("data").getAsString());
            else callBack.onFinished(failCode == null ? code : failCode, json.get("msg").getAsString());
        });
    }

    public void getPayChannelProductId(PayEntity payEntity, ApiCallBack<String> callBack) {
        postForString("productId", payEntity, null, callBack);
    }

    // Creates the backend order; GooglePlayPay shows failures answered as 1.
    public void getOrderInfo(PayEntity payEntity, ApiCallBack<String> callBack) {
        postForString("order", payEntity, 1, callBack);
    }

    public void getRepairPayInfo(String orderId, ApiCallBack<PayEntity> callBack) {
        AccountHttpData.post("orderInfo", Map.of("orderId", orderId), PayEntity.class, callBack);
    }

    // Answers 205 with the store data to consume, or 206 (also when the backend can't be reached).
    public void confirmOrder(PayEntity payEntity, String purchase, ApiCallBack<RequestEntity> callBack, boolean isRepair) {
        Map<String, Object> body = new HashMap<>();
        body.put("payEntity", payEntity);
        body.put("purchase", purchase);
        body.put("isRepair", isRepair);
        HttpHelper.post("confirm", body, (code, json) -> {
            Log.d("confirmOrder " + payEntity.getJhOrderId() + ":" + json.get("msg"));
            if (code == 205) callBack.onFinished(205, HttpHelper.GSON.fromJson(json.get("data"), RequestEntity.class));
            else callBack.onFinished(206, null);
        });
    }
}
