/*
 * Holds the billing state for one InApp: the SKUs the game registered, the SKU details the store
 * returned, and the purchases currently owned. A query works on a copy made by cloneForStart, so
 * the live lists stay unchanged while results arrive. updateWithStart then copies the fetched
 * details and owned purchases back into the live context. updateNativeData builds one callback per
 * SKU detail and posts them as a single batch to the game thread, so native code sees every SKU in
 * one pass. Lookups scan the lists linearly by SKU string or purchase token, and the first match
 * wins when entries repeat.
 */
package com.quaneno.inapp;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.SkuDetails;
import com.quaneno.age.AgeHelper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

class BillingContext {

    /**
     * Owning InApp, used for logging and to reach the billing connection when a consume is
     * started.
     */
    private InApp mInApp = null;

    /**
     * SKUs registered through addSku, kept in insertion order; duplicates are kept, and getSkuList
     * returns them as given.
     */
    private List<AppSku> mAppSkuList = new ArrayList<>();
    /**
     * Details returned by the store; they are filled on the query copy and then copied here by
     * updateWithStart.
     */
    private List<SkuDetails> mSkuDetailsList = new ArrayList<>();
    /**
     * Purchases in the PURCHASED state; consumeSku removes the first entry that matches a SKU.
     */
    private List<AppPurchase> mOwnedList = new ArrayList<>();

    //---------------
    // Initialization
    //---------------

    BillingContext(InApp inApp) {
        mInApp = inApp;
    }

    //------------------
    // Workflow - Native
    //------------------

    public BillingContext cloneForStart() {
        // The copy starts with empty details and owned lists, so the query fills them from scratch
        // instead of appending to earlier entries.
        BillingContext ret = new BillingContext(mInApp);
        // need a copy of only the SKU list to query
        ret.mAppSkuList.addAll(mAppSkuList);
        return ret;
    }

    /**
     * Replaces, rather than merges, both lists with new ArrayList copies, so later additions to
     * either context do not appear in the other. The SKU list is left untouched, so SKUs added
     * while the query ran stay registered.
     */
    public void updateWithStart(BillingContext start) {
        // only need to grab latest SKU details and owned items
        mSkuDetailsList = new ArrayList<>(start.mSkuDetailsList);
        mOwnedList = new ArrayList<>(start.mOwnedList);
    }

    public void addSku(String sku) {
        logMessage("addSku: " + sku);
        // Every SKU registered here is marked consumable.
        mAppSkuList.add(new AppSku(sku, true));
    }

    List<String> getSkuList() {
        List<String> skuList = new ArrayList<>();
        for (AppSku appSku : mAppSkuList) {
            skuList.add(appSku.getSku());
        }
        return skuList;
    }

    /**
     * Returns the flag of the first matching SKU, and true for a SKU that was never registered.
     */
    private boolean isConsumable(String sku) {
        for (AppSku appSku : mAppSkuList) {
            if (appSku.getSku().equals(sku)) {
                return appSku.isConsumable();
            }
        }
        return true;
    }

    //-------------------------------
    // Workflow - SKU (available item)
    //-------------------------------

    void addSkuDetails(SkuDetails details) {
        mSkuDetailsList.add(details);
    }

    /**
     * Returns null until a query has copied details in, or when the store returned no details for
     * this SKU; startPurchaseFlow treats null as a failed purchase.
     */
    SkuDetails getSkuDetails(String sku) {
        logMessage("getSkuDetails: " + sku);
        for (SkuDetails details : mSkuDetailsList) {
            if (details.getSku().equals(sku)) {
                return details;
            }
        }
        return null;
    }

