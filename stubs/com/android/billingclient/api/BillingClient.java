/*
 * Stand-in for Google Play Billing, which is not served here: a store that answers unpaid. It
 * connects OK, owns only what tests put in OWNED_BY_TESTS, lists the products of catalog.json, and
 * a launched billing flow comes back USER_CANCELED a second later. Answers are posted on the main
 * looper, as the real client's are. The builder is the client itself.
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.gson.Gson;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class BillingClient {

    public static final class BillingResponseCode {
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
    }

    public static final class ProductType {
        public static final String INAPP = "inapp";
    }

    /** Owned, unconsumed purchases: only test code adds to it; consumeAsync removes. */
    public static final List<Purchase> OWNED_BY_TESTS = new ArrayList<>();

    private PurchasesUpdatedListener listener;
    private boolean ready;

    public static BillingClient newBuilder(Context context) { return new BillingClient(); }

    public BillingClient enablePendingPurchases() { return this; }

    public BillingClient setListener(PurchasesUpdatedListener listener) { this.listener = listener; return this; }

    public BillingClient build() { return this; }

    public boolean isReady() { return ready; }

    public void endConnection() { ready = false; }

    public void startConnection(BillingClientStateListener stateListener) {
        ready = true;
        post(() -> stateListener.onBillingSetupFinished(ok()));
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener responseListener) {
        post(() -> responseListener.onQueryPurchasesResponse(ok(), new ArrayList<>(OWNED_BY_TESTS)));
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener responseListener) {
        ProductDetails[] catalog = new Gson().fromJson(new InputStreamReader(
                BillingClient.class.getResourceAsStream("catalog.json"), StandardCharsets.UTF_8), ProductDetails[].class);
        List<ProductDetails> found = new ArrayList<>();
        for (QueryProductDetailsParams.Product product : params.productList) {
            for (ProductDetails details : catalog) {
                if (details.getProductId().equals(product.productId)) found.add(details);
            }
        }
        post(() -> responseListener.onProductDetailsResponse(ok(), found));
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        Log.i("BillingClient", "launchBillingFlow " + params.productDetailsParamsList.get(0).productDetails.getProductId()
                + " account=" + params.obfuscatedAccountId + " profile=" + params.obfuscatedProfileId);
        new Handler(Looper.getMainLooper()).postDelayed(() -> listener.onPurchasesUpdated(BillingResult.newBuilder()
                .setResponseCode(BillingResponseCode.USER_CANCELED).build(), null), 1000);
        return ok();
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener responseListener) {
        OWNED_BY_TESTS.removeIf(purchase -> purchase.getPurchaseToken().equals(params.purchaseToken));
        post(() -> responseListener.onConsumeResponse(ok(), params.purchaseToken));
    }

    private static BillingResult ok() {
        return BillingResult.newBuilder().setResponseCode(BillingResponseCode.OK).build();
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
