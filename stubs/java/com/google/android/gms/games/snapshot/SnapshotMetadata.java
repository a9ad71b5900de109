// Stand-in for Play Games Services v2's SnapshotMetadata (com.google.android.gms.games.snapshot).
package com.google.android.gms.games.snapshot;

public class SnapshotMetadata {
}
