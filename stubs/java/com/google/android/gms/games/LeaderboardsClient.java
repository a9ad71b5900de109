// Stand-in for Play Games Services v2's LeaderboardsClient (com.google.android.gms.games): screens are
// Intents named by their action; they fail when signed out.
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.tasks.Task;

public class LeaderboardsClient {
    /**
     * Logs only; the real client submits the score.
     */
    public void submitScore(String leaderboardId, long score, String scoreTag) {
        PlayGames.log("submitScore(" + leaderboardId + ", " + score + ", " + scoreTag + ")");
    }

    public Task<Intent> getAllLeaderboardsIntent() {
        return PlayGames.ifSignedIn("getAllLeaderboardsIntent()", new Intent("PlayGames.SHOW_ALL_LEADERBOARDS"));
    }

    public Task<Intent> getLeaderboardIntent(String leaderboardId, int timeSpan) {
        return PlayGames.ifSignedIn("getLeaderboardIntent(" + leaderboardId + ", " + timeSpan + ")",
                new Intent("PlayGames.SHOW_LEADERBOARD"));
    }
}
