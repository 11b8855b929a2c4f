/* The purchase the backend returns, Base64-wrapped, in a confirmed order's channel data (read with Gson). */
package com.velvonex.sdk.pay.utils;

public class VelvonexPurchase {

    private String purchaseToken;
    private String obfuscatedProfileId;
    private String obfuscatedAccountId;

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public String getObfuscatedProfileId() {
        return obfuscatedProfileId;
    }

    public String getObfuscatedAccountId() {
        return obfuscatedAccountId;
    }
}
