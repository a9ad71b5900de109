// Stand-in for Play Billing 4.x's BillingClient (com.android.billingclient.api): an in-memory store whose
// catalogue and owned purchases are static; connecting succeeds; a flow ends unpaid unless payNextFlow().
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BillingClient {

    public interface BillingResponseCode {
        int OK = 0;
        int USER_CANCELED = 1;
        int ERROR = 6;
        int ITEM_NOT_OWNED = 8;
    }

    public interface SkuType {
        String INAPP = "inapp";
    }

    private static final String TAG = "BillingClient";
    private static final List<SkuDetails> sCatalogue = new ArrayList<>();
    private static final List<Purchase> sOwned = new ArrayList<>();
    private static boolean sPayNext;
    private static int sOrders;

    private PurchasesUpdatedListener mListener;
    private boolean mReady;

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static class Builder {
        private final BillingClient mClient = new BillingClient();

        public Builder enablePendingPurchases() {
            return this;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            mClient.mListener = listener;
            return this;
        }

        /**
         * Unlike Play Billing, build needs neither a listener nor enablePendingPurchases here.
         */
        public BillingClient build() {
            return mClient;
        }
    }

    // Test control: puts a product into the store's catalogue.
    public static void addProduct(SkuDetails details) {
        sCatalogue.add(details);
    }

    // Test control: the user owns this purchase.
    public static void addOwnedPurchase(Purchase purchase) {
        sOwned.add(purchase);
    }

    // Test control: the next purchase flow is paid.
    public static void payNextFlow() {
        sPayNext = true;
    }

    private static BillingResult result(int code) {
        return BillingResult.newBuilder().setResponseCode(code).build();
    }

    public boolean isReady() {
        return mReady;
    }

    /**
     * Reports setup before returning; Play Billing calls the listener later, asynchronously.
     */
    public void startConnection(BillingClientStateListener listener) {
        mReady = true;
        Log.i(TAG, "startConnection() -> OK");
        listener.onBillingSetupFinished(result(BillingResponseCode.OK));
    }

    public void endConnection() {
        mReady = false;
        Log.i(TAG, "endConnection()");
    }

    public Purchase.PurchasesResult queryPurchases(String skuType) {
        Log.i(TAG, "queryPurchases(" + skuType + ") -> OK, " + sOwned.size() + " purchase(s)");
        return new Purchase.PurchasesResult(result(BillingResponseCode.OK), new ArrayList<>(sOwned));
    }

    /**
     * Calls the listener before returning, unlike Play Billing's asynchronous callback.
     */
    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener listener) {
        List<SkuDetails> found = new ArrayList<>();
        for (SkuDetails details : sCatalogue) {
            if (params.mSkus.contains(details.getSku())) {
                found.add(details);
            }
        }
        Log.i(TAG, "querySkuDetailsAsync(" + params.mSkus + ") -> OK, " + found.size() + " product(s)");
        listener.onSkuDetailsResponse(result(BillingResponseCode.OK), found);
    }

    /**
     * Shows no purchase screen: the listener gets the outcome before this returns, and without
     * payNextFlow that outcome is USER_CANCELED with a null list.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        String sku = params.mSkuDetails.getSku();
        List<Purchase> paid = null;
        if (sPayNext) {
            sPayNext = false;
            int n = ++sOrders;
            try {
                paid = Collections.singletonList(new Purchase("{\"orderId\":\"GPA.0000-" + n + "\",\"productId\":"
                        + JSONObject.quote(sku) + ",\"purchaseToken\":\"token" + n + "\"}", ""));
            } catch (JSONException e) {
                throw new RuntimeException(e);
            }
            sOwned.add(paid.get(0));
        }
        Log.i(TAG, "launchBillingFlow(" + sku + ") -> " + (paid == null ? "USER_CANCELED" : "OK " + paid.get(0).getOrderId()));
        mListener.onPurchasesUpdated(result(paid == null ? BillingResponseCode.USER_CANCELED : BillingResponseCode.OK), paid);
        return result(BillingResponseCode.OK);
    }

    private static Purchase owned(String token) {
        for (Purchase purchase : sOwned) {
            if (purchase.getPurchaseToken().equals(token)) {
                return purchase;
            }
        }
        return null;
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener listener) {
        Purchase purchase = owned(params.mToken);
        if (purchase != null) {
            purchase.mAcknowledged = true;
        }
        Log.i(TAG, "acknowledgePurchase(" + params.mToken + ") -> OK");
        listener.onAcknowledgePurchaseResponse(result(BillingResponseCode.OK));
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener listener) {
        boolean found = sOwned.remove(owned(params.mToken));
        Log.i(TAG, "consumeAsync(" + params.mToken + ") -> " + (found ? "OK" : "ITEM_NOT_OWNED"));
        listener.onConsumeResponse(result(found ? BillingResponseCode.OK : BillingResponseCode.ITEM_NOT_OWNED), params.mToken);
    }
}
