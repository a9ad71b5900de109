package com.quaneno.spacebreaker;

import android.content.Intent;
import android.content.pm.ResolveInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/**
 * Starts the app as Android would: the launcher activity of one category (system property
 * "launcher": LAUNCHER or LEANBACK_LAUNCHER), resolved from the package manager, is created and
 * resumed, and everything that the app and the stand-ins log is printed. One process per
 * activity, as on a device.
 */
@RunWith(org.robolectric.RobolectricTestRunner.class)
public class StartApp {
    static BaseActivity start(String category) throws Exception {
        // setPackage limits the match to this app's own activities.
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(category).setPackage(BuildConfig.APPLICATION_ID);
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
        // If no activity has this category, info is null and this throws.
        Class<?> activity = Class.forName(info.activityInfo.name);
        // setup() creates, starts and resumes the activity before it is returned.
        return (BaseActivity) Robolectric.buildActivity(activity.asSubclass(BaseActivity.class), intent).setup().get();
    }

    @Test
    public void run() throws Exception {
        ShadowLog.stream = System.out;
        System.out.println("Started " + start("android.intent.category." + System.getProperty("launcher", "LAUNCHER")).getComponentName());
    }
}
