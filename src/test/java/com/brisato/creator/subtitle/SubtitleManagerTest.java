/*
 * Loads an SRT file placed beside a video and checks which line SubtitleManager shows for a given
 * playback time. The manager runs on a plain engine host started in setUp and writes into a
 * TextView the test sets. Loading and updating happen asynchronously, so each step is followed by
 * await, which idles the host and sleeps until the condition holds or 500 rounds pass. The file
 * holds two cues, at 1 to 2 s and at 3 to 4 s.
 */
package com.brisato.creator.subtitle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.widget.TextView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import x.core.XBaseXRActivity;
import x.core.XEngineHost;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SubtitleManagerTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final XEngineHost<XBaseXRActivity> host = new XEngineHost<>();

    @Before
    public void setUp() {
        host.start();
    }

    @After
    public void tearDown() {
        host.stop();
    }

    private void await(BooleanSupplier done) throws InterruptedException {
        // Up to 500 rounds with a 10 ms sleep each, about 5 s; unlike the scene hosts' loops, this
        // one asserts, so a time-out fails right here.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            host.idle();
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }

    @Test
    public void showsTheLineOfTheSrtBesideTheMediaAtItsTime() throws Exception {
        // film.mp4 is empty; film.srt beside it, with the same base name, holds the two cues.
        File video = tmp.newFile("film.mp4");
        Files.write(new File(tmp.getRoot(), "film.srt").toPath(),
                ("1\n00:00:01,000 --> 00:00:02,000\nHello\n\n2\n00:00:03,000 --> 00:00:04,000\nBye\n")
                        .getBytes(StandardCharsets.UTF_8));
        SubtitleManager subtitles = new SubtitleManager(host.runningScene());
        TextView text = new TextView(RuntimeEnvironment.getApplication());
        // The view is set by field so the test can read what the manager writes.
        subtitles.subtitle = text;

        subtitles.readyToLoadSubtitle(video.getPath());
        await(() -> subtitles.subtitleListData.size() == 2);

        // 1500 ms falls inside the first cue, 1000 to 2000 ms, and 3500 ms inside the second.
        subtitles.refreshSubtitleText(1500);
        await(() -> "Hello".contentEquals(text.getText()));
        subtitles.refreshSubtitleText(3500);
        await(() -> "Bye".contentEquals(text.getText()));
        // more than a second after the last line: nothing shown
        subtitles.refreshSubtitleText(5500);
        await(() -> text.getText().length() == 0);
        // seeking back shows the first line again
        subtitles.refreshSubtitleText(1200);
        await(() -> "Hello".contentEquals(text.getText()));
        // lastSubtitlePos goes back to 0, the first cue's index.
        assertEquals(0, subtitles.lastSubtitlePos);
    }
}
