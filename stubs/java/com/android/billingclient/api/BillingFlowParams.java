// Stand-in for Play Billing's BillingFlowParams.
package com.android.billingclient.api;

/**
 * No getters here, unlike the library class; the fields are visible only within this package.
 */
public class BillingFlowParams {
    String sku;
    String type;
    String accountId;

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {
        private final BillingFlowParams params = new BillingFlowParams();

        public Builder setSku(String sku) {
            params.sku = sku;
            return this;
        }

        public Builder setType(String type) {
            params.type = type;
            return this;
        }

        public Builder setAccountId(String accountId) {
            params.accountId = accountId;
            return this;
        }

        public BillingFlowParams build() {
            return params;
        }
    }
}
