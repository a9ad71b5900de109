// Stand-in for Play Games Services v2's GamesSignInClient (com.google.android.gms.games).
package com.google.android.gms.games;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class GamesSignInClient {
    /**
     * Completes at once here; the real task resolves asynchronously.
     */
    public Task<AuthenticationResult> isAuthenticated() {
        boolean signedIn = PlayGames.sPlayer != null;
        PlayGames.log("isAuthenticated() -> " + signedIn);
        return Tasks.forResult(new AuthenticationResult(signedIn));
    }
}
