package com.velvonex.sdk.entity.request;

import com.velvonex.sdk.entity.PayEntity;

/**
 * The backend's answer to an order confirmation: the store data to consume and the order.
 */
public class RequestEntity {

    private ChannelProduct channelProduct;

    private PayEntity payEntity;

    public ChannelProduct getChannelProduct() {
        return channelProduct;
    }

    public PayEntity getPayEntity() {
        return payEntity;
    }

    public static class ChannelProduct {

        private String channelData;

        public String getChannelData() {
            return channelData;
        }
    }
}
