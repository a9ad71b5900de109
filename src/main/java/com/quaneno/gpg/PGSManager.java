/*
 * Bridges native game code to Google Play Games Services v2. The static native-prefixed methods
 * are the entry points, and each one forwards to a single shared PGSManager. Results go back
 * through native callback methods, together with the opaque long handle the caller supplied.
 * nativeInitialize must be called with the activity before anything else, because every other
 * entry point does nothing while no instance exists. User data, cloud loads and cloud saves first
 * check sign-in, then chain Play Games tasks and report one result per outcome; the leaderboard
 * and achievement screens are launched from the stored activity.
 */
package com.quaneno.gpg;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.games.AchievementsClient;
import com.google.android.gms.games.GamesSignInClient;
import com.google.android.gms.games.LeaderboardsClient;
import com.google.android.gms.games.PlayGames;
import com.google.android.gms.games.PlayGamesSdk;
import com.google.android.gms.games.Player;
import com.google.android.gms.games.PlayersClient;
import com.google.android.gms.games.SnapshotsClient;
import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.games.snapshot.SnapshotMetadata;
import com.google.android.gms.games.snapshot.SnapshotMetadataChange;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.IOException;

/**
 * Class to manage Google Play Games Services V2, called from native code.
 */
public class PGSManager
{
    /**
     * Instance singleton for the static functions
     */
    private static PGSManager mInstance;

    /**
     * The strategy to be used in the case where there is a conflicting
     * save detected in the cloud.
     */

    private static final int mConflictResolutionPolicy = 2;

    /**
     * Name of the snapshot used for cloud saves
     */
    private final String mSnapshotName = "Default";

    /**
     * Request result for Intent Callback
     */
    private static final int RC_LEADERBOARD_UI = 9004;

    /**
     * Main android activity
     */
    private final Activity mActivity;

    /**
     * The client used for interacting with the Snapshots API.
     */
    private final SnapshotsClient mSnapshotClient;

    /**
     * The client used for check the user Sign In state.
     */
    private final GamesSignInClient mGamesSignInClient;

    /**
     * Client to manage the player, login data, id, account, etc.
     */
    private final PlayersClient mPlayerClient;

    /**
     * Client to manage the Achievements
     */
    private final AchievementsClient mAchievementsClient;

    /**
     * Client to manage the Leaderboards
     */
    private final LeaderboardsClient mLeaderboardsClient;

    /**
     * Used for specifying the log calls
     */
    private static final String TAG = "(PGSv2)";

    /**
     * Every client is built from the same activity, which is also kept for launching the
     * leaderboard and achievement screens and for scoping the snapshot listeners.
     */
    PGSManager(Activity activity) {
        mActivity = activity;
        mSnapshotClient = PlayGames.getSnapshotsClient(activity);
        mGamesSignInClient = PlayGames.getGamesSignInClient(activity);
        mPlayerClient = PlayGames.getPlayersClient(activity);
        mAchievementsClient = PlayGames.getAchievementsClient(activity);
        mLeaderboardsClient = PlayGames.getLeaderboardsClient(activity);
        PlayGamesSdk.initialize(activity);
    }

    // ---------------------------------------------------------------------------------------------
    // ----- PGS Functions
    // ---------------------------------------------------------------------------------------------

    // region PGS Functions

    private static boolean nativeInitialize(Object activity)
    {
        // A null argument is reported to native code as false; once created, the instance is
        // reused, so a later call with a different activity keeps the first one.
        Activity act = (Activity)activity;
        if (act == null)
            return false;

        if (mInstance == null)
            mInstance = new PGSManager(act);

        return true;
    }

    /**
     * callback is a handle owned by the native side; Java never reads it and only passes it back
     * with the result.
     */
    private static void nativeGetUserData(long callback)
    {
        if (mInstance != null)
            mInstance.GetUserData(callback);
    }

    private void GetUserData(final long callback)
    {
        // Check Game Sign-In Status
        mGamesSignInClient.isAuthenticated().addOnCompleteListener(isAuthenticatedTask -> {
            // A failed status check is treated the same as being signed out.
            boolean isAuthenticated =
                    (isAuthenticatedTask.isSuccessful() && isAuthenticatedTask.getResult().isAuthenticated());
            // Get Player Account Information
            if (isAuthenticated)
            {
                mPlayerClient.getCurrentPlayer().addOnCompleteListener(task -> {
                   // Every failure path reports an empty player ID and an empty name, so native
                   // code must treat an empty ID as meaning that no player is available.
                   if (!task.isSuccessful())
                       nativeOnGetUserData(callback, "", "");
                   else
                   {
                       Player currentPlayer = task.getResult();
                       // Player ID and display name come from the Play Games player record and are
                       // passed to native code unchanged.
                       nativeOnGetUserData(callback,// Callback
                               currentPlayer.getPlayerId(), //Player ID
                               currentPlayer.getDisplayName());//Player Name
                   }
                });
            }
            else
            {
                // User is not authenticated for the Google Play Games Service
                nativeOnGetUserData(callback, "", "");
            }
        });
    }

