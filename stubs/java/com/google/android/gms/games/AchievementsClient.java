// Stand-in for Play Games services' AchievementsClient; no achievements screen answers its Intent here.
package com.google.android.gms.games;

import android.content.Intent;
import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class AchievementsClient {
    public Task<Intent> getAchievementsIntent() {
        return Tasks.forResult(new Intent("com.google.android.gms.games.VIEW_ACHIEVEMENTS"));
    }

    /**
     * Only logs; nothing is sent to Play Games.
     */
    public void unlock(String id) {
        Log.i("AchievementsClient", "unlock " + id);
    }
}
