/*
 * Adapts the IronSource SDK to AdvertiseBase for interstitial and rewarded ads; banners are not
 * supported. The instance registers itself as the SDK's rewarded, interstitial and impression
 * listener. Each SDK callback that changes state posts its work to the activity's UI thread, so
 * readiness flags, the reward flag and outcome callbacks all update there in posting order. An
 * interstitial is reloaded after every close, failed show or failed load, and rewarded
 * availability comes from the SDK's availability callback. Impression revenue goes to native code
 * through OnPayRevenueForAd.
 */
package com.quaneno.advertise;

import android.app.Activity;
import android.os.Handler;

import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.impressionData.ImpressionData;
import com.ironsource.mediationsdk.impressionData.ImpressionDataListener;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.InterstitialListener;
import com.ironsource.mediationsdk.sdk.RewardedVideoListener;

import org.json.JSONObject;

public class IronSourceWrapper extends AdvertiseBase implements
        RewardedVideoListener,
        InterstitialListener,
        ImpressionDataListener
{
    /**
     * Set when the SDK grants a reward, read when the ad closes, and then cleared for the next
     * show.
     */
    private boolean mIsRewardedCompleted = false;

    public IronSourceWrapper(Activity activity, String package_name, boolean enable_log, JSONObject config)
    {
        // The app key comes from the config's "appKey" or, failing that, the IronSourceAppKey
        // string resource; it is an empty string if neither is present.
        this(activity, package_name, enable_log, readParameter(activity, config, "appKey", "IronSourceAppKey"));
    }

    public IronSourceWrapper(Activity activity, String package_name, boolean enable_log, String appKey)
    {
        super(activity, package_name, "(IronSource) ", enable_log);

        // Set Listeners:
        IronSource.setRewardedVideoListener(this);
        // Listeners are attached before init, and the first interstitial load is requested right
        // after it.
        IronSource.setInterstitialListener(this);
        IronSource.addImpressionDataListener(this);
        IronSource.init(activity, appKey);

        loadInterstitial();
    }

    @Override
    public void onResume() {
        logMessage("onResume");
        IronSource.onResume(getActivity());
    }

    @Override
    public void onPause() {
        logMessage("onPause");
        IronSource.onPause(getActivity());
    }

    @Override
    public void onDestroy() {

    }


    @Override
    public void onRewardedVideoAdOpened() {
        logMessage("onRewardedVideoAdOpened");
    }

    @Override
    public void onRewardedVideoAdClosed() {
        logMessage("onRewardedVideoAdClosed()");
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The reward and close callbacks are both posted to the same UI queue, so a reward
                // granted before the close is already recorded when this reads the flag.
                rewardedCallback(mIsRewardedCompleted);
                mIsRewardedCompleted = false;
            }
        });

    }

    @Override
    public void onRewardedVideoAvailabilityChanged(final boolean available) {
        logMessage("onRewardedVideoAvailabilityChanged "+available);
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Rewarded availability is set only here, and its description is always empty.
                setRewardedReady(available, "");
            }
        });

    }

    @Override
    public void onRewardedVideoAdStarted() {
        logMessage("onRewardedVideoAdStarted");
    }

    @Override
    public void onRewardedVideoAdEnded() {
        logMessage("onRewardedVideoAdEnded");
    }

    @Override
    public void onRewardedVideoAdRewarded(Placement placement) {
        logMessage("onRewardedVideoAdRewarded "+placement);
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mIsRewardedCompleted = true;
            }
        });
    }

    @Override
    public void onRewardedVideoAdShowFailed(IronSourceError ironSourceError) {
        logMessage("onRewardedVideoAdShowFailed "+ironSourceError);
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A failed show reports not completed directly, and the reward flag is left as it
                // is.
                rewardedCallback(false);
            }
        });
    }

    @Override
    public void onRewardedVideoAdClicked(Placement placement) {

    }

    @Override
    public void onInterstitialAdClicked() {
        logMessage("onInterstitialAdClicked");
    }

    @Override
    public void onInterstitialAdReady() {
        logMessage("onInterstitialAdReady");
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                setInterstitialReady(true, "");
            }
        });
    }

    @Override
    public void onInterstitialAdLoadFailed(IronSourceError ironSourceError) {
        logMessage("onInterstitialAdLoadFailed "+ironSourceError);
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                setInterstitialReady(false, "");
                // Each failed load schedules one retry after 3000 ms on the UI thread's looper, so
                // repeated failures retry about every three seconds.
                Handler h = new Handler();
                h.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        loadInterstitial();
                    }
                }, 3000);
            }
        });
    }

    @Override
    public void onInterstitialAdOpened() {
        logMessage("onInterstitialAdOpened");
    }

    @Override
    public void onInterstitialAdClosed() {
        logMessage("onInterstitialAdClosed");
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Closing always counts as completed, and then the next interstitial is requested.
                interstitialCallback(true);
                loadInterstitial();
            }
        });
    }

    @Override
    public void onInterstitialAdShowSucceeded() {
        logMessage("onInterstitialAdShowSucceeded");
    }

    @Override
    public void onInterstitialAdShowFailed(final IronSourceError ironSourceError) {
        logMessage("onInterstitialAdShowFailed "+ironSourceError);
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                interstitialCallback(false);
                loadInterstitial();
            }
        });
    }

    @Override
    public void onImpressionSuccess(ImpressionData impressionData)
    {
        // Revenue is passed as USD and is also turned into micros by multiplying by one million
        // and truncating, so 0.0025 becomes 2500. The precision type is passed as 0.
        double revenue = impressionData.getRevenue();
        String country = impressionData.getCountry();
        OnPayRevenueForAd(
                impressionData.getAdNetwork(),
                "ironSource",
                "USD",
                revenue,
                (int)(revenue * 1000000),
                country,
                impressionData.getAdUnit(),
                impressionData.getInstanceName(),
                impressionData.getPlacement(),
                0);
    }

    public void loadInterstitial()
    {
        // The ready flag is cleared before the request, so it stays false until
        // onInterstitialAdReady posts true.
        setInterstitialReady(false, "");
        IronSource.loadInterstitial();
    }

    @Override
    public void showInterstitial()
    {
        logMessage("showInterstitial( our:" + isInterstitialReady() + " their:" + IronSource.isInterstitialReady() + ")");
        // The SDK's own readiness decides, not the local flag; when it is not ready, nothing is
        // shown and no callback is sent.
        if (IronSource.isInterstitialReady())
        {
            IronSource.showInterstitial();
        }
    }

    @Override
    public void showRewarded()
    {
        logMessage("showRewarded(our:"+ isRewardedReady() + " their:" + IronSource.isRewardedVideoAvailable() + ")");
        // Follows the same rule as interstitials: without an available video the request does
        // nothing and rewardedCallback is not called.
        if (IronSource.isRewardedVideoAvailable())
        {
            IronSource.showRewardedVideo();
        }
    }

    @Override
    public void showBanner(boolean show) {
        logMessage("showBanner("+ (show ? "show" : "hide") + ") : unsupported yet");
    }

}
