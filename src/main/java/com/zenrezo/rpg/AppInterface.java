/*
 * Bridges a WebView's JavaScript to native features: vibration, Play Games sign-in, achievements,
 * leaderboards, cloud saves, purchases, analytics and audio. JavaScript bridge calls arrive off
 * the UI thread, so the ones that need it are posted through runOnUiThread and the rest run on the
 * caller. sync unlocks each achievement key once per instance and can then save the raw data
 * string through saveSnapshot and writeSnapshot. Audio state is shared: playMusic loads looping
 * tracks lazily into fields and caches and tracks the active one in nowPlaying and
 * currentMusicHint. The fade helpers and trim read that same state.
 */
package com.zenrezo.rpg;

import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.util.Log;
import android.webkit.JavascriptInterface;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.drive.Drive;
import com.google.android.gms.games.AchievementsClient;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.SnapshotsClient;
import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.games.snapshot.SnapshotMetadata;
import com.google.android.gms.games.snapshot.SnapshotMetadataChange;
import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppInterface {

    /**
     * Created lazily by playMusic the first time each hint is requested, then reused; trim may
     * drop some of them so they are reloaded later.
     */
    MediaPlayer worldMusic;
    MediaPlayer townMusic;
    MediaPlayer titleMusic;
    MediaPlayer bossMusic;
    MediaPlayer raidMusic;
    MediaPlayer gauntletMusic;

    /**
     * Last hint that actually started a track; starts empty so the first real hint always
     * proceeds, and playMusic ignores a repeat of it.
     */
    String currentMusicHint = "";
    /**
     * Track most recently chosen by playMusic; the "current" hint fades it back in, and fadeOut
     * stops fading a player once it is this one again.
     */
    MediaPlayer nowPlaying = null;

    /**
     * Fade progress counters, stepped from 0 toward 1 by 0.05 on each 100 ms tick.
     */
    private float mFadeInCriteria;
    private float mFadeOutCriteria;
    private final static float DEFAULT_VOLUME = 1.0f;
    private final static float LOWER_VOLUME = 0.4f;


    /**
     * The four battle tracks are loaded together on the first "battle" hint, and one is picked at
     * random per switch to battle.
     */
    ArrayList<MediaPlayer> battleMusicCache = new ArrayList<>();
    /**
     * One player per asset path, rewound and restarted on each playSound call.
     */
    HashMap<String, MediaPlayer> fxCache = new HashMap<>();

    /**
     * Achievement keys already sent to unlock by this instance, so repeated sync calls skip them;
     * entries are added before unlock is called and are never removed.
     */
    HashMap<String, Boolean> achievementCache = new HashMap<>();

    boolean leaderboardSubmitted = false;

    Index context;
    private Vibrator vib;

    long lastRank = -1L;

    /**
     * Looks up the vibrator service once; both buzz methods depend on it.
     */
    AppInterface(Index context) {
        this.context = context;
        vib = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
    }

    @JavascriptInterface
    public void onAppReady() {
        // Both activity calls are posted to the UI thread because this bridge method is invoked on
        // a WebView background thread.
        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // check if there is a user currently logged in
                context.signInSilently();

                context.getInstallerDetails();
            }
        });
    }

    @JavascriptInterface
    public void longBuzz() {
        if (vib.hasVibrator()) {
            // API 26 and up takes a VibrationEffect; older versions fall back to the plain
            // millisecond overload, here 750 ms at default strength.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                vib.vibrate(VibrationEffect.createOneShot(750, VibrationEffect.DEFAULT_AMPLITUDE));
            } else {
                vib.vibrate(750);
            }
        }
    }

    @JavascriptInterface
    public void smallBuzz() {
        if (vib.hasVibrator()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // 50 ms at amplitude 50 on a 1 to 255 scale; older devices get 100 ms with no
                // amplitude control.
                vib.vibrate(VibrationEffect.createOneShot(50, 50));
            } else {
                vib.vibrate(100);
            }
        }
    }

    @JavascriptInterface
    public String getIDToken() {
        // getToken returns null until an instance token has been generated, so JavaScript must
        // handle a null result.
        return FirebaseInstanceId.getInstance().getToken();
    }


    @JavascriptInterface
    public void openAchievements() {
        // Requires signedInAccount from a prior sign-in; only the success path is handled,
        // starting the intent with request code 9003.
        Games.getAchievementsClient(context, context.signedInAccount)
                .getAchievementsIntent()
                .addOnSuccessListener(new OnSuccessListener<Intent>() {
                    @Override
                    public void onSuccess(Intent intent) {
                        context.startActivityForResult(intent, 9003);
                    }
                });

    }

    @JavascriptInterface
    public void openPayment(final String user, final String item) {
        Log.d("AppInterface.user", user);
        Log.d("AppInterface.item", item);

        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                context.openPayment(user, item);
            }
        });
    }

    @JavascriptInterface
    public void getSKUDetails(final String skuListString) {
        // Passed straight through on the bridge thread, unlike openPayment.
        context.getSKUDetails(skuListString);
    }

    @JavascriptInterface
    public void connectGame() {
        // Default games sign-in plus the app-folder Drive scope used by saved-game snapshots; the
        // result returns to the activity with request code Index.RC_SIGN_IN.
        GoogleSignInOptions signInOption =
                new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN)
                        .requestScopes(Drive.SCOPE_APPFOLDER)
                        .requestScopes(Games.SCOPE_GAMES)
                        .build();


        Intent intent = GoogleSignIn.getClient(context, signInOption).getSignInIntent();
        context.startActivityForResult(intent, Index.RC_SIGN_IN);
    }

    /**
     * Unlocks the achievements listed in the data and optionally saves the data as a snapshot
     *
     * @param data
     */
    @JavascriptInterface
    public void sync(String data, boolean writeSave) {
        // Without an account neither achievements nor the save are processed.
        if (context.signedInAccount == null) {
            return;
        }

        // Malformed JSON ends the call with no unlock and no save.
        JSONObject root = null;
        try {
            root = new JSONObject(data);
        } catch (JSONException e) {
            return;
        }

        // submit the achievement
        AchievementsClient achievementsClient = Games.getAchievementsClient(context, context.signedInAccount);

        // parse out the array ensure it is an array
        try {
            // A missing or non-array "reward_keys" throws into the empty catch, so the save below
            // still runs; with ["a","b","a"] only a and b are unlocked, the second "a" being
            // skipped by the cache.
            JSONArray arr = root.getJSONArray("reward_keys");

            // iterate through
            for (int i = 0; i < arr.length(); i++) {
                String key = arr.getString(i);

                if (!achievementCache.containsKey(key)) {
                    achievementCache.put(key, true);
                    achievementsClient.unlock(key);
                }
            }
        } catch (JSONException e) {
        }


        // The whole raw JSON string is saved, not only the reward keys.
        if(writeSave){
            saveSnapshot(data);
        }
    }

    private void saveSnapshot(final String data) {
        if (context.signedInAccount == null) {
            return;
        }
        // save the data snapshot
        SnapshotsClient snapshotsClient =
                Games.getSnapshotsClient(context, context.signedInAccount);

        // Opens or creates the snapshot named "orna", passing 3 as the conflict policy; the work
        // continues asynchronously.
        final Task<SnapshotsClient.DataOrConflict<Snapshot>> task = snapshotsClient.open("orna", true, 3);

        task.continueWith(new Continuation<SnapshotsClient.DataOrConflict<Snapshot>, byte[]>() {
            @Override
            public byte[] then(Task<SnapshotsClient.DataOrConflict<Snapshot>> task) throws Exception {
                // getData is null when the open returned a conflict, so nothing is written then; a
                // failed open makes getResult throw, which fails only this continuation's task.
                Snapshot snapshot = task.getResult().getData();

                if (snapshot != null) {
                    // getBytes uses the platform default charset, UTF-8 on Android.
                    writeSnapshot(snapshot, data.getBytes(), "Orna save data");
                }

                return null;
            }
        });
    }

    /**
     * Writes the data into the snapshot and commits it
     *
     * @param snapshot
     * @param data
     * @param desc
     * @return
     */
    private Task<SnapshotMetadata> writeSnapshot(Snapshot snapshot,
                                                 byte[] data, String desc) {
        // Set the data payload for the snapshot.
        snapshot.getSnapshotContents().writeBytes(data);

        // Create the change operation
        SnapshotMetadataChange metadataChange = new SnapshotMetadataChange.Builder()
                .setDescription(desc)
                .build();


        // commitAndClose writes the contents and the description metadata and closes the snapshot;
        // saveSnapshot ignores the returned task.
        SnapshotsClient snapshotsClient =
                Games.getSnapshotsClient(context, context.signedInAccount);

        return snapshotsClient.commitAndClose(snapshot, metadataChange);
    }


    @JavascriptInterface
    public void openLeaderboard() {
        // Same pattern as openAchievements, with request code 9004.
        Games.getLeaderboardsClient(context, context.signedInAccount)
                .getAllLeaderboardsIntent()
                .addOnSuccessListener(new OnSuccessListener<Intent>() {
                    @Override
                    public void onSuccess(Intent intent) {
                        context.startActivityForResult(intent, 9004);
                    }
                });
    }

    @JavascriptInterface
    public void openReview() {
        // The dialog is built on the UI thread because views cannot be created on the bridge
        // thread.
        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ReviewPopup popup = new ReviewPopup(context);
                popup.show();
            }
        });
    }

    /**
     * Converts each top-level key, choosing the Bundle type from the value or the array's first
     * element; optDouble also parses numeric strings. For example
     * {"lvl":"12","tags":["a",1],"ok":true} gives lvl as the double 12.0, tags as the strings "a"
     * and "1", and ok as the string "true".
     */
    public static Bundle bundleFromJSON(JSONObject obj) {
        // attempt to determine the type
        Bundle bundle = new Bundle();

        Iterator<String> keys = obj.keys();
        while (keys.hasNext()) {
            String k = keys.next();

            JSONArray arr = obj.optJSONArray(k);
            double val = obj.optDouble(k);
            String s = obj.optString(k);

            // arrays are first
            if (arr != null && arr.length() <= 0) {
                bundle.putStringArray(k, new String[]{});
            } else if (arr != null && !Double.isNaN(arr.optDouble(0))) {
                double[] dArr = new double[arr.length()];

                for (int i = 0; i < arr.length(); i++) {
                    dArr[i] = arr.optDouble(i);
                }
                bundle.putDoubleArray(k, dArr);
            } else if (arr != null && arr.optString(0) != null) {
                String[] sArr = new String[arr.length()];

                for (int i = 0; i < arr.length(); i++) {
                    sArr[i] = arr.optString(i);
                }
                bundle.putStringArray(k, sArr);
            } else if (!Double.isNaN(val)) {
                bundle.putDouble(k, val);
            } else if (s != null) {
                bundle.putString(k, s);
            } else {
                System.err.println("unable to transform json to bundle " + k);
            }
        }

        return bundle;
    }

    @JavascriptInterface
    public void logEvent(String eventType, String data) {

        // Invalid JSON still logs the event, with this empty bundle as parameters.
        Bundle bundle = new Bundle();

        Log.d("orna.logevent", eventType);

        JSONObject obj = null;

        try {
            obj = new JSONObject(data);
        } catch (JSONException e) {
            Log.e("logevent.parse", e.toString());
        }

        if (obj != null) {
            bundle = bundleFromJSON(obj);
        }

        // firebase
        context.mFirebaseAnalytics.logEvent(eventType, bundle);
    }

    /**
     * Prepares a looping, full-volume player synchronously from an asset; openFd needs the asset
     * stored uncompressed. An IOException yields null, which playMusic treats as nothing to play.
     */
    private MediaPlayer getMusicFile(String name) {
        AssetFileDescriptor afd;
        try {
            afd = context.getAssets().openFd(name);

            MediaPlayer player = new MediaPlayer();
            player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            // Closing the descriptor here is allowed once setDataSource returns.
            afd.close();
            player.prepare();
            player.setVolume(DEFAULT_VOLUME, DEFAULT_VOLUME);
            player.setLooping(true);

            return player;

        } catch (IOException e) {
            return null;
        }

    }

    /**
     * Always empties the sound cache. Title music is dropped unless it is current, and battle,
     * raid and gauntlet players only while a calm hint (world, title, town) is current, so a
     * playing combat track is never dropped. With hint "battle", only the sound cache and title
     * music go.
     */
    public void trim() {
        fxCache.clear();

        // unload tiered music
        if (titleMusic != null && !currentMusicHint.equals("title")) {
            titleMusic = null;
        }

        if (currentMusicHint.equals("world") || currentMusicHint.equals("title") || currentMusicHint.equals("town")) {
            battleMusicCache.clear();
            if (raidMusic != null) {
                raidMusic = null;
            }
            if (gauntletMusic != null) {
                gauntletMusic = null;
            }
        }
    }

    /**
     * Created on the constructing thread's looper, so fade ticks run on that thread.
     */
    private final Handler handler = new Handler();

    /**
     * Starts at volume 0, resuming from any paused position, and raises it as 1 − (c − 1)², so c =
     * 0.5 gives 0.75; full volume is reached after about 20 ticks, roughly 2 s.
     */
    private void fadeIn(final MediaPlayer mediaPlayer) {
        mFadeInCriteria = 0.0f;
        mediaPlayer.setVolume(0.0f, 0.0f);
        mediaPlayer.start();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mFadeInCriteria += 0.05;
                mediaPlayer.setVolume(DEFAULT_VOLUME - (float) Math.pow(mFadeInCriteria - 1, 2), DEFAULT_VOLUME - (float) Math.pow(mFadeInCriteria - 1, 2));
                if (mFadeInCriteria >= 1.0f) {
                    mFadeInCriteria = 0.0f;
                    handler.removeCallbacks(this);
                } else {
                    handler.postDelayed(this, 100);
                }
            }
        }, 100);
    }

    /**
     * Lowers the volume as (c − 1)², so c = 0.5 gives 0.25. It reaches 0 after about 2 s and then
     * pauses rather than stops, which keeps the position for a later fadeIn. It stops if the player
     * plays again.
     */
    private void fadeOut(final MediaPlayer mediaPlayer) {
        mFadeOutCriteria = 0.0f;

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mediaPlayer == nowPlaying) {
                    return;
                }
                mFadeOutCriteria += 0.05;

                mediaPlayer.setVolume((float) Math.pow(mFadeOutCriteria - 1, 2), (float) Math.pow(mFadeOutCriteria - 1, 2));

                if (mFadeOutCriteria >= 1.0f) {
                    mediaPlayer.pause();

                    mFadeOutCriteria = 0.0f;
                    handler.removeCallbacks(this);

                } else {
                    handler.postDelayed(this, 100);
                }
            }
        }, 100);
    }

    @JavascriptInterface
    public void playSound(String name) {
        // A failed load returns without caching, so the next call retries.
        if (!fxCache.containsKey(name)) {

            AssetFileDescriptor afd;
            try {
                afd = context.getAssets().openFd(name);

                MediaPlayer player = new MediaPlayer();
                player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());

                afd.close();
                player.prepare();
                player.setVolume(DEFAULT_VOLUME, DEFAULT_VOLUME);
                player.setLooping(false);

                fxCache.put(name, player);
                player.start();
            } catch (IOException e) {
                return;
            }
        }

        // Runs after a fresh load too; rewinding to 0 makes a sound that is still playing restart
        // from the beginning.
        if (fxCache.get(name) != null) {
            fxCache.get(name).seekTo(0);
            fxCache.get(name).start();
        }
    }

    @JavascriptInterface
    public void playMusic(String hint) {
        // Only world and town fade in; every other hint starts at once.
        boolean instant = true;

        // A repeated hint leaves the track alone, so consecutive "battle" calls do not pick a new
        // battle track.
        if (hint.equals(currentMusicHint)) {
            return;
        }

        // come back
        if (hint.equals("current")) {
            if (nowPlaying != null) {
                fadeIn(nowPlaying);
            }

            return;
        }


        MediaPlayer track = null;
        if (hint.equals("world")) {
            instant = false;
            if (worldMusic == null) {
                worldMusic = getMusicFile("audio/music/day.mp3");
            }
            track = worldMusic;
        } else if (hint.equals("town")) {
            instant = false;
            if (townMusic == null) {
                townMusic = getMusicFile("audio/music/town.mp3");
            }
            track = townMusic;
        } else if (hint.equals("title")) {
            if (titleMusic == null) {
                titleMusic = getMusicFile("audio/music/title.mp3");
            }
            track = titleMusic;
        } else if (hint.equals("boss")) {
            if (bossMusic == null) {
                bossMusic = getMusicFile("audio/music/boss.mp3");
            }
            track = bossMusic;
        } else if (hint.equals("raid")) {
            if (raidMusic == null) {
                raidMusic = getMusicFile("audio/music/raid.mp3");
            }
            track = raidMusic;
        } else if (hint.equals("gauntlet")) {
            if (gauntletMusic == null) {
                gauntletMusic = getMusicFile("audio/music/gauntlet.mp3");
            }
            track = gauntletMusic;
        } else if (hint.equals("battle")) {
            // nextInt(4) picks index 0 to 3.
            if (battleMusicCache.isEmpty()) {
                battleMusicCache.add(getMusicFile("audio/music/battle1.mp3"));
                battleMusicCache.add(getMusicFile("audio/music/battle2.mp3"));
                battleMusicCache.add(getMusicFile("audio/music/battle3.mp3"));
                battleMusicCache.add(getMusicFile("audio/music/battle4.mp3"));
            }

            track = battleMusicCache.get(new Random().nextInt(battleMusicCache.size()));
        }

        // An unknown hint or a failed load leaves all music state unchanged.
        if (track == null) {
            return;
        }

        // The old track fades out only if it is still playing, and fadeOut pauses it after about 2
        // s unless it becomes nowPlaying again.
        currentMusicHint = hint;
        if (nowPlaying != null && nowPlaying.isPlaying()) {
            fadeOut(nowPlaying);
        }

        nowPlaying = track;
        // Instant tracks restart from 0 at full volume, while world and town resume where they
        // were paused, so returning to the world continues its song.
        if (instant) {
            nowPlaying.seekTo(0);
            nowPlaying.setVolume(DEFAULT_VOLUME, DEFAULT_VOLUME);
            nowPlaying.start();
        } else {
            fadeIn(nowPlaying);
        }
    }

    @JavascriptInterface
    public void pauseMusic() {
        // The hint stays unchanged, so only the "current" hint or a different hint restarts audio.
        if (nowPlaying != null && nowPlaying.isPlaying()) {
            nowPlaying.pause();
        }
    }

}
