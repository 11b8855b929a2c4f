/* Stand-in for Google Play Billing, which is not served here. */
package com.android.billingclient.api;

public class QueryPurchasesParams {

    // the builder is the params itself; the type is not kept (in-app only)
    public static QueryPurchasesParams newBuilder() { return new QueryPurchasesParams(); }

    public QueryPurchasesParams setProductType(String productType) { return this; }

    public QueryPurchasesParams build() { return this; }
}
