// Stand-in for Play Billing's SkuDetails.
package com.android.billingclient.api;

public class SkuDetails {
    private final String json;

    /**
     * No JSON parsing, unlike Play Billing's.
     */
    public SkuDetails(String json) {
        this.json = json;
    }

    public String getOriginalJson() {
        return json;
    }
}
