// Stand-in for Play Billing 4.x's SkuDetails: a product read from its json.
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

public class SkuDetails {
    private final String mJson;
    private final JSONObject mObject;

    public SkuDetails(String json) throws JSONException {
        mJson = json;
        mObject = new JSONObject(json);
    }

    public String getSku() {
        return mObject.optString("productId");
    }

    public String getPrice() {
        return mObject.optString("price");
    }

    public long getPriceAmountMicros() {
        return mObject.optLong("price_amount_micros");
    }

    public String getPriceCurrencyCode() {
        return mObject.optString("price_currency_code");
    }

    public String getTitle() {
        return mObject.optString("title");
    }

    public String getDescription() {
        return mObject.optString("description");
    }

    public String getType() {
        return mObject.optString("type");
    }

    @Override
    public String toString() {
        return mJson;
    }
}
