/*
 * Carries the VIP level that the backend's vipInfo answer is parsed into.
 */
package com.velvonex.sdk.entity;

public class VipEntity {

    private int vipLevel;

    public int getVipLevel() {
        return vipLevel;
    }
}
