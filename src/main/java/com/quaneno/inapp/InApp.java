/*
 * Connects a native game layer to the Google Play Billing library through one live instance that
 * the static native* entry points look up. Calls from native code move to the UI thread, where
 * they register SKUs, start the catalogue query, launch a purchase or consume one. Results go back
 * through the static native methods, posted to the game thread via AgeHelper. Each store operation
 * is wrapped in startServiceConnectionIfNeeded, which runs it at once when connected or after a
 * successful reconnect. Owned state lives in a BillingContext that the query refreshes through a
 * separate copy.
 */
package com.quaneno.inapp;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.quaneno.age.AgeHelper;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

public class InApp implements PurchasesUpdatedListener {

    /**
     * Set by the constructor to the newest instance; while it is null, every static entry point
     * does nothing.
     */
    private static InApp mInstance = null;

    private Activity mActivity;
    private BillingClient mBillingClient;

    private String mPackageName;
    private boolean mEnableLog = false;

    /**
     * Live billing state that the entry points read and change on the UI thread; part of it is
     * replaced when a query completes.
     */
    private BillingContext mBillingContext = new BillingContext(this);

    /**
     * Shared listeners for acknowledge and consume calls; they only log the result.
     */
    private AcknowledgePurchaseResponseListener mAcknowledgePurchaseResponseListener = null;
    private ConsumeResponseListener mConsumeResponseListener = null;

    //--------
    // Statics
    //--------

    // external calls

    public static native void nativeUpdated(String identifier, String price, long priceAmountMicros, String currencyCode, String title, String description, boolean isPurchased);

    /**
     * The receipt argument carries the purchase's original JSON.
     */
    public static native void nativePurchaseFinished(String identifier, int quantity, String orderId, String receipt);

    /**
     * cancelled is true only for a USER_CANCELED billing response; the identifier is "unknown"
     * when the store sent no purchase list.
     */
    public static native void nativePurchaseFailed(String identifier, boolean cancelled);

    public static native void nativeConsumeFinished(String identifier);

    // static methods calling onto InApp instance

    private static InApp getInstance() {
        return mInstance;
    }

