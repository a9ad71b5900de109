/*
 * Holds the one current ad provider and exposes static entry points that query and drive it, with
 * results passed back through native methods. Each subclass constructor runs this constructor,
 * which stores the activity, overwrites the shared log settings and becomes the instance that
 * every static native* method looks up. Until one exists, those methods return false or an empty
 * string, and the show calls do nothing. Subclasses report interstitial and rewarded availability
 * through the ready setters, and report outcomes through the protected callbacks, which pass
 * straight to native code. Show requests are posted to the activity's UI thread, and static
 * helpers read settings from a JSON config with an Android resource fallback.
 */
package com.quaneno.advertise;

import android.app.Activity;
import android.content.res.Resources;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class AdvertiseBase {

    /**
     * Log settings are static and are set by the latest constructor, so they apply to every
     * logMessage call whichever instance is running.
     */
    private static String mLogPrefix = "";
    private static boolean mEnableLog = false;
    /**
     * The most recently constructed provider; it is volatile so that static lookups on other
     * threads see the assignment made in the constructor.
     */
    private static volatile AdvertiseBase mInstance = null;
    private static String mPackageName;

    private Activity mActivity = null;

    public abstract void onPause();
    public abstract void onResume();
    public abstract void onDestroy();

    public abstract void showInterstitial();
    public abstract void showRewarded();
    public abstract void showBanner(boolean show);

    public AdvertiseBase(Activity activity, String package_name, String log_prefix, boolean enable_log)
    {
        mEnableLog = enable_log;
        mPackageName = package_name;
        mLogPrefix = log_prefix;

        mActivity = activity;
        // Registration happens before the subclass constructor body runs, so for IronSourceWrapper
        // the instance is already visible when the SDK listeners are attached and init is called.
        mInstance = this;
    }

    private static AdvertiseBase getInstance()
    {
        return mInstance;
    }

    /**
     * The factory uses this to refuse a second creation once any provider has been constructed.
     */
    static boolean isInited()
    {
        return (mInstance != null);
    }

    protected Activity getActivity()
    {
        return mActivity;
    }

    // Interstitial
    private volatile boolean mInterstitialAdReady = false;
    private String mInterstitialAdDescription = "";

    /**
     * The description is written before the volatile flag, and the getter reads the flag first, so
     * a reader that sees ready as true also sees the matching description.
     */
    protected void setInterstitialReady(boolean ready, String description)
    {
        mInterstitialAdDescription = description;
        mInterstitialAdReady = ready;
    }
    protected boolean isInterstitialReady()
    {
        logMessage("isInterstitialReady("+ mInterstitialAdReady +")");
        return mInterstitialAdReady;
    }

    /**
     * Returns an empty string while not ready, whatever description was last stored.
     */
    protected String getInterstitialAdDescription() { return mInterstitialAdReady ? mInterstitialAdDescription : ""; }

    /**
     * Returns false when no provider exists yet, without consulting any subclass.
     */
    public static boolean nativeIsInterstitialReady()
    {
        boolean ready = false;
        final AdvertiseBase instance = getInstance();
        if (instance != null)
        {
            ready = instance.isInterstitialReady();
        }
        logMessage("(II) Interstitial is ready: " + ready);
        return ready;
    }

    public static String nativeGetInterstitialAdDescription()
    {
        String s = "";
        final AdvertiseBase instance = getInstance();
        if (instance != null)
        {
            s = instance.getInterstitialAdDescription();
        }
        logMessage("(II) Interstitial description: " + s);
        return s;
    }

    /**
     * Only posts the show call; the outcome arrives later through interstitialCallback. If posting
     * throws, the error is logged and nothing is shown.
     */
    public static void nativeShowInterstitial()
    {
        final AdvertiseBase instance = getInstance();
        if (instance != null)
        {
            try
            {
                instance.getActivity().runOnUiThread(new Runnable() { @Override public void run() { instance.showInterstitial(); } });
            } catch (Exception e)
            {
                logMessage("(EE) nativeShowInterstitial Exception: " + e);
            }
        }
    }

    // Rewarded
    private volatile boolean mRewardedAdReady = false;
    private String mRewardedAdDescription = "";
    /**
     * Uses the same write order as setInterstitialReady: the description first, then the volatile
     * flag.
     */
    protected void setRewardedReady(boolean ready, String description)
    {
        mRewardedAdDescription = description;
        mRewardedAdReady = ready;
    }
    protected boolean isRewardedReady()
    {
        logMessage("isRewardedReady(" + mRewardedAdReady + ")");
        return mRewardedAdReady;
    }

    protected String getRewardedAdDescription() { return mRewardedAdReady ? mRewardedAdDescription : ""; }

    public static boolean nativeIsRewardedReady()
    {
        boolean ready = false;
        final AdvertiseBase instance = getInstance();
        if (instance != null)
        {
            ready = instance.isRewardedReady();
        }
        logMessage("(II) Rewarded is ready: " + ready);
        return ready;
    }

    public static String nativeGetRewardedDescription()
    {
        String s = "";
        final AdvertiseBase instance = getInstance();
        if (instance != null)
        {
            s = instance.getRewardedAdDescription();
        }
        logMessage("(II) Rewarded description: " + s);
        return s;
    }

    public static void nativeShowRewarded()
    {
        final AdvertiseBase instance = getInstance();
        if (instance != null)
        {
            try
            {
                instance.getActivity().runOnUiThread(new Runnable() { @Override public void run() { instance.showRewarded(); } });
            } catch (Exception e)
            {
                logMessage("(EE) nativeShowRewarded Exception: " + e);
            }
        }
    }

    /**
     * The show flag is final so the posted Runnable can capture it and pass it to showBanner on
     * the UI thread.
     */
    public static void nativeShowBanner(final boolean show)
    {
        final AdvertiseBase instance = getInstance();
        if (instance != null)
        {
            try
            {
                instance.getActivity().runOnUiThread(new Runnable() { @Override public void run() { instance.showBanner(show); } });
            } catch (Exception e)
            {
                logMessage("(EE) nativeShowBanner Exception: " + e);
            }
        }
    }

    // callbacks
    protected void interstitialCallback(boolean completed)
    {
        // IronSourceWrapper passes true when an interstitial closes and false when a show fails;
        // the value goes to native code unchanged.
        nativeInterstitialCallback(completed);
    }

    protected void rewardedCallback(boolean completed)
    {
        nativeRewardedCallback(completed);
    }

    /**
     * Passes the four values through unchanged.
     */
    protected void onBannerSizeChangedCallback(int l, int t, int r, int b)
    {
        nativeOnBannerSizeChangedCallback(l, t, r, b);
    }

    /**
     * Null strings become empty strings before the native call, so native code never receives null
     * for these fields; the numeric values pass through as given.
     */
    protected void OnPayRevenueForAd(
            String adNetwork, String adPlatform, String currencyCode,
            double revenue, long costMicros,
            String countryCode, String adFormat, String adInstanceId, String adUnitId,
            int precisionType)
    {
        nativePayRevenueForAd(
                adNetwork   != null ? adNetwork   : "",
                adPlatform  != null ? adPlatform  : "",
                currencyCode != null ? currencyCode : "",
                revenue,
                costMicros,
                countryCode != null ? countryCode : "",
                adFormat    != null ? adFormat    : "",
                adInstanceId != null ? adInstanceId : "",
                adUnitId    != null ? adUnitId    : "",
                precisionType);
    }

    /**
     * Looks up the JSON key first, then falls back to a string resource of the given name in the
     * app's package. A missing key, a null config and a missing resource are all swallowed, and
     * the result is an empty string when neither source gives a value.
     */
    protected static String readParameter(Activity activity, JSONObject config, String parameter_name, String resource_name)
    {
        String result = null;
        try
        {
            result = config.getString(parameter_name);
        } catch (Exception ignored) { }
        if (result == null)
        {
            try
            {
                Resources res = activity.getResources();
                int res_id = res.getIdentifier(resource_name, "string", activity.getPackageName());
                result = res.getString(res_id);
            } catch (Exception ignored) { }
        }
        return result != null ? result : "";
    }

    /**
     * Unlike the string reader, this returns null when neither source yields a value. An empty
     * JSON array counts as missing and falls through to the array resource; for example, [] with
     * no resource gives null, while ["a","b"] gives a two-element array.
     */
    protected static String[] readParameterStringArray(Activity activity, JSONObject config, String parameter_name, String resource_name)
    {
        String[] result = null;
        try
        {
            JSONArray array = config.getJSONArray(parameter_name);
            int length = array.length();
            if (length > 0)
            {
                String[] values = new String[length];
                for (int i=0; i < length; ++i)
                {
                    values[i] = array.getString(i);
                }
                result = values;
            }
        } catch (Exception ignored) { }
        if (result == null)
        {
            try
            {
                Resources res = activity.getResources();
                int res_id = res.getIdentifier(resource_name, "array", activity.getPackageName());
                result = res.getStringArray(res_id);
            } catch (Exception ignored) { }
        }
        return result;
    }


    /**
     * The order is the reverse of the string reader: the bool resource is read first, and a JSON
     * value overwrites it when present. The default survives only if both lookups fail.
     */
    protected static boolean readParameter(Activity activity, JSONObject config, String parameter_name, String resource_name, boolean default_value)
    {
        boolean result = default_value;
        try
        {
            Resources res = activity.getResources();
            int res_id = res.getIdentifier(resource_name, "bool", activity.getPackageName());
            result = res.getBoolean(res_id);
        } catch (Exception ignored) { }
        try
        {
            result = config.getBoolean(parameter_name);
        } catch (Exception ignored) { }
        return result;
    }

    /**
     * Uses the same order as the boolean reader: the integer resource first, then a JSON long that
     * overrides it. The resource value is read as an int and widened.
     */
    protected static long readParameter(Activity activity, JSONObject config, String parameter_name, String resource_name, long default_value)
    {
        long result = default_value;
        try
        {
            Resources res = activity.getResources();
            int res_id = res.getIdentifier(resource_name, "integer", activity.getPackageName());
            result = res.getInteger(res_id);
        } catch (Exception ignored) { }
        try
        {
            result = config.getLong(parameter_name);
        } catch (Exception ignored) { }
        return result;
    }

    protected static void logMessage(String text)
    {
        // Nothing is logged until a constructor has enabled logging; the tag is the package name
        // given to the latest constructor.
        if (mEnableLog)
            Log.i(mPackageName, "(ADS)" + mLogPrefix + text);
    }

    // native callbacks
    private static native void nativeInterstitialCallback(boolean completed);
    /**
     * These are implemented in native code and are reached only through the protected callback
     * wrappers above.
     */
    private static native void nativeRewardedCallback(boolean completed);
    private static native void nativeOnBannerSizeChangedCallback(int l, int t, int r, int b);
    private static native void nativePayRevenueForAd(
            String adNetwork, String adPlatform, String currencyCode,
            double revenue, long costMicros,
            String countryCode, String adFormat, String adInstanceId, String adUnitId,
            int precisionType);

    /**
     * Tracks one rewarded show attempt. onShowAd marks it started, onShownSuccessfully confirms
     * it, and adFailed is true only between those two calls: onShowAd followed by adFailed gives
     * true, and after onShownSuccessfully it gives false. reset clears both flags.
     */
    protected class AdvertiseWatchdog
    {
        private boolean mIsRewardedRunning = false;
        private boolean mIsRewardedShownSuccessfully = false;

        void reset()
        {
            mIsRewardedRunning = false;
            mIsRewardedShownSuccessfully = false;
        }
        void onShowAd()
        {
            mIsRewardedRunning = true;
            mIsRewardedShownSuccessfully = false;
        }

        void onShownSuccessfully() {
            mIsRewardedShownSuccessfully = true;
        }

        boolean adFailed() {
            return mIsRewardedRunning && !mIsRewardedShownSuccessfully;
        }
    }
}
