package com.quaneno.inapp;

import android.content.Intent;

import androidx.test.platform.app.InstrumentationRegistry;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.quaneno.age.AgeHelper;
import com.quaneno.spacebreaker.AppTest;
import com.quaneno.spacebreaker.BaseActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import java.util.List;
import java.util.stream.Collectors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class InAppTest extends AppTest {
    /**
     * The log is cleared after launching so that lines from app start-up do not reach the
     * assertions.
     */
    private static BaseActivity app() throws Exception {
        BaseActivity activity = launch(Intent.CATEGORY_LAUNCHER);
        ShadowLog.clear();
        return activity;
    }

    /**
     * Every product gets the same price, micros, currency, title and description, which is what
     * updated() expects.
     */
    private static void product(String sku) throws Exception {
        BillingClient.addProduct(new SkuDetails("{\"productId\":\"" + sku + "\",\"type\":\"inapp\",\"price\":\"1.99\","
                + "\"price_amount_micros\":1990000,\"price_currency_code\":\"EUR\",\"title\":\"T\",\"description\":\"D\"}"));
    }

    /**
     * Order id is "O-" plus the sku and token is "t-" plus the sku; the json is returned so a test
     * can compare it with the receipt the game gets.
     */
    private static String own(String sku, int state, boolean acknowledged) throws Exception {
        String json = "{\"orderId\":\"O-" + sku + "\",\"productId\":\"" + sku + "\",\"purchaseToken\":\"t-" + sku
                + "\",\"purchaseState\":" + state + ",\"acknowledged\":" + acknowledged + "}";
        BillingClient.addOwnedPurchase(new Purchase(json, ""));
        return json;
    }

    private static String updated(String sku, boolean verified) {
        return "nativeUpdated(\"" + sku + "\", \"1.99\", 1990000, \"EUR\", \"T\", \"D\", " + verified + ")";
    }

    /**
     * Skus must be added before nativeStart, which queries only the skus registered so far.
     */
    private static void start(String... skus) {
        for (String sku : skus) {
            InApp.nativeAddSku(sku);
        }
        InApp.nativeStart();
    }

    private static List<String> billing(String prefix) {
        return logs("BillingClient").stream().filter(l -> l.startsWith(prefix)).collect(Collectors.toList());
    }

    @Test
    public void startReportsProductsAndOwnedPurchases() throws Exception {
        app();
        for (String sku : new String[] {"st.free", "st.verified", "st.owned", "st.pending"}) {
            product(sku);
        }
        // st.verified is bought and acknowledged and its key in AgeHelper holds its order id, so
        // it is expected as verified. st.owned is not yet acknowledged, so it gets a finished
        // callback with state 1 and one acknowledge call. The pending and unowned skus get only
        // their product line.
        own("st.verified", Purchase.PurchaseState.PURCHASED, true);
        String receipt = own("st.owned", Purchase.PurchaseState.PURCHASED, false);
        own("st.pending", Purchase.PurchaseState.PENDING, false);
        AgeHelper.setStringForKey("st.verified", "O-st.verified");
        start("st.free", "st.verified", "st.owned", "st.pending");
        assertEquals(List.of(updated("st.free", false), updated("st.verified", true), updated("st.owned", false),
                "nativePurchaseFinished(\"st.owned\", 1, \"O-st.owned\", \"" + receipt + "\")", updated("st.pending", false)),
                gameCalls());
        assertEquals(List.of("acknowledgePurchase(t-st.owned) -> OK"), billing("acknowledgePurchase"));
    }

    @Test
    public void buyReportsFailureOrPurchase() throws Exception {
        app();
        product("buy.a");
        start("buy.a");
        ShadowLog.clear();
        InApp.nativeBuySku("buy.none", "");
        InApp.nativeBuySku("buy.a", "");
        BillingClient.payNextFlow();
        // The test then feeds the listener an ERROR result with a null list, which is expected as
        // "unknown" with false.
        InApp.nativeBuySku("buy.a", "");
        ((InApp) getStatic(InApp.class.getName(), "mInstance")).onPurchasesUpdated(BillingResult.newBuilder()
                .setResponseCode(BillingClient.BillingResponseCode.ERROR).setDebugMessage("").build(), null);
        List<String> calls = gameCalls();
        assertEquals(List.of("nativePurchaseFailed(\"buy.none\", false)", "nativePurchaseFailed(\"unknown\", true)"),
                calls.subList(0, 2));
        String paid = calls.get(2);
        String order = paid.split("\"")[3];
        List<String> acks = billing("acknowledgePurchase(");
        // "acknowledgePurchase(" is 20 characters long, so the token runs from there to the first
        // ')'.
        String token = acks.get(0).substring(20, acks.get(0).indexOf(')'));
        assertTrue(paid, paid.startsWith("nativePurchaseFinished(\"buy.a\", 1, \"" + order + "\", \"{")
                && paid.contains("\"orderId\":\"" + order + "\"") && paid.contains("\"productId\":\"buy.a\"")
                && paid.contains("\"purchaseToken\":\"" + token + "\""));
        assertEquals(1, acks.size());
        assertEquals(List.of("nativePurchaseFailed(\"unknown\", false)"), calls.subList(3, calls.size()));
    }

    @Test
    public void consumeRemovesOwnedPurchase() throws Exception {
        app();
        product("eat.a");
        start("eat.a");
        BillingClient.payNextFlow();
        InApp.nativeBuySku("eat.a", "");
        // The log is cleared so that only the consume and the restart are compared.
        ShadowLog.clear();
        InApp.nativeConsumeSku("eat.a");
        InApp.nativeStart();
        assertEquals(List.of("nativeConsumeFinished(\"eat.a\")", updated("eat.a", false)), gameCalls());
        assertTrue(billing("consumeAsync(token").get(0).endsWith(") -> OK"));
    }

    @Test
    public void connectsWhenNeededAndDisconnectsOnDestroy() throws Exception {
        BaseActivity activity = app();
        start("conn.a");
        // The second start must reuse the connection: only one startConnection, but the queries
        // run again, and destroying the activity ends the connection.
        InApp.nativeStart();
        InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(activity);
        assertEquals(List.of("startConnection", "queryPurchases", "querySkuDetailsAsync", "queryPurchases",
                "querySkuDetailsAsync", "endConnection"),
                logs("BillingClient").stream().map(l -> l.substring(0, l.indexOf('('))).collect(Collectors.toList()));
    }
}
