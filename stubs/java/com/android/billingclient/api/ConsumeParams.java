// Stand-in for Play Billing 4.x's ConsumeParams.
package com.android.billingclient.api;

public class ConsumeParams {
    String mToken;

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        private final ConsumeParams mParams = new ConsumeParams();

        public Builder setPurchaseToken(String purchaseToken) {
            mParams.mToken = purchaseToken;
            return this;
        }

        public ConsumeParams build() {
            // Accepts no token; Play Billing's build throws.
            return mParams;
        }
    }
}
