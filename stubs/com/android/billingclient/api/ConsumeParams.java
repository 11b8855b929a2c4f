/* Stand-in for Google Play Billing, which is not served here. */
package com.android.billingclient.api;

public class ConsumeParams {

    String purchaseToken;

    // the builder is the params itself
    public static ConsumeParams newBuilder() { return new ConsumeParams(); }

    public ConsumeParams setPurchaseToken(String purchaseToken) { this.purchaseToken = purchaseToken; return this; }

    public ConsumeParams build() { return this; }
}
