/*
 * Launches each launcher category and checks the setup both share: AgeHelper's package id and
 * name, and the "Default_Channel" notification channel. The phone launcher must resolve to
 * GameActivity with interstitial and rewarded ads ready. The TV launcher must resolve to
 * GameActivityTV with no interstitial.
 */
package com.quaneno.spacebreaker;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.quaneno.advertise.AdvertiseBase;
import com.quaneno.age.AgeHelper;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

public class StartTest extends AppTest {
    private static void assertHelpersSetUp(BaseActivity activity) {
        assertEquals("com.quaneno.spacebreaker", AgeHelper.getPackageId());
        // The package name is expected to come from the PackageTag string resource.
        assertEquals(activity.getString(R.string.PackageTag), AgeHelper.getPackageName());
        NotificationManager notifications = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        assertNotNull(notifications.getNotificationChannel("Default_Channel"));
    }

    @Test
    public void phoneLauncherSetsUpHelpersAndLoadsAdMobWithResourceIds() throws Exception {
        BaseActivity activity = launch(Intent.CATEGORY_LAUNCHER);
        assertTrue(activity instanceof GameActivity);
        assertHelpersSetUp(activity);
        assertTrue(AdvertiseBase.nativeIsInterstitialReady());
        assertTrue(AdvertiseBase.nativeIsRewardedReady());
        String ads = String.join("\n", logs("GoogleMobileAds"));
        // Each ad unit id is read from its resource and must appear in the GoogleMobileAds log, so
        // new id values need no change here.
        for (int id : new int[] {R.string.AdMobAdInterstitialId, R.string.AdMobAdRewardedId, R.string.AdMobAdBannerId})
            assertTrue(ads, ads.contains(activity.getString(id)));
    }

    @Test
    public void tvLauncherSetsUpHelpersWithoutAnAd() throws Exception {
        BaseActivity activity = launch(Intent.CATEGORY_LEANBACK_LAUNCHER);
        assertTrue(activity instanceof GameActivityTV);
        assertHelpersSetUp(activity);
        assertFalse(AdvertiseBase.nativeIsInterstitialReady());
    }
}
