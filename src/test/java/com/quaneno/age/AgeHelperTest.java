/*
 * Robolectric tests for the AgeHelper statics and the game activity's system handling. They cover
 * typed settings with reads across types, device and app facts, safe insets from a display cutout,
 * opening URLs and the clipboard, which keys and motions reach the game, immersive mode, and
 * relaunch on a second create. Each test first launches the launcher activity for AgeHelper to
 * work on. It then sets platform state through Robolectric shadows or direct calls and checks what
 * AgeHelper returns.
 */
package com.quaneno.age;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.UiModeManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Insets;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.view.*;

import com.quaneno.spacebreaker.AppTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPendingIntent;
import org.robolectric.util.ReflectionHelpers;

import java.security.Permission;
import java.util.Arrays;
import java.util.Locale;

public class AgeHelperTest extends AppTest {
    /**
     * The full set of system UI flags the activity is expected to restore.
     */
    private static final int IMMERSIVE = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN;

    @Test
    public void settingsRoundTripAndFallBackAcrossTypes() throws Exception {
        launch(Intent.CATEGORY_LAUNCHER);
        AgeHelper.setBoolForKey("b", true);
        AgeHelper.setIntegerForKey("i", -7);
        AgeHelper.setFloatForKey("f", 2.9f);
        AgeHelper.setDoubleForKey("d", 0.1);
        AgeHelper.setStringForKey("s", "42");
        assertTrue(AgeHelper.getBoolForKey("b", false));
        assertEquals(-7, AgeHelper.getIntegerForKey("i", 0));
        assertEquals(2.9f, AgeHelper.getFloatForKey("f", 0f), 0f);
        // A double comes back with float precision, so the expected value is 0.1f widened to
        // double rather than 0.1.
        assertEquals((double) 0.1f, AgeHelper.getDoubleForKey("d", 0), 0);
        assertEquals("42", AgeHelper.getStringForKey("s", null));
        AgeHelper.deleteValueForKey("d");
        // A deleted key returns the caller's default.
        assertEquals(3.0, AgeHelper.getDoubleForKey("d", 3), 0);

        // A non-zero integer reads as true and 0 reads as false.
        assertTrue(AgeHelper.getBoolForKey("i", false));
        AgeHelper.setIntegerForKey("z", 0);
        assertFalse(AgeHelper.getBoolForKey("z", true));
        // The string "42" parses to 42. Floats read as integers drop their fraction toward zero,
        // so 2.9 gives 2 and -2.9 gives -2.
        assertEquals(42, AgeHelper.getIntegerForKey("s", 0));
        assertEquals(2, AgeHelper.getIntegerForKey("f", 0));
        AgeHelper.setFloatForKey("f", -2.9f);
        assertEquals(-2, AgeHelper.getIntegerForKey("f", 0));
        assertEquals(1, AgeHelper.getIntegerForKey("b", 5));
        assertEquals(1f, AgeHelper.getFloatForKey("b", 5f), 0f);
        AgeHelper.setBoolForKey("b", false);
        // A false boolean reads as the caller's default (5), not as 0, while a true one reads as
        // 1.
        assertEquals(5, AgeHelper.getIntegerForKey("b", 5));
        assertEquals(5f, AgeHelper.getFloatForKey("b", 5f), 0f);
        assertEquals(-7f, AgeHelper.getFloatForKey("i", 0f), 0f);
        // Values read as strings come back in their text form: "-7", "false" and "-2.9".
        assertEquals("-7", AgeHelper.getStringForKey("i", null));
        assertEquals("false", AgeHelper.getStringForKey("b", null));
        assertEquals("-2.9", AgeHelper.getStringForKey("f", null));
    }

