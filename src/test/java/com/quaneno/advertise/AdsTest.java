/*
 * Robolectric tests for the ad layer, driven through AdvertiseFactory and the static AdvertiseBase
 * entry points the way the game calls them, mostly for both the AdMob and IronSource mediators.
 * Results are checked in two places: the log lines tagged GoogleMobileAds or IronSource, through
 * logs, and the calls the game receives, through gameCalls. Static setters on MobileAds and
 * IronSource choose outcomes such as a failed show, an unearned reward or a paid event. The After
 * hook returns them to their defaults between tests.
 */
package com.quaneno.advertise;

import android.app.Instrumentation;
import android.app.UiModeManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.test.platform.app.InstrumentationRegistry;

import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.MobileAds;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.impressionData.ImpressionData;
import com.quaneno.spacebreaker.AppTest;
import com.quaneno.spacebreaker.BaseActivity;
import com.quaneno.spacebreaker.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AdsTest extends AppTest {
    /**
     * These names are the values of the config's "mediator" key. The show tests loop over both.
     */
    private static final String[] MEDIATORS = {"AdMob", "IronSource"};

    /**
     * Sets the reward back to earned and clears queued impression and paid-event data after every
     * test, so one test's setup can't leak into the next.
     */
    @After
    public void restoreStandIns() {
        IronSource.setRewardEarned(true);
        IronSource.setImpressionData(null);
        MobileAds.setRewardEarned(true);
        MobileAds.setPaidEvent(null);
    }

    private static BaseActivity tv() throws Exception {
        return launch(Intent.CATEGORY_LEANBACK_LAUNCHER);
    }

    /** The TV activity (no ad of its own) given the ad that the game asks the factory for. */
    private static BaseActivity create(BaseActivity activity, String config) {
        // The factory is initialised before nativeCreate. idle then runs the posted UI work, so
        // loads have finished before the activity is returned.
        activity.initAdsFactory();
        AdvertiseFactory.nativeCreate(config);
        idle();
        return activity;
    }

    private static BaseActivity createMediator(BaseActivity activity, String name) {
        // For example, name "IronSource" gives
        // {"mediator":"IronSource","IronSource":{"appKey":"k"}}, which makes IronSource log
        // init(k).
        return create(activity, "{\"mediator\":\"" + name + "\",\"IronSource\":{\"appKey\":\"k\"}}");
    }

    private static Object ad(BaseActivity activity) throws Exception {
        // Reads the private ad field by reflection. It is null once the activity has been
        // destroyed.
        Field f = BaseActivity.class.getDeclaredField("mAdvertise");
        f.setAccessible(true);
        return f.get(activity);
    }

    private static long interstitialLoads(String mediator) {
        boolean admob = mediator.equals("AdMob");
        String call = admob ? "InterstitialAd.load" : "loadInterstitial";
        // Counts load calls logged since the last ShadowLog.clear, matching on the prefix of the
        // call name for that mediator's log tag.
        return logs(admob ? "GoogleMobileAds" : "IronSource").stream().filter(s -> s.startsWith(call)).count();
    }

    @Test
    public void factoryChoosesTheMediator() throws Exception {
        assertTrue(launch(Intent.CATEGORY_LAUNCHER).createAdFromRemoteConfig());

        BaseActivity activity = tv();
        assertTrue(activity.createAdFromRemoteConfig());
        assertTrue(ad(activity) instanceof AdMob);
        List<String> gma = logs("GoogleMobileAds");
        // The default ad loads with the unit ids from the string resources, since this config has
        // no AdMob ids.
        assertTrue(gma.toString(), gma.contains("InterstitialAd.load(" + activity.getString(R.string.AdMobAdInterstitialId) + ") -> loaded"));
        assertTrue(gma.toString(), gma.contains("RewardedAd.load(" + activity.getString(R.string.AdMobAdRewardedId) + ") -> loaded"));

        activity = createMediator(tv(), "IronSource");
        assertTrue(ad(activity) instanceof IronSourceWrapper);
        assertTrue(logs("IronSource").contains("init(k)"));
        // The activity still reports true from createAdFromRemoteConfig after the IronSource ad is
        // created.
        assertTrue(activity.createAdFromRemoteConfig());

        // An unknown mediator and text that isn't valid JSON both fall back to AdMob.
        for (String config : new String[] {"{\"mediator\":\"Unknown\"}", "{not json"})
            assertTrue(config, ad(create(tv(), config)) instanceof AdMob);

        activity = tv();
        shadowOf((UiModeManager) activity.getSystemService(Context.UI_MODE_SERVICE)).setCurrentModeType(Configuration.UI_MODE_TYPE_TELEVISION);
        // Once the UI mode is TELEVISION, no ad is created from remote config.
        assertFalse(activity.createAdFromRemoteConfig());
    }

    @Test
    public void interstitialShowsReportsAndReloads() throws Exception {
        for (String mediator : MEDIATORS) {
            BaseActivity activity = tv();
            // Before the factory creates an ad, the static queries report not ready with an empty
            // description.
            assertFalse(AdvertiseBase.nativeIsInterstitialReady());
            assertEquals("", AdvertiseBase.nativeGetInterstitialAdDescription());
            createMediator(activity, mediator);
            assertTrue(mediator, AdvertiseBase.nativeIsInterstitialReady());

            ShadowLog.clear();
            AdvertiseBase.nativeShowInterstitial();
            idle();
            assertEquals(mediator, Collections.singletonList("nativeInterstitialCallback(true)"), gameCalls());
            // Exactly one load shows that a dismissal triggers a single reload.
            assertEquals(mediator, 1, interstitialLoads(mediator));
            assertTrue(mediator, AdvertiseBase.nativeIsInterstitialReady());

            ShadowLog.clear();
            if (mediator.equals("AdMob")) MobileAds.failNextShow(); else IronSource.failNextShow();
            AdvertiseBase.nativeShowInterstitial();
            idle();
            assertEquals(mediator, Collections.singletonList("nativeInterstitialCallback(false)"), gameCalls());
            // A failed show also reloads exactly once, because the loading guard absorbs any
            // duplicate request.
            assertEquals(mediator, 1, interstitialLoads(mediator));
        }
    }

    @Test
    public void rewardedReportsWhetherTheRewardWasEarned() throws Exception {
        for (String mediator : MEDIATORS) {
            createMediator(tv(), mediator);
            // The same ad object is reused on each pass, so the readiness check proves a reload
            // after every show.
            for (boolean earned : new boolean[] {true, false}) {
                IronSource.setRewardEarned(earned);
                MobileAds.setRewardEarned(earned);
                assertTrue(mediator, AdvertiseBase.nativeIsRewardedReady());
                ShadowLog.clear();
                AdvertiseBase.nativeShowRewarded();
                idle();
                // The game's callback follows the reward flag: true when earned, false when the ad
                // was closed without one.
                assertEquals(mediator, Collections.singletonList("nativeRewardedCallback(" + earned + ")"), gameCalls());
            }
            ShadowLog.clear();
            if (mediator.equals("AdMob")) MobileAds.failNextShow(); else IronSource.failNextShow();
            AdvertiseBase.nativeShowRewarded();
            idle();
            assertEquals(mediator, Collections.singletonList("nativeRewardedCallback(false)"), gameCalls());
        }
    }

    @Test
    public void bannerShowsAtTheFootAndReportsItsRect() throws Exception {
        BaseActivity activity = launch(Intent.CATEGORY_LAUNCHER);
        ViewGroup content = activity.findViewById(android.R.id.content);
        // The banner is expected to be the last child added to the content view.
        View banner = content.getChildAt(content.getChildCount() - 1);
        assertEquals(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, ((FrameLayout.LayoutParams) banner.getLayoutParams()).gravity);

        AdvertiseBase.nativeShowBanner(true);
        idle();
        assertEquals(View.VISIBLE, banner.getVisibility());
        // Bottom gravity puts the banner's bottom edge at the content height.
        assertEquals(content.getHeight(), banner.getBottom());
        int[] at = new int[2];
        banner.getLocationInWindow(at);
        assertTrue(banner.getWidth() > 0);
        // Exactly one report, whose rect is the banner's window position plus its width and
        // height.
        assertEquals(Collections.singletonList(String.format("nativeOnBannerSizeChangedCallback(%d, %d, %d, %d)",
                at[0], at[1], at[0] + banner.getWidth(), at[1] + banner.getHeight())), gameCalls());

        AdvertiseBase.nativeShowBanner(false);
        idle();
        assertEquals(View.GONE, banner.getVisibility());

        createMediator(tv(), "IronSource");
        AdvertiseBase.nativeShowBanner(true);
        idle();
        // The IronSource wrapper only logs that banners are unsupported.
        assertTrue(logs("com.quaneno.spacebreaker").contains("(ADS)(IronSource) showBanner(show) : unsupported yet"));
    }

    @Test
    public void revenueReachesTheGame() throws Exception {
        // The expected 2567 equals the revenue in millionths with the fraction dropped (2567.8
        // gives 2567).
        IronSource.setImpressionData(new ImpressionData(new JSONObject(
                "{\"adNetwork\":\"net\",\"instanceName\":\"inst\",\"adUnit\":\"Interstitial\",\"placement\":\"pl\",\"revenue\":0.0025678}")));
        createMediator(tv(), "IronSource");
        AdvertiseBase.nativeShowInterstitial();
        idle();
        assertTrue(gameCalls().toString(), gameCalls().contains(
                "nativePayRevenueForAd(\"net\", \"ironSource\", \"USD\", 0.0025678, 2567, \"\", \"Interstitial\", \"inst\", \"pl\", 0)"));

        // Precision 2 with 1,500,000 EUR micros is expected as amount 1.5. Fields AdMob passes as
        // null reach the game as "".
        MobileAds.setPaidEvent(new AdValue(2, "EUR", 1500000));
        BaseActivity activity = launch(Intent.CATEGORY_LAUNCHER);
        AdvertiseBase.nativeShowInterstitial();
        AdvertiseBase.nativeShowRewarded();
        idle();
        String paid = "nativePayRevenueForAd(\"AdMob\", \"AdMob\", \"EUR\", 1.5, 1500000, \"\", \"%s\", \"\", \"%s\", 2)";
        // The banner, interstitial and rewarded ads each report under their own format and
        // resource unit id.
        for (String[] ad : new String[][] {{"banner", activity.getString(R.string.AdMobAdBannerId)},
                {"interstitial", activity.getString(R.string.AdMobAdInterstitialId)}, {"rewarded", activity.getString(R.string.AdMobAdRewardedId)}})
            assertTrue(ad[0], gameCalls().contains(String.format(paid, ad[0], ad[1])));
    }

    @Test
    public void lifecycleReachesTheAd() throws Exception {
        Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
        BaseActivity activity = launch(Intent.CATEGORY_LAUNCHER);
        ShadowLog.clear();
        instrumentation.callActivityOnPause(activity);
        instrumentation.callActivityOnResume(activity);
        instrumentation.callActivityOnDestroy(activity);
        // Pause, resume and destroy each reach the AdView, and IronSource receives pause and
        // resume.
        assertEquals(List.of("AdView.pause()", "AdView.resume()", "AdView.destroy()"), logs("GoogleMobileAds"));
        assertEquals(List.of("onPause()", "onResume()"), logs("IronSource"));
        assertNull(ad(activity));
        // After destroy the ad field is null, and remote config creates no new ad.
        assertFalse(activity.createAdFromRemoteConfig());

        activity = createMediator(tv(), "IronSource");
        ShadowLog.clear();
        instrumentation.callActivityOnPause(activity);
        instrumentation.callActivityOnResume(activity);
        // With the IronSource mediator, a single pause and resume is expected to log each of
        // onPause() and onResume() twice.
        assertEquals(List.of("onPause()", "onPause()", "onResume()", "onResume()"), logs("IronSource"));
    }
}
