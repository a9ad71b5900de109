// Stand-in for Play Games Services v2's AchievementsClient (com.google.android.gms.games).
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.tasks.Task;

public class AchievementsClient {
    /**
     * These only log here; the real calls record the player's progress.
     */
    public void unlock(String id) { PlayGames.log("unlock(" + id + ")"); }
    public void reveal(String id) { PlayGames.log("reveal(" + id + ")"); }
    public void increment(String id, int numSteps) { PlayGames.log("increment(" + id + ", " + numSteps + ")"); }
    public void setSteps(String id, int numSteps) { PlayGames.log("setSteps(" + id + ", " + numSteps + ")"); }

    public Task<Intent> getAchievementsIntent() {
        return PlayGames.ifSignedIn("getAchievementsIntent()", new Intent("PlayGames.SHOW_ACHIEVEMENTS"));
    }
}
