/* A store product's localized details as the game receives them; toString() is its JSON. */
package com.velvonex.sdk.pay.utils;

import com.velvonex.sdk.http.HttpHelper;

/**
 * The fields are write-only through setters. toString() exposes them through Gson, whose JSON keys
 * are the field names, so renaming a field changes what the game reads.
 */
public class GoogleProductBean {

    private String productId;
    private String productDesc;
    private String productName;
    private String productType;
    private String title;
    private String price;
    private String priceCurrencyCode;

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public void setProductDesc(String productDesc) {
        this.productDesc = productDesc;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public void setProductType(String productType) {
        this.productType = productType;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public void setPriceCurrencyCode(String priceCurrencyCode) {
        this.priceCurrencyCode = priceCurrencyCode;
    }

    @Override
    public String toString() {
        // Gson skips null fields by default, so a setter that was never called leaves its key out
        // of the JSON.
        return HttpHelper.GSON.toJson(this);
    }
}
