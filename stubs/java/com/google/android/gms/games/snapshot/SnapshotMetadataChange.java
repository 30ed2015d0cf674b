// Stand-in for Play Games services' SnapshotMetadataChange.
package com.google.android.gms.games.snapshot;

public class SnapshotMetadataChange {
    /**
     * A public field here, whereas the library exposes getDescription instead.
     */
    public String description;

    public static final class Builder {
        private final SnapshotMetadataChange change = new SnapshotMetadataChange();

        public Builder setDescription(String description) {
            change.description = description;
            return this;
        }

        public SnapshotMetadataChange build() {
            return change;
        }
    }
}
