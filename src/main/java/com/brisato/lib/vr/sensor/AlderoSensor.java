/*
 * Supplies head rotation matrices to a listener by polling orientation quaternions from a remote
 * bound service. start() binds the service. On connection the callback is registered and
 * permission is requested. A true pushPermission answer posts mRunable, which reposts itself on
 * the main-looper handler after every poll until stop() sets hasDestoryed. Each sample is turned
 * into Euler angles, its yaw is made relative to a baseline taken from the first sample or the
 * sample after reset(), and the angles are rebuilt into a quaternion and then a 4x4 matrix.
 */
package com.brisato.lib.vr.sensor;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.hardware.SensorManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.aldero.dataprovider.IService;
import com.aldero.dataprovider.IServiceCallback;
import com.aldero.dataprovider.Quaternion;
import com.aldero.utils.Md5Util;
import com.brisato.lib.vr.BrisatoVR;

public final class AlderoSensor extends NVRSensor {
    public NVRSensorListener listener;
    public Context mContext;
    public Handler mHandler;
    public boolean hasDestoryed;
    public final String servicePackage = "com.aldero.dataprovider";
    public final String serviceAction = "com.aldero.dataprovider.IService";
    public IService service = null;
    public ServiceConnection serviceConnection;
    /**
     * A value of -1 means no baseline has been captured yet, and the first successful poll
     * overwrites it.
     */
    public float machineInitYaw = -1.0f;
    /**
     * Set by reset() and cleared by the next poll once that poll has re-captured the baseline yaw,
     * so a reset takes effect on exactly one sample.
     */
    public boolean resetRequested = false;

    public Runnable mRunable = new Runnable() {
        @Override
        public final void run() {
            // Returning here also skips the repost at the end, so the loop stops until
            // pushPermission(true) posts it again.
            if (service == null)
                return;
            try {
                Quaternion quaternion = service.getQuaternion();
                if (quaternion != null) {
                    float[] values = quaternion.getValue();
                    // Reorders and negates the components into the x, y, z, w layout that
                    // getEulerAngles reads, so values[0] ends up as w.
                    float[] quatenion = new float[]{-values[2], values[3], -values[1], values[0]};
                    float[] euler = new float[3];
                    getEulerAngles(euler, quatenion);
                    if (machineInitYaw == -1) {
                        machineInitYaw = euler[1];
                        Log.d("ccc", "machineInitYaw = " + Math.toDegrees(machineInitYaw) + "," + euler[1]);
                    }
                    if (resetRequested) {
                        machineInitYaw = euler[1];
                        resetRequested = false;
                        Log.d("ccc", "reset=" + machineInitYaw + ",euler=" + euler[1]);
                    }
                    // Shifts the current yaw by 2π when it sits more than π away from the
                    // baseline, so the relative yaw stays within about ±π. For example, with a
                    // baseline of 3.0 and a yaw of -3.0, the difference is -6.0, the yaw becomes
                    // 3.283, and the result is 0.283 rather than -6.0.
                    if (machineInitYaw >= 0.0f) {
                        if ((euler[1] - machineInitYaw) <= -Math.PI) {
                            euler[1] = (float) (euler[1] + 2 * Math.PI);
                        }
                    } else if (machineInitYaw < 0
                            && (euler[1] - machineInitYaw) >= Math.PI) {
                        euler[1] = (float) (euler[1] - 2 * Math.PI);
                    }
                    euler[1] = euler[1] - machineInitYaw;
                    float[] rotationVector = new float[4];
                    // Only slot 1 (heading) was made relative. The other two angles pass through
                    // unchanged before the quaternion is rebuilt in x, y, z, w order, which is the
                    // order SensorManager expects.
                    getQuaternionFromEuler(rotationVector, euler);
                    float[] headRotationMatrix = new float[16];
                    // A 16-element array makes SensorManager fill a 4x4 matrix instead of a 3x3
                    // one.
                    SensorManager.getRotationMatrixFromVector(headRotationMatrix, rotationVector);
                    if (listener != null) {
                        listener.onHeadRotation(headRotationMatrix);
                    }
                }
            } catch (RemoteException e) {
                e.printStackTrace();
                Log.e("ccc", "getQuaternion failed : " + e.getLocalizedMessage());
            }
            // The handler uses the main looper, so polling runs back to back on the main thread
            // with no delay between samples.
            if (!hasDestoryed) {
                mHandler.post(mRunable);
            }
        }
    };

    /**
     * Writes heading (range -π to π) into slot 1, the other atan2 angle into slot 0, and the asin
     * angle (range -π/2 to π/2) into slot 2. q must hold x, y, z, w.
     */
    public static void getEulerAngles(float[] angles, float[] q) {
        float x = q[0];
        float y = q[1];
        float z = q[2];
        float w = q[3];
        float tmp = 2.0f * y;
        angles[1] = (float) Math.atan2(tmp * w - 2.0f * x * z,
                1.0f - 2.0f * y * y - 2.0f * z * z);
        angles[0] = (float) Math.atan2(2.0f * x * w - tmp * z,
                1.0f - 2.0f * x * x - 2.0f * z * z);
        angles[2] = (float) Math.asin(tmp * x + 2.0f * z * w);
    }

