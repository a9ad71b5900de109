/*
 * Finds which ad provider classes are present and builds the chosen one from a JSON config.
 * setDefaults must run first: it records the activity, which has to implement OnAdCreatedListener,
 * and scans the candidate classes by reflection into a name-to-constructor map, keeping the first
 * one found as the default. create, directly or posted by nativeCreate, then resolves the mediator
 * named in the config, falls back to that default if needed, builds it with its own section of the
 * config and hands it to the activity's listener. A second creation is refused once a provider
 * exists.
 */
package com.quaneno.advertise;

import android.app.Activity;
import android.app.UiModeManager;
import android.content.Context;
import android.content.res.Configuration;
import android.util.Log;
import android.util.Pair;

import com.quaneno.age.AgeHelper;

import java.lang.reflect.Constructor;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class AdvertiseFactory {

    public interface OnAdCreatedListener
    {
        void onAdCreated(AdvertiseBase adv_base);
    }
    /**
     * The constructor and name of the first provider found during checkAds; both stay null when no
     * candidate is present.
     */
    static Constructor mDefaultAd;
    static String mDefaultAdName;
    private static Activity mActivity = null;
    private static String mPackageName;

    /**
     * Keyed by the short name used in the config, such as "IronSource", not by the class name.
     */
    static Map<String, Constructor> mAdsAvailable = new HashMap<>();

    // args[0] is the class name, the rest are the canonical names of the constructor parameter types
    private static Constructor FindConstructor(String ... args)
    {
        // Picks the first declared constructor whose parameter count is args.length - 1 and whose
        // parameter canonical names match in order; four type names after the class name select a
        // four-parameter constructor. Each candidate is printed to standard output, and a missing
        // class prints a stack trace and yields null.
        Constructor result = null;
        try {
            Class javaClass = Class.forName(args[0]);
            for (Constructor constructor : javaClass.getDeclaredConstructors())
            {
                System.out.format("(ADS) %s%n", constructor.toGenericString());
                Type[] types = constructor.getGenericParameterTypes();
                Class[] params = constructor.getParameterTypes();
                if (types.length == (args.length - 1)) {
                    result = constructor;
                    for (int i=0; i < types.length; ++i) {
                        String canonicalName = params[i].getCanonicalName();
                        // ch marks a matching parameter with '*' in the printed output.
                        char ch = canonicalName.equals(args[i + 1]) ? '*' : ' ';
                        System.out.format("(ADS) %7cGenericParameterType[%d]: %s%n", ch, i, types[i]);
                        if (!canonicalName.equals(args[i + 1]))
                        {
                            // One mismatch rules this constructor out, but the loop keeps printing
                            // the remaining parameters.
                            result = null;
                        }
                    }
                    if (result != null)
                        break;
                }


            }
        } catch (Exception e)
        {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Reports whether the class exists with the constructor shape that create invokes.
     */
    static boolean isAdMediatorSupported(String class_name) {
        return FindConstructor("com.quaneno.advertise." + class_name, "android.app.Activity", "java.lang.String", "boolean", "org.json.JSONObject")!=null;
    }

    static void checkAds()
    {
        logMessage("Start checking ads");
        UiModeManager uiModeManager = (UiModeManager) mActivity.getSystemService(Context.UI_MODE_SERVICE);
        boolean is_tv = uiModeManager.getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION;

        // On a television device only IMA is considered. Otherwise the check order decides the
        // default, so AppLovin wins whenever it is present.
        if (is_tv)
        {
            checkAd("IMA", "IMA");
        } else
        {
            checkAd("AppLovin", "AppLovinMax");
            checkAd("AdMob", "AdMob");
            checkAd("IronSource", "IronSourceWrapper");
            checkAd("IMA", "IMA");
        }
        logMessage("Stop checking ads");
    }

    static void checkAd(String name, String class_name)
    {
        Constructor constructor = FindConstructor("com.quaneno.advertise." + class_name, "android.app.Activity", "java.lang.String", "boolean", "org.json.JSONObject");
        if (constructor != null)
        {
            // Only the first available provider becomes the default; later ones are just added to
            // the map.
            if (mDefaultAd==null) {
                mDefaultAd = constructor;
                mDefaultAdName = name;
            }
            mAdsAvailable.put(name, constructor);
        }
    }

    /**
     * An unknown or null name yields the default name and constructor, which are both null if
     * checkAd found nothing.
     */
    static Pair<Constructor, String> FindMediator(String mediatorName)
    {
        Constructor result = mAdsAvailable.get(mediatorName);
        String name = mediatorName;
        if (result == null)
        {
            name = mDefaultAdName;
            result = mDefaultAd;
        }
        return new Pair<>(result, name);
    }

    public static void setDefaults(Activity activity, String package_name)
    {
        // Only the first call takes effect; later calls neither replace the activity nor rescan.
        if (mActivity != null)
            return;

        if (activity instanceof OnAdCreatedListener)
        {
            mActivity = activity;
            mPackageName = package_name;
        } else throw new AssertionError("Activity must implement AdvertiseFactory.OnAdCreatedListener interface.");
        checkAds();
    }


    public static void create(String strSdkConfig)
    {
        if ((mActivity == null) || AdvertiseBase.isInited())
        {
            logMessage("Activity was not set or trying to initialize twice.");
            return;
        }

        if (AgeHelper.isHPE())
        {
            logMessage("Can't create ad provider for HPE platform.");
            return;
        }

        // A bad config string is only logged. config stays null, the lookup below then throws and
        // is ignored, and the default mediator is used.
        JSONObject config = null;
        try
        {
            config = new JSONObject(strSdkConfig);
        } catch (Exception e)
        {
            logMessage("Error parsing remote config: " + e);
        }

        String mediator_name = null;
        try
        {
            mediator_name = config.getString("mediator");
        } catch (Exception ignored) { }

        Pair<Constructor, String> constructor_record = FindMediator(mediator_name);
        Constructor constructor = constructor_record.first;

        if (constructor == null)
        {
            logMessage("Failed to find mediator.");
            return;
        }

        JSONObject mediator_config = null;
        try {
            // The mediator's settings are the section keyed by its resolved name, so a fallback to
            // the default reads the default's section. A missing section leaves null, which the
            // provider's parameter readers treat as absent.
            mediator_config = config.getJSONObject(constructor_record.second);
        } catch (Exception ignored) { }

        try
        {
            boolean enable_log = true;
            // The argument order matches the constructor shape searched in checkAd: activity,
            // package name, logging flag, config.
            AdvertiseBase advertise_base = (AdvertiseBase)constructor.newInstance(mActivity, mPackageName, enable_log, mediator_config);
            OnAdCreatedListener listener = (OnAdCreatedListener)mActivity;
            if (listener != null)
            {
                listener.onAdCreated(advertise_base);
            }
        } catch (Exception e)
        {
            logMessage("Failed to created mediator." + e);
        }

    }

    public static void nativeCreate(final String strSdkConfig)
    {
        if (mActivity != null) {
            try
            {
                // Creation is posted to the UI thread; if setDefaults has not run, the request is
                // silently dropped.
                mActivity.runOnUiThread(new Runnable() { @Override public void run() { create(strSdkConfig); }});
            } catch (Exception e)
            {
                logMessage("(EE) nativeCreate Exception: " + e);
            }
        }
    }

    protected static void logMessage(String text)
    {
        // Unlike AdvertiseBase.logMessage, this always logs.
        Log.i(mPackageName, "(ADS)" + text);
    }
}
