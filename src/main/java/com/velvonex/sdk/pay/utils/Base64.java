/* Encodes a Google purchase for the backend's order confirmation. */
package com.velvonex.sdk.pay.utils;

import com.android.billingclient.api.Purchase;

import java.nio.charset.StandardCharsets;

public class Base64 {

    /** The backend verifies the purchase from Google's original JSON, sent as URL-safe, unwrapped Base64. */
    public static String encodeGooglePurchase(Purchase purchase) {
        return android.util.Base64.encodeToString(purchase.getOriginalJson().getBytes(StandardCharsets.UTF_8),
                android.util.Base64.URL_SAFE | android.util.Base64.NO_WRAP);
    }
}
