/* Stand-in for Google Play Billing, which is not served here. */
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Collections;
import java.util.List;

/** Read from the store's original JSON: purchaseState 0 is PURCHASED, 4 PENDING, else UNSPECIFIED_STATE. */
public class Purchase {

    public static final class PurchaseState {
        public static final int UNSPECIFIED_STATE = 0;
        public static final int PURCHASED = 1;
        public static final int PENDING = 2;
    }

    private final String originalJson;
    private final JSONObject json;

    /**
     * Play Billing's constructor also takes the purchase signature.
     */
    public Purchase(String originalJson) throws JSONException {
        this.originalJson = originalJson;
        this.json = new JSONObject(originalJson);
    }

    public int getPurchaseState() {
        int state = json.optInt("purchaseState");
        return state == 0 ? PurchaseState.PURCHASED : state == 4 ? PurchaseState.PENDING : PurchaseState.UNSPECIFIED_STATE;
    }

    /**
     * Reads only productId; Play Billing also reads a productIds array.
     */
    public List<String> getProducts() { return Collections.singletonList(json.optString("productId")); }

    public List<String> getSkus() { return getProducts(); }

    public boolean isAcknowledged() { return json.optBoolean("acknowledged", true); }

    public String getPurchaseToken() { return json.optString("purchaseToken"); }

    public String getOriginalJson() { return originalJson; }

    /** null when the purchase was made without obfuscated ids. */
    public AccountIdentifiers getAccountIdentifiers() {
        return json.has("obfuscatedAccountId") || json.has("obfuscatedProfileId") ? new AccountIdentifiers() : null;
    }

    public final class AccountIdentifiers {
        public String getObfuscatedAccountId() { return json.optString("obfuscatedAccountId", null); }

        public String getObfuscatedProfileId() { return json.optString("obfuscatedProfileId", null); }
    }
}
