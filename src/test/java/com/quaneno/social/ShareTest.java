package com.quaneno.social;

import android.content.Intent;

import com.quaneno.spacebreaker.AppTest;

import org.junit.Test;

import java.util.List;

import static org.junit.Assert.assertEquals;

public class ShareTest extends AppTest {
    @Test
    public void rateAppLaunchesTheReviewFlowOnTheActivity() throws Exception {
        String activity = launch(Intent.CATEGORY_LAUNCHER).getClass().getName();
        Share.nativeRateApp();
        // Idling runs the launch that follows requestReviewFlow.
        idle();
        assertEquals(List.of("requestReviewFlow() -> ReviewInfo", "launchReviewFlow(" + activity + ")"),
                logs("ReviewManager"));
    }
}
