/*
 * Holds the configuration the backend returns at init. VelvoNexSDK.init copies the term agreement
 * config, login config and icon app key into SdkInfo and keeps customerUrl. Every field has only a
 * getter, and nothing here sets them.
 */
package com.velvonex.sdk.entity;

import java.util.List;

/**
 * The configuration the backend hands the SDK at init.
 */
public class InitEntity {

    private TermAgreementConfig termAgreementConfig;

    private LoginConfig loginConfig;

    private String customerUrl;

    private String iconSourceAppKey;

    public TermAgreementConfig getTermAgreementConfig() {
        return termAgreementConfig;
    }

    public LoginConfig getLoginConfig() {
        return loginConfig;
    }

    public String getCustomerUrl() {
        return customerUrl;
    }

    public String getIconSourceAppKey() {
        return iconSourceAppKey;
    }

    /**
     * Wraps the policy list; the getter returns the stored list itself, or null when none was set.
     */
    public static class TermAgreementConfig {

        private List<PolicyEntity> policyEntityList;

        public List<PolicyEntity> getPolicyEntityList() {
            return policyEntityList;
        }
    }

    /**
     * Has no fields, so it carries nothing beyond being present or null.
     */
    public static class LoginConfig {
    }
}
