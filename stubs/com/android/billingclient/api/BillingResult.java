/* Stand-in for Google Play Billing, which is not served here. */
package com.android.billingclient.api;

public class BillingResult {

    private int responseCode;

    // the builder is the result itself
    public static BillingResult newBuilder() { return new BillingResult(); }

    public BillingResult setResponseCode(int responseCode) { this.responseCode = responseCode; return this; }

    public BillingResult build() { return this; }

    public int getResponseCode() { return responseCode; }

    public String getDebugMessage() { return ""; }
}
