// Stand-in for IronSource's IronSource (com.ironsource.mediationsdk): init, interstitial load/show, rewarded show,
// impression reports; listeners are called synchronously.
package com.ironsource.mediationsdk;

import android.app.Activity;
import android.util.Log;

import com.ironsource.mediationsdk.impressionData.ImpressionData;
import com.ironsource.mediationsdk.impressionData.ImpressionDataListener;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.InterstitialListener;
import com.ironsource.mediationsdk.sdk.RewardedVideoListener;

import java.util.ArrayList;

public class IronSource {
    private static RewardedVideoListener sRewarded;
    private static InterstitialListener sInterstitial;
    private static final ArrayList<ImpressionDataListener> sImpression = new ArrayList<>();
    private static String sAppKey;
    private static boolean sInterstitialReady;
    private static boolean sRewardedAvailable;
    private static boolean sRewardEarned = true;
    private static boolean sFailNextShow;
    private static ImpressionData sImpressionData;

    public static void setRewardedVideoListener(RewardedVideoListener l) { sRewarded = l; }
    public static void setInterstitialListener(InterstitialListener l) { sInterstitial = l; }
    public static void addImpressionDataListener(ImpressionDataListener l) { sImpression.add(l); }

    /**
     * Marks rewarded video available at once here; the real SDK reports availability only after a
     * video loads.
     */
    public static void init(Activity activity, String appKey) {
        Log.i("IronSource", "init(" + appKey + ")");
        sAppKey = appKey;
        sInterstitialReady = false;
        sRewardedAvailable = true;
        sRewarded.onRewardedVideoAvailabilityChanged(true);
    }

    /**
     * Succeeds whenever init gave a non-empty app key; real loads can fail when no ad is filled.
     */
    public static void loadInterstitial() {
        boolean ok = sAppKey != null && !sAppKey.isEmpty();
        Log.i("IronSource", "loadInterstitial() -> " + (ok ? "ready" : "failed: no app key"));
        sInterstitialReady = ok;
        if (ok) sInterstitial.onInterstitialAdReady();
        else sInterstitial.onInterstitialAdLoadFailed(new IronSourceError(508, "no app key"));
    }

    public static boolean isInterstitialReady() {
        Log.i("IronSource", "isInterstitialReady() -> " + sInterstitialReady);
        return sInterstitialReady;
    }

    public static boolean isRewardedVideoAvailable() {
        Log.i("IronSource", "isRewardedVideoAvailable() -> " + sRewardedAvailable);
        return sRewardedAvailable;
    }

    public static void showInterstitial() {
        boolean fail = sFailNextShow || !sInterstitialReady;
        sFailNextShow = false;
        sInterstitialReady = false;
        Log.i("IronSource", "showInterstitial() -> " + (fail ? "show failed" : "shown, closed"));
        if (fail) {
            sInterstitial.onInterstitialAdShowFailed(new IronSourceError(509, "show failed"));
            return;
        }
        sInterstitial.onInterstitialAdOpened();
        sInterstitial.onInterstitialAdShowSucceeded();
        reportImpression();
        sInterstitial.onInterstitialAdClosed();
    }

    /**
     * Availability stays true after a show here, while the real SDK loads a new video before
     * reporting it available again.
     */
    public static void showRewardedVideo() {
        boolean fail = sFailNextShow || !sRewardedAvailable;
        sFailNextShow = false;
        Log.i("IronSource", "showRewardedVideo() -> " + (fail ? "show failed" : sRewardEarned ? "shown, rewarded, closed" : "shown, closed"));
        if (fail) {
            sRewarded.onRewardedVideoAdShowFailed(new IronSourceError(509, "show failed"));
            return;
        }
        sRewarded.onRewardedVideoAdOpened();
        sRewarded.onRewardedVideoAdStarted();
        sRewarded.onRewardedVideoAdEnded();
        // The placement is fixed here; the real one comes from the app's placement settings.
        if (sRewardEarned) sRewarded.onRewardedVideoAdRewarded(new Placement("DefaultRewardedVideo", "Virtual Item", 1));
        reportImpression();
        sRewarded.onRewardedVideoAdClosed();
    }

    public static void onResume(Activity activity) { Log.i("IronSource", "onResume()"); }
    public static void onPause(Activity activity) { Log.i("IronSource", "onPause()"); }

    private static void reportImpression() {
        if (sImpressionData == null) return;
        for (ImpressionDataListener l : sImpression) l.onImpressionSuccess(sImpressionData);
    }

    // Test control: whether a rewarded show earns the reward (default true).
    public static void setRewardEarned(boolean earned) { sRewardEarned = earned; }

    // Test control: the next show (interstitial or rewarded) fails.
    public static void failNextShow() { sFailNextShow = true; }

    // Test control: the impression reported after each successful show (default null: none).
    public static void setImpressionData(ImpressionData data) { sImpressionData = data; }
}