    /**
     * Reads the slots in the same layout that getEulerAngles writes them: e[1] heading, e[2]
     * pitch, e[0] roll. It writes q as x, y, z, w, with the scalar part in q[3].
     */
    public static void getQuaternionFromEuler(float[] q, float[] e) {
        double heading = e[1];
        double pitch = e[2];
        double roll = e[0];

        double sinHeading = Math.sin(heading / 2);
        double sinPitch = Math.sin(pitch / 2);
        double sinRoll = Math.sin(roll / 2);
        double cosHeading = Math.cos(heading / 2);
        double cosPitch = Math.cos(pitch / 2);
        double cosRoll = Math.cos(roll / 2);

        q[0] = (float) (sinHeading * sinPitch * cosRoll + cosHeading * cosPitch * sinRoll);
        q[1] = (float) (sinHeading * cosPitch * cosRoll + cosHeading * sinPitch * sinRoll);
        q[2] = (float) (cosHeading * sinPitch * cosRoll - sinHeading * cosPitch * sinRoll);
        q[3] = (float) (cosHeading * cosPitch * cosRoll - sinHeading * sinPitch * sinRoll);

    }

    public IServiceCallback serviceCallback = new IServiceCallback.Stub() {
        @Override
        public final void pushLogicSwitchEvent(int i) {

        }

        @Override
        public final void pushProblem(int i) {

        }

        @Override
        public final void pushPermission(boolean b) {
            if (b) {
                // Permission is the only trigger that starts polling, because start() only binds.
                mHandler.post(mRunable);
            } else {
                Log.d("ccc", "pushPermission:hasPermission=false");
            }
        }

        @Override
        public final void pushTouchEvent(int i, int i1, int i2, int i3) {

        }

        @Override
        public final void pushKeyEvent(int i, int i1) {

        }

        @Override
        public final void pushString(String s) {

        }
    };

    public AlderoSensor(BrisatoVR.SensorType sensorType) {
        super(sensorType);
        Log.d("ccc", "Aldero Sensor Init");

        // Android delivers these callbacks on the main thread, the same thread mRunable runs on,
        // so the fields are shared without locking.
        serviceConnection = new ServiceConnection() {
            @Override
            public final void onServiceConnected(ComponentName componentName, IBinder iBinder) {
                service = IService.Stub.asInterface(iBinder);
                Log.d("ccc", "mOtgService == null --> " + (service == null));
                if (service != null) {
                    try {
                        // Unregistering first drops any callback left from an earlier connection
                        // before registering again.
                        service.unregisterCallback(serviceCallback);
                        service.registerCallback(serviceCallback);
                        // mContext is set in start() before bindService, so start() must come
                        // before any connection. The answer to this request comes back through
                        // pushPermission.
                        String authStr = Md5Util.getMd5String(mContext);
                        service.permissionObtain(authStr);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                        Log.e("ccc", e.getLocalizedMessage());
                    }
                }
            }

            @Override
            public final void onServiceDisconnected(ComponentName componentName) {
                if (service != null) {
                    service = null;
                }
            }
        };
    }

    @Override
    public final void start(Context context, int mode, NVRSensorListener sensorListener) {
        resetRequested = false;
        hasDestoryed = false;
        this.listener = sensorListener;
        this.mContext = context;
        // The handler must exist before permission arrives, because pushPermission posts to it.
        mHandler = new Handler(mContext.getMainLooper());


        Intent it = new Intent(serviceAction);
        it.setPackage(servicePackage);
        context.bindService(it, serviceConnection, Context.BIND_AUTO_CREATE);
        Log.d("ccc", "Aldero Sensor start");

    }

    @Override
    public final void reset() {
        resetRequested = true;
    }

    @Override
    public final void stop() {
        // Makes stop() idempotent, since hasDestoryed is set only at its end.
        if (hasDestoryed)
            return;

        Log.d("ccc", "Aldero Sensor stop " + (serviceConnection == null));

        if (service != null) {
            try {
                service.unregisterCallback(serviceCallback);
                service = null;
            } catch (RemoteException e) {
                e.printStackTrace();
                Log.e("ccc", e.getLocalizedMessage());
            }
        }
        if (serviceConnection != null) {
            mContext.unbindService(serviceConnection);
        }
        resetRequested = false;
        hasDestoryed = true;
        if (mHandler != null) {
            // Removes any queued poll, and because hasDestoryed is already true, a poll that is
            // running cannot repost.
            mHandler.removeCallbacks(mRunable);
        }
    }

}