    private static void nativeSubmitScore(String level_id, long score, String lang)
    {
        if (mInstance != null)
            mInstance.SubmitScore(level_id, score, lang);
    }

    private void SubmitScore(String level_id, long score, String lang)
    {
       // lang is passed in the score-tag position, so it is stored with the score; the returned
       // task is ignored, so native code gets no confirmation or error.
       mLeaderboardsClient.submitScore(level_id, score, lang);
    }

    private static void nativeShowAllLeaderboards()
    {
        if (mInstance != null)
            mInstance.ShowAllLeaderboards();
    }

    private void ShowAllLeaderboards()
    {
        // A failure only logs; on success the returned intent opens the Play Games list of all
        // leaderboards over the game's activity.
        mLeaderboardsClient.getAllLeaderboardsIntent()
                .addOnFailureListener(
                        new OnFailureListener() {
                            @Override
                            public void onFailure(Exception e) {
                                Log.e(TAG, "Failed to show all leaderboards. Exception: ", e);
                            }
                        })
                .addOnSuccessListener(
                    new OnSuccessListener<Intent>() {
                        @Override
                        public void onSuccess(Intent intent) {
                            mActivity.startActivityForResult(intent, RC_LEADERBOARD_UI);
                        }
                    });
    }

    private static void nativeShowLeaderboard(String leaderboard_id, int time_span)
    {
        if (mInstance != null)
            mInstance.ShowLeaderboard(leaderboard_id, time_span);
    }

    private void ShowLeaderboard(final String leaderboard_id, final int time_span)
    {
        // time_span is passed straight through as the Play Games leaderboard time-span argument,
        // so the native side must send one of that API's time-span values.
        mLeaderboardsClient.getLeaderboardIntent(leaderboard_id, time_span)
                .addOnFailureListener(
                        new OnFailureListener() {
                            @Override
                            public void onFailure(Exception e) {
                                // The message includes the id and time span so that a failed
                                // request can be matched to its call in the log.
                                Log.e(TAG, "Failed to show leaderboard (" + leaderboard_id + ", " + time_span + ") . Exception: ", e);
                            }
                        })
                .addOnSuccessListener(
                    new OnSuccessListener<Intent>() {
                        @Override
                        public void onSuccess(Intent intent) {
                            mActivity.startActivityForResult(intent, RC_LEADERBOARD_UI);
                        }
                    });
    }

    private static void nativeUnlockAchievement(String achievement_id)
    {
        if (mInstance != null)
            mInstance.UnlockAchievement(achievement_id);
    }

    private void UnlockAchievement(String achievement_id)
    {
        // Like reveal, increment and setSteps below, this ignores the returned task, so native
        // code never learns whether the update succeeded.
        mAchievementsClient.unlock(achievement_id);
    }

    private static void nativeRevealAchievement(String achievement_id)
    {
        if (mInstance != null)
            mInstance.RevealAchievement(achievement_id);
    }

    private void RevealAchievement(String achievement_id)
    {
        mAchievementsClient.reveal(achievement_id);
    }

    private static void nativeIncrementAchievement(String achievement_id, int steps)
    {
        if (mInstance != null)
            mInstance.IncrementAchievement(achievement_id, steps);
    }

    private void IncrementAchievement(String achievement_id, int incrementBy)
    {
        // This adds incrementBy to the stored progress, while SetAchievementSteps below sets an
        // absolute step count.
        mAchievementsClient.increment(achievement_id, incrementBy);
    }

    private static void nativeSetAchievementSteps(String achievement_id, int steps)
    {
        if (mInstance != null)
            mInstance.SetAchievementSteps(achievement_id, steps);
    }

    private void SetAchievementSteps(String achievement_id, int steps)
    {
        mAchievementsClient.setSteps(achievement_id, steps);
    }

    private static void nativeShowAchievements()
    {
        if (mInstance != null)
            mInstance.ShowAchievements();
    }

