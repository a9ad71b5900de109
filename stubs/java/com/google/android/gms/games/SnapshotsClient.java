// Stand-in for Play Games Services v2's SnapshotsClient (com.google.android.gms.games): snapshots are
// kept in memory by name; opening a missing one without create fails with status 26570.
package com.google.android.gms.games;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.games.snapshot.SnapshotMetadata;
import com.google.android.gms.games.snapshot.SnapshotMetadataChange;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.IOException;

public class SnapshotsClient {
    /**
     * Always carries data here; the real class can also carry a conflict to resolve.
     */
    public static class DataOrConflict<T> {
        private final T mData;

        DataOrConflict(T data) { mData = data; }

        public T getData() { return mData; }
    }

    /**
     * Works signed out and ignores the conflict policy here, unlike Play Games, whose snapshots
     * need a signed-in player.
     */
    public Task<DataOrConflict<Snapshot>> open(String name, boolean createIfNotFound, int conflictPolicy) {
        String call = "open(" + name + ", " + createIfNotFound + ", " + conflictPolicy + ")";
        byte[] saved = PlayGames.sSnapshots.get(name);
        if (saved == null && !createIfNotFound) {
            PlayGames.log(call + " -> not found (26570)");
            return Tasks.forException(new ApiException(new Status(26570)));
        }
        PlayGames.log(call + (saved == null ? " -> created" : " -> " + saved.length + " bytes"));
        return Tasks.forResult(new DataOrConflict<>(new Snapshot(name, saved == null ? new byte[0] : saved.clone())));
    }

    public Task<Void> discardAndClose(Snapshot snapshot) {
        PlayGames.log("discardAndClose(" + snapshot.getName() + ")");
        return Tasks.forResult(null);
    }

    public Task<SnapshotMetadata> commitAndClose(Snapshot snapshot, SnapshotMetadataChange change) {
        byte[] data;
        try {
            data = snapshot.getSnapshotContents().readFully();
        } catch (IOException e) {
            return Tasks.forException(e);
        }
        PlayGames.sSnapshots.put(snapshot.getName(), data);
        PlayGames.log("commitAndClose(" + snapshot.getName() + ", " + data.length + " bytes, "
                + change.getDescription() + ")");
        return Tasks.forResult(new SnapshotMetadata());
    }
}
