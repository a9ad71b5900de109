/*
 * Asks the Play in-app review API for a review flow and, if that request succeeds, launches the
 * flow over the given activity. Both steps are asynchronous, and the launch finishes with no
 * further handling.
 */
package com.quaneno.social;

import android.app.Activity;

import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.android.play.core.tasks.RuntimeExecutionException;
import com.google.android.play.core.tasks.Task;

public class ShareHelper {
    static void rateApp(Activity activity)
    {
        ReviewManager managerRater = ReviewManagerFactory.create(activity);
        Task<ReviewInfo> requestFlow = managerRater.requestReviewFlow();

        // Runs once the request finishes, whether it succeeded or failed.
        requestFlow.addOnCompleteListener(task -> {
            if (task.isSuccessful())
            {
                ReviewInfo reviewInfo = task.getResult();
                Task <Void> flow = managerRater.launchReviewFlow(activity, reviewInfo);
                flow.addOnCompleteListener(task2 -> {});
            }
            else
            {
                int reviewErrorCode = ((RuntimeExecutionException)task.getException()).getErrorCode();
            }
        });
    }
}