    private void ShowAchievements()
    {
        mAchievementsClient.getAchievementsIntent()
                .addOnFailureListener(
                    new OnFailureListener() {
                        @Override
                        public void onFailure(Exception e) {
                            Log.e(TAG, "Failed to show all achievements. Exception: ", e);
                        }
                    })
                .addOnSuccessListener(
                    new OnSuccessListener<Intent>() {
                        @Override
                        public void onSuccess(Intent intent) {
                            // The achievements screen reuses the leaderboard request code, so a
                            // result handler cannot tell the two screens apart by request code.
                            mActivity.startActivityForResult(intent, RC_LEADERBOARD_UI);
                        }
                    });
    }

    /**
     * These callbacks are instance methods and are called from task listeners, so they run after
     * the original native call has already returned.
     */
    private native void nativeOnGetUserData(long callback, String playerID, String playerName);

    private native void nativeOnSnapshotLoadAuthError(long callback, String errorMsg);
    private native void nativeOnSnapshotLoadError(long callback, String errorMsg);
    private native void nativeOnSnapshotLoaded(long callback, byte[] data);

    /**
     * Every save path passes a message built by MakeErrorMessage, including success, so the native
     * side must read the text to tell the outcomes apart.
     */
    private native void nativeOnSnapshotSaveFinished(long callback, String has_error_message);

    // endregion

    // ---------------------------------------------------------------------------------------------
    // ----- Snapshot Functions
    // ---------------------------------------------------------------------------------------------

    // region Snapshot Functions

    private static void nativeLoadSnapshot(long callback)
    {
        if (mInstance != null)
            mInstance.LoadSnapshot(callback);
    }

    /**
     * A load ends in an auth error, a load error, or loaded data, where null data means that no
     * save exists.
     */
    private void LoadSnapshot(final long callback)
    {
        // Initializing Data Load
        Log.i(TAG, "Initializing loading data task.");
        // Authenticate User for Loading Data
        Log.i(TAG, "authenticating user to load cloud data.");
        // Sign-in is checked first, so a signed-out player gets an auth error instead of an
        // attempt to open the snapshot.
        mGamesSignInClient.isAuthenticated().addOnCompleteListener(isAuthenticatedTask -> {
            boolean isAuthenticated =
                    (isAuthenticatedTask.isSuccessful() && isAuthenticatedTask.getResult().isAuthenticated());

            if (isAuthenticated) {
                //Continue to Load Cloud Data
                Log.i(TAG, "authentication completed, loading data.");
                DoLoadSnapshot(callback);
            } else {
                //Do Not continue to Load Cloud Data
                Log.e(TAG, "the user can't be authenticated for loading.");
                nativeOnSnapshotLoadAuthError(callback, MakeErrorMessage("The user can't be authenticated."));
            }
        });
    }

    private Task<Void> DoLoadSnapshot(final long callback)
    {
        // false means a missing snapshot is not created, so an empty account ends in the failure
        // listener instead of producing a blank save.
        return mSnapshotClient.open(mSnapshotName, false, mConflictResolutionPolicy)
                .addOnFailureListener(mActivity, e -> {
                    // Show common errors
                    if (e instanceof ApiException && ((ApiException)e).getStatusCode() == 26570) {
                        // Snapshot not found
                        Log.i(TAG, "Level hasn't been saved");
                        // Null data tells native code there is no save yet, which is kept separate
                        // from a real load error.
                        nativeOnSnapshotLoaded(callback, null);
                    } else {
                        Log.e(TAG, "Error while opening Snapshot to load data.", e);
                        // Any other failure, including exceptions that are not ApiException, is
                        // logged with its exception and reported as a load error.
                        nativeOnSnapshotLoadError(callback, MakeErrorMessage("Error while opening Snapshot to load data."));
                    }
                })
                .addOnSuccessListener(mActivity, result -> Log.i(TAG, "Snapshot has been found."))
                .continueWithTask(task -> {
                    // This continuation runs whether opening succeeded or failed; on failure the
                    // listener above notifies native code, so this branch only returns a completed
                    // task.
                    if (task.isSuccessful()) {
                        Log.i(TAG, "Attempting to load level from the cloud.");
                        Snapshot snap = task.getResult().getData();
                        // After reading, the snapshot is closed with discardAndClose, because
                        // nothing was changed and no new revision needs to be written.
                        try {
                            Log.i(TAG, "Reading the Snapshot content.");
                            // A null snapshot or null contents throws NullPointerException here;
                            // it is caught below and reported as a read error.
                            nativeOnSnapshotLoaded(callback, snap.getSnapshotContents().readFully());
                        } catch (NullPointerException | IOException e) {
                            Log.e(TAG, "Error while reading Snapshot content.", e);
                            nativeOnSnapshotLoadError(callback, MakeErrorMessage("Error while reading Snapshot content."));
                        }
                        // Clear Snapshot and close it
                        return mSnapshotClient.discardAndClose(snap);
                    } else {
                        // A completed null task keeps the returned chain valid when opening
                        // failed.
                        return Tasks.forResult(null);
                    }
                });
    }