    @Test
    public void reportsDeviceAndAppFacts() throws Exception {
        Activity a = launch(Intent.CATEGORY_LAUNCHER);
        assertEquals("com.quaneno.spacebreaker", AgeHelper.getPackageId());
        assertEquals("App", AgeHelper.getPackageName());
        assertEquals(a.getApplicationInfo().sourceDir, AgeHelper.getApkPath());
        assertEquals(a.getFilesDir().getAbsolutePath(), AgeHelper.getStoragePath());
        assertEquals("0.1.1", AgeHelper.getAppVersion());
        assertEquals("72", AgeHelper.getAppBuild());
        ShadowBuild.setVersionRelease("15");
        ShadowBuild.setVersionIncremental("b7");
        ShadowBuild.setManufacturer("Acme");
        ShadowBuild.setModel("Z1");
        // The expected format is release, a dot, incremental, then " sdk " and the API level:
        // "15.b7 sdk 35". The vendor is the manufacturer and model joined by a space.
        assertEquals("15.b7 sdk 35", AgeHelper.getOsVersion());
        assertEquals("Acme Z1", AgeHelper.getVendorId());
        assertEquals(35, AgeHelper.getSDKVersion());
        assertEquals(a.getResources().getDisplayMetrics().densityDpi, AgeHelper.getDPI());

        Configuration c = a.getResources().getConfiguration();
        assertFalse(AgeHelper.isScreenRound());
        // Only the ROUND bits of screenLayout are replaced, so the other layout bits keep their
        // values.
        c.screenLayout = (c.screenLayout & ~Configuration.SCREENLAYOUT_ROUND_MASK) | Configuration.SCREENLAYOUT_ROUND_YES;
        assertTrue(AgeHelper.isScreenRound());

        assertFalse(AgeHelper.isTV());
        shadowOf((UiModeManager) a.getSystemService(Context.UI_MODE_SERVICE)).setCurrentModeType(Configuration.UI_MODE_TYPE_TELEVISION);
        assertTrue(AgeHelper.isTV());
        assertFalse(AgeHelper.isHPE());
        shadowOf(a.getPackageManager()).setSystemFeature("com.google.android.play.feature.HPE_EXPERIENCE", true);
        assertTrue(AgeHelper.isHPE());

        ShadowBuild.setSerial("SER42");
        ReflectionHelpers.setStaticField(Build.class, "SERIAL", "SER42");
        Settings.Secure.putString(a.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2");
        assertEquals("a1b2", AgeHelper.getDeviceId());
        Settings.Secure.putString(a.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
        // With this specific ANDROID_ID the helper is expected to return the build serial instead.
        assertEquals("SER42", AgeHelper.getDeviceId());

        // Each pair is a locale tag and the expected code. A script, when given, decides the
        // Chinese variant, even against the region (zh-Hant-CN gives zh-hant). Without one, CN
        // maps to zh-hans and TW or HK to zh-hant. Other languages return just the language, so
        // pt-BR gives pt.
        String[][] langs = {{"zh-Hant-CN", "zh-hant"}, {"zh-Hans-TW", "zh-hans"}, {"zh-CN", "zh-hans"},
                {"zh-TW", "zh-hant"}, {"zh-HK", "zh-hant"}, {"pt-BR", "pt"}};
        for (String[] l : langs) {
            c.setLocale(Locale.forLanguageTag(l[0]));
            assertEquals(l[0], l[1], AgeHelper.getLangCode());
        }
    }

    @Test
    public void safeInsetsFollowCutoutOnlyInShortEdgesMode() throws Exception {
        Activity a = launch(Intent.CATEGORY_LAUNCHER);
        View decor = a.getWindow().getDecorView();
        DisplayCutout cutout = new DisplayCutout(Insets.of(1, 80, 3, 4), null, new Rect(400, 0, 600, 80), null, null);
        WindowInsets withCutout = new WindowInsets.Builder().setDisplayCutout(cutout).build();

        decor.dispatchApplyWindowInsets(withCutout);
        // Under the default cutout mode, the same cutout gives zero insets.
        assertArrayEquals(new int[] {0, 0, 0, 0}, AgeHelper.getSafeInsets());

        WindowManager.LayoutParams lp = a.getWindow().getAttributes();
        lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        a.getWindow().setAttributes(lp);
        decor.dispatchApplyWindowInsets(withCutout);
        // In SHORT_EDGES mode the cutout's insets come back as left, top, right, bottom.
        assertArrayEquals(new int[] {1, 80, 3, 4}, AgeHelper.getSafeInsets());

        decor.dispatchApplyWindowInsets(new WindowInsets.Builder().build());
        // Insets without a cutout reset the result to zeros.
        assertArrayEquals(new int[] {0, 0, 0, 0}, AgeHelper.getSafeInsets());
    }

    @Test
    public void opensUrlAndSetsClipboard() throws Exception {
        Activity a = launch(Intent.CATEGORY_LAUNCHER);
        assertTrue(AgeHelper.openUrl("https://example.com/x"));
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, i.getAction());
        assertEquals(Uri.parse("https://example.com/x"), i.getData());

        assertTrue(AgeHelper.setClipboard("hello"));
        ClipboardManager cm = (ClipboardManager) a.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("hello", cm.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void systemKeysAndJoystickMotionAreNotPassedToTheGame() throws Exception {
        Activity a = launch(Intent.CATEGORY_LAUNCHER);
        ShadowLog.clear();
        for (int k : new int[] {KeyEvent.KEYCODE_VOLUME_DOWN, KeyEvent.KEYCODE_VOLUME_UP, KeyEvent.KEYCODE_CAMERA,
                KeyEvent.KEYCODE_ZOOM_IN, KeyEvent.KEYCODE_ZOOM_OUT}) {
            // Volume, camera and zoom keys are expected to return false, leaving them to the
            // system, and to log nothing from GameActivity.
            assertFalse(a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, k)));
        }
        assertFalse(a.onGenericMotionEvent(motion(InputDevice.SOURCE_JOYSTICK)));
        assertTrue(logs("GameActivity").isEmpty());

        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_A));
        a.onGenericMotionEvent(motion(InputDevice.SOURCE_TOUCHSCREEN));
        a.onGenericMotionEvent(motion(InputDevice.SOURCE_MOUSE));
        // Gamepad, touchscreen and mouse input is passed on, as shown by GameActivity logging each
        // one in order.
        assertEquals(Arrays.asList("dispatchKeyEvent(" + KeyEvent.keyCodeToString(KeyEvent.KEYCODE_BUTTON_A) + ")",
                "onGenericMotionEvent(source " + InputDevice.SOURCE_TOUCHSCREEN + ")",
                "onGenericMotionEvent(source " + InputDevice.SOURCE_MOUSE + ")"), logs("GameActivity"));
    }

    @Test
    public void staysImmersiveOnFocusAndWhenBarsAreShown() throws Exception {
        Activity a = launch(Intent.CATEGORY_LAUNCHER);
        View decor = a.getWindow().getDecorView();
        decor.setSystemUiVisibility(0);
        // Gaining focus restores the immersive flags after they are cleared.
        a.onWindowFocusChanged(true);
        assertEquals(IMMERSIVE, decor.getSystemUiVisibility());

        decor.setSystemUiVisibility(0);
        // A visibility change to 0 also puts the immersive flags back.
        decor.dispatchSystemUiVisibilityChanged(0);
        assertEquals(IMMERSIVE, decor.getSystemUiVisibility());
    }

    @Test
    public void secondCreateSchedulesRelaunchAndExits() throws Exception {
        Activity a = launch(Intent.CATEGORY_LAUNCHER);
        long before = System.currentTimeMillis();
        // A second create of the same activity class is expected to exit the process with status
        // 0.
        assertEquals(0, exitStatus(() -> Robolectric.buildActivity(a.getClass()).create()));
        long after = System.currentTimeMillis();

        AlarmManager am = (AlarmManager) a.getSystemService(Context.ALARM_SERVICE);
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(am).peekNextScheduledAlarm();
        assertEquals(AlarmManager.RTC, alarm.getType());
        // The relaunch alarm is an RTC alarm about 100 ms after the create, checked against the
        // times taken just before and after it.
        assertTrue(alarm.getTriggerAtMs() >= before + 100 && alarm.getTriggerAtMs() <= after + 100);
        ShadowPendingIntent pi = shadowOf(alarm.operation);
        assertTrue(pi.isActivityIntent());
        assertEquals(647347, pi.getRequestCode());
        Intent launchIntent = a.getPackageManager().getLaunchIntentForPackage(a.getPackageName());
        assertEquals(launchIntent.getComponent(), pi.getSavedIntent().getComponent());
        // The alarm's PendingIntent starts the package's launch activity with CLEAR_TOP set.
        assertTrue((pi.getSavedIntent().getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);

        assertEquals(0, exitStatus(AgeHelper::terminateProcess));
    }

    private static MotionEvent motion(int source) {
        // A hover-move event at (1, 1) whose source the test sets.
        MotionEvent e = MotionEvent.obtain(0, 0, MotionEvent.ACTION_HOVER_MOVE, 1, 1, 0);
        e.setSource(source);
        return e;
    }

    // Runs r with System.exit trapped: the exit status, or -1 if it did not exit.
    @SuppressWarnings("removal")
    private static int exitStatus(Runnable r) {
        int[] status = {-1};
        SecurityManager old = System.getSecurityManager();
        // This manager allows every permission check except exit. It records the status and
        // throws, so the test JVM keeps running.
        System.setSecurityManager(new SecurityManager() {
            @Override public void checkPermission(Permission p) { }
            @Override public void checkExit(int s) { status[0] = s; throw new SecurityException("exit " + s); }
        });
        try {
            r.run();
        } catch (RuntimeException e) {
            // The exception is rethrown only when no exit was recorded, so the exit's own
            // SecurityException is swallowed.
            if (status[0] < 0) throw e;
        } finally {
            // The previous manager is restored even if the runnable throws.
            System.setSecurityManager(old);
        }
        return status[0];
    }
}
