// Stand-in for Play Billing 4.x's Purchase: a purchase read from its json.
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Collections;
import java.util.List;

public class Purchase {

    public interface PurchaseState {
        int PURCHASED = 1;
        int PENDING = 2;
    }

    public static class PurchasesResult {
        private final List<Purchase> mPurchases;

        /**
         * The billing result is dropped; Play Billing's PurchasesResult keeps it for
         * getBillingResult and getResponseCode.
         */
        public PurchasesResult(BillingResult billingResult, List<Purchase> purchases) {
            mPurchases = purchases;
        }

        public List<Purchase> getPurchasesList() {
            return mPurchases;
        }
    }

    private final String mJson;
    private final JSONObject mObject;
    boolean mAcknowledged;

    public Purchase(String originalJson, String signature) throws JSONException {
        mJson = originalJson;
        mObject = new JSONObject(originalJson);
        mAcknowledged = mObject.optBoolean("acknowledged");
    }

    public int getPurchaseState() {
        return mObject.optInt("purchaseState", PurchaseState.PURCHASED);
    }

    public List<String> getSkus() {
        return Collections.singletonList(mObject.optString("productId"));
    }

    public String getPurchaseToken() {
        return mObject.optString("purchaseToken");
    }

    public String getOrderId() {
        return mObject.optString("orderId");
    }

    public String getOriginalJson() {
        return mJson;
    }

    public int getQuantity() {
        return mObject.optInt("quantity", 1);
    }

    public boolean isAcknowledged() {
        return mAcknowledged;
    }
}
