/*
 * Connects the game's ad calls to Google Mobile Ads. It builds one banner pinned to the bottom of
 * the screen and keeps one interstitial and one rewarded ad loaded in advance. Each load callback
 * moves to the UI thread to store the ad, attach its callbacks and mark it ready, and a failed
 * load retries after three seconds. A show takes the stored ad and clears readiness, and the
 * dismissal or show-failure callback reports the result to the game and starts the next load.
 * Rewarded shows record whether the reward arrived, and a watchdog lets onResume report a show
 * that started but never appeared.
 */
package com.quaneno.advertise;

import android.app.Activity;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

import org.json.JSONObject;

public class AdMob extends AdvertiseBase
{
    /**
     * Fixed at construction and used as given. An id that never loads keeps the interstitial or
     * rewarded retry loop firing every three seconds, while the banner makes a single attempt.
     */
    private final String mInterstitialId, mRewardedId, mBannerId;
    /**
     * Null means nothing is ready. The show methods null this field before calling show, so each
     * loaded ad is shown at most once.
     */
    private InterstitialAd mInterstitialAd;
    private RewardedAd mRewardedAd;
    // True from a load's start (retries included) until an ad arrives, so a reload never doubles a load.
    private boolean mInterstitialLoading, mRewardedLoading;
    /**
     * Set by the reward callback during a show and read when the ad is dismissed. finishRewarded
     * clears it, so a reward from one show can't count for the next.
     */
    private boolean mIsRewardedCompleted;
    /**
     * showRewarded calls onShowAd and the shown callback calls onShownSuccessfully. onResume asks
     * adFailed, and finishRewarded resets it so a finished show is not reported twice.
     */
    private final AdvertiseWatchdog mWatchdog = new AdvertiseWatchdog();
    /**
     * Created once in the constructor, so the visibility and lifecycle methods can use it without
     * a null check.
     */
    private AdView mBannerView;

    // Unit ids from config "interstitialId", "rewardedId", "bannerId", else the AdMobAd*Id string resources.
    public AdMob(Activity activity, String package_name, boolean enable_log, JSONObject config)
    {
        this(activity, package_name, enable_log,
                readParameter(activity, config, "interstitialId", "AdMobAdInterstitialId"),
                readParameter(activity, config, "rewardedId", "AdMobAdRewardedId"),
                readParameter(activity, config, "bannerId", "AdMobAdBannerId"));
    }

    public AdMob(Activity activity, String package_name, boolean enable_log, String interstitialId, String rewardedId, String bannerId)
    {
        // The "(AdMob) " prefix is handed to the base class for its log lines.
        super(activity, package_name, "(AdMob) ", enable_log);
        mInterstitialId = interstitialId;
        mRewardedId = rewardedId;
        mBannerId = bannerId;

        // The SDK is initialised before any ad request is built below.
        MobileAds.initialize(activity);
        // Loads start right away, so the full-screen ads are usually ready before the game first
        // asks for them.
        createBanner();
        loadInterstitial();
        loadRewarded();
    }

