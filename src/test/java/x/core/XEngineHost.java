/*
 * Boots the engine's VR activity under Robolectric, waits until its launcher scene is running, and
 * then lets tests drive frames and queued messages by hand. The order is fixed: start prepares the
 * scene util and the package manager, launch builds and resumes the activity and takes its
 * renderer, createSurface makes the GL surface, and framesUntil pumps frames until the launcher
 * has faded in. The static events list is shared by every RecordingScene, so tests read the
 * scenes' life cycle from it in order. stop must follow every start, because it resets the
 * process-wide singletons the engine caches.
 */
package x.core;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.HostBrisatoVRManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Looper;

import com.brisato.host.ShadowHostContextImpl;
import com.brisato.lib.vr.BrisatoVR;
import com.brisato.lib.vr.BrisatoVRApi;
import com.brisato.lib.vr.BrisatoVRService;
import com.brisato.lib.vr.verify.BrisatoPluginManager;
import com.brisato.service.BrisatoService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.microedition.khronos.opengles.GL10;

import x.core.ui.XBaseScene;
import x.core.ui.XImage;
import x.core.util.ToastUtil;
import x.core.util.XDialogStackUtil;
import x.core.util.XEngineSceneUtil;

/**
 * Test host of the engine: the engine's own activity started on the headset OS stand-in with a
 * launcher scene named by the "ns_start_scene" extra, its GL frames driven by hand through the
 * VR view's renderer as the GL thread would. Subclasses start another activity of the engine through
 * launch and createSurface.
 */
public class XEngineHost<A extends XBaseXRActivity> {

    /**
     * Each entry reads "<what> <scene class>", for example "create LauncherScene". start clears
     * the list and stop does not, so a test sees only its own run.
     */
    public static final List<String> events = new ArrayList<>();

    /** Records its life cycle, global messages and results in events; shows one image. */
    public static class RecordingScene extends XBaseScene {
        public XImage image;

        /**
         * Uses the runtime class's simple name, so LauncherScene and SecondScene entries differ
         * even though both inherit this method.
         */
        private void record(String what) {
            events.add(what + " " + getClass().getSimpleName());
        }

        @Override
        public void onCreate() {
            record("create");
            // Made in onCreate, so a test can check isCreated to see that the scene's actors were
            // really created.
            image = new XImage("black.png");
            addActor(image);
        }

        @Override
        public void onResume() {
            record("resume");
        }

        @Override
        public void onPause() {
            record("pause");
        }

        @Override
        public void onDestroy() {
            record("destroy");
        }

        @Override
        public void onGetGlobalMessage(int message, Bundle arg1) {
            record("message " + message);
        }

        @Override
        public void onSceneResult(int requestCode, int resultCode, Intent data) {
            record("result " + requestCode + "/" + resultCode);
        }

        @Override
        public boolean onGazeTrigger() {
            record("trigger");
            // Calls the base method after recording, so the engine's own gaze handling and its
            // return value are kept.
            return super.onGazeTrigger();
        }

        @Override
        public boolean onKeyDown(int keyCode) {
            record("keyDown " + keyCode);
            // Calls the base method after recording, so default key handling and its return value
            // are kept.
            return super.onKeyDown(keyCode);
        }
    }

    /**
     * An empty subclass that exists only so its class name marks events; start names it as the
     * launcher through the intent extra.
     */
    public static class LauncherScene extends RecordingScene {
    }

    public static class SecondScene extends RecordingScene {
    }

