/*
 * Drives the app's audio helpers under Robolectric's media shadows: a single background track,
 * scene-driven tracks managed by BackgroundAudioManager, a FileDataSource reading a byte range of
 * a packed file, and SoundPool effects. setUp builds a silent WAV and registers it with
 * ShadowMediaPlayer so playback has a known length. Time only moves when the main looper is idled,
 * so the tests step through playback with idle. tearDown releases the sound pool and manager
 * singletons so one test's players do not carry into the next.
 */
package com.brisato.creator.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Looper;

import com.brisato.creator.data.BackgroundAudioData;
import com.brisato.creator.player.FileDataSource;
import com.google.android.exoplayer2.upstream.DataSpec;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AudioTest {

    Activity activity;
    File wav;

    /** One second of silent 8 kHz mono PCM. */
    public static File makeWav() throws Exception {
        File file = File.createTempFile("bgaudio", ".wav");
        int samples = 8000;
        // The 44-byte header plus 8000 16-bit samples gives 16044 bytes. The RIFF size is the file
        // length minus 8 (36 + 16000), the byte rate is 8000 × 2 = 16000 and the block align is 2.
        // Samples stay zero because ByteBuffer.allocate fills with zeros.
        ByteBuffer b = ByteBuffer.allocate(44 + samples * 2).order(ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes()).putInt(36 + samples * 2).put("WAVEfmt ".getBytes()).putInt(16).putShort((short) 1)
                .putShort((short) 1).putInt(8000).putInt(16000).putShort((short) 2).putShort((short) 16)
                .put("data".getBytes()).putInt(samples * 2);
        Files.write(file.toPath(), b.array());
        return file;
    }

    @Before
    public void setUp() throws Exception {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        wav = makeWav();
        // Registers a 1000 ms duration with a 10 ms preparation delay for this path; the shadow
        // player needs an entry like this to prepare the file.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(activity, Uri.parse(wav.getAbsolutePath())),
                new ShadowMediaPlayer.MediaInfo(1000, 10));
    }

    @After
    public void tearDown() {
        SoundPoolUtils.getInstance().releaseSoundPool();
        BackgroundAudioManager.getInstance().release();
    }

    static void idle(long millis) {
        // Advances the main looper's clock by millis and runs whatever falls due, which is how the
        // shadow player's preparation and completion take place.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    static ShadowMediaPlayer.State state(BackgroundAudioPlayer player) {
        // Reaches the player held inside the wrapper so its shadow state can be read.
        MediaPlayer mediaPlayer = player.mMediaPlayer.mediaPlayer;
        return shadowOf(mediaPlayer).getState();
    }

    @Test
    public void aTrackPlayedOnceReportsCompletion() {
        BackgroundAudioPlayer player = new BackgroundAudioPlayer(activity);
        player.play(wav.getAbsolutePath(), 0, false, null);
        idle(50);
        assertFalse(player.isBackgroundAudioCompletion());
        // 50 + 1500 ms passes the 1000 ms duration, so completion has been reported by now.
        idle(1500);
        assertTrue(player.isBackgroundAudioCompletion());
        player.release();
        idle(10);
    }

    @Test
    public void sceneTracksFollowTheSceneTable() {
        BackgroundAudioData first = new BackgroundAudioData();
        first.setFileName(wav.getAbsolutePath());
        first.setLoopTime(-1);
        first.setSceneIdList(Arrays.asList(1, 2));
        BackgroundAudioManager manager = BackgroundAudioManager.getInstance();
        manager.setActivity(activity);
        manager.init(Collections.singletonList(first));
        // Scene 3 is in no track's scene list, and the check returns false for it.
        assertFalse(manager.hasAllBackgroundAudio(3));
        manager.play(1);
        idle(50);
        BackgroundAudioPlayer player = manager.backgroundAudioPlayerArrayMap.get(first);
        assertEquals(ShadowMediaPlayer.State.STARTED, state(player));
        // The track covers both scenes 1 and 2, so pausing and starting scene 2 acts on the player
        // that was started for scene 1.
        manager.pause(2);
        idle(10);
        assertEquals(ShadowMediaPlayer.State.PAUSED, state(player));
        manager.start(2);
        idle(10);
        assertEquals(ShadowMediaPlayer.State.STARTED, state(player));
    }

    @Test
    public void packedMediaIsReadFromItsByteRange() throws Exception {
        File packed = File.createTempFile("pack", ".npx");
        Files.write(packed.toPath(), new byte[]{0, 1, 2, 3, 4, 5, 6, 7});
        FileLoader.getInstance().setFile(packed.getAbsolutePath());
        FileDataSource source = new FileDataSource(2, 4);
        // The source spans bytes 2 to 5 of the file; opening at position 1 leaves 3 bytes, which
        // are 3, 4 and 5.
        assertEquals(3, source.open(new DataSpec(Uri.fromFile(packed), 1)));
        byte[] buffer = new byte[8];
        int read = source.read(buffer, 0, 8);
        source.close();
        assertArrayEquals(new byte[]{3, 4, 5}, Arrays.copyOf(buffer, read));
        FileLoader.getInstance().close();
    }

    @Test
    public void soundEffectPlaysOnceLoaded() {
        SoundPoolUtils.getInstance().playSound(wav.getAbsolutePath());
        SoundPool pool = SoundPoolUtils.getInstance().soundPool;
        ShadowSoundPool shadow = shadowOf(pool);
        // Reports the path as loaded, after which it must have been played.
        shadow.notifyPathLoaded(wav.getAbsolutePath(), true);
        assertTrue(shadow.wasPathPlayed(wav.getAbsolutePath()));
        SoundPoolUtils.getInstance().stop();
        // stop resets the stored stream id to 0.
        assertEquals(0, SoundPoolUtils.getInstance().streamId);
    }
}
