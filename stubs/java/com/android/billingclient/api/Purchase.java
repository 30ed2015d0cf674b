// Stand-in for Play Billing's Purchase.
package com.android.billingclient.api;

public class Purchase {
    private final String json;

    /**
     * Signature is dropped, unlike Play Billing's.
     */
    public Purchase(String json, String signature) {
        this.json = json;
    }

    public String getOriginalJson() {
        return json;
    }
}
