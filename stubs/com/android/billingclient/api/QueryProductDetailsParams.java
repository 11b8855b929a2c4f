/* Stand-in for Google Play Billing, which is not served here. */
package com.android.billingclient.api;

import java.util.List;

public class QueryProductDetailsParams {

    List<Product> productList;

    // the builders are the params themselves; the types are not kept (in-app only)
    public static QueryProductDetailsParams newBuilder() { return new QueryProductDetailsParams(); }

    public QueryProductDetailsParams setProductList(List<Product> productList) { this.productList = productList; return this; }

    public QueryProductDetailsParams build() { return this; }

    public static class Product {

        String productId;

        public static Product newBuilder() { return new Product(); }

        public Product setProductId(String productId) { this.productId = productId; return this; }

        public Product setProductType(String productType) { return this; }

        public Product build() { return this; }
    }
}
