package com.brisato.lib.vr;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.HostBrisatoVRManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.opengl.Matrix;
import android.os.Looper;

import com.brisato.host.ShadowHostContextImpl;
import com.brisato.lib.vr.listener.NVRVerifyListener;
import com.brisato.lib.vr.tracker.HeadInfo;
import com.brisato.lib.vr.verify.BrisatoPluginManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * The VR activity, view and GL service brought up on the headset OS (its stand-in), then frames
 * driven by hand as the GL thread would.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BrisatoVRViewTest {
    public ActivityController<BrisatoVRActivity> controller;
    public BrisatoVRActivity activity;
    public BrisatoVRView view;
    public BrisatoVRServiceGL service;
    public final List<String> calls = new ArrayList<>();
    public final GL10 gl = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class[]{GL10.class},
            (proxy, method, args) -> method.getName().equals("glGetString") ? "OpenGL ES 3.2" : null);

    public final NVRStereoRenderer renderer = new NVRStereoRenderer() {
        @Override public void onSurfaceCreated(EGLConfig config) { calls.add("created"); }
        @Override public void onSurfaceChanged(int width, int height) { calls.add("changed " + width + "x" + height); }
        @Override public void onPreFrame(HeadInfo headInfo) { calls.add("pre"); }
        @Override public void onDrawEye(NVREye eye) { calls.add("eye " + eye.getType()); }
        @Override public void onFinFrame() { calls.add("fin"); }
        @Override public void onRendererShutdown() { calls.add("shutdown"); }
    };

    @Before
    public void setUp() {
        ShadowHostContextImpl.vrManager = new HostBrisatoVRManager(RuntimeEnvironment.getApplication(), "1.0", "test");
        ComponentName component = new ComponentName(RuntimeEnvironment.getApplication(), BrisatoVRActivity.class);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(BrisatoVRService.INTENT_CATEGORY_VR);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(component);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(component, filter);
    }

    public void bringUp() {
        controller = Robolectric.buildActivity(BrisatoVRActivity.class).create();
        activity = controller.get();
        view = new BrisatoVRView(activity);
        activity.setNVRView(view);
        view.setNVRRenderer(renderer);
        // The app token check is done (the OS skips it); the host stand-in would also answer
        // Android's own content-capture lookup in onResume, so it leaves now.
        ShadowHostContextImpl.vrManager = null;
        controller.start().resume().visible();
        shadowOf(Looper.getMainLooper()).idle();
        service = (BrisatoVRServiceGL) view.getBrisatoVRService();
    }

    @After
    public void tearDown() {
        BrisatoVR.destroyBrisatoVRService();
        BrisatoVR.destroyNVRSensor();
        BrisatoPluginManager.instance = null;
        BrisatoVRApi.NVR_SDK_VERSION = -1;
    }

    public void drawFrames(int count) {
        for (int i = 0; i < count; i++) {
            view.defaultRenderer.onDrawFrame(gl);
        }
    }

    @Test
    public void framesReachTheAppRendererForBothEyes() {
        bringUp();
        assertNotEquals(0, service.mNativeService);
        view.defaultRenderer.onSurfaceCreated(gl, null);
        view.defaultRenderer.onSurfaceChanged(gl, 1920, 1080);
        calls.clear();
        drawFrames(1);
        assertEquals(List.of("pre", "eye 0", "eye 1", "fin"), calls);
    }

    @Test
    public void failedVerifyIsDispatchedAndFreezesTheHeadPose() {
        final List<Integer> results = new ArrayList<>();
        BrisatoPluginManager.getInstance().registerVerifyListener(new NVRVerifyListener() {
            @Override public void onVerifyFailed(int respondID) { results.add(respondID); }
            @Override public void onVerifySuccess() { results.add(0); }
        });
        bringUp();
        // no SDK key: the engine reports it not found, which is failure 5
        assertEquals(List.of(5), results);

        service.startSensor(1);
        sendGyro(1_000_000_000L, 0f);
        sendGyro(2_000_000_000L, (float) Math.PI / 2);
        float[] identity = new float[16];
        Matrix.setIdentityM(identity, 0);
        assertArrayEquals(identity, service.preDraw().getHeadView(), 1e-6f);

        // the same quarter turn about y shows once the status is no failure
        ReflectionHelpers.setField(service, "verifyStatus", 0);
        float[] turned = new float[16];
        Matrix.setRotateM(turned, 0, -90f, 0f, 1f, 0f);
        assertArrayEquals(turned, service.preDraw().getHeadView(), 1e-4f);
    }

    public void sendGyro(long timestamp, float rateY) {
        SensorEvent event = SensorEventBuilder.newBuilder()
                .setSensor(ShadowSensor.newInstance(Sensor.TYPE_GYROSCOPE))
                .setTimestamp(timestamp).setValues(new float[]{0f, rateY, 0f}).build();
        service.nvrSensor.getNVRSensorListener().onSensorChanged(event);
    }
}
