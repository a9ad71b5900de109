// Stand-in for Google Mobile Ads' MobileAds (com.google.android.gms.ads): initialize, test controls, and the load and
// show steps shared by the stand-in ads.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

public class MobileAds {
    private static boolean sRewardEarned = true, sFailNextShow;
    private static AdValue sPaidEvent;

    /**
     * Only logs here; the real call starts SDK setup in the background.
     */
    public static void initialize(Context context) { Log.i("GoogleMobileAds", "initialize()"); }

    // Stand-in internal: logs a load; null when it succeeds, else its error.
    public static LoadAdError load(String call, String unitId) {
        boolean ok = unitId != null && !unitId.isEmpty();
        Log.i("GoogleMobileAds", call + "(" + unitId + ") -> " + (ok ? "loaded" : "failed: empty ad unit id"));
        return ok ? null : new LoadAdError(1, "empty ad unit id");
    }

    // Stand-in internal: shown, paid event, reward (if given and earned), dismissed; or failed.
    public static void show(String call, FullScreenContentCallback cb, OnPaidEventListener paid, Runnable reward) {
        boolean fail = sFailNextShow, earn = reward != null && sRewardEarned;
        sFailNextShow = false;
        Log.i("GoogleMobileAds", call + " -> " + (fail ? "failed" : earn ? "shown, reward earned, dismissed" : "shown, dismissed"));
        if (fail) {
            cb.onAdFailedToShowFullScreenContent(new AdError(0, "show failed"));
            return;
        }
        cb.onAdShowedFullScreenContent();
        paid(paid);
        if (earn) reward.run();
        cb.onAdDismissedFullScreenContent();
    }

    static void paid(OnPaidEventListener l) { if (sPaidEvent != null && l != null) l.onPaidEvent(sPaidEvent); }

    // Test control: whether a rewarded show earns the reward (default true).
    public static void setRewardEarned(boolean earned) { sRewardEarned = earned; }

    // Test control: the next full-screen show fails.
    public static void failNextShow() { sFailNextShow = true; }

    // Test control: the paid event each show and each banner load reports (default null: none).
    public static void setPaidEvent(AdValue value) { sPaidEvent = value; }
}
