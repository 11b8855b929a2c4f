package com.velvonex.sdk.entity;

/**
 * The pre-registration reward the backend grants a user.
 */
public class GoogleRewardBean {

    private String productId;

    private String rewardName;

    public String getProductId() {
        return productId;
    }

    public String getRewardName() {
        return rewardName;
    }
}
