/*
 * Drives AndroidMediaPlayer through open, prepare, play, pause, seek and completion on
 * Robolectric's shadowed MediaPlayer, moving time forward by idling the main looper. Events from
 * IPlayer.EventListener are recorded as strings in events, and the asserts read that list and the
 * player's state after each step.
 */
package com.brisato.creator.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.SurfaceTexture;
import android.os.Looper;
import android.view.Surface;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PlayerTest {

    /**
     * Filled by the recorder and read by the asserts; JUnit makes a new instance per test, so it
     * starts empty.
     */
    final List<String> events = new ArrayList<>();

    IPlayer.EventListener recorder() {
        return new IPlayer.EventListener() {
            public void onCompletion() { events.add("completion"); }
            public void onError() { events.add("error"); }
            public void onPrepared() { events.add("prepared"); }
            public void onRenderingStart() { events.add("rendering"); }
            public void onSeekComplete() { events.add("seek"); }
            public void onVideoSizeChanged(int w, int h) { events.add("size"); }
        };
    }

    /**
     * Advances the main looper's clock by millis and runs what falls due; the shadowed player's
     * timed events only happen through this.
     */
    static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void androidMediaPlayerPlaysALocalVideo() throws Exception {
        AndroidMediaPlayer player = new AndroidMediaPlayer();
        File video = File.createTempFile("clip", ".mp4");
        // 64 zero bytes are enough: the file only has to exist, because playback follows the
        // registered info.
        Files.write(video.toPath(), new byte[64]);
        // A 2000 ms duration and a 10 ms preparation delay; idle(50) below covers the delay.
        ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(2000, 10);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(video.getAbsolutePath()), info);
        player.addEventListener(recorder());
        player.setVideoSurface(new Surface(new SurfaceTexture(0)));
        player.openVideo(video.getAbsolutePath(), false, false, null);
        idle(50);
        assertTrue(events.toString(), events.contains("prepared"));
        assertEquals(2000, player.getDuration());
        player.start();
        idle(100);
        assertTrue(player.isPlaying());
        player.pause();
        idle(10);
        assertFalse(player.isPlaying());
        player.seekTo(1500);
        idle(10);
        // The position may be up to 50 ms away from 1500.
        assertEquals(1500, player.getCurrentPosition(), 50);
        player.start();
        // 1000 ms of play from 1500 passes the 2000 ms end, so completion is reported.
        idle(1000);
        assertTrue(events.contains("completion"));
        player.release();
    }
}
