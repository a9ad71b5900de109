// Stand-in for Play Games Services v2's SnapshotMetadataChange (com.google.android.gms.games.snapshot).
package com.google.android.gms.games.snapshot;

public class SnapshotMetadataChange {
    private final String mDescription;

    SnapshotMetadataChange(String description) { mDescription = description; }

    public String getDescription() { return mDescription; }

    public static final class Builder {
        private String mDescription;

        public Builder setDescription(String description) {
            mDescription = description;
            return this;
        }

        public SnapshotMetadataChange build() { return new SnapshotMetadataChange(mDescription); }
    }
}
