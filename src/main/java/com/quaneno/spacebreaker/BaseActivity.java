/*
 * Shared base for the game activities that connects the app's services to the Android lifecycle.
 * onCreate reads the PackageTag resource, builds the sharing, in-app purchase and analytics
 * helpers, and sets up the notification handler with this activity. An ad object then comes either
 * from createAdMob or from AdvertiseFactory, whose result reaches onAdCreated, the listener this
 * class implements. onResume, onPause and onDestroy forward to IronSource and to the current ad
 * object, and onActivityResult forwards to the sharing helper. Static helpers keep empty marker
 * files under the app's no_backup directory.
 */
package com.quaneno.spacebreaker;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;

import com.ironsource.mediationsdk.IronSource;
import com.quaneno.advertise.AdMob;
import com.quaneno.advertise.AdvertiseBase;
import com.quaneno.advertise.AdvertiseFactory;
import com.quaneno.age.AgeActivity;
import com.quaneno.age.AgeHelper;
import com.quaneno.analytics.AgeFirebaseAnalytics;
import com.quaneno.inapp.InApp;
import com.quaneno.notifications.NotificationHandler;
import com.quaneno.social.Share;

import java.io.File;

public abstract class BaseActivity extends AgeActivity
        implements AdvertiseFactory.OnAdCreatedListener {
    /**
     * Name of a marker file in the no_backup directory; createFacebookAnalytics deletes it.
     */
    static final String markerFacebookFailed = "marker_facebook_failed";
    private AdvertiseBase mAdvertise = null;
    private Share mShare = null;
    private InApp mInApp = null;
    private AgeFirebaseAnalytics mAnalytics = null;
    private static String TAG = "BaseActivity";

    /* * * * Lifecycle * * * * */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The same tag is passed to each helper built below.
        String packageTag = getResources().getString(R.string.PackageTag);
        AgeHelper.init(this, packageTag);
        mShare = new Share(this, packageTag, true);
        mInApp = new InApp(this, packageTag);
        mAnalytics = new AgeFirebaseAnalytics(this, packageTag, true);
        // Stores this activity as the notification context and registers the channel before any
        // notification is scheduled.
        NotificationHandler.init(this);
        initPushNotifications();
    }
    protected void createFacebookAnalytics(String AppLogId)
    {
            AgeHelper.getPackageName();
            // false deletes the marker; a missing file makes delete return false rather than
            // throw.
            setFileMarker(this, markerFacebookFailed, false);
    }
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    public void createAdMob(String AdMobAdInterstitialId, String AdMobAdRewardedId, String AdMobAdBannerId)
    {
        String packageName = AgeHelper.getPackageName();
            // The new object becomes the one that receives the lifecycle calls below.
            mAdvertise = new AdMob(this, packageName, true, AdMobAdInterstitialId, AdMobAdRewardedId, AdMobAdBannerId);
    }

    public boolean createAdFromRemoteConfig()
    {
        try
        {
            initAdsFactory();

            // Fixed JSON selecting AdMob as the mediator, with per-network keys under AdMob and
            // IronSource.
            String jsonConfig = "{"
                    + "  \"mediator\": \"AdMob\","
                    + "  \"AdMob\": {"
                    + "  \"remove_interstitialId\": \"Android-interstitial\","
                    + "  \"remove_rewardedId\": \"Android-rewarded\""
                    + "  }, "
                    + "\"IronSource\": {"
                    + "  \"remove_appKey\": \"Android-key\""
                    + "  }"
                    + " }";

            AdvertiseFactory.create(jsonConfig);

            // Returns true only if mAdvertise has been set by the time create returns, e.g.
            // through onAdCreated.
            if (mAdvertise != null)
                return true;
        }
        catch (Exception e)
        {
            try
            {

                e.printStackTrace();
            }
            catch (Exception eSup)
            {
                tryReportException(eSup, 10);
                eSup.printStackTrace();
            }
        }

        // Also reached when create throws or leaves no ad object.
        return false;
    }

    public void initAdsFactory()
    {
        // Package names containing .huawei skip the factory defaults.
        if (!getPackageName().contains(".huawei")) {
            AdvertiseFactory.setDefaults(this, getPackageName());
        }
    }

    private void tryReportException(Exception e, int line) {

    }
    static void initPushNotifications()
    {
    }
    @Override
    public void onResume()
    {
        super.onResume();
        // IronSource gets resume and pause calls whichever ad object is current.
        IronSource.onResume(this);

        if (mAdvertise != null)
            mAdvertise.onResume();

        NotificationHandler.onResume(this);
    }

    @Override
    public void onPause()
    {
        super.onPause();
        IronSource.onPause(this);
        if (mAdvertise != null)
            mAdvertise.onPause();
    }


    @Override
    public void onDestroy()
    {
        if (mInApp != null)
        {
            mInApp.destroy();
            mInApp = null;
        }

        // Nulling mAdvertise makes the checks in onResume and onPause skip it if they run
        // afterwards.
        if (mAdvertise != null)
        {
            mAdvertise.onDestroy();
            mAdvertise = null;
        }

        super.onDestroy();
    }

    /* * * * Activity Result * * * * */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        // Skipped if onCreate hasn't built the sharing helper yet.
        if (mShare != null)
            mShare.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onAdCreated(AdvertiseBase in_Advertise)
    {
        // Replaces any current ad object without calling its onDestroy.
        mAdvertise = in_Advertise;
    }
    /* * * * static create folder * * * * */
    private static synchronized File createFilesDir(File filesDir)
    {
        // Returns the directory when it exists or was created, and null only if mkdirs fails and
        // it still doesn't exist; the recheck covers another caller creating it in between.
        // synchronized makes callers in this process take turns.
        boolean bExists = filesDir.exists();
        if (!bExists)
        {
            bExists = filesDir.mkdirs();
            if (!bExists)
            {
                if (!filesDir.exists())
                    filesDir = null;
            }
        }
        return filesDir;
    }
    /* * * * static create folder * * * * */
    private static File getMarkersDir(Context context)
    {
        ApplicationInfo info = context.getApplicationInfo();
        // no_backup sits under the app's data directory, and Android leaves its contents out of
        // automatic backup.
        File dir = new File(info.dataDir, "no_backup");
        dir = createFilesDir(dir);
        return dir;
    }
    /* * * * static create or delete file * * * * */
    static private void setFileMarker(Context context, String filename, boolean create)
    {
        try
        {
            // Errors are swallowed, so a failed create or delete leaves the marker as it was.
            if (create)
            {
                File file = new File(getMarkersDir(context), filename);
                file.createNewFile();
            }
            else
            {
                File file = new File(getMarkersDir(context), filename);
                file.delete();
            }
        }
        catch (Exception e)
        {

        }

    }
    /* * * * static does file exist * * * * */
    static private boolean getFileMarker(Context context, String filename)
    {
        // Returns true only if the marker file exists; nothing is created or changed.
        boolean bExist = false;
        File file = new File(getMarkersDir(context), filename);
        if (file.exists())
            bExist = true;
        return bExist;
    }

}
