/*
 * Drives a scene's video player and the navigation bar's player controller inside a Robolectric
 * host, with ShadowMediaPlayer answering for the media. Each test starts the host with a main
 * intent and takes its running scene. It builds the object under test from that scene, then
 * alternates each call with host.pump so queued work runs before the assertion. Player callbacks
 * append to a shared events list, and the host is stopped after every test.
 */
package com.brisato.creator.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.provider.Settings;

import com.brisato.creator.scene.CreatorAllBaseScene;
import com.brisato.creator.scene.CreatorBaseScene;
import com.brisato.creator.scene.CreatorSceneHost;
import com.brisato.creator.view.NavigationView;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * A scene's VideoPlayer plays a local video into its surface area: start, pause, seek, replay.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoPlayerTest {

    /**
     * JUnit builds a fresh instance for each test, so the host and the events list never carry
     * over from one test to the next.
     */
    final CreatorSceneHost host = new CreatorSceneHost();
    final List<String> events = new ArrayList<>();

    @After
    public void tearDown() {
        // Stops the host each test started, so a failed assertion does not leave it running into
        // the next test.
        host.stop();
    }

    @Test
    public void playsPausesSeeksAndReplaysALocalVideo() throws Exception {
        File video = File.createTempFile("clip", ".mp4");
        Files.write(video.toPath(), new byte[64]);
        // ShadowMediaPlayer serves this path from the MediaInfo registered here: a 2000 ms clip
        // that finishes preparing 10 ms after preparation begins. The 64 bytes only give the file
        // some content.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(video.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(2000, 10));
        host.start(new Intent(Intent.ACTION_MAIN));
        CreatorAllBaseScene scene = (CreatorAllBaseScene) host.runningScene();
        VideoPlayer player = new VideoPlayer(scene);
        // Only error, completion and prepared are recorded, and the assertions below rely on
        // prepared arriving once per load.
        player.setPlayerEventListener(new VideoPlayer.OnPlayerEventListener() {
            public void onVideoSizeChanged(int width, int height) { }
            public void onError() { events.add("error"); }
            public void onCompletion() { events.add("completion"); }
            public void onPrepared() { events.add("prepared"); }
            public void onRenderingStart() { }
            public void onComponentPlay(boolean isByHotspot) { }
            public void onComponentPause(boolean isByHotspot) { }
        });
        // With autoplay set, play is expected to go through preparation and report prepared during
        // the pump below.
        player.setAutoPlay(true);
        player.play(video.getAbsolutePath(), false, false, null, 4, 3, false, Constants.TYPE_VIDEO_2D, null,
                false, 0, 0, null, 1f);
        host.pump(20);
        assertTrue(events.toString(), events.contains("prepared"));
        player.start();
        host.pump(5);
        assertTrue(player.getMediaPlayer().isPlaying());
        player.pause();
        host.pump(2);
        assertFalse(player.getMediaPlayer().isPlaying());
        player.seekTo(1000);
        host.pump(2);
        // The seek is accepted within 50 ms of the requested 1000 ms position.
        assertEquals(1000, player.getMediaPlayer().getCurrentPosition(), 50);
        player.start();
        // Starting from 1000 ms of a 2000 ms clip, playback must reach its end during this pump
        // for completion to fire.
        host.pump(80);
        assertTrue(events.toString(), events.contains("completion"));
        player.replay();
        host.pump(10);
        // Replay loads the clip again, so prepared is reported a second time and the count becomes
        // 2.
        assertEquals(2, events.stream().filter("prepared"::equals).count());
        player.release();
    }

    @Test
    public void navigationBarStepsVolumeAndSetsBrightness() throws Exception {
        host.start(new Intent(Intent.ACTION_MAIN));
        CreatorBaseScene scene = (CreatorBaseScene) host.runningScene();
        AudioManager audio = (AudioManager) scene.getSystemService(Context.AUDIO_SERVICE);
        // The music stream starts at level 9, which the controller is expected to read as a volume
        // of 0.5.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 9, 0);
        VideoPlayerController controller = new NavigationView(scene).mVideoController;
        host.pump(5);
        assertEquals(0.5f, controller.getVolume(), 1e-4);
        controller.volumeUp();
        assertEquals(11, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        controller.volumeDown();
        controller.volumeDown();
        assertEquals(6, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        controller.onBrightBarChange(0.5f);
        // 0.5 of 255 is 127.5, stored as the integer 127. The brightness index read back is
        // therefore 127/255 rather than the 0.5 that was set.
        assertEquals(127, Settings.System.getInt(scene.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS));
        assertEquals(127 / 255f, controller.getBrightIndex(), 1e-4);
    }

    @Test
    public void draggingTheVolumeBarSetsTheVolumeOfTheNewPosition() throws Exception {
        host.start(new Intent(Intent.ACTION_MAIN));
        CreatorBaseScene scene = (CreatorBaseScene) host.runningScene();
        AudioManager audio = (AudioManager) scene.getSystemService(Context.AUDIO_SERVICE);
        VideoPlayerController controller = new NavigationView(scene).mVideoController;
        host.pump(5);
        // Bar fractions map linearly onto stream levels here: 0.8 gives 12 and 0.2 gives 3, which
        // is 15 levels per whole bar in both cases.
        controller.onVoiceBarChange(0.8f);
        assertEquals(12, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        controller.onVoiceBarChange(0.2f);
        assertEquals(3, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }
}