    // Hidden at the foot of the content; reports its window rect when laid out while visible.
    private void createBanner()
    {
        mBannerView = new AdView(getActivity());
        mBannerView.setAdSize(AdSize.BANNER);
        mBannerView.setAdUnitId(mBannerId);
        // Starts hidden but still loads, so showBanner(true) can display an ad that is already
        // fetched.
        mBannerView.setVisibility(View.GONE);
        mBannerView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() { logMessage("onBannerLoaded"); }
            @Override
            public void onAdFailedToLoad(LoadAdError error) { logMessage("onBannerFailedToLoad " + error); }
        });
        mBannerView.setOnPaidEventListener(value -> payRevenue(value, "banner", mBannerId));
        // Fires on every layout change, but a hidden banner reports nothing. A visible one reports
        // its window rect as left, top, right, bottom. For example, at window position (40, 1700)
        // with size 320x50 it reports (40, 1700, 360, 1750).
        mBannerView.addOnLayoutChangeListener((v, l, t, r, b, ol, ot, or, ob) -> {
            if (v.getVisibility() != View.VISIBLE)
                return;
            int[] pos = new int[2];
            v.getLocationInWindow(pos);
            onBannerSizeChangedCallback(pos[0], pos[1], pos[0] + v.getWidth(), pos[1] + v.getHeight());
        });
        // Added last to the activity's content FrameLayout, bottom-centred at its natural size, so
        // it draws over the game view.
        ViewGroup content = getActivity().findViewById(android.R.id.content);
        content.addView(mBannerView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
        mBannerView.loadAd(new AdRequest.Builder().build());
    }

    private void retry(Runnable load)
    {
        // A Handler with no argument uses the calling thread's looper. Callers reach this from
        // runOnUiThread, so the load runs on the main thread after 3000 ms.
        new Handler().postDelayed(load, 3000);
    }

    private void payRevenue(AdValue value, String format, String unitId)
    {
        // The SDK reports value in millionths of the currency. For example, 1,500,000 micros
        // passes 1.5 as the amount, together with the raw micros and the precision type. Fields
        // AdMob doesn't supply are passed as null.
        long micros = value.getValueMicros();
        logMessage("onPaidEvent " + format + " " + micros + " " + value.getCurrencyCode());
        OnPayRevenueForAd("AdMob", "AdMob", value.getCurrencyCode(), micros / 1e6, micros,
                null, format, null, unitId, value.getPrecisionType());
    }

    private void loadInterstitial()
    {
        // Drops the request while a load or its pending retry is outstanding, so the dismiss,
        // show-failure and no-ad paths can all call this freely.
        if (mInterstitialLoading)
            return;
        mInterstitialLoading = true;
        setInterstitialReady(false, "");
        InterstitialAd.load(getActivity(), mInterstitialId, new AdRequest.Builder().build(), new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(InterstitialAd ad) {
                logMessage("onInterstitialLoaded");
                getActivity().runOnUiThread(() -> {
                    mInterstitialLoading = false;
                    mInterstitialAd = ad;
                    // Callbacks are attached to each new ad object, because every load returns a
                    // fresh instance.
                    ad.setFullScreenContentCallback(mInterstitialCallback);
                    ad.setOnPaidEventListener(value -> payRevenue(value, "interstitial", mInterstitialId));
                    setInterstitialReady(true, "");
                });
            }

            @Override
            public void onAdFailedToLoad(LoadAdError error) {
                logMessage("onInterstitialFailedToLoad " + error);
                // The loading flag stays true for the whole three-second wait and is cleared just
                // before the retry calls loadInterstitial, so the guard lets that call through.
                getActivity().runOnUiThread(() -> retry(() -> { mInterstitialLoading = false; loadInterstitial(); }));
            }
        });
    }

    /**
     * Shared by every interstitial. Both outcomes report to the game (true when dismissed, false
     * when the show fails) and then start the next load.
     */
    private final FullScreenContentCallback mInterstitialCallback = new FullScreenContentCallback() {
        @Override
        public void onAdShowedFullScreenContent() { logMessage("onInterstitialShown"); }
        @Override
        public void onAdDismissedFullScreenContent() {
            logMessage("onInterstitialDismissed");
            getActivity().runOnUiThread(() -> {
                interstitialCallback(true);
                loadInterstitial();
            });
        }

        @Override
        public void onAdFailedToShowFullScreenContent(AdError error) {
            logMessage("onInterstitialFailedToShow " + error);
            getActivity().runOnUiThread(() -> {
                interstitialCallback(false);
                loadInterstitial();
            });
        }
    };

    @Override
    public void showInterstitial()
    {
        logMessage("showInterstitial(" + isInterstitialReady() + ")");
        // The ad is taken into a local and the field is nulled before show, so a second call
        // during the show takes the no-ad branch instead of showing the same ad again.
        InterstitialAd ad = mInterstitialAd;
        if (ad == null)
        {
            // With nothing loaded, the game gets an immediate false, and a load is started unless
            // one is already pending.
            interstitialCallback(false);
            loadInterstitial();
            return;
        }
        mInterstitialAd = null;
        setInterstitialReady(false, "");
        ad.show(getActivity());
    }

    private void loadRewarded()
    {
        // Same guard-and-retry scheme as loadInterstitial, using the rewarded flag and ad.
        if (mRewardedLoading)
            return;
        mRewardedLoading = true;
        setRewardedReady(false, "");
        RewardedAd.load(getActivity(), mRewardedId, new AdRequest.Builder().build(), new RewardedAdLoadCallback() {
            @Override
            public void onAdLoaded(RewardedAd ad) {
                logMessage("onRewardedLoaded");
                getActivity().runOnUiThread(() -> {
                    mRewardedLoading = false;
                    mRewardedAd = ad;
                    ad.setFullScreenContentCallback(mRewardedCallback);
                    ad.setOnPaidEventListener(value -> payRevenue(value, "rewarded", mRewardedId));
                    setRewardedReady(true, "");
                });
            }

            @Override
            public void onAdFailedToLoad(LoadAdError error) {
                logMessage("onRewardedFailedToLoad " + error);
                getActivity().runOnUiThread(() -> retry(() -> { mRewardedLoading = false; loadRewarded(); }));
            }
        });
    }

    /**
     * Common end of every rewarded attempt. The watchdog is reset first so onResume won't report
     * this show again. The result is passed to the game before the flag is cleared, and then the
     * next ad starts loading.
     */
    private void finishRewarded(boolean completed)
    {
        mWatchdog.reset();
        rewardedCallback(completed);
        mIsRewardedCompleted = false;
        loadRewarded();
    }

    private final FullScreenContentCallback mRewardedCallback = new FullScreenContentCallback() {
        @Override
        public void onAdShowedFullScreenContent() {
            logMessage("onRewardedShown");
            // Confirms to the watchdog that the show really began, so onResume won't treat it as
            // failed.
            getActivity().runOnUiThread(() -> mWatchdog.onShownSuccessfully());
        }

        @Override
        public void onAdDismissedFullScreenContent() {
            logMessage("onRewardedDismissed");
            // Passes whether the reward callback set the flag before the dismissal was handled.
            getActivity().runOnUiThread(() -> finishRewarded(mIsRewardedCompleted));
        }

        @Override
        public void onAdFailedToShowFullScreenContent(AdError error) {
            logMessage("onRewardedFailedToShow " + error);
            getActivity().runOnUiThread(() -> finishRewarded(false));
        }
    };

    @Override
    public void showRewarded()
    {
        logMessage("showRewarded(" + isRewardedReady() + ")");
        RewardedAd ad = mRewardedAd;
        if (ad == null)
        {
            // With no ad, finishRewarded reports false at once and also starts a load.
            finishRewarded(false);
            return;
        }
        mRewardedAd = null;
        setRewardedReady(false, "");
        // The flag is cleared and the watchdog armed before show, so a show that fails silently is
        // still caught when the activity resumes.
        mIsRewardedCompleted = false;
        mWatchdog.onShowAd();
        // The reward listener only sets the flag on the UI thread. Reporting to the game waits for
        // dismissal.
        ad.show(getActivity(), item -> {
            logMessage("onUserEarnedReward " + item);
            getActivity().runOnUiThread(() -> mIsRewardedCompleted = true);
        });
    }

    @Override
    public void showBanner(boolean show)
    {
        logMessage("showBanner(" + (show ? "show" : "hide") + ")");
        // Making the banner VISIBLE leads to a layout pass, which triggers the rect report above.
        // GONE hides it without any report.
        mBannerView.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onPause()
    {
        logMessage("onPause");
        mBannerView.pause();
    }

    // A rewarded show that started but never reported being shown counts as failed on return.
    @Override
    public void onResume()
    {
        logMessage("onResume");
        mBannerView.resume();
        if (mWatchdog.adFailed())
        {
            // Reset before reporting, so a later resume can't send the same failure again.
            mWatchdog.reset();
            rewardedCallback(false);
        }
    }

    @Override
    public void onDestroy()
    {
        logMessage("onDestroy");
        mBannerView.destroy();
    }
}
