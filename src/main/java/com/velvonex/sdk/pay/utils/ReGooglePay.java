/*
 * Repairs paid, unconsumed purchases: each owned PURCHASED one is confirmed again for the order in
 * its obfuscated profile id, and consumed on 205.
 */
package com.velvonex.sdk.pay.utils;

import android.text.TextUtils;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.QueryPurchasesParams;
import com.velvonex.mvvm.base.AppManager;
import com.velvonex.sdk.http.PayHttpData;
import com.velvonex.sdk.utils.Log;

public class ReGooglePay {

    private static ReGooglePay instance;

    public static ReGooglePay getInstance() {
        if (instance == null) instance = new ReGooglePay();
        return instance;
    }

    /**
     * Each call builds its own BillingClient and opens its own connection.
     */
    public void rePay() {
        // The empty purchase listener ignores new purchases; only the owned purchases returned by
        // the query below are handled.
        BillingClient client = BillingClient.newBuilder(AppManager.getIns().getContext())
                .enablePendingPurchases()
                .setListener((billingResult, purchases) -> { })
                .build();
        client.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                // When setup fails nothing is retried, and a later disconnect is ignored.
                if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) return;
                // Only one-time (INAPP) products are queried, so subscriptions are never repaired
                // here.
                client.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.INAPP).build(),
                        (result, purchases) -> {
                            for (Purchase purchase : purchases) {
                                if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED && purchase.getAccountIdentifiers() != null
                                        && !TextUtils.isEmpty(purchase.getAccountIdentifiers().getObfuscatedProfileId())) {
                                    repair(client, purchase);
                                }
                            }
                        });
            }

            @Override
            public void onBillingServiceDisconnected() {
            }
        });
    }

    private void repair(BillingClient client, Purchase purchase) {
        String jhOrderId = purchase.getAccountIdentifiers().getObfuscatedProfileId();
        PayHttpData.getInstance().getRepairPayInfo(jhOrderId, (code, payEntity) -> {
            Log.d("rePay " + jhOrderId + " orderInfo:" + code);
            // If the order lookup fails, the purchase stays unconsumed and is tried again on the
            // next rePay.
            if (code != 0) return;
            // The purchase goes as URL-safe Base64 of Google's JSON, and the final true marks this
            // confirmation as a repair.
            PayHttpData.getInstance().confirmOrder(payEntity, Base64.encodeGooglePurchase(purchase), (confirmCode, request) -> {
                Log.d("rePay " + jhOrderId + " confirm:" + confirmCode);
                // The purchase is consumed only on 205. On 206, which also covers an unreachable
                // backend, it stays owned so a later rePay can try again.
                if (confirmCode == 205) {
                    client.consumeAsync(ConsumeParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build(),
                            (billingResult, token) -> Log.d("rePay " + jhOrderId + " consumed"));
                }
            }, true);
        });
    }
}
