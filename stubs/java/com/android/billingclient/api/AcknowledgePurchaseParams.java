// Stand-in for Play Billing 4.x's AcknowledgePurchaseParams.
package com.android.billingclient.api;

public class AcknowledgePurchaseParams {
    String mToken;

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        private final AcknowledgePurchaseParams mParams = new AcknowledgePurchaseParams();

        public Builder setPurchaseToken(String purchaseToken) {
            mParams.mToken = purchaseToken;
            return this;
        }

        public AcknowledgePurchaseParams build() {
            // Accepts no token; Play Billing's build throws instead.
            return mParams;
        }
    }
}
