package com.brisato.lib.vr;

import android.app.Activity;
import android.hardware.Sensor;
import android.opengl.GLSurfaceView;
import android.opengl.Matrix;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

/**
 * Robolectric stand-in for the few natives of the VR engine (libnvr_v2, not here) whose default
 * answer would stop a job: init hands out a handle, the platform has no specifics, the head pose comes from the gyroscope data the
 * service forwards (integrated, no fusion or prediction), and every eye may be drawn. There is no
 * licence server here, so at init the engine reports the SDK key as not found, as it does when it
 * cannot verify one. All other natives keep Robolectric's 0/false/null.
 */
@Implements(BrisatoVRServiceGL.class)
public class ShadowBrisatoVRServiceGL {
    public static final int KEY_STATUS_NOT_FOUND = 2;

    @RealObject
    public BrisatoVRServiceGL realService;

    /** Rotation of the device since init; the head view is its inverse. */
    public final float[] deviceRotation = identity();
    public long lastGyroTimestamp;

    public static float[] identity() {
        float[] m = new float[16];
        Matrix.setIdentityM(m, 0);
        return m;
    }

    @Implementation
    protected long initNativeApi(GLSurfaceView view, Activity activity, int type) {
        realService.notifySDKKeyVerifyStatusFromNative(KEY_STATUS_NOT_FOUND);
        return System.identityHashCode(realService) | 1L;
    }

    /** No platform specifics: tracking source 0, no vsync. */
    @Implementation
    protected long[] getPlatformInfo(long nativeService) {
        return new long[]{0, 0};
    }

    @Implementation
    protected void onRevSensorData(long nativeService, int sensorType, long timestamp, int accuracy, float[] values) {
        if (sensorType != Sensor.TYPE_GYROSCOPE) {
            return;
        }
        if (lastGyroTimestamp != 0) {
            float dt = (timestamp - lastGyroTimestamp) * 1e-9f;
            float rate = Matrix.length(values[0], values[1], values[2]);
            if (rate > 0 && dt > 0) {
                float[] step = new float[16];
                Matrix.setRotateM(step, 0, (float) Math.toDegrees(rate * dt), values[0], values[1], values[2]);
                float[] result = new float[16];
                Matrix.multiplyMM(result, 0, deviceRotation, 0, step, 0);
                System.arraycopy(result, 0, deviceRotation, 0, 16);
            }
        }
        lastGyroTimestamp = timestamp;
    }

    @Implementation
    protected float[] preDraw(long nativeService) {
        float[] headView = new float[16];
        Matrix.transposeM(headView, 0, deviceRotation, 0);
        return headView;
    }

    @Implementation
    protected int preDrawEye(long nativeService, int eye) {
        return 0;
    }
}
