// Stand-in for Play Games Services v2's PlayersClient (com.google.android.gms.games): fails when signed out.
package com.google.android.gms.games;

import com.google.android.gms.tasks.Task;

public class PlayersClient {
    public Task<Player> getCurrentPlayer() {
        return PlayGames.ifSignedIn("getCurrentPlayer()", PlayGames.sPlayer);
    }
}
