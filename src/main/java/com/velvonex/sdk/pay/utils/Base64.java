/* Encodes a Google purchase for the backend's order confirmation. */
package com.velvonex.sdk.pay.utils;

import com.android.billingclient.api.Purchase;

public class Base64 {

    /** The backend verifies the purchase from Google's original JSON, so it is sent unchanged. */
    public static String encodeGooglePurchase(Purchase purchase) {
        return purchase.getOriginalJson();
    }
}
