// Stand-in for Play Games services' SnapshotContents.
package com.google.android.gms.games.snapshot;

public class SnapshotContents {
    public byte[] bytes = new byte[0];

    /**
     * Returns nothing, unlike Play Games' boolean writeBytes.
     */
    public void writeBytes(byte[] content) {
        bytes = content;
    }
}
