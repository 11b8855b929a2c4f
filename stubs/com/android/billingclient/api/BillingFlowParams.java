/* Stand-in for Google Play Billing, which is not served here. */
package com.android.billingclient.api;

import java.util.List;

public class BillingFlowParams {

    String obfuscatedAccountId;
    String obfuscatedProfileId;
    List<ProductDetailsParams> productDetailsParamsList;

    // the builders are the params themselves
    public static BillingFlowParams newBuilder() { return new BillingFlowParams(); }

    public BillingFlowParams setObfuscatedAccountId(String id) { obfuscatedAccountId = id; return this; }

    public BillingFlowParams setObfuscatedProfileId(String id) { obfuscatedProfileId = id; return this; }

    public BillingFlowParams setProductDetailsParamsList(List<ProductDetailsParams> list) { productDetailsParamsList = list; return this; }

    /**
     * Returns itself unchecked; Play Billing's build() throws IllegalArgumentException when no
     * product details were given.
     */
    public BillingFlowParams build() { return this; }

    public static class ProductDetailsParams {

        ProductDetails productDetails;

        public static ProductDetailsParams newBuilder() { return new ProductDetailsParams(); }

        public ProductDetailsParams setProductDetails(ProductDetails details) { productDetails = details; return this; }

        public ProductDetailsParams build() { return this; }
    }
}
