/*
 * Bridges sensor input between a six-DOF device service and the phone's own sensors, forwarding
 * readings to an NVRSensorListener. start decides whether to read phone sensors itself: a system
 * property sets usingQualcommSdk, later checks may clear it, and a native switch value can
 * override every earlier check. Phone sensors are read through a SensorDataManager only when that
 * flag is false and the service is not in cardboard mode. Each phone event goes first to the
 * optional sensorEventListener, then to sensorListener only while the six-DOF device is
 * disconnected or in position mode. stop, reset, destroy and the service setter are forwarded to
 * the six-DOF service that the constructor looks up.
 */
package com.brisato.lib.vr.sensor;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.util.Log;

import com.brisato.interaction.NVRInteractionManager;
import com.brisato.lib.vr.BrisatoVR;
import com.brisato.lib.vr.BrisatoVRService;
import com.brisato.lib.vr.tracker.SensorDataManager;
import com.brisato.service.Brisato6DOFService;
import com.brisato.service.BrisatoService;

/**
 * M_comment: External Ext Sensor < Android sensor & AGM >
 * Sensor data of the six-DOF device is used while it is connected; otherwise, or in position mode,
 * the Android phone sensors are forwarded.
 */


/********* NVR Sensors *********
 *  BrisaTo Ext Sensor < AGM & others >
 */

public final class ExtAndroidSensor extends NVRSensor implements Brisato6DOFService.IBrisato6DOFListener {

    /**
     * When true, start creates no SensorDataManager; recomputed on every start.
     */
    public boolean usingQualcommSdk = false;
    /**
     * Created lazily in start and reused on later starts; stop and destroy set it to null.
     */
    public SensorDataManager sensorDataManager = null;

    public ExtAndroidSensor(Context context, BrisatoVR.SensorType sensorDataSource) {
        super(sensorDataSource);

        Log.d("ccc", "ExtAndroid Sensor Init");

        brisato6DOFService = (Brisato6DOFService) BrisatoService
                .getBrisatoService(BrisatoService.TYPE.SIX_DOF, context);
    }

