/*
 * Robolectric tests that start an XBaseXRActivity through an XEngineHost and check how its stereo
 * renderer handles keys, gaze, volume steps, a destroy and rebuild, actions, child removal, fades
 * and video start. Each test moves the engine on by advancing frames, either a fixed count or
 * until a condition holds. What happened is recorded in the static XEngineHost.events list, and
 * static flags a test changes are restored in tearDown before the host stops.
 */
package x.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.media.AudioManager;
import android.view.KeyEvent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import x.core.XEngineHost.LauncherScene;
import x.core.action.XAlphaAction;
import x.core.constant.Constant;
import x.core.interfaces.IMediaPlayer;
import x.core.listener.IXActorEventListener;
import x.core.manager.EffectManagerNative;
import x.core.ui.ShadowXActorGroup;
import x.core.ui.XActor;
import x.core.ui.XActorGroup;
import x.core.ui.XImage;
import x.core.ui.XVideoVRPlayer;
import x.core.util.XDialogStackUtil;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class XBaseStereoRendererTest {

    private final XEngineHost<XBaseXRActivity> host = new XEngineHost<>();

    @Before
    public void setUp() {
        host.start();
        // The list is cleared after start, so events logged while the activity and its first scene
        // come up never reach an assertion. Because it is static, clearing it also keeps earlier
        // tests' events out.
        XEngineHost.events.clear();
    }

    @After
    public void tearDown() {
        // One test turns this static flag off; restoring it here keeps later tests on the default
        // path.
        XBaseStereoRenderer.isEnableSD = true;
        host.stop();
    }

    /**
     * Sends a full press, down then up, then advances five frames so that what the key leads to is
     * logged before the caller asserts.
     */
    private void press(int keyCode) {
        host.activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        host.activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
        host.frames(5);
    }

    @Test
    public void centerKeyTriggersTheActorUnderTheGaze() {
        LauncherScene scene = (LauncherScene) host.runningScene();
        scene.image.setEventListener(new IXActorEventListener() {
            @Override public void onGazeEnter(XActor actor) { XEngineHost.events.add("enter"); }
            @Override public void onGazeExit(XActor actor) { XEngineHost.events.add("exit"); }
            @Override public boolean onGazeTrigger(XActor actor) { XEngineHost.events.add("trigger"); return true; }
            @Override public void onAnimation(XActor actor, boolean isAnimating) { }
        });
        // The shadow renderer reports the actor with this native pointer as the one under the
        // gaze. Setting the pointer back to 0 below leaves nothing gazed, and that produces the
        // exit event.
        ShadowXBaseStereoRenderer.gazedActorPointer = scene.image.getJniPointer();
        host.framesUntil(() -> XEngineHost.events.contains("enter"));
        press(KeyEvent.KEYCODE_DPAD_CENTER);
        ShadowXBaseStereoRenderer.gazedActorPointer = 0;
        host.framesUntil(() -> XEngineHost.events.contains("exit"));
        // The key reaches the scene, logged with the center key's code 23, before the gazed
        // image's trigger runs.
        assertEquals(List.of("enter", "keyDown 23 LauncherScene", "trigger", "exit"), XEngineHost.events);
    }

    @Test
    public void keysAreRoutedToTheSceneAndTheVolumeDialog() {
        // ENTER is the center key; without the native selection service its release is the
        // scene's gaze trigger
        XBaseStereoRenderer.isEnableSD = false;
        press(KeyEvent.KEYCODE_ENTER);
        assertEquals(List.of("keyDown 23 LauncherScene", "trigger LauncherScene"), XEngineHost.events);

        press(KeyEvent.KEYCODE_VOLUME_UP);
        // The dialog appears only after some frames, so the test waits for it before reading its
        // name.
        host.framesUntil(() -> XDialogStackUtil.getCurrentDialog() != null);
        assertEquals("volumePowerDialog", XDialogStackUtil.getCurrentDialog().getName());

        // BACK goes to the dialog on top first, then to the scene, whose default finishes it; the
        // last scene gone ends the activity
        press(KeyEvent.KEYCODE_BACK);
        host.framesUntil(() -> XDialogStackUtil.getCurrentDialog() == null);
        assertNull(XDialogStackUtil.getCurrentDialog());
        // The first BACK was taken by the dialog, so the scene never logged it.
        assertFalse(XEngineHost.events.contains("keyDown 4 LauncherScene"));
        press(KeyEvent.KEYCODE_BACK);
        host.framesUntil(() -> XEngineHost.events.contains("destroy LauncherScene"));
        assertTrue(XEngineHost.events.toString(), XEngineHost.events.contains("keyDown 4 LauncherScene"));
        assertTrue(XEngineHost.events.contains("destroy LauncherScene"));
        assertTrue(host.activity.isFinishing());
    }

    @Test
    public void volumeDownNearTheMaximumOfALargeStreamLowersTheVolume() {
        // max 20 is split in six steps of 3; volume 19 is on the top step, so down goes to 15
        AudioManager audio = (AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE);
        shadowOf(audio).setStreamMaxVolume(20);
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 19, 0);
        // The test waits for the dialog after this first press. With 15 expected after the second
        // press, only one step down from 19 is allowed over both presses.
        press(KeyEvent.KEYCODE_VOLUME_DOWN);
        host.framesUntil(() -> XDialogStackUtil.getCurrentDialog() != null);
        press(KeyEvent.KEYCODE_VOLUME_DOWN);
        assertEquals(15, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    @Test
    public void aDestroyedRendererStartsAgainOnANewSurfaceAndIsTornDownAgain() {
        // After a destroy, a new surface must bring the font manager back, and a second onDestroy
        // must clear it again.
        host.renderer.onDestroy();
        host.createSurface();
        assertNotNull(host.renderer.getFontManager());
        host.renderer.onDestroy();
        assertNull(host.renderer.getFontManager());
    }

    @Test
    public void anAlphaActionFadesTheActorAndKeepsItsBlackValue() {
        LauncherScene scene = (LauncherScene) host.runningScene();
        // The black value is read before the fade. After 20 frames the alpha must be 0.5 and the
        // black value unchanged.
        float black = scene.image.getBlackValue();
        scene.image.runAction(new XAlphaAction(0.1f, 0.5f));
        host.frames(20);
        assertEquals(0.5f, scene.image.getAlpha(), 1e-4);
        assertEquals(black, scene.image.getBlackValue(), 1e-4);
    }

    @Test
    public void twoChildrenRemovedInOneFrameBothLeaveTheRenderer() {
        LauncherScene scene = (LauncherScene) host.runningScene();
        XActorGroup group = new XActorGroup();
        scene.addActor(group);
        XImage first = new XImage("black.png");
        XImage second = new XImage("black.png");
        group.addChild(first);
        group.addChild(second);
        // Both children must be created first so each one has its own native pointer to compare.
        host.framesUntil(() -> first.isCreated() && second.isCreated());
        List<Long> pointers = List.of(first.getJniPointer(), second.getJniPointer());

        // Both removals happen before any frame runs. The shadow group logs removed pointers in
        // order, so the list must hold first and then second.
        group.removeChild(first);
        group.removeChild(second);
        host.frames(5);
        assertEquals(pointers, ShadowXActorGroup.removed);
    }

    /** The native fade as the renderer runs it: a started fade runs until type is set back to NONE. */
    private static class NativeFade extends EffectManagerNative {
        /**
         * Ordinal of the effect last set through nativeSetIA. Both getters report it back, so the
         * fade reads as running until the test writes NONE's ordinal here.
         */
        int type;

        NativeFade(XBaseStereoRenderer render) {
            super(render);
        }

        @Override public boolean nativeSetIA(int k, int[] v) { type = v[0]; return true; }
        @Override public int nativeGetInt(int k, int v) { return type; }
        @Override public boolean nativeGetFA(int k, float[] v) { v[0] = type; return true; }
    }

    @Test
    public void aFadeStartedOverAnotherStillRunsTheFinishCallbackOfTheFirst() {
        NativeFade fade = new NativeFade(host.renderer);
        host.renderer.mEffectManager = fade;
        fade.startEffect(Constant.Effect.FADE_OUT_HOLD, 300, () -> XEngineHost.events.add("faded out"));
        fade.startEffect(Constant.Effect.FADE_IN, 300, () -> XEngineHost.events.add("faded in"));
        // Ends the running effect. Within three frames both finish callbacks must have run, the
        // fade out's before the fade in's.
        fade.type = Constant.Effect.NONE.ordinal();
        host.frames(3);
        assertEquals(List.of("faded out", "faded in"), XEngineHost.events);
    }

    @Test
    public void aVideoPlayerStartsFromItsReadyCallback() {
        List<String> calls = new ArrayList<>();
        // The proxy logs the name of every IMediaPlayer method called on it and returns null.
        IMediaPlayer media = (IMediaPlayer) Proxy.newProxyInstance(IMediaPlayer.class.getClassLoader(),
                new Class[]{IMediaPlayer.class}, (proxy, method, args) -> {
                    calls.add(method.getName());
                    return null;
                });
        XVideoVRPlayer player = new XVideoVRPlayer(host.runningScene(), media);
        player.prepareVideoPlayer(player::start);
        host.framesUntil(() -> player.isSceneReady);
        // Only start may appear, so preparing the player and the scene becoming ready make no
        // other calls on the media player.
        assertEquals(List.of("start"), calls);
    }
}
