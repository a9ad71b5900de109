// Stand-in for Google Mobile Ads' InterstitialAd (com.google.android.gms.ads.interstitial).
package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.OnPaidEventListener;

public class InterstitialAd {
    private FullScreenContentCallback mCallback;
    private OnPaidEventListener mPaid;

    /**
     * The callback runs before load returns here; Google Mobile Ads calls it later, after a
     * network request.
     */
    public static void load(Context context, String unitId, AdRequest request, InterstitialAdLoadCallback callback) {
        LoadAdError error = MobileAds.load("InterstitialAd.load", unitId);
        if (error == null) callback.onAdLoaded(new InterstitialAd());
        else callback.onAdFailedToLoad(error);
    }

    public void setFullScreenContentCallback(FullScreenContentCallback c) { mCallback = c; }
    public void setOnPaidEventListener(OnPaidEventListener l) { mPaid = l; }

    public void show(Activity activity) { MobileAds.show("InterstitialAd.show()", mCallback, mPaid, null); }
}
