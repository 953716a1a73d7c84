/*
 * Holds one process-wide six-degrees-of-freedom configuration: a working mode, a type, and the
 * qualcommSdk flag. init() fills mode and type from app metadata, falling back to system
 * parameters, and pushes them into the VR service. When nothing was configured,
 * updateValsaTraMode() later derives the mode from whether a camera is present. sixModeSource
 * records which of these paths set the values. Position samples are forwarded to the six-DOF
 * service only in mode 0. clear() empties the singleton so the next getInstance() starts fresh.
 */
package com.brisato.lib.vr.sensor;

import android.content.Context;
import android.util.Log;

import com.brisato.lib.vr.BrisatoVR;
import com.brisato.lib.vr.BrisatoVRService;
import com.brisato.lib.vr.TrackerMode;
import com.brisato.service.Brisato6DOFService;
import com.brisato.service.BrisatoCameraDevice;
import com.brisato.service.BrisatoCameraService;
import com.brisato.service.BrisatoService;

/**
 * 六自由度数据配置
 */

public class ValsaTraConfig {

    /**
     * Marked volatile so the double-checked locking in getInstance publishes a fully constructed
     * object to other threads.
     */
    public static volatile ValsaTraConfig sInstance;

    //六自由度工作模式
    public int valsaTraMode = -1;
    //六自由度类型
    public int valsaTraType = 0;
    //是否为高通sdk
    public boolean qualcommSdk = false;
    //是否已经从底层获取六自由度相关参数配置
    public int sixModeSource = -1;//-1:unread;0:read from properties;1:set by updateValsaTraMode

    public BrisatoVRService mBrisatoVRService;
    public BrisatoCameraDevice cameraDevice;
    public BrisatoCameraService cameraService;

    public Context mContext;
    public Brisato6DOFService brisato6DOFService;

    public static ValsaTraConfig getInstance() {
        if (sInstance == null) {
            synchronized (ValsaTraConfig.class) {
                if (sInstance == null) {
                    sInstance = new ValsaTraConfig();
                }
            }
        }
        return sInstance;
    }

    public final void init(BrisatoVRService service, Context context) {
        this.mContext = context;
        String localValsaTraMode = "";
        String localValsaTraType = "";
        Integer tmp = null;

        //1  qualcomm sdk
        //0 or invalid:not qualcomm sdk
        String isQualcommSdk = BrisatoVR.getSystemProperty("", "0");
        // Only the exact string "1" turns the flag on; any other value leaves it false.
        qualcommSdk = "1".equals(isQualcommSdk);

        Log.d("ccc", isQualcommSdk + ", qualcomm sdk." + qualcommSdk);

        brisato6DOFService = (Brisato6DOFService) BrisatoService.getBrisatoService(BrisatoService.TYPE.SIX_DOF, mContext);

        //Read from system properties
        localValsaTraMode = BrisatoVR.getSystemParameters("");
        localValsaTraType = BrisatoVR.getSystemParameters("");

        //read from app configurations
        String appValsaTraMode = BrisatoVR.getMetaData(mContext, "");
        String appValsaTraType = BrisatoVR.getMetaData(mContext, "");

        //Local manifest configuration overwrite Local system configuration
        if (appValsaTraMode != null && appValsaTraMode.length() > 0) {
            tmp = Integer.valueOf(appValsaTraMode);
            valsaTraMode = tmp;
        } else if (localValsaTraMode != null && localValsaTraMode.length() > 0) {
            tmp = Integer.valueOf(localValsaTraMode);
            valsaTraMode = tmp;
        }

        if (appValsaTraType != null && appValsaTraType.length() > 0) {
            tmp = Integer.valueOf(appValsaTraType);
            valsaTraType = tmp;
        } else if (localValsaTraType != null && localValsaTraType.length() > 0) {
            tmp = Integer.valueOf(localValsaTraType);
            valsaTraType = tmp;
        }

        this.mBrisatoVRService = service;

        // If neither source gave a mode, nothing is pushed and sixModeSource stays -1, which
        // leaves the decision to updateValsaTraMode.
        if (valsaTraMode != -1) {
            sixModeSource = 0;
            mBrisatoVRService.setIntKeyValue(BrisatoVRService.NVR_SIX_DOF_TYPE_CONFIG, valsaTraType);
            mBrisatoVRService.setIntKeyValue(BrisatoVRService.NVR_SIX_DOF_MODE_CONFIG, valsaTraMode);
            // Type 1 zeroes both external-sensor keys, and type 1 combined with mode 1 also
            // switches the service to position tracking.
            if (valsaTraType == 1) {
                mBrisatoVRService.setIntKeyValue(BrisatoVRService.NVR_EXT_SENSOR, 0);
                mBrisatoVRService.setIntKeyValue(BrisatoVRService.NVR_EXT_SENSOR_MODE_TYPE, 0);
                if (1 == valsaTraMode) {
                    mBrisatoVRService.setTrackingMode(TrackerMode.POSITION);
                }
            }

            logConfig();
        }
    }