    /**
     * A dynamic proxy answers every GL10 call with null, except glGetString, which reports a GL ES
     * 3.2 version string. A GL10 method with a primitive result would throw when that null is
     * unboxed.
     */
    protected final GL10 gl = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class[]{GL10.class},
            (proxy, method, args) -> method.getName().equals("glGetString") ? "OpenGL ES 3.2" : null);
    /**
     * Set by launch. stop drives it through pause, stop and destroy.
     */
    public ActivityController<A> controller;
    public A activity;
    public XBaseStereoRenderer renderer;

    @SuppressWarnings("unchecked")
    public XEngineHost<A> start() {
        // Clears only the events list. The other static state was reset by the previous stop.
        events.clear();
        Application app = RuntimeEnvironment.getApplication();
        // A fresh scene util for each run; stop sets it back to null.
        XEngineSceneUtil.instance = new XEngineSceneUtil(app);
        XEngineSceneUtil.instance.setGlobeApplicationClass(GlobalApplication.class);
        // the host activity declared as the app's manifest declares its VR activity
        ComponentName host = new ComponentName(app, XBaseXRActivity.class);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(BrisatoVRService.INTENT_CATEGORY_VR);
        // addActivityIfNotPresent keeps repeated starts in one process from registering the
        // activity twice. The filter makes MAIN plus the VR category resolve to it.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(host);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(host, filter);

        Intent intent = new Intent(app, XBaseXRActivity.class)
                .putExtra("ns_start_scene", LauncherScene.class.getName());
        // The base activity class is passed as A. This unchecked cast holds only for an
        // XEngineHost<XBaseXRActivity>.
        launch((Class<A>) XBaseXRActivity.class, intent);
        // the launcher intent is built on the engine's own thread; on a device it is long done by
        // the time the surface exists (the start loader waits for it only 100 ms)
        Thread launcherInit = renderer.getSceneManager().mInitLauncherSceneThread;
        // The thread can be null if it was never started. The join is capped at 10 s, and an
        // interrupt puts the flag back instead of swallowing it.
        if (launcherInit != null) {
            try {
                launcherInit.join(10000);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        // Must come after launch, because createSurface reaches the renderer through the activity
        // that launch builds.
        createSurface();
        // the launcher is up once it runs and its fade-in from the start loader is over
        framesUntil(() -> runningScene() != null && runningScene().isRunning()
                && !renderer.getSceneManager().isSwitchingScene()
                && renderer.getSkyboxManager().isDefaultSkyBoxLoaded());
        return this;
    }

    /** Builds the activity for the intent on the headset OS stand-in, then starts, resumes and shows it. */
    protected void launch(Class<A> type, Intent intent) {
        // A new manager on every launch, so nothing an earlier test left in it carries over.
        ShadowHostContextImpl.vrManager = new HostBrisatoVRManager(RuntimeEnvironment.getApplication(), "14", "test");
        controller = Robolectric.buildActivity(type, intent).create();
        activity = controller.get();
        // Android's own content-capture lookup would also reach the OS stand-in while resuming
        HostBrisatoVRManager os = (HostBrisatoVRManager) ShadowHostContextImpl.vrManager;
        ShadowHostContextImpl.vrManager = null;
        controller.start().resume();
        // Put back before visible and idle, so everything the engine runs from here on reaches the
        // manager again.
        ShadowHostContextImpl.vrManager = os;
        controller.visible();
        idle();
        // Read only after create, start, resume and the queued main-thread work have all run.
        renderer = activity.renderer;
    }

    /** The GL thread's first calls: the surface is made and sized. */
    protected void createSurface() {
        activity.brisatoVRView.defaultRenderer.onSurfaceCreated(gl, null);
        // 1920×1080 is the only surface size the tests use.
        activity.brisatoVRView.defaultRenderer.onSurfaceChanged(gl, 1920, 1080);
    }

    /** Runs what the main and the engine's handler threads have queued. */
    public void idle() {
        shadowOf(Looper.getMainLooper()).idle();
        // Before launch there is no activity or handler thread, so idle then runs only the main
        // looper.
        if (activity != null && activity.renderer != null && activity.renderer.mHandlerThread != null) {
            shadowOf(activity.renderer.mHandlerThread.getLooper()).idle();
        }
    }

    /** Draws n frames, 16 ms of the clock apart (60 per second). */
    public void frames(int n) {
        for (int i = 0; i < n; i++) {
            activity.brisatoVRView.defaultRenderer.onDrawFrame(gl);
            // idleFor advances the main looper's clock by 16 ms and runs the delayed messages due
            // by then. For example, frames(60) moves the clock about 960 ms.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            idle();
        }
    }

    /**
     * Draws frames until the condition holds (the engine's loader threads run meanwhile), at most
     * for about ten seconds.
     */
    public void framesUntil(BooleanSupplier done) {
        // 2000 tries, each one frame plus a 5 ms sleep, give roughly ten seconds. If the condition
        // never holds, the method returns without failing, so callers must assert the state
        // themselves.
        for (int i = 0; i < 2000 && !done.getAsBoolean(); i++) {
            frames(1);
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                // An interrupt returns at once and skips the five settling frames.
                return;
            }
        }
        // Five more frames after the condition holds let the work it triggered finish.
        frames(5);
    }

    public XBaseScene runningScene() {
        // Null until the scene manager has a running scene.
        return renderer.getSceneManager().getRunningScene();
    }

    public void stop() {
        // the dialog stack and the toast are process-wide: leave them empty for the next test
        XDialogStackUtil.cleanDilog();
        ToastUtil.mToastUtil = null;
        ShadowHostContextImpl.vrManager = null;
        // controller is null when start failed before launch, and the singletons below are reset
        // anyway.
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        // the OS services are cached process-wide with the listeners of this run's engine
        BrisatoService.clearBrisatoService();
        BrisatoVR.destroyBrisatoVRService();
        BrisatoVR.destroyNVRSensor();
        BrisatoPluginManager.instance = null;
        // -1 is the value the SDK version is reset to for the next engine.
        BrisatoVRApi.NVR_SDK_VERSION = -1;
        XEngineSceneUtil.instance = null;
    }
}
