package com.quaneno.social;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

/**
 * Social entry points for the game; the static methods reach the most recently constructed
 * instance, as InApp's do.
 */
public class Share {

    /**
     * Replaced by every construction. Until the first one it is null and the static natives do
     * nothing.
     */
    private static Share mInstance = null;

    private Activity mActivity;
    private String mPackageName;
    private boolean mEnableLog;

    public Share(Activity activity, String packageName, boolean enableLog) {
        mInstance = this;
        mActivity = activity;
        mPackageName = packageName;
        mEnableLog = enableLog;
    }

    // Native Function: asks for the in-app review flow on the UI thread
    public static void nativeRateApp() {
        // Copied to a final local so the runnable uses the instance seen at call time.
        final Share instance = mInstance;
        if (instance != null) {
            instance.logMessage("rateApp");
            instance.mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ShareHelper.rateApp(instance.mActivity);
                }
            });
        }
    }

    /**
     * Present but handles no result.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    private void logMessage(String message) {
        if (mEnableLog) {
            Log.i(mPackageName, "(Share) " + message);
        }
    }
}