    private void logConfig() {
        Log.d("ccc", ">>>>>>>>> Six Dof Config Begin\n" +
                "valsaTraMode=" + valsaTraMode + "\n" +
                "valsaTraType=" + valsaTraType + "\n" +
                "sixModeSource=" + sixModeSource + "\n" +
                "qualcommSDK=" + qualcommSdk + "");
    }

    public final void updateValsaTraMode(boolean hasCamera) {
        Log.d("", "" + hasCamera + "," + valsaTraMode + "," + sixModeSource);
        // Skipped only when init already read a mode from configuration, so configured values win.
        // After it runs once, sixModeSource is 1, so later calls recompute again.
        if (sixModeSource != 0) {
            valsaTraMode = -1;
            Log.i("ccc", hasCamera + " ,using Qualcomm: " + qualcommSdk);
            // With a camera, the mode is 0. Without a camera but with the SDK flag, mode and type
            // both become 1. Otherwise the mode stays -1, and type keeps its earlier value.
            if (hasCamera) {
                valsaTraMode = 0;
            } else {
                //qualcomm sdk
                if (qualcommSdk) {
                    valsaTraMode = 1;
                    valsaTraType = 1;
                    // Falls back to the GL service only in this branch, for when init() never
                    // stored a service.
                    if (mBrisatoVRService == null) {
                        mBrisatoVRService = BrisatoVR.getUsingBrisatoVRServiceGL();
                    }
                    if (mBrisatoVRService == null) {
                        Log.e("ccc", "[Warning] brisatoVRService_1 is null !!!");
                    }
                } else {
                    Log.w("ccc", "[Warning] ValsaTra Mode is null !!!");
                }
            }

            if (mBrisatoVRService != null) {
                // Only the type is written to the service here. The mode stays in this object,
                // where notifyPositionIfValsaTra reads it.
                mBrisatoVRService.setIntKeyValue(BrisatoVRService.NVR_SIX_DOF_TYPE_CONFIG, valsaTraType);
            } else {
                Log.w("ccc", "Warning brisatoVRService_-2 is null, setIntKeyValue failed !!!");
            }
            //From updateValsaTraMode, mean setting complete
            sixModeSource = 1;

            logConfig();
        }
    }

    public final void notifyPositionData(float x, float y, float z) {
        if (brisato6DOFService != null) {
            brisato6DOFService.notifyPositionData(x, y, z);
        }
    }

    public final void notifyPositionIfValsaTra(float x, float y, float z) {
        // Mode 0 is the camera mode chosen above or a configured 0. In every other mode, samples
        // are dropped.
        if (valsaTraMode == 0) {
            notifyPositionData(x, y, z);
        }
    }

    public static void clear() {
        // Fields are reset on the old instance as well, so any caller still holding it sees the
        // cleared values, while getInstance builds a new object.
        if (sInstance != null) {
            ValsaTraConfig instance = sInstance;
            Log.d("ccc", "");
            instance.sixModeSource = -1;
            instance.mBrisatoVRService = null;
            instance.cameraDevice = null;
            instance.cameraService = null;
            instance.mContext = null;
        }
        sInstance = null;
    }
}