    /**
     * Runs on the query copy after its lists were copied to the live context. Every value is read
     * into a final local now, so callbacks that run later on the game thread use the state seen at
     * this moment.
     */
    void updateNativeData() {

        // check and update both owned items / available items

        List<Runnable> combinedRunnables = new ArrayList<>();

        for (SkuDetails skuDetails : mSkuDetailsList) {

            final String sku = skuDetails.getSku();
            logMessage(sku + ": " + skuDetails);

            final String price = skuDetails.getPrice();
            final long priceMicros = skuDetails.getPriceAmountMicros();
            final String priceCurrencyCode = skuDetails.getPriceCurrencyCode();

            final String title = skuDetails.getTitle();
            final String description = skuDetails.getDescription();
            skuDetails.getType();

            // Ownership comes from this context's owned list, which the query fills only with
            // PURCHASED items.
            final boolean isOwned = isItemOwned(sku);
            logMessage("SKU " + (isOwned ? "owned" : "available"));

            AppPurchase purchase = getPurchaseBySku(sku);
            // A SKU with no purchase reports an empty order id and receipt and a quantity of 1.
            final String orderId = (purchase != null) ? purchase.getOrderId() : "";
            final String receipt = (purchase != null) ? purchase.getOriginalJson() : "";
            final int quantity = (purchase != null) ? purchase.getQuantity() : 1;

            combinedRunnables.add(new Runnable() {
                @Override
                public void run() {

                    // Verification is tried only for owned SKUs: it holds when the string
                    // AgeHelper returns for the SKU key equals this order id.
                    boolean hasOwnershipBeenVerified = false;
                    if (isOwned) {
                        String verifiedOrderId = AgeHelper.getStringForKey(sku, "none_423");
                        hasOwnershipBeenVerified = orderId.equals(verifiedOrderId);
                    }

                    // update SKU data
                    InApp.nativeUpdated(sku, price, priceMicros, priceCurrencyCode, title, description, hasOwnershipBeenVerified);

                    // owned but order id not yet stored: report the purchase again
                    if (isOwned != hasOwnershipBeenVerified) {
                        // Verification is only attempted when the SKU is owned, so this runs only
                        // for owned SKUs that are not verified, and only after nativeUpdated.
                        InApp.nativePurchaseFinished(sku, quantity, orderId, receipt);
                    }
                }
            });
        }

        // Nothing is posted when no details came back; otherwise a single game-thread task runs
        // all SKU callbacks in list order.
        if (!combinedRunnables.isEmpty()) {
            AgeHelper.runOnGameThread(new Runnable() {
                @Override
                public void run() {
                    for (Runnable runnable : combinedRunnables) {
                        runnable.run();
                    }
                }
            });
        }
    }

    //--------------------------
    // Workflow - Owned
    //--------------------------

    void addPurchase(AppPurchase purchases) {
        mOwnedList.add(purchases);
    }

    private boolean isItemOwned(String sku) {
        for (AppPurchase purchase : mOwnedList) {
            if (purchase.getSku().equals(sku)) {
                return true;
            }
        }
        return false;
    }

    private AppPurchase getPurchaseBySku(String sku) {
        for (AppPurchase purchase : mOwnedList) {
            if (purchase.getSku().equals(sku)) {
                return purchase;
            }
        }
        return null;
    }

    private AppPurchase getPurchaseByToken(String purchaseToken) {
        for (AppPurchase purchase : mOwnedList) {
            if (purchase.getPurchaseToken().equals(purchaseToken)) {
                return purchase;
            }
        }
        return null;
    }

    /**
     * Acts only on the first owned entry for the SKU and does nothing if none matches. The token
     * is copied into a final local before the entry is removed from the local list, so the consume
     * that runs later, once connected, still has it.
     */
    public void consumeSku(String sku) {
        // check owned list
        for (Iterator<AppPurchase> iterator = mOwnedList.iterator(); iterator.hasNext(); ) {
            AppPurchase purchase = iterator.next();
            if (purchase.getSku().equals(sku)) {
                final String purchaseToken = purchase.getPurchaseToken();
                Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        mInApp.consumeByToken(purchaseToken);
                    }
                };
                mInApp.startServiceConnectionIfNeeded(runnable);
                iterator.remove();
                break;
            }
        }
    }

    //-------
    // Helper
    //-------

    private void logMessage(String message) {
        mInApp.logMessage(message);
    }

    private void logBillingResult(String method, BillingResult billingResult) {
        mInApp.logBillingResult(method, billingResult);
    }

    //-----------------
    // Static Data Type
    //-----------------

    private static class AppSku {
        private String mSku;
        private boolean mIsConsumable;

        public AppSku(String sku, boolean isConsumable) {
            mSku = sku;
            mIsConsumable = isConsumable;
        }

        public String getSku() {
            return mSku;
        }

        public boolean isConsumable() {
            return mIsConsumable;
        }
    }

    /**
     * Snapshot of one store purchase: its first SKU, quantity, token, order id and the raw JSON
     * that is passed on as the receipt.
     */
    static class AppPurchase {
        private String mSku;
        private int mQuantity;
        private String mPurchaseToken;
        private String mOrderId;
        private String mOriginalJson;

        public AppPurchase(String sku, int quantity, String purchaseToken, String orderId, String originalJson) {
            mSku = sku;
            mQuantity = quantity;
            mPurchaseToken = purchaseToken;
            mOrderId = orderId;
            mOriginalJson = originalJson;
        }

        public String getSku() {
            return mSku;
        }

        public int getQuantity() {
            return mQuantity;
        }

        public String getPurchaseToken() {
            return mPurchaseToken;
        }

        public String getOrderId() {
            return mOrderId;
        }

        public String getOriginalJson() {
            return mOriginalJson;
        }
    }
}
