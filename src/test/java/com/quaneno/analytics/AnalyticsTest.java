/*
 * Checks that game events reach Firebase Analytics with their JSON parameters turned into typed
 * Bundle entries. Malformed or null JSON logs the event with empty parameters. A level report is
 * logged as a "level" event whose "event" parameter holds the level text. The static instance is
 * cleared first, so launching the activity creates a fresh one.
 */
package com.quaneno.analytics;

import android.content.Intent;

import com.quaneno.spacebreaker.AppTest;

import org.junit.Test;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class AnalyticsTest extends AppTest {
    @Test
    public void gameEventsReachFirebaseWithTypedParams() throws Exception {
        setStatic(AgeFirebaseAnalytics.class.getName(), "mInstance", null);
        launch(Intent.CATEGORY_LAUNCHER);
        AgeFirebaseAnalytics.nativeLogEvent("buy",
                "{\"s\":\"x\",\"i\":3,\"l\":10000000000,\"d\":1.5,\"b\":true,\"o\":{\"n\":1},\"a\":[1],\"z\":null}");
        AgeFirebaseAnalytics.nativeLogEvent("bad", "{oops");
        AgeFirebaseAnalytics.nativeLogEvent("none", null);
        AgeFirebaseAnalytics.nativeLogLevel("3");
        List<String> events = logs("FirebaseAnalytics");
        // Four events are expected, one per call, including the two with bad input.
        assertEquals(4, events.size());
        // Keys are expected in sorted order. An int-sized number becomes Integer, 10000000000
        // becomes Long, a nested object becomes a Bundle and an array is stored as a String. The
        // match stops at the null entry's value.
        assertTrue(events.get(0), events.get(0).startsWith("logEvent(buy, {a:String=JSONArray, b:Boolean=true, d:Double=1.5,"
                + " i:Integer=3, l:Long=10000000000, o:Bundle={n:Integer=1}, s:String=x, z:String="));
        assertEquals(List.of("logEvent(bad, {})", "logEvent(none, {})", "logEvent(level, {event:String=3})"),
                events.subList(1, 4));
    }
}
