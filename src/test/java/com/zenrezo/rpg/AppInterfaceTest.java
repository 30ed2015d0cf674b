/*
 * Robolectric tests for the page bridge. Each test builds a fresh Index, takes the AppInterface
 * object its WebView exposes, and calls bridge methods directly. The tests check vibration
 * lengths, sound and music playback, memory trimming, event logging, the token and JSON-to-Bundle
 * conversion. The music checks read the bridge's fields and advance the main looper so that fades
 * can finish.
 */
package com.zenrezo.rpg;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentCallbacks2;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Looper;
import android.os.Vibrator;

import com.google.firebase.iid.FirebaseInstanceId;

import java.time.Duration;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class AppInterfaceTest {
    private Index index;
    private AppInterface bridge;

    @Before
    public void start() {
        // Gives every audio source a 60000 ms duration and no preparation delay, so shadow players
        // can prepare and play any path.
        ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
            @Override
            public ShadowMediaPlayer.MediaInfo get(DataSource source) {
                return new ShadowMediaPlayer.MediaInfo(60000, 0);
            }
        });
        index = Robolectric.setupActivity(Index.class);
        bridge = (AppInterface) IndexTest.pageOf(index).getJavascriptInterface("AppInterface");
    }

    private static void fade() {
        // Runs three seconds of queued main-looper work; the music checks after it assume any fade
        // has ended by then.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
    }

    @Test
    public void buzzes() {
        Vibrator vibrator = index.getSystemService(Vibrator.class);
        // The shadow keeps the last vibration's length: 750 ms for the long buzz, then 50 ms for
        // the small one.
        bridge.longBuzz();
        assertEquals(750, shadowOf(vibrator).getMilliseconds());
        bridge.smallBuzz();
        assertEquals(50, shadowOf(vibrator).getMilliseconds());
    }

    @Test
    public void playsSoundsFromTheStart() {
        bridge.playSound("audio/music/day.mp3");
        MediaPlayer sound = bridge.fxCache.get("audio/music/day.mp3");
        assertTrue(sound.isPlaying());
        sound.seekTo(500);
        // Playing a cached sound again must rewind the same player, so position 500 goes back to
        // 0.
        bridge.playSound("audio/music/day.mp3");
        assertEquals(0, sound.getCurrentPosition());

        bridge.playSound("audio/none.mp3");
        // Even though the provider gives media info for any path, a file that isn't there must
        // stay out of the cache.
        assertFalse(bridge.fxCache.containsKey("audio/none.mp3"));
    }

    @Test
    public void playsFadesPausesAndTrimsMusic() {
        bridge.playMusic("title");
        MediaPlayer title = bridge.titleMusic;
        assertTrue(title.isPlaying());
        assertEquals(1f, shadowOf(title).getLeftVolume(), 0f);

        // Repeating a track and naming an unknown one must not disturb the crossfade. Afterwards
        // the title music is stopped and world music is back at full volume.
        bridge.playMusic("world");
        bridge.playMusic("world");
        bridge.playMusic("nowhere");
        fade();
        assertFalse(title.isPlaying());
        assertTrue(bridge.worldMusic.isPlaying());
        assertEquals(1f, shadowOf(bridge.worldMusic).getLeftVolume(), 0.01f);

        bridge.pauseMusic();
        assertFalse(bridge.worldMusic.isPlaying());
        bridge.playMusic("current");
        fade();
        assertTrue(bridge.worldMusic.isPlaying());

        bridge.playMusic("battle");
        assertTrue(bridge.battleMusicCache.contains(bridge.nowPlaying));
        bridge.playMusic("world");
        fade();
        assertTrue(bridge.worldMusic.isPlaying());
        // A low-memory trim must empty the battle cache and release the title player.
        index.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_RUNNING_LOW);
        assertTrue(bridge.battleMusicCache.isEmpty());
        assertEquals(null, bridge.titleMusic);
    }

    @Test
    public void logsEventsAndGivesTheToken() throws Exception {
        bridge.logEvent("level_up", "{\"level\":3}");
        bridge.logEvent("bad", "{level");
        // Numbers reach the Bundle as doubles, so level 3 logs as 3.0; unparsable JSON still logs
        // the event with an empty Bundle.
        assertEquals("level_up Bundle[{level=3.0}]", ShadowLog.getLogsForTag("FirebaseAnalytics").get(0).msg);
        assertEquals("bad Bundle[{}]", ShadowLog.getLogsForTag("FirebaseAnalytics").get(1).msg);

        assertEquals(FirebaseInstanceId.getInstance().getToken(), bridge.getIDToken());
    }

    @Test
    public void bundleFromJSONRules() throws Exception {
        Bundle b = AppInterface.bundleFromJSON(new JSONObject(
                "{\"none\":[],\"mixed\":[1,\"x\"],\"words\":[\"a\"],\"num\":\"12\",\"flag\":true,\"obj\":{\"k\":1}}"));
        // An empty array gives an empty String array, and [1,"x"] gives doubles with NaN for the
        // non-number. A numeric string gives a double, while a boolean or a nested object gives
        // its text.
        assertArrayEquals(new String[0], b.getStringArray("none"));
        assertArrayEquals(new double[]{1.0, Double.NaN}, b.getDoubleArray("mixed"), 0);
        assertArrayEquals(new String[]{"a"}, b.getStringArray("words"));
        assertEquals(12.0, b.getDouble("num"), 0);
        assertEquals("true", b.getString("flag"));
        assertEquals("{\"k\":1}", b.getString("obj"));
    }
}
