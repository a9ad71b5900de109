// Stand-in for Play Games Services v2's PlayGames (com.google.android.gms.games): hands out the clients;
// holds the signed-in player and the saved snapshots for the whole process.
package com.google.android.gms.games;

import android.app.Activity;
import android.util.Log;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashMap;
import java.util.Map;

public final class PlayGames {
    static final String TAG = "PlayGames";
    static Player sPlayer;
    static final Map<String, byte[]> sSnapshots = new HashMap<>();

    public static SnapshotsClient getSnapshotsClient(Activity activity) { return new SnapshotsClient(); }
    public static GamesSignInClient getGamesSignInClient(Activity activity) { return new GamesSignInClient(); }
    public static PlayersClient getPlayersClient(Activity activity) { return new PlayersClient(); }
    public static AchievementsClient getAchievementsClient(Activity activity) { return new AchievementsClient(); }
    public static LeaderboardsClient getLeaderboardsClient(Activity activity) { return new LeaderboardsClient(); }

    // Test control: signs this player in; a null playerId signs out.
    public static void signIn(String playerId, String displayName) {
        sPlayer = playerId == null ? null : new Player(playerId, displayName);
    }

    static void log(String message) {
        Log.i(TAG, message);
    }

    static <T> Task<T> ifSignedIn(String call, T result) {
        if (sPlayer == null) {
            log(call + " -> SIGN_IN_REQUIRED");
            return Tasks.forException(new ApiException(new Status(CommonStatusCodes.SIGN_IN_REQUIRED)));
        }
        log(call + " -> ok");
        return Tasks.forResult(result);
    }
}
