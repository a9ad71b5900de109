// Stand-in for IronSource's ImpressionData (com.ironsource.mediationsdk.impressionData): read from JSON; absent keys give null.
package com.ironsource.mediationsdk.impressionData;

import org.json.JSONObject;

/**
 * Offers six getters; the SDK class has more, such as getAuctionId and getPrecision.
 */
public class ImpressionData {
    private final JSONObject mJson;

    public ImpressionData(JSONObject json) { mJson = json; }

    private String str(String key) { return mJson.has(key) ? mJson.optString(key) : null; }

    public String getAdNetwork() { return str("adNetwork"); }
    public String getInstanceName() { return str("instanceName"); }
    public String getAdUnit() { return str("adUnit"); }
    public String getPlacement() { return str("placement"); }
    public String getCountry() { return str("country"); }
    public Double getRevenue() { return mJson.has("revenue") ? mJson.optDouble("revenue") : null; }
}
