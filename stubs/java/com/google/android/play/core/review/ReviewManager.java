// Stand-in for Play Core's ReviewManager (com.google.android.play.core.review): the request succeeds;
// the launch completes at once.
package com.google.android.play.core.review;

import android.app.Activity;
import android.util.Log;

import com.google.android.play.core.tasks.Task;

public class ReviewManager {
    private static final String TAG = "ReviewManager";

    public Task<ReviewInfo> requestReviewFlow() {
        Log.i(TAG, "requestReviewFlow() -> ReviewInfo");
        return new Task<>(new ReviewInfo(), null);
    }

    public Task<Void> launchReviewFlow(Activity activity, ReviewInfo info) {
        Log.i(TAG, "launchReviewFlow(" + activity.getClass().getName() + ")");
        return new Task<>(null, null);
    }
}
