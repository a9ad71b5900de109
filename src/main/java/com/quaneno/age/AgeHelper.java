/*
 * Gives the game static access to Android services through one Activity stored by init. It covers
 * app and device info, URLs, clipboard, display density, locale, a device id, and typed values
 * kept in a private SharedPreferences file. init must run before the methods that use the
 * Activity. When a stored value has another type than the one asked for, the typed getters fall
 * back to converting it. Safe insets are written by AgeActivity's insets listener on the UI thread
 * and read through getSafeInsets, shared through a volatile field.
 */
package com.quaneno.age;

import android.app.Activity;
import android.app.UiModeManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import androidx.core.content.pm.PackageInfoCompat;

import java.util.Locale;
import java.util.Map;

public class AgeHelper {
    /**
     * Set only by init and used as the Context for every service and preferences lookup here.
     */
    private static Activity mActivity;
    private static String mPackageName;
    /**
     * Read from the Activity's ApplicationInfo. It stays null if that lookup throws.
     */
    private static String mPackageId;

    public static void init(Activity activity, String packageName) {
        mActivity = activity;
        mPackageName = packageName;

        try {
            ApplicationInfo info = mActivity.getApplicationInfo();
            mPackageId = info.packageName;
        } catch (Exception e) {
            Log.e(mPackageName, "Error getting package name: " + e);
        }
    }

    public static String getPackageId() {
        return mPackageId;
    }

    public static String getPackageName() {
        return mPackageName;
    }

    public static String getApkPath() {
        return getContext().getPackageCodePath();
    }
    public static String getStoragePath() {
        return getContext().getFilesDir().getAbsolutePath();
    }

    public static boolean isTV() {
        return((UiModeManager)getActivity().getSystemService(Context.UI_MODE_SERVICE)).getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION;
    }

    public static boolean isHPE() {
        return getActivity().getPackageManager().hasSystemFeature("com.google.android.play.feature.HPE_EXPERIENCE");
    }

    public static String getOsVersion() {
        // For example, release 13, incremental 12345 and SDK 33 give "13.12345 sdk 33".
        return Build.VERSION.RELEASE + "." + Build.VERSION.INCREMENTAL + " sdk " + Build.VERSION.SDK_INT ;
    }
    public static String getVendorId() {
        return Build.MANUFACTURER + " " + Build.MODEL;
    }
    /**
     * Returns this package's versionName, or "n/a" when the lookup throws, including when init has
     * not run.
     */
    public static String getAppVersion() {
        try {
            Activity a = getActivity();
            PackageManager pm = a.getPackageManager();
            PackageInfo pInfo = pm.getPackageInfo(a.getPackageName(), 0);

            return pInfo.versionName;
        } catch (Exception e) {
            return "n/a";
        }
    }

    public static String getAppBuild()
    {
        try {
            Activity a = getActivity();
            PackageManager pm = a.getPackageManager();
            PackageInfo pInfo = pm.getPackageInfo(a.getPackageName(), 0);

            // The long version code, which also holds the major version in its upper 32 bits, as
            // decimal text.
            return String.valueOf(PackageInfoCompat.getLongVersionCode(pInfo));
        } catch (Exception e) {
            return "n/a";
        }
    }

    private static Activity getActivity() {
        return mActivity;
    }

    private static Context getContext() {
        return mActivity;
    }

    /**
     * Any exception while starting the view intent, such as no app that can handle it, is logged
     * and reported as false.
     */
    public static boolean openUrl(String url) {
        try {
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            mActivity.startActivity(browserIntent);
            return true;
        } catch (Exception e) {
            Log.e(mPackageName, "Url can't be opened: " + url);
            e.printStackTrace();
            return false;
        }
    }