    @Override
    public final void start(Context context, int trackingType,
                            final NVRSensorListener listener) {

        Log.d("ccc", "AndroidExtSensor start sensor");

        // Returning here leaves sensorListener and trackingType as they were, so isStarted reports
        // the previous state.
        if (BrisatoVR.isPluginMarkerDeclared() && getBrisatoVRService() != null && !getBrisatoVRService().isDFTMode()&&
                NVRInteractionManager.getInstance().isInteractionSDKEnabled()) {
            BrisatoVR.logError("---Not Need Start Sensor Marker---");
            return;
        }

        // Registering this object is what routes the device's head positions into onHeadPosition.
        if (brisato6DOFService != null) {
            brisato6DOFService.registerBrisato6DOFListener(this);
            brisato6DOFService.start();
        }

        this.sensorListener = listener;
        this.trackingType = trackingType;


        // Only the exact value "1" turns the flag on; a missing property yields the default "0".
        String flag = BrisatoVR.getSystemProperty(
                "",
                "0");
        usingQualcommSdk = "1".equals(flag);


        // Engine type 3 without Unity DTR support forces phone sensors.
        if (getBrisatoVRService() != null && getBrisatoVRService().getEngineType() == 3
                && !getBrisatoVRService().getPlatform().isSupportUnityDTR()) {
            usingQualcommSdk = false;
        }

        boolean isCardboard = (getBrisatoVRService() != null && getBrisatoVRService()
                .isCardboardMode());

        if (usingQualcommSdk && BrisatoVR.isPluginMarkerDeclared()) {
            usingQualcommSdk = false;
            Log.w("ccc", "marker service use sensor in Qualcomm platform !!!");
        }

        // Checked last, so value 1 forces false and 2 forces true regardless of the checks above;
        // any other value leaves the flag unchanged.
        if (getBrisatoVRService() != null) {
            int lockType = getBrisatoVRService().getIntValue(BrisatoVRService.NVR_EXT_SENSOR_SWITCH);
            if (lockType == 1) {
                usingQualcommSdk = false;
                BrisatoVR.logDebug("Change usingQualcommSDK to false by native switch !");
            } else if (lockType == 2) {
                usingQualcommSdk = true;
                BrisatoVR.logDebug("Change usingQualcommSDK to true by native switch !");
            }
        }

        Log.d("ccc", "Qual_" + usingQualcommSdk + ",Card_" + isCardboard);

        // This is the only branch that reads Android sensors.
        if (!usingQualcommSdk
                && !isCardboard) {

            if (sensorDataManager == null) {
                sensorDataManager = new SensorDataManager(context, trackingType);
            }
            final ExtAndroidSensor owner = this;

            // Restarts the timeout clock so the 300-second check below counts from this start
            // rather than from an old timestamp.
            brisato6DOFService.setLastValsaTraEventTime(System.currentTimeMillis());

            sensorDataManager.resume(new SensorEventListener() {

                @Override
                public void onSensorChanged(SensorEvent sensorEvent) {

                    if(sensorEventListener != null)
                    {
                        sensorEventListener.onSensorChanged(sensorEvent);
                    }

                    if (brisato6DOFService != null) {
                        if (brisato6DOFService.isDeviceConnected()) {
                            // Example: if the stored time is 301000 ms ago, dt is 301000, which
                            // exceeds 300000, so the device data is treated as timed out.
                            long dt = System.currentTimeMillis() - brisato6DOFService.getLastValsaTraEventTime();

                            if(dt > 300000) {

                                // Setting the key to 0 switches the service to the phone sensors.
                                brisatoVRService.setIntKeyValue(BrisatoVRService.NVR_EXT_SENSOR, 0);

                                brisato6DOFService.resetDeviceInfo();

                                brisatoVRService.setIntKeyValue(BrisatoVRService.NVR_EXT_SENSOR_MODE_TYPE, brisato6DOFService.getModeType());
                                // Moving the stored time 1800000 ms ahead makes dt negative, so
                                // this block cannot fire again until about 2100000 ms later unless
                                // the time is set again.
                                brisato6DOFService.setLastValsaTraEventTime(System.currentTimeMillis() + 1800000);

                                Log.d("ccc","Ext Device Sensor Data TimeOut , > 300s !!! So We use android sensor ......");
                            }
                        }
                    }

                    // Requires a non-null six-DOF service; with a connected device outside
                    // position mode the phone event is withheld.
                    if (owner.sensorListener != null) {
                        if (brisato6DOFService != null) {
                            if (!brisato6DOFService.isDeviceConnected()
                                    || brisato6DOFService.isPositionMode()) {

                                owner.sensorListener.onSensorChanged(sensorEvent);
                            }
                        }
                    }
                }

                @Override
                public void onAccuracyChanged(Sensor sensor, int accuracy) {

                    if(sensorEventListener != null) {

                        sensorEventListener.onAccuracyChanged(sensor, accuracy);
                    }

                    // Same gate as onSensorChanged, so accuracy changes follow the same source as
                    // the data.
                    if (owner.sensorListener != null) {
                        if (brisato6DOFService != null) {
                            if ((!brisato6DOFService.isDeviceConnected() || brisato6DOFService
                                    .isPositionMode())) {
                                owner.sensorListener.onAccuracyChanged(sensor, accuracy);
                            }
                        }
                    }
                }
            });

            // register the AGM sensor listeners
            if (autoRegisterEnabled) {
                // Runs only if autoRegisterAGMListener was called before this start; stop clears
                // the flag, so it must be called again before each restart.
                sensorDataManager.registerListener(201);
                sensorDataManager.registerListener(200);
                sensorDataManager.registerListener(202);
            }
        }

        ValsaTraConfig.getInstance();
    }

    @Override
    public final void stop() {
        // The auto-register flag is cleared only when a manager existed.
        if (sensorDataManager != null) {
            sensorDataManager.pause();
            sensorDataManager = null;

            autoRegisterEnabled = false;
        }

        // Unregistering before stop ends head-position callbacks to this object.
        if (brisato6DOFService != null) {
            brisato6DOFService.unregisterBrisato6DOFListener(this);
            brisato6DOFService.stop();
        }

        ValsaTraConfig.getInstance();
    }

    @Override
    public final void reset() {
        if (brisato6DOFService != null) {
            brisato6DOFService.reset();
        }
    }

    @Override
    public final void destroy() {
        // destroy drops references without pausing sensorDataManager; stop is what pauses it.
        brisatoVRService = null;

        if (brisato6DOFService != null) {
            brisato6DOFService.destroy();
            brisato6DOFService = null;
        }

        sensorDataManager = null;

        sensorListener = null;
    }

    @Override
    public final boolean hasRotationMode() {
        if (brisato6DOFService != null) {
            return brisato6DOFService.hasRotationMode();
        }

        // Falls back to NVRSensor's false when no six-DOF service is held.
        return super.hasRotationMode();
    }

    @Override
    public final SensorDataManager getSensorDataManager() {
        return sensorDataManager;
    }

    @Override
    public final void setBrisatoVRService(BrisatoVRService brisatoVRService) {
        // Passes the same BrisatoVRService to the six-DOF service so both share it.
        super.setBrisatoVRService(brisatoVRService);

        if (brisato6DOFService != null) {
            brisato6DOFService.setBrisatoVRService(brisatoVRService);
        }
    }

    @Override
    public final void onHeadPosition(float[] headPosition) {
        // Forwarded unchanged; a null sensorListener, as after destroy, drops it.
        if (sensorListener != null) {
            sensorListener.onHeadPosition(headPosition);
        }
    }
}
