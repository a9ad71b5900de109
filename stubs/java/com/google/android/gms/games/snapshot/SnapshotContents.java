// Stand-in for Play Games Services v2's SnapshotContents (com.google.android.gms.games.snapshot).
package com.google.android.gms.games.snapshot;

public class SnapshotContents {
    private byte[] mData;

    SnapshotContents(byte[] data) { mData = data; }

    public byte[] readFully() { return mData.clone(); }

    public boolean writeBytes(byte[] content) {
        mData = content.clone();
        return true;
    }
}
