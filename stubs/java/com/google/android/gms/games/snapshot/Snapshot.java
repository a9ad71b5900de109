// Stand-in for Play Games Services v2's Snapshot (com.google.android.gms.games.snapshot).
package com.google.android.gms.games.snapshot;

public class Snapshot {
    private final String mName;
    private final SnapshotContents mContents;

    /**
     * Public here; in Play Games, Snapshot is an interface obtained through SnapshotsClient.
     */
    public Snapshot(String name, byte[] data) {
        mName = name;
        mContents = new SnapshotContents(data);
    }

    public String getName() { return mName; }

    public SnapshotContents getSnapshotContents() { return mContents; }
}
