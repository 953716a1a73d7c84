/*
 * Tests scene switching through the RecordingScene events: the launcher starts, startScene and
 * finish switch to SecondScene and back, results and global messages reach the right scene, and a
 * failed activity start gives no result. Tests clear the events wherever only the later part of a
 * sequence matters.
 */
package x.core.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.IBrisatoVRManager;
import android.content.Intent;

import com.brisato.host.ShadowHostContextImpl;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.List;

import x.core.XBaseXRActivity;
import x.core.XEngineHost;
import x.core.XEngineHost.LauncherScene;
import x.core.XEngineHost.SecondScene;
import x.core.ui.XBaseScene;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class XBaseSceneManagerTest {

    private final XEngineHost<XBaseXRActivity> host = new XEngineHost<>();

    @Before
    public void setUp() {
        host.start();
    }

    @After
    public void tearDown() {
        host.stop();
    }

    @Test
    public void launcherSceneStarts() {
        XBaseScene running = host.runningScene();
        assertSame(LauncherScene.class, running.getClass());
        // Right after start there is only create and resume, with no pause.
        assertEquals(List.of("create LauncherScene", "resume LauncherScene"), XEngineHost.events);
        assertTrue(((LauncherScene) running).image.isCreated());
    }

    @Test
    public void startAndFinishSceneSwitchBack() {
        XBaseScene launcher = host.runningScene();
        // Cleared so the list holds only the events of this switch.
        XEngineHost.events.clear();
        launcher.startScene(new Intent(launcher, SecondScene.class));
        host.framesUntil(() -> XEngineHost.events.contains("resume SecondScene"));
        XBaseScene second = host.runningScene();
        assertSame(SecondScene.class, second.getClass());
        // The launcher is paused but not destroyed before SecondScene is created.
        assertEquals(List.of("pause LauncherScene", "create SecondScene", "resume SecondScene"), XEngineHost.events);

        XEngineHost.events.clear();
        second.finish();
        host.framesUntil(() -> XEngineHost.events.contains("resume LauncherScene"));
        // The same launcher instance is running again, so it was kept and not rebuilt.
        assertSame(launcher, host.runningScene());
        // SecondScene is destroyed before the launcher resumes.
        assertEquals(List.of("pause SecondScene", "destroy SecondScene", "resume LauncherScene"), XEngineHost.events);
    }

    @Test
    public void sceneResultReachesTheCaller() {
        XBaseScene launcher = host.runningScene();
        // Request code 7 with result code 3 should give the event "result 7/3 LauncherScene".
        launcher.startSceneForResult(new Intent(launcher, SecondScene.class), 7);
        host.framesUntil(() -> XEngineHost.events.contains("resume SecondScene"));
        XBaseScene second = host.runningScene();
        second.setResult(3, new Intent());
        // Cleared after setResult, so only events caused by finish are checked.
        XEngineHost.events.clear();
        second.finish();
        host.framesUntil(() -> XEngineHost.events.contains("resume LauncherScene"));
        // contains is used because resume and pause events surround the result. The message prints
        // the whole list on failure.
        assertTrue(XEngineHost.events.toString(), XEngineHost.events.contains("result 7/3 LauncherScene"));
    }

    @Test
    public void globalMessagesReachTheRunningScene() {
        // dispatchSceneMessage returns true, but delivery is queued, so idle must run before the
        // event appears.
        assertTrue(host.renderer.getmInternalGlobalApp().dispatchSceneMessage(42, null));
        host.idle();
        assertEquals("message 42 LauncherScene", XEngineHost.events.get(XEngineHost.events.size() - 1));
    }

    @Test
    public void aFailedActivityStartForResultGivesNoResult() {
        // checkActivities(true) makes Robolectric throw for intents that no activity resolves, so
        // the "no.such.ACTION" start fails.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        host.renderer.getmInternalGlobalApp().startAppActivityForResult(new Intent("no.such.ACTION"), 9);
        host.frames(60);
        XEngineHost.events.clear();
        // Android's own content-capture lookup would reach the OS stand-in while pausing and resuming
        IBrisatoVRManager os = ShadowHostContextImpl.vrManager;
        ShadowHostContextImpl.vrManager = null;
        // Pausing and resuming mimics a return from another activity. Only pause and resume may
        // follow, with no "result 9/..." entry.
        host.controller.pause();
        host.idle();
        host.controller.resume();
        ShadowHostContextImpl.vrManager = os;
        host.framesUntil(() -> XEngineHost.events.contains("resume LauncherScene"));
        assertEquals(List.of("pause LauncherScene", "resume LauncherScene"), XEngineHost.events);
    }
}