    /**
     * Each static entry point captures the instance now and runs its work on the UI thread, so
     * calls from native code reach the instance on that thread.
     */
    public static void nativeAddSku(final String sku) {
        final InApp instance = getInstance();
        if (instance != null) {
            instance.mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    instance.mBillingContext.addSku(sku);
                }
            });
        }
    }

    public static void nativeStart() {
        final InApp instance = getInstance();
        if (instance != null) {
            instance.mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    final String key = StaticConstants.getPublicKey();
                    instance.start(key);
                }
            });
        }
    }

    public static void nativeBuySku(final String sku, final String developerPayload) {
        final InApp instance = getInstance();
        if (instance != null) {
            instance.mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    instance.startPurchaseFlow(sku, developerPayload);
                }
            });
        }
    }

    public static void nativeConsumeSku(final String sku) {
        final InApp instance = getInstance();
        if (instance != null) {
            instance.mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    instance.consumeSku(sku);
                }
            });
        }
    }

    //---------------
    // Initialization
    //---------------

    public InApp(Activity activity, String packageName) {

        // The newest instance replaces any earlier one for the static entry points.
        mInstance = this;

        mActivity = activity;
        mPackageName = packageName;
        // Purchase results from launched flows arrive at this instance through onPurchasesUpdated.
        mBillingClient = BillingClient.newBuilder(activity)
                .enablePendingPurchases() // required at initialization!
                .setListener(this)
                .build();

        mAcknowledgePurchaseResponseListener = new AcknowledgePurchaseResponseListener() {
            @Override
            public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                logBillingResult("onAcknowledgePurchaseResponse", billingResult);
            }
        };
        mConsumeResponseListener = new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
                logBillingResult("onConsumeResponse", billingResult);
            }
        };
    }

    //-------------
    // Cycle - Main
    //-------------

    public void enableLog(boolean enable) {
        mEnableLog = enable;
    }

    /**
     * Triggers the query only; results reach native code later through nativeUpdated and, for
     * owned unverified SKUs, through nativePurchaseFinished.
     */
    public void start(String key) {
        // query SKU information and update items we own
        logMessage("start");
        querySkuDetails();
    }

    /**
     * Needs SKU details from a completed query; before that, or for a SKU the store did not
     * return, the game gets a failure with cancelled false. The outcome of a launched flow arrives
     * later in onPurchasesUpdated.
     */
    public void startPurchaseFlow(final String sku, String developerPayload) {
        logMessage("startPurchaseFlow: " + sku);

        final SkuDetails skuDetails = mBillingContext.getSkuDetails(sku);

        if (skuDetails != null) {
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                            .setSkuDetails(skuDetails)
                            .build();
                    BillingResult billingResult = mBillingClient.launchBillingFlow(mActivity, flowParams);
                    logBillingResult("launchBillingFlow", billingResult);
                }
            };
            startServiceConnectionIfNeeded(runnable);
        } else {
            // check SKU
            logMessage("SKU not found: " + sku);
            AgeHelper.runOnGameThread(new Runnable() {
                @Override
                public void run() {
                    nativePurchaseFailed(sku, false);
                }
            });
        }
    }

    /**
     * Posts nativeConsumeFinished to the game thread, then removes the owned entry and starts the
     * store consume through BillingContext; the native notification does not wait for the store
     * response, which is only logged.
     */
    public void consumeSku(String sku) {
        logMessage("consumeSku: " + sku);
        AgeHelper.runOnGameThread(new Runnable() {
            @Override
            public void run() {
                nativeConsumeFinished(sku);
            }
        });
        mBillingContext.consumeSku(sku);
    }

    /**
     * Closes the connection only when the client reports it is ready.
     */
    public void destroy() {
        if (mBillingClient != null && mBillingClient.isReady()) {
            mBillingClient.endConnection();
            mBillingClient = null;
        }
    }

    //-----
    // Step
    //-----

    public void startServiceConnectionIfNeeded(final Runnable executeOnSuccess) {
        // A ready client runs the work at once on the calling thread. Otherwise a connection is
        // started and the work runs from onBillingSetupFinished only on an OK result; on any other
        // result the work is dropped, and a disconnect is only logged.
        if (mBillingClient.isReady()) {
            if (executeOnSuccess != null) {
                executeOnSuccess.run();
            }
            return;
        }

        logMessage("Reconnecting service...");
        mBillingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                logBillingResult("onBillingSetupFinished", billingResult);
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK
                        && executeOnSuccess != null) {
                    executeOnSuccess.run();
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                logMessage("onBillingServiceDisconnected");
            }
        });
    }

    //--------------------------
    // Workflow - Available Item
    //--------------------------

    private void querySkuDetails() {

        logMessage("querySkuDetails");

        // Results are collected in a copy that holds only the SKU list, so the live context keeps
        // serving lookups until the results are copied back.
        final BillingContext queryContext = mBillingContext.cloneForStart();

        Runnable runnable = new Runnable() {
            @Override
            public void run() {

                // Only PURCHASED entries are recorded into the copy, and each of them that is not
                // yet acknowledged is acknowledged here as well.
                Purchase.PurchasesResult purchasesResult = mBillingClient.queryPurchases(BillingClient.SkuType.INAPP);
                logMessage("--- Purchased Items ---");
                List<Purchase> purchaseList = purchasesResult.getPurchasesList();
                if (purchaseList != null) {
                    for (Purchase purchase : purchaseList) {

                        // skip anything not purchased (e.g. pending)
                        int purchaseState = purchase.getPurchaseState();
                        if (purchaseState != Purchase.PurchaseState.PURCHASED) {
                            continue;
                        }

                        // Only the first SKU of each purchase is recorded.
                        String sku = purchase.getSkus().get(0);
                        String token = purchase.getPurchaseToken();
                        String orderId = purchase.getOrderId();
                        String originalJson = purchase.getOriginalJson();
                        int quantity = purchase.getQuantity();

                        // add to owned
                        queryContext.addPurchase(new BillingContext.AppPurchase(sku, quantity, token, orderId, originalJson));

                        logMessage("sku: " + sku);
                        logMessage("token: " + token);

                        // acknowledge purchase for each item not acknowledged
                        if (!purchase.isAcknowledged()) {
                            AcknowledgePurchaseParams acknowledgePurchaseParams =
                                    AcknowledgePurchaseParams.newBuilder()
                                            .setPurchaseToken(token)
                                            .build();
                            mBillingClient.acknowledgePurchase(acknowledgePurchaseParams, mAcknowledgePurchaseResponseListener);
                        }

                    }
                }
                logMessage("-----------------------");

                // add all SKU items we care about using addSku()
                SkuDetailsParams.Builder skuDetailsParamsBuilder = SkuDetailsParams.newBuilder();

                // The request lists every SKU in the copy, that is, those registered before this
                // query began.
                skuDetailsParamsBuilder.setSkusList(queryContext.getSkuList())
                        .setType(BillingClient.SkuType.INAPP);
                mBillingClient.querySkuDetailsAsync(skuDetailsParamsBuilder.build(),
                        new SkuDetailsResponseListener() {
                            @Override
                            public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {

                                logBillingResult("onSkuDetailsResponse", billingResult);
                                logMessage("--- SKU Details ---");
                                // A non-OK response or a null list leaves the live context
                                // unchanged and sends nothing to native code.
                                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                                    if (skuDetailsList != null) {
                                        for (SkuDetails skuDetails : skuDetailsList) {
                                            queryContext.addSkuDetails(skuDetails);
                                        }
                                        // run onto UI thread to update context, then send off
                                        // update purchases item data to native side
                                        Callable<Void> callable = new Callable<Void>() {
                                            @Override
                                            public Void call() throws Exception {
                                                mBillingContext.updateWithStart(queryContext);
                                                return null;
                                            }
                                        };
                                        // Blocks this callback until the UI thread has copied the
                                        // results into the live context, so startPurchaseFlow sees
                                        // the new details before native code is updated.
                                        // Exceptions are only printed, and updateNativeData runs
                                        // anyway.
                                        FutureTask<Void> futureTask = new FutureTask<>(callable);
                                        mActivity.runOnUiThread(futureTask);
                                        try {
                                            futureTask.get();
                                        } catch (ExecutionException e) {
                                            e.printStackTrace();
                                        } catch (InterruptedException e) {
                                            e.printStackTrace();
                                        }
                                        // Reads from the query copy, whose lists match what was
                                        // just copied into the live context.
                                        queryContext.updateNativeData();
                                    }
                                }
                                logMessage("-------------------");
                            }
                        });

            }
        };

        startServiceConnectionIfNeeded(runnable);
    }

    //------------------------
    // Workflow - Purchase Flow
    //------------------------

    public void consumeByToken(String purchaseToken) {
        // Called by BillingContext.consumeSku once connected; the result is only logged by the
        // shared consume listener.
        logMessage("consumeByToken: " + purchaseToken);
        ConsumeParams consumeParams =
                ConsumeParams.newBuilder()
                        .setPurchaseToken(purchaseToken)
                        .build();
        mBillingClient.consumeAsync(consumeParams, mConsumeResponseListener);
    }

    /**
     * Receives the results of launched flows. OK with a list reports each purchased item, and
     * USER_CANCELED reports a cancel. Any other code, or OK with a null list, reports a failure
     * that is not a cancel.
     */
    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        logBillingResult("onPurchasesUpdated", billingResult);
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK
                && purchases != null) {
            handlePurchasesFinished(purchases);
        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
            handlePurchasesFailed(purchases, true);
        } else {
            // purchases are null, or another error occurred
            handlePurchasesFailed(purchases, false);
        }
    }

    //--------------------------
    // Workflow - Purchase Flow Finished Helper
    //--------------------------

    private void handlePurchasesFinished(List<Purchase> purchases) {
        // Each purchased item is added to the live owned list, reported to native code, then
        // acknowledged if needed; entries in any other state send no native callback.
        for (Purchase purchase : purchases) {
            logMessage("Purchase finished: " + purchase.getOriginalJson());

            // skip anything not purchased (e.g. pending)
            int purchaseState = purchase.getPurchaseState();
            if (purchaseState != Purchase.PurchaseState.PURCHASED) {
                continue;
            }

            final String sku = purchase.getSkus().get(0);
            final int quantity = purchase.getQuantity();
            final String orderId = purchase.getOrderId();
            final String purchaseToken = purchase.getPurchaseToken();
            final String originalJson = purchase.getOriginalJson();

            // add to owned
            mBillingContext.addPurchase(new BillingContext.AppPurchase(sku, quantity, purchaseToken, orderId, originalJson));

            // send data when running on game thread
            AgeHelper.runOnGameThread(new Runnable() {
                @Override
                public void run() {
                    nativePurchaseFinished(sku, quantity, orderId, originalJson);
                }
            });

            // acknowledge purchase for each item not acknowledged
            if (!purchase.isAcknowledged()) {
                AcknowledgePurchaseParams acknowledgePurchaseParams =
                        AcknowledgePurchaseParams.newBuilder()
                                .setPurchaseToken(purchaseToken)
                                .build();
                mBillingClient.acknowledgePurchase(acknowledgePurchaseParams, mAcknowledgePurchaseResponseListener);
            }
        }
    }

    /**
     * With a list, one failure is sent per purchase, using its first SKU; with a null list, a
     * single failure is sent for "unknown".
     */
    private void handlePurchasesFailed(List<Purchase> purchases, final boolean cancelled) {
        logMessage("handlePurchase");
        if (purchases != null) {
            logMessage("handlePurchase: iterate");
            for (Purchase purchase : purchases) {
                logMessage("Purchase: " + purchase.getOriginalJson());
                final String sku = purchase.getSkus().get(0);

                // send data when running on game thread
                AgeHelper.runOnGameThread(new Runnable() {
                    @Override
                    public void run() {
                        nativePurchaseFailed(sku, cancelled); // cancelled -> user canceled, otherwise another error
                    }
                });
            }
        } else {
            logMessage("handlePurchase: failed");
            AgeHelper.runOnGameThread(new Runnable() {
                @Override
                public void run() {
                    nativePurchaseFailed("unknown", cancelled);
                }
            });
        }
    }

    //-------
    // Helper
    //-------

    public void logMessage(String message) {
        // Logging stays off until enableLog(true) is called; the package name is used as the log
        // tag.
        if (mEnableLog) {
            Log.i(mPackageName, "(InApp) " + message);
        }
    }

    public void logBillingResult(String method, BillingResult billingResult) {
        // Skips building the message when logging is off.
        if (mEnableLog) {
            logMessage(method + ": (" + billingResult.getResponseCode() + ") " + billingResult.getDebugMessage());
        }
    }

    //------
    // Stubs
    //------

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