    private static void nativeSaveSnapshot(long callback, byte[] data)
    {
        if (mInstance != null)
            mInstance.SaveSnapshot(callback, data);
    }

    private void SaveSnapshot(final long callback, final byte[] data)
    {
        // Initializing Data Save
        // Authenticate User for Saving Data
        Log.i(TAG, "authenticating user to save cloud data.");
        // As with loading, a sign-in check that fails counts as signed out and produces an auth
        // error through the save callback.
        mGamesSignInClient.isAuthenticated().addOnCompleteListener(isAuthenticatedTask -> {
            boolean isAuthenticated =
                    (isAuthenticatedTask.isSuccessful() && isAuthenticatedTask.getResult().isAuthenticated());

            if (isAuthenticated)
            {
                //Continue to Save Cloud Data
                Log.i(TAG, "authentication completed, saving data.");
                DoSaveSnapshot(callback, data);
            }
            else
            {
                //Do Not continue to Save Cloud Data
                Log.e(TAG, "the user can't be authenticated for saving.");
                nativeOnSnapshotSaveFinished(callback, MakeErrorMessage("The user can't be authenticated."));
            }
        });
    }

    private Task<SnapshotMetadata> DoSaveSnapshot(final long callback, final byte[] save_data)
    {
        // true creates the snapshot named by mSnapshotName if it does not exist yet, so the first
        // save on a fresh account still has somewhere to write.
        return mSnapshotClient.open(mSnapshotName, true, mConflictResolutionPolicy)
            .addOnFailureListener(
                mActivity, e -> Log.e(TAG, "Error while opening Snapshot to save data.", e))
            .continueWithTask(task -> {
                // Opening failures are logged by the listener above but reported here, so the
                // native side gets a single "Failed to save" result.
                if (!task.isSuccessful()) {
                    nativeOnSnapshotSaveFinished(callback, MakeErrorMessage("Failed to save"));
                    return Tasks.forResult(null);
                } else {
                    Log.i(TAG, "Attempting to save level on the cloud.");
                    Snapshot snap = task.getResult().getData();
                    // A null snapshot is handled like a failed open and produces the same message.
                    if (snap != null) {
                        // Write the new data to the snapshot
                        snap.getSnapshotContents().writeBytes(save_data);

                        // Change the metadata
                        SnapshotMetadataChange metaChange =
                                new SnapshotMetadataChange.Builder()
                                        .setDescription("QuaneNo Save Game.")
                                        .build();

                        // Commit the change and close it
                        Task<SnapshotMetadata> taskCommit =
                                mSnapshotClient.commitAndClose(snap, metaChange);
                        // The native callback waits for the commit, so a success report means the
                        // commitAndClose task completed and not just that the bytes were written
                        // locally.
                        taskCommit.addOnCompleteListener(task1 -> {
                            if (task1.isSuccessful())
                            {
                                Log.i(TAG, "Snapshot saved!");
                                // For example, the native side receives "(PGSv2)Success" here and
                                // "(PGSv2)Snapshot was not saved" when the commit fails.
                                nativeOnSnapshotSaveFinished(callback, MakeErrorMessage("Success"));
                            }
                            else
                            {
                                Log.e(TAG, "Snapshot was not saved");
                                nativeOnSnapshotSaveFinished(callback, MakeErrorMessage("Snapshot was not saved"));
                            }
                        });
                        // Returning the commit task lets a caller of DoSaveSnapshot chain on the
                        // commit itself.
                        return taskCommit;
                    } else  {
                        nativeOnSnapshotSaveFinished(callback, MakeErrorMessage("Failed to save"));
                        return Tasks.forResult(null);
                    }
                }
            });
    }

    static String MakeErrorMessage(String message)
    {
        // No separator is added, so "Failed to save" becomes "(PGSv2)Failed to save".
        return "(PGSv2)" + message;
    }

    // endregion

}
