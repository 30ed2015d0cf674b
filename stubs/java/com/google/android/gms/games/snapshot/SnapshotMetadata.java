// Stand-in for Play Games services' SnapshotMetadata.
package com.google.android.gms.games.snapshot;

public class SnapshotMetadata {
}
