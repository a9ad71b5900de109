// Stand-in for Google Mobile Ads' RewardedAd (com.google.android.gms.ads.rewarded).
package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.OnPaidEventListener;
import com.google.android.gms.ads.OnUserEarnedRewardListener;

public class RewardedAd {
    private FullScreenContentCallback mCallback;
    private OnPaidEventListener mPaid;

    public static void load(Context context, String unitId, AdRequest request, RewardedAdLoadCallback callback) {
        LoadAdError error = MobileAds.load("RewardedAd.load", unitId);
        if (error == null) callback.onAdLoaded(new RewardedAd());
        else callback.onAdFailedToLoad(error);
    }

    public void setFullScreenContentCallback(FullScreenContentCallback c) { mCallback = c; }
    public void setOnPaidEventListener(OnPaidEventListener l) { mPaid = l; }

    public void show(Activity activity, OnUserEarnedRewardListener listener) {
        // The reward is always 1 coins here; the real one comes from the ad unit's settings.
        MobileAds.show("RewardedAd.show()", mCallback, mPaid, () -> listener.onUserEarnedReward(new RewardItem(1, "coins")));
    }
}
