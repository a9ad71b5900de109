// Stand-in for Play Games Services v2's SnapshotContents (com.google.android.gms.games.snapshot).
package com.google.android.gms.games.snapshot;

import java.io.IOException;

public class SnapshotContents {
    private static boolean sFailNextRead;
    private byte[] mData;

    SnapshotContents(byte[] data) { mData = data; }

    public byte[] readFully() throws IOException {
        if (sFailNextRead) {
            sFailNextRead = false;
            throw new IOException("read failed");
        }
        return mData.clone();
    }

    public boolean writeBytes(byte[] content) {
        mData = content.clone();
        return true;
    }

    // Test control: the next readFully fails with an IOException.
    public static void failNextRead() { sFailNextRead = true; }
}