    public static boolean setClipboard(String text) {
        try {
            ClipboardManager clipboard = (ClipboardManager)mActivity.getSystemService(Context.CLIPBOARD_SERVICE);
            clipboard.setPrimaryClip(ClipData.newPlainText("text", text));
            return true;
        } catch (Exception e) {
            Log.e(mPackageName, "Can't set text to Clipboard: " + text);
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Returns -1 when there is no Activity, window manager or display. Otherwise it returns
     * density times 160, truncated: density 2.0 gives 320 and 2.625 gives 420.
     */
    public static int getDPI() {
        int dpi = -1;
        if (mActivity != null) {
            DisplayMetrics metrics = new DisplayMetrics();
            WindowManager wm = mActivity.getWindowManager();
            if (wm != null) {
                Display d = wm.getDefaultDisplay();
                if (d != null) {
                    d.getMetrics(metrics);
                    dpi = (int) (DisplayMetrics.DENSITY_DEFAULT * metrics.density);
                }
            }
        }
        return dpi;
    }

    /**
     * All typed values share this one private file, so a key holds one value of one type at a
     * time.
     */
    private static final String PREFS_NAME = "AgePrefsFile";

    /**
     * getBoolean throws when the key holds another type. The fallback then converts: a String goes
     * through Boolean.parseBoolean ("TRUE" gives true, anything but a case-insensitive "true"
     * gives false), a nonzero Integer or Float gives true, and other types such as Long give
     * defaultValue.
     */
    public static boolean getBoolForKey(String key, boolean defaultValue) {
        SharedPreferences settings = mActivity.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        try {
            return settings.getBoolean(key, defaultValue);
        } catch (Exception e) {
            e.printStackTrace();
            Map<String, ?> map = settings.getAll();
            Object o = map.get(key);
            boolean res = defaultValue;
            if (o instanceof String) {
                res = Boolean.parseBoolean(o.toString());
            } else if (o instanceof Integer) {
                res = ((Integer) o != 0);
            } else if (o instanceof Float) {
                res = ((Float) o != 0.0f);
            }

            return res;
        }
    }

    public static int getIntegerForKey(String key, int defaultValue) {
        SharedPreferences settings = mActivity.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        try {
            return settings.getInt(key, defaultValue);
        } catch (Exception e) {
            e.printStackTrace();

            Map<String, ?> map = settings.getAll();
            Object o = map.get(key);
            int res = defaultValue;
            if (o instanceof String) {
                // A String that is not a whole number makes parseInt throw out of this method. A
                // Float is truncated toward zero, so 2.7 gives 2. Boolean true gives 1, but false
                // gives defaultValue rather than 0.
                res = Integer.parseInt(o.toString());
            } else if (o instanceof Float) {
                res = ((Float) o).intValue();
            } else if (o instanceof Boolean) {
                res = (Boolean) o ? 1 : defaultValue;
            }

            return res;
        }
    }

    public static float getFloatForKey(String key, float defaultValue) {
        SharedPreferences settings = mActivity.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        try {
            return settings.getFloat(key, defaultValue);
        } catch (Exception e) {
            e.printStackTrace();

            Map<String, ?> map = settings.getAll();
            Object o = map.get(key);
            float res = defaultValue;
            if (o instanceof String) {
                // Integer 3 becomes 3.0, and Boolean true gives 1.0 while false gives
                // defaultValue. A String that does not parse makes parseFloat throw out of the
                // method.
                res = Float.parseFloat(o.toString());
            } else if (o instanceof Integer) {
                res = (Integer) o;
            } else if (o instanceof Boolean) {
                res = (Boolean) o ? 1.0f : defaultValue;
            }

            return res;
        }
    }

    /**
     * Values are kept in float precision, so 0.1 reads back as about 0.10000000149.
     */
    public static double getDoubleForKey(String key, double defaultValue) {
        // stored as float
        return getFloatForKey(key, (float)defaultValue);
    }

    public static String getStringForKey(String key, String defaultValue) {
        SharedPreferences settings = mActivity.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        try {
            // When the key holds a non-String, the fallback returns its text form, so Integer 5
            // gives "5".
            return settings.getString(key, defaultValue);
        } catch (Exception e) {
            e.printStackTrace();
            Map<String, ?> map = settings.getAll();
            Object o = map.get(key);
            return o.toString();
        }
    }

    /**
     * Setters write through apply, which updates the in-memory preferences at once and saves to
     * disk in the background, so a getter called right after sees the new value.
     */
    public static void setBoolForKey(String key, boolean value) {
        SharedPreferences settings = mActivity.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(key, value);
        editor.apply();
    }

    public static void setIntegerForKey(String key, int value) {
        SharedPreferences settings = mActivity.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt(key, value);
        editor.apply();
    }

    public static void setFloatForKey(String key, float value) {
        SharedPreferences settings = mActivity.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putFloat(key, value);
        editor.apply();
    }

    /**
     * Narrowing to float loses range as well as digits: 1e300 is stored as infinity.
     */
    public static void setDoubleForKey(String key, double value) {
        SharedPreferences settings = mActivity.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        // stored as float
        editor.putFloat(key, (float)value);
        editor.apply();
    }

    public static void setStringForKey(String key, String value) {
        SharedPreferences settings = mActivity.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(key, value);
        editor.apply();
    }

    public static void deleteValueForKey(String key) {
        SharedPreferences settings = mActivity.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.remove(key);
        editor.apply();
    }

    public static boolean isScreenRound() {
        // Configuration.isScreenRound exists only from Android 6.0 (M), so earlier devices report
        // a screen that is not round.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            return mActivity.getResources().getConfiguration().isScreenRound();
        else
            return false;
    }
    
    /**
     * Left, top, right, bottom, all zero until the first insets callback. The field is volatile,
     * so a reader on another thread sees the newest array reference once the UI thread swaps it.
     */
    static volatile int mSafeInsets[] = new int[] {0,0,0,0};
    public static void setSafeInsets(int safeInsetsAll[]) {
        // The caller's array is stored as is, not copied, and AgeActivity builds a fresh one per
        // callback.
        mSafeInsets = safeInsetsAll;
    }

    public static int[] getSafeInsets() {
        //left, top, right, bottom
        return mSafeInsets;
    }

    public static int getSDKVersion() {
        return Build.VERSION.SDK_INT;
    }

    /**
     * Tries sources in order and returns the first usable one: ANDROID_ID unless it is null or
     * equals the one excluded constant, then Build.SERIAL if it is not null, then the telephony
     * id, and finally an empty string. An exception in either of the first two steps just moves on
     * to the next source.
     */
    public static String getDeviceId() {
        try{
            String aid = Settings.Secure.getString(mActivity.getContentResolver(), Settings.Secure.ANDROID_ID);

            if (aid != null && !"9774d56d682e549c".equals(aid))
                return aid;
        } catch (Exception e) {
        }

        try{
            String serial = Build.SERIAL;
            if (serial != null)
                return serial;
        } catch (Exception e) {
        }

        String telephonyId = getTelephonyDeviceId(mActivity);
        if(telephonyId != null && telephonyId != "") {
            return telephonyId;
        }

        return "";
    }

    public static String getLangCode() {
        Locale current = mActivity.getResources().getConfiguration().locale;
        String script = current.getScript();
        if (script.equals("Hant")) {
            return "zh-hant";
        } else if (script.equals("Hans")) {
            return "zh-hans";
        }
        // Without a Hant or Hans script, Chinese is mapped by country: zh_CN gives zh-hans, while
        // zh_TW and zh_HK give zh-hant. Any other country, such as zh_SG, gives plain zh, and
        // other languages return the bare code, such as en for en_US.
        if (current.getLanguage().equals("zh")) {
            final String country = current.getCountry();
            switch (country) {
                case "CN":
                    return "zh-hans";
                case "TW":
                case "HK":
                    return "zh-hant";
            }
        }
        return current.getLanguage();
    }

    private static String getTelephonyDeviceId(Context context) {
        try{
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // A missing phone-state permission throws SecurityException, which ends in a null
            // result.
            final String id = telephonyManager.getDeviceId();
            if (id != null && id != "")
                return id;
        }catch (SecurityException e) {
        }

        return null;
    }

    public static void terminateProcess() {
        Log.v(mPackageName, "terminateProcess is called. The process will be terminated.");
        System.exit(0);
    }

    /**
     * Has no Java body. The loaded native library supplies it and receives the Runnable to run on
     * the game thread.
     */
    public static native void runOnGameThread(Runnable r);

}
