/*
 * Carries one purchase: the game's product and order ids, the rate, amount, count and currency
 * strings, and jhOrderId once set. Most fields can only be written here; productId, gameOrderId
 * and jhOrderId are the only ones with getters. AfActionUtils reads productId and jhOrderId for
 * its purchase events.
 */
package com.velvonex.sdk.entity;

/**
 * What the game asks to buy; the server adds its order id (jhOrderId) and the store's currency.
 */
public class PayEntity {

    private String productId;
    private String productName;
    private String gameOrderId;
    /**
     * Rate, amount, count and currency codes are kept as plain strings; nothing here parses or
     * checks them.
     */
    private String rate;
    private String requestUrl;
    private String currencyAmount;
    private String productCount;
    private String currencyCode;
    private String realCurrencyCode;
    /**
     * Stays null until setJhOrderId is called, so a purchase event built earlier records a null
     * order_id.
     */
    private String jhOrderId;

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getGameOrderId() {
        return gameOrderId;
    }

    public void setGameOrderId(String gameOrderId) {
        this.gameOrderId = gameOrderId;
    }

    public void setRate(String rate) {
        this.rate = rate;
    }

    public void setRequestUrl(String requestUrl) {
        this.requestUrl = requestUrl;
    }

    public void setCurrencyAmount(String currencyAmount) {
        this.currencyAmount = currencyAmount;
    }

    public void setProductCount(String productCount) {
        this.productCount = productCount;
    }

    public void setCurrencyCode(String currencyCode) {
        this.currencyCode = currencyCode;
    }

    public void setRealCurrencyCode(String realCurrencyCode) {
        this.realCurrencyCode = realCurrencyCode;
    }

    public String getJhOrderId() {
        return jhOrderId;
    }

    public void setJhOrderId(String jhOrderId) {
        this.jhOrderId = jhOrderId;
    }
}
