// Stand-in for Play Games services' SnapshotsClient: saved games live in memory for the process.
package com.google.android.gms.games;

import android.util.Log;

import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.games.snapshot.SnapshotMetadata;
import com.google.android.gms.games.snapshot.SnapshotMetadataChange;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashMap;
import java.util.Map;

public class SnapshotsClient {
    private static final Map<String, Snapshot> saved = new HashMap<>();

    public static class DataOrConflict<T> {
        private final T data;

        DataOrConflict(T data) {
            this.data = data;
        }

        public T getData() {
            return data;
        }
    }

    /**
     * Conflict policy is ignored and no conflict is ever reported, unlike Play Games.
     */
    public Task<DataOrConflict<Snapshot>> open(String name, boolean createIfNotFound, int conflictPolicy) {
        Log.i("SnapshotsClient", "open " + name);
        if (createIfNotFound && !saved.containsKey(name)) {
            saved.put(name, new Snapshot(name));
        }
        if (!saved.containsKey(name)) {
            return Tasks.forException(new IllegalStateException("no snapshot " + name));
        }
        return Tasks.forResult(new DataOrConflict<>(saved.get(name)));
    }

    /**
     * Only logs; the bytes stay in the shared Snapshot object, and nothing is uploaded.
     */
    public Task<SnapshotMetadata> commitAndClose(Snapshot snapshot, SnapshotMetadataChange change) {
        Log.i("SnapshotsClient", "commit " + snapshot.name + " \"" + change.description + "\": "
                + new String(snapshot.getSnapshotContents().bytes, java.nio.charset.StandardCharsets.UTF_8));
        return Tasks.forResult(new SnapshotMetadata());
    }
}
