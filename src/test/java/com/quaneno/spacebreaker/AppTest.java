package com.quaneno.spacebreaker;

import android.os.Looper;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import static org.robolectric.Shadows.shadowOf;

/** Base of the tests: starts the app's activities as Android does and reads what reached the game. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    /**
     * Logs are static, so each test starts with none of the previous test's lines.
     */
    @Before
    public void clearLogs() {
        ShadowLog.clear();
    }

    /**
     * Resets the statics that a fresh process would not have (one JVM runs every test), then
     * starts the launcher activity of this category, created, started and resumed.
     */
    protected static BaseActivity launch(String category) throws Exception {
        // These run before the activity is built, because creating it reads them.
        setStatic("com.quaneno.age.AgeActivity", "ApplicationInitialized", false);
        setStatic("com.quaneno.advertise.AdvertiseBase", "mInstance", null);
        setStatic("com.quaneno.advertise.AdvertiseFactory", "mActivity", null);
        setStatic("com.quaneno.advertise.AdvertiseFactory", "mDefaultAd", null);
        setStatic("com.quaneno.advertise.AdvertiseFactory", "mDefaultAdName", null);
        ((Map<?, ?>) getStatic("com.quaneno.advertise.AdvertiseFactory", "mAdsAvailable")).clear();
        setStatic("com.quaneno.gpg.PGSManager", "mInstance", null);
        return StartApp.start(category);
    }

    /** What reached the game: the stand-in game library's log lines, oldest first. */
    protected static List<String> gameCalls() {
        return logs("Game");
    }

    /**
     * Only the messages, oldest first. A tag with no lines gives an empty list.
     */
    protected static List<String> logs(String tag) {
        return ShadowLog.getLogsForTag(tag).stream().map(l -> l.msg).collect(Collectors.toList());
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static Object getStatic(String className, String name) throws Exception {
        return field(className, name).get(null);
    }

    protected static void setStatic(String className, String name, Object value) throws Exception {
        field(className, name).set(null, value);
    }

    /**
     * getDeclaredField finds only fields declared on that class itself, not inherited ones.
     * setAccessible makes private statics readable and writable.
     */
    private static Field field(String className, String name) throws Exception {
        Field f = Class.forName(className).getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }
}
