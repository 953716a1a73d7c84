/*
 * Brings up the VR view and its GL service under Robolectric with native graphics, then calls the
 * GL renderer by hand. It checks the order of callbacks to the app renderer, how the SDK key
 * verify status gates head tracking, recording and plugins, the screenshot-to-PNG path, and the
 * reading of the SDK config file. Smaller tests cover HeadInfo, SensorDataManager and polling of
 * the external sensor. Much of this state lives in static singletons: the service, sensor, plugin
 * manager, video capture, SDK version and service registry. tearDown resets them after every test,
 * so one test's verify outcome or capture cannot reach the next.
 */
package com.brisato.lib.vr;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.opengl.Matrix;
import android.os.Bundle;
import android.os.Looper;

import com.brisato.lib.vr.listener.NVRScreenShotListener;
import com.brisato.lib.vr.listener.NVRVerifyListener;
import com.brisato.lib.vr.listener.NVRVideoCaptureListener;
import com.brisato.lib.vr.sensor.AlderoSensor;
import com.brisato.lib.vr.tracker.HeadInfo;
import com.brisato.lib.vr.tracker.SensorDataManager;
import com.brisato.lib.vr.verify.BrisatoPluginManager;
import com.brisato.lib.vr.video.BrisatoVideoCapture;
import com.brisato.service.BrisatoRecordService;
import com.brisato.service.BrisatoService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * The VR view and GL service brought up, then frames driven by hand as the GL thread would.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BrisatoVRViewTest {
    /**
     * Set by bringUp and still null before it. Tests that never call bringUp don't use these
     * fields.
     */
    public BrisatoVRView view;
    public BrisatoVRServiceGL service;
    /**
     * Each renderer callback appends one entry here, in call order, so tests compare whole
     * sequences.
     */
    public final List<String> calls = new ArrayList<>();
    /**
     * Every GL10 call on this proxy returns null, except glGetString, which reports an ES 3.2
     * version string. This lets the renderer run without a real GL context.
     */
    public final GL10 gl = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class[]{GL10.class},
            (proxy, method, args) -> method.getName().equals("glGetString") ? "OpenGL ES 3.2" : null);

    /**
     * The entries include the surface size and eye type, so the asserts check arguments as well as
     * order.
     */
    public final NVRStereoRenderer renderer = new NVRStereoRenderer() {
        @Override public void onSurfaceCreated(EGLConfig config) { calls.add("created"); }
        @Override public void onSurfaceChanged(int width, int height) { calls.add("changed " + width + "x" + height); }
        @Override public void onPreFrame(HeadInfo headInfo) { calls.add("pre"); }
        @Override public void onDrawEye(NVREye eye) { calls.add("eye " + eye.getType()); }
        @Override public void onFinFrame() { calls.add("fin"); }
        @Override public void onRendererShutdown() { calls.add("shutdown"); }
    };

    /**
     * The view and service as an app brings them up. An activity is left out: off the headset OS
     * its creation stops at the engine's app-token check, which stays in force, so this begins
     * behind it.
     */
    public void bringUp() {
        // The renderer is set before attach. Resume follows attach, and the main looper is idled
        // so startup work posted during resume has run before the service is read.
        view = new BrisatoVRView(RuntimeEnvironment.getApplication());
        view.setNVRRenderer(renderer);
        view.onAttachedToWindow();
        view.onResume();
        shadowOf(Looper.getMainLooper()).idle();
        service = (BrisatoVRServiceGL) view.getBrisatoVRService();
    }

    @After
    public void tearDown() {
        // Releases the shared service and sensor, then clears the plugin manager. The next
        // getInstance then builds a fresh one with no listeners or grants.
        BrisatoVR.destroyBrisatoVRService();
        BrisatoVR.destroyNVRSensor();
        BrisatoPluginManager.instance = null;
        // -1 resets the cached SDK version so the next bring-up reads it again.
        BrisatoVRApi.NVR_SDK_VERSION = -1;
        BrisatoVideoCapture.clear();
        BrisatoService.clearBrisatoService();
    }

    @Test
    public void framesReachTheAppRendererForBothEyes() {
        bringUp();
        // A non-zero native handle shows the native side of the service was created.
        assertNotEquals(0, service.mNativeService);
        view.defaultRenderer.onSurfaceCreated(gl, null);
        view.defaultRenderer.onSurfaceChanged(gl, 1920, 1080);
        assertEquals(List.of("created", "changed 1920x1080"), calls);
        calls.clear();
        // One frame must give exactly one pre call, then eye 0, then eye 1, then fin.
        view.defaultRenderer.onDrawFrame(gl);
        assertEquals(List.of("pre", "eye 0", "eye 1", "fin"), calls);

        // leaving: pause, then detach, which releases the shared service
        view.onPause();
        view.onDetachedFromWindow();
        assertNull(BrisatoVR.getUsingBrisatoVRServiceGL());
    }

    @Test
    public void failedVerifyIsDispatchedAndFreezesTheHeadPose() {
        final List<Integer> results = new ArrayList<>();
        // The listener is registered before bringUp because the verify result is reported during
        // bring-up.
        BrisatoPluginManager.getInstance().registerVerifyListener(new NVRVerifyListener() {
            @Override public void onVerifyFailed(int respondID) { results.add(respondID); }
            @Override public void onVerifySuccess() { results.add(0); }
        });
        bringUp();
        // no SDK key: the engine reports it not found, which is failure 5
        assertEquals(List.of(5), results);

        // Two gyro samples one second apart, with a y rate of 0 and then π/2. Integrated, that is
        // a quarter turn about y, yet under the failed status the head view must stay at identity.
        service.startSensor(1);
        sendGyro(1_000_000_000L, 0f);
        sendGyro(2_000_000_000L, (float) Math.PI / 2);
        float[] identity = new float[16];
        Matrix.setIdentityM(identity, 0);
        assertArrayEquals(identity, service.preDraw().getHeadView(), 1e-6f);

        // recording is refused too: the record plugin is not granted
        final boolean[] refused = new boolean[1];
        // The recording service comes from the shared registry. tearDown clears that registry.
        BrisatoRecordService record = BrisatoService.getBrisatoService(BrisatoService.TYPE.VIDEO_CAPTURE, view.getContext());
        BrisatoVideoCapture.getInstance().startCapture(new NVRVideoCaptureListener() {
            @Override public void onSuccess() { }
            @Override public void onFailed() { refused[0] = true; }
        }, record, null, 4000000, 10);
        assertTrue(refused[0]);
        // After the refusal, capture must not be marked as started.
        assertFalse(BrisatoVideoCapture.getInstance().isStartCaptured());

        // the same quarter turn about y shows once the status is no failure
        ReflectionHelpers.setField(service, "verifyStatus", 0);
        // A -90° rotation about y is the pose that the same two samples give once tracking is
        // live. The 1e-4 tolerance leaves room for float integration error.
        float[] turned = new float[16];
        Matrix.setRotateM(turned, 0, -90f, 0f, 1f, 0f);
        assertArrayEquals(turned, service.preDraw().getHeadView(), 1e-4f);
    }

    @Test
    public void verifyOutcomesGrantOnlyTheDeclaredPlugins() {
        String pkg = RuntimeEnvironment.getApplication().getPackageName();
        Bundle metaData = new Bundle();
        // Plugin ids are declared in the app's meta-data as a comma list with a space after the
        // comma.
        metaData.putString(BrisatoPluginManager.META_DATA_PLUGIN_IDS, "4, 6");
        // The meta-data is put on the package info held by the shadow package manager, before
        // initEngineSDKType reads it.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(pkg).applicationInfo.metaData = metaData;
        // the VR activity reads the declarations on create
        BrisatoPluginManager.getInstance().initEngineSDKType(RuntimeEnvironment.getApplication(), null);
        final List<Integer> results = new ArrayList<>();
        BrisatoPluginManager.getInstance().registerVerifyListener(new NVRVerifyListener() {
            @Override public void onVerifyFailed(int respondID) { results.add(respondID); }
            @Override public void onVerifySuccess() { results.add(0); }
        });
        bringUp();
        BrisatoPluginManager plugins = BrisatoPluginManager.getInstance();
        // Before the key is verified, even a declared plugin is not supported.
        assertFalse(BrisatoVR.isPluginSupported(plugins.getRecordPluginId()));

        // the engine reports the key verified: success, and the declared ids are granted
        service.notifySDKKeyVerifyStatusFromNative(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, service.getVerifyStatus());
        assertTrue(BrisatoVR.isPluginSupported(plugins.getRecordPluginId()));
        assertTrue(BrisatoVR.isPluginMarkerDeclared());
        // The SLAM plugin id is absent from the declared list and stays ungranted after success.
        assertFalse(BrisatoVR.isPluginSupported(plugins.getSLAMPluginId()));

        // an expired keystore turns the outcome into failure 7 and withdraws the plugins
        ReflectionHelpers.setField(service, "keyStoreInvalid", true);
        // With the keystore flag set, a result of 0 sent again is turned into failure 7.
        service.notifyVerifyResult(0, service.getPluginIds());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(7, service.getVerifyStatus());
        // The listener saw 5 at bring-up, 0 on success and 7 after the keystore flag.
        assertEquals(List.of(5, 0, 7), results);
        assertFalse(BrisatoVR.isPluginSupported(plugins.getRecordPluginId()));
    }

    @Test
    public void screenShotOfTheFrameIsWrittenAsPng() throws Exception {
        bringUp();
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "shot.png");
        // The listener may be called off the test thread, so a latch with a 10-second limit waits
        // for it.
        final CountDownLatch done = new CountDownLatch(1);
        final boolean[] ok = new boolean[1];
        service.startScreenShot(file.getPath(), 0, 0, 0, 0, new NVRScreenShotListener() {
            @Override public void onSuccess() { ok[0] = true; done.countDown(); }
            @Override public void onFailed() { done.countDown(); }
        });
        // the engine answers key 302 with the frame's RGBA pixels: 4 x 2 opaque red
        byte[] rgba = new byte[4 * 2 * 4];
        // Each 4-byte pixel gets R and A set to 0xff, with G and B left at 0, so every pixel is
        // opaque red.
        for (int i = 0; i < rgba.length; i += 4) {
            rgba[i] = (byte) 0xff;
            rgba[i + 3] = (byte) 0xff;
        }
        // The key carries the 4-by-2 size, and the decoded PNG must come back 4 pixels wide.
        service.setBytesArray("screenshot_4_2", rgba);
        assertTrue(done.await(10, TimeUnit.SECONDS));
        assertTrue(ok[0]);
        byte[] bytes = java.nio.file.Files.readAllBytes(file.toPath());
        Bitmap png = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        assertEquals(4, png.getWidth());
        assertEquals(Color.RED, png.getPixel(1, 1));
        // Releases the service. The method name is spelled as the class defines it.
        service.destory();
    }

    @Test
    public void lastSdkConfigLineWithoutNewlineIsRead() throws Exception {
        File config = BrisatoVR.getSDKConfigFile();
        // The enable flag is on the last line, which has no trailing newline. A reader that drops
        // an unterminated last line would leave the flag false.
        java.nio.file.Files.write(config.toPath(), "left_extra_rot_x=5\nextra_rot_enable=1".getBytes());
        try {
            bringUp();
            // The file is parsed on a separate thread, which is joined before the flag is read.
            service.fileLoadThread.join();
            assertTrue(service.isExtraRotationEnabled);
        } finally {
            // The config file stays outside the test's own folders, so it is deleted even if an
            // assert fails; later bring-ups would otherwise read it.
            config.delete();
        }
    }

    @Test
    public void resettingTheHeadPositionClearsTheTranslationOnly() {
        HeadInfo head = new HeadInfo();
        float[] moved = new float[16];
        Matrix.setIdentityM(moved, 0);
        Matrix.translateM(moved, 0, 1f, 2f, 3f);
        // Only the translation (1, 2, 3) differs from identity, so after the reset the view must
        // equal identity exactly.
        head.updateHeadView(moved);
        head.resetHeadViewPosition();
        float[] identity = new float[16];
        Matrix.setIdentityM(identity, 0);
        assertArrayEquals(identity, head.getHeadView(), 0f);
    }

    @Test
    public void collectingSamplesInTestModeStillGivesTheRealHeadView() {
        HeadInfo head = new HeadInfo();
        // These test flags are static, so the finally block restores them for the other tests.
        HeadInfo.setEnableTest(true);
        HeadInfo.setEnableTestMode(HeadInfo.TEST_MODE_COLLECT);
        try {
            // In collect mode, the head view fetched by the draw tag must still equal the plain
            // head view.
            assertArrayEquals(head.getHeadView(), head.getHeadViewByTag(HeadInfo.TAG_DRAW), 0f);
        } finally {
            HeadInfo.setEnableTest(false);
            HeadInfo.setEnableTestMode(HeadInfo.TEST_MODE_TW);
        }
    }

    @Test
    public void resumingSensorsAgainDropsTheEarlierRegistration() {
        SensorDataManager manager = new SensorDataManager(RuntimeEnvironment.getApplication(), 200);
        SensorEventListener first = newSensorListener();
        SensorEventListener second = newSensorListener();
        // The second resume comes with no pause in between. The manager must unregister the first
        // listener itself.
        manager.resume(first);
        manager.resume(second);
        assertFalse(shadowOf(manager.getSensorManager()).hasListener(first));
        assertTrue(shadowOf(manager.getSensorManager()).hasListener(second));
        // Unregisters the remaining listener so the sensor manager is left empty.
        manager.pause();
    }

    @Test
    public void alderoPollingStopsWhenItsServiceDisconnects() throws Exception {
        // No assertion: the test passes if the final idle runs without throwing once the service
        // has disconnected. Permission is granted before that point, which starts polling.
        AlderoSensor sensor = new AlderoSensor(BrisatoVR.SensorType.ALDERO);
        sensor.start(RuntimeEnvironment.getApplication(), 0, null);
        shadowOf(Looper.getMainLooper()).idle();
        // permission granted starts polling, then the provider goes away before the first poll
        sensor.serviceCallback.pushPermission(true);
        sensor.serviceConnection.onServiceDisconnected(null);
        shadowOf(Looper.getMainLooper()).idle();
    }

    public SensorEventListener newSensorListener() {
        return new SensorEventListener() {
            @Override public void onSensorChanged(SensorEvent event) { }
            @Override public void onAccuracyChanged(Sensor sensor, int accuracy) { }
        };
    }

    /**
     * Builds a gyroscope event with only a y rate. It is handed straight to the service sensor's
     * listener, bypassing SensorManager, so the timestamps are exact.
     */
    public void sendGyro(long timestamp, float rateY) {
        SensorEvent event = SensorEventBuilder.newBuilder()
                .setSensor(ShadowSensor.newInstance(Sensor.TYPE_GYROSCOPE))
                .setTimestamp(timestamp).setValues(new float[]{0f, rateY, 0f}).build();
        service.nvrSensor.getNVRSensorListener().onSensorChanged(event);
    }
}
