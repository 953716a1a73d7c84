/*
 * Brings up a VR view in an activity with the Cardboard path switched on, so the view's service is
 * the Cardboard one. It then drives the GL renderer that service gets from its Cardboard API
 * through one surface setup and one frame. The app renderer records each callback, and the
 * assertion checks for surface creation, the size, a pre-frame call, both eyes and a finishing
 * call, in that order. A second test sends the adb command receiver a broadcast with no key.
 * Because the switch, sensor, service and capture singletons are static, tearDown resets each one.
 */
package com.brisato.lib.vr;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.opengl.GLSurfaceView;
import android.view.Surface;

import com.brisato.lib.vr.tracker.HeadInfo;
import com.brisato.lib.vr.video.BrisatoVideoCapture;
import com.brisato.service.BrisatoService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.egl.EGLConfig;

/**
 * The Cardboard service under the Cardboard SDK's stand-in: the SDK's renderer drives the app's
 * renderer, one frame a time, both eyes.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BrisatoVRServiceCardboardTest {
    /**
     * Each test gets a new list, since JUnit makes a new instance for each test.
     */
    public final List<String> calls = new ArrayList<>();

    @After
    public void tearDown() {
        // The static switches and singletons are put back so the next test, in this class or
        // another, starts on the default path.
        EnvChecker.useCardboardSDK = false;
        BrisatoVR.destroyBrisatoVRService();
        BrisatoVR.destroyNVRSensor();
        BrisatoVRApi.NVR_SDK_VERSION = -1;
        EnvChecker.attachedActivity = null;
        BrisatoVideoCapture.clear();
        BrisatoService.clearBrisatoService();
    }

    /**
     * Sets the Cardboard switch before anything is built. It then registers the activity with a
     * main intent filter carrying the VR category, so the package manager can resolve it.
     */
    private static Activity cardboardActivity() {
        EnvChecker.useCardboardSDK = true;
        ComponentName component = new ComponentName(RuntimeEnvironment.getApplication(), Activity.class);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(BrisatoVRService.INTENT_CATEGORY_VR);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(component);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(component, filter);
        return Robolectric.buildActivity(Activity.class).create().get();
    }

    @Test
    public void cardboardFramesReachTheAppRendererForBothEyes() {
        Activity activity = cardboardActivity();
        // The display is rotated to 90 degrees before the view exists, so the view sees that
        // rotation when it is created.
        shadowOf(activity.getWindowManager().getDefaultDisplay()).setRotation(Surface.ROTATION_90);
        BrisatoVRView view = new BrisatoVRView(activity);
        BrisatoVRServiceCardboard service = (BrisatoVRServiceCardboard) view.getBrisatoVRService();
        NVRStereoRenderer renderer = new NVRStereoRenderer() {
            @Override public void onSurfaceCreated(EGLConfig config) { calls.add("created"); }
            @Override public void onSurfaceChanged(int width, int height) { calls.add("changed " + width + "x" + height); }
            @Override public void onPreFrame(HeadInfo headInfo) { calls.add("pre"); }
            @Override public void onDrawEye(NVREye eye) { calls.add("eye " + eye.getType()); }
            @Override public void onFinFrame() { calls.add("fin"); }
            @Override public void onRendererShutdown() { calls.add("shutdown"); }
        };
        view.setNVRRenderer(renderer);
        // the GL renderer the SDK handed the view; asked again for it here
        GLSurfaceView.Renderer glRenderer = service.mCardboardApi.setRenderer(service);
        // The GL and EGL config arguments are null here, and the test relies on this path not
        // touching them.
        glRenderer.onSurfaceCreated(null, null);
        glRenderer.onSurfaceChanged(null, 1920, 1080);
        glRenderer.onDrawFrame(null);
        // Eye types 0 and 1 show that each eye is drawn once within a single frame, between pre
        // and fin.
        assertEquals(List.of("created", "changed 1920x1080", "pre", "eye 0", "eye 1", "fin"), calls);
    }

    @Test
    public void adbCommandWithoutKeyIsIgnored() {
        Activity activity = cardboardActivity();
        BrisatoVRServiceCardboard service = (BrisatoVRServiceCardboard) new BrisatoVRView(activity).getBrisatoVRService();
        // an adb broadcast that carries only a value: the receiver must not throw
        service.new NVRActionReceiver().onReceive(activity, new Intent("com.brisato.adb.cmd").putExtra("CMD_VALUE", 1));
    }
}
