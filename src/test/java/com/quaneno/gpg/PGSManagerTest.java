package com.quaneno.gpg;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.games.PlayGames;
import com.google.android.gms.games.snapshot.SnapshotContents;
import com.quaneno.spacebreaker.AppTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import java.lang.reflect.Method;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PGSManagerTest extends AppTest {
    /**
     * Takes the first declared method with this name, whatever its parameter types, and invokes it
     * with no receiver, so only static methods can be reached. An unknown name throws
     * NoSuchMethodException.
     */
    private static Object pgs(String name, Object... args) throws Exception {
        for (Method m : PGSManager.class.getDeclaredMethods()) {
            if (m.getName().equals(name)) {
                m.setAccessible(true);
                Object result = m.invoke(null, args);
                idle();
                return result;
            }
        }
        throw new NoSuchMethodException(name);
    }

    private static Activity start(String player) throws Exception {
        // A null player signs out, and the display name is then null too.
        PlayGames.signIn(player, player == null ? null : "Ann");
        Activity activity = launch(Intent.CATEGORY_LAUNCHER);
        assertEquals(true, pgs("nativeInitialize", activity));
        return activity;
    }

    @Test
    public void initializeBindsTheFirstActivityOnly() throws Exception {
        Activity first = start(null);
        // A second activity still gets true, but the log keeps a single initialize line that names
        // the first activity's class.
        assertEquals(true, pgs("nativeInitialize", Robolectric.buildActivity(Activity.class).setup().get()));
        assertEquals(List.of("initialize(" + first.getClass().getSimpleName() + ")"),
                logs("PlayGames").stream().filter(l -> l.startsWith("initialize")).collect(Collectors.toList()));
        // A null activity is refused with false.
        assertEquals(false, pgs("nativeInitialize", (Object) null));
    }

    @Test
    public void userDataIsEmptySignedOutAndThePlayerSignedIn() throws Exception {
        start(null);
        // The 7 is a request id that comes back as the callback's first argument; signed out, the
        // other two arguments are empty strings.
        pgs("nativeGetUserData", 7L);
        PlayGames.signIn("p1", "Ann");
        pgs("nativeGetUserData", 7L);
        assertEquals(List.of("nativeOnGetUserData(7, \"\", \"\")", "nativeOnGetUserData(7, \"p1\", \"Ann\")"), gameCalls());
    }

    @Test
    public void scoresAndAchievementsReachPlayGames() throws Exception {
        start("p2");
        // 5000000000 is above the int range, so this checks that the score is passed on as a long,
        // unchanged.
        pgs("nativeSubmitScore", "lb1", 5000000000L, "tag");
        pgs("nativeUnlockAchievement", "a1");
        pgs("nativeRevealAchievement", "a2");
        pgs("nativeIncrementAchievement", "a3", 2);
        pgs("nativeSetAchievementSteps", "a4", 5);
        assertTrue(logs("PlayGames").containsAll(List.of("submitScore(lb1, 5000000000, tag)", "unlock(a1)",
                "reveal(a2)", "increment(a3, 2)", "setSteps(a4, 5)")));
    }

    @Test
    public void screensStartForResultSignedInAndOnlyLogSignedOut() throws Exception {
        ShadowActivity activity = shadowOf(start("p3"));
        // Each row holds the method name, then the expected action suffix, then the call's
        // arguments; copyOfRange from index 2 gives an empty array for rows without arguments.
        Object[][] calls = {{"nativeShowAllLeaderboards", "SHOW_ALL_LEADERBOARDS"},
                {"nativeShowLeaderboard", "SHOW_LEADERBOARD", "lb1", 2}, {"nativeShowAchievements", "SHOW_ACHIEVEMENTS"}};
        for (boolean signedIn : new boolean[] {true, false}) {
            PlayGames.signIn(signedIn ? "p3" : null, "Ann");
            for (Object[] c : calls) {
                pgs((String) c[0], java.util.Arrays.copyOfRange(c, 2, c.length));
                ShadowActivity.IntentForResult started = activity.getNextStartedActivityForResult();
                if (signedIn) {
                    // Signed in, each screen starts for result with request code 9004 and the
                    // action "PlayGames." plus the row's suffix.
                    assertEquals(9004, started.requestCode);
                    assertEquals("PlayGames." + c[1], started.intent.getAction());
                } else {
                    // Signed out, nothing is started; each call logs a failure under (PGSv2) with
                    // an empty exception text, in call order.
                    assertNull(started);
                }
            }
        }
        assertTrue(logs("PlayGames").contains("getLeaderboardIntent(lb1, 2) -> ok"));
        assertEquals(List.of("Failed to show all leaderboards. Exception: ", "Failed to show leaderboard (lb1, 2) . Exception: ",
                "Failed to show all achievements. Exception: "), logs("(PGSv2)"));
    }

    /**
     * The snapshot map is static for the whole JVM, so it is cleared first. The expected callbacks
     * are auth errors while signed out and null for a load before any save. The bytes 1, 2, 0xab
     * come back as 0102ab, and failNextRead fails only load 6.
     */
    @Test
    public void cloudSaveNeedsSignInAndLoadsWhatWasSaved() throws Exception {
        ((Map<?, ?>) getStatic(PlayGames.class.getName(), "sSnapshots")).clear();
        start(null);
        pgs("nativeLoadSnapshot", 1L);
        pgs("nativeSaveSnapshot", 2L, new byte[] {1});
        PlayGames.signIn("p4", "Ann");
        pgs("nativeLoadSnapshot", 3L);
        pgs("nativeSaveSnapshot", 4L, new byte[] {1, 2, (byte) 0xab});
        pgs("nativeLoadSnapshot", 5L);
        SnapshotContents.failNextRead();
        pgs("nativeLoadSnapshot", 6L);
        assertEquals(List.of("nativeOnSnapshotLoadAuthError(1, \"(PGSv2)The user can't be authenticated.\")",
                "nativeOnSnapshotSaveFinished(2, \"(PGSv2)The user can't be authenticated.\")",
                "nativeOnSnapshotLoaded(3, null)", "nativeOnSnapshotSaveFinished(4, \"(PGSv2)Success\")",
                "nativeOnSnapshotLoaded(5, 0102ab)", "nativeOnSnapshotLoadError(6, \"(PGSv2)Error while reading Snapshot content.\")"),
                gameCalls());
        // The PlayGames log must hold exactly two discardAndClose calls over the whole test.
        assertEquals(2, logs("PlayGames").stream().filter(l -> l.startsWith("discardAndClose")).count());
    }
}
