// Stand-in for Play Games services' Snapshot: a named saved game.
package com.google.android.gms.games.snapshot;

/**
 * Play Games' Snapshot is an interface.
 */
public class Snapshot {
    public final String name;
    private final SnapshotContents contents = new SnapshotContents();

    public Snapshot(String name) {
        this.name = name;
    }

    public SnapshotContents getSnapshotContents() {
        return contents;
    }
}
