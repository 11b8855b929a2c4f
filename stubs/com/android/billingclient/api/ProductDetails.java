/* Stand-in for Google Play Billing, which is not served here. */
package com.android.billingclient.api;

/** One entry of catalog.json, read with Gson. */
public class ProductDetails {

    private String productId;
    /**
     * An entry without productType counts as in-app here; Play Billing reads the type from the
     * product's JSON.
     */
    private String productType = BillingClient.ProductType.INAPP;
    private String title;
    private String name;
    private String description;
    private OneTimePurchaseOfferDetails oneTimePurchaseOfferDetails;

    public String getProductId() { return productId; }

    public String getProductType() { return productType; }

    public String getTitle() { return title; }

    public String getName() { return name; }

    public String getDescription() { return description; }

    public OneTimePurchaseOfferDetails getOneTimePurchaseOfferDetails() { return oneTimePurchaseOfferDetails; }

    public static final class OneTimePurchaseOfferDetails {
        private String formattedPrice;
        private String priceCurrencyCode;

        public String getFormattedPrice() { return formattedPrice; }

        public String getPriceCurrencyCode() { return priceCurrencyCode; }
    }
}
