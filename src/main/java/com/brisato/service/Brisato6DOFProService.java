/*
 * Builds the ValsaTraService connection during base construction and registers this object as its
 * listener. onValsaTraService then reports readiness to the error listeners and hands off to
 * onValsaTraDevice, which fixes the mode and pushes the external-sensor flags to BrisatoVRService
 * and ValsaTraConfig. Lifecycle calls map one to one onto the service: readyToInit to onStart,
 * start to onResume, stop to onPause and destroy to onStop. readyToExit pauses the service and
 * then destroys it.
 */
package com.brisato.service;

import android.content.Context;
import android.hardware.SensorManager;
import android.os.Handler;
import android.util.Log;

import app.text.StringUtil;

import com.brisato.lib.vr.BrisatoVR;
import com.brisato.lib.vr.BrisatoVRService;
import com.brisato.lib.vr.sensor.NVRSensorListener;
import com.brisato.lib.vr.sensor.ValsaTraConfig;
import com.brisato.lib.vr.verify.BrisatoPluginManager;
import com.valsatra.ValsaTra;
import com.valsatra.ValsaTraEvent;
import com.valsatra.ValsaTraService;

import java.util.ArrayList;
import java.util.List;

/**
 * Drives an external 6DoF device through ValsaTraService. The init and device callbacks set
 * modeType, and each event is routed to rotation output, position output or both according to that
 * mode.
 */
public class Brisato6DOFProService extends Brisato6DOFService implements ValsaTraService.OnValsaTraListener
{
    /**
     * Handed to setFeature during readyToInit.
     */
    public final int feature = 1;
    public ValsaTraService mValsaTraService;
    /**
     * Set true only by onValsaTraDevice when it reports device type 1. It is cleared by
     * readyToInit, resetDeviceInfo and destroy, and it gates reset().
     */
    public boolean extDeviceConnected = false;// 外接设备是否连接的状态

    public Brisato6DOFProService(Context context)
    {
        super(context);
        // Runs after super(context) returns, so preInit and readyToInit have already finished by
        // this point.
        BrisatoPayService.getInstance();
    }

    @Override
    public boolean readyToInit()
    {

        // This runs from the base constructor via preInit, before this class's and
        // Brisato6DOFService's field initializers. mValsaTraService has no initializer, so it keeps
        // this value; modeType and the listener list are assigned after this returns.
        mValsaTraService = ValsaTra.getValsaTraService(getContext());
        mValsaTraService.setMainHandler(new Handler(getContext().getMainLooper()));
        mValsaTraService.setFeature(feature);
        mValsaTraService.setValsaTraListener(this);
        // onStart is called last, after the handler, the feature and this listener are configured.
        mValsaTraService.onStart();
        // No device counts as connected until onValsaTraDevice reports type 1.
        extDeviceConnected = false;

        // A true result makes preInit set available to true even before any device connects.
        return true;
    }

    @Override
    public void readyToExit()
    {
        // Pauses the service first, then destroy clears the 6DoF listeners and calls onStop.
        stop();
        destroy();
    }

    @Override
    public int getVerifyPluginId()
    {
        return BrisatoPluginManager.getInstance().getValsaTraPluginId();
    }

    @Override
    public void reset()
    {
        // Reset is ignored until a device has reported type 1. The log records the flag and
        // whether the service is null.
        if (!extDeviceConnected || mValsaTraService == null) {
            StringUtil.logBoolean(new StringBuilder("6dof.reset_extDeviceConnected=").append(extDeviceConnected).append(",mValsaTraService="), mValsaTraService==null, "ccc");
            return;
        }
        mValsaTraService.reset();
    }

    @Override
    public void start()
    {
        if ( mValsaTraService != null )
        {
            // Stamping the time on resume makes the age of the last event start fresh, so paused
            // time is not counted as stale data.
            lastValsaTraEventTime = System.currentTimeMillis();
            mValsaTraService.onResume();
        }
    }

    @Override
    public void stop()
    {
        if ( mValsaTraService != null )
        {
            mValsaTraService.onPause();
        }
    }

    @Override
    public void stopService()
    {
        // The base stopService already runs readyToExit, which calls stop and destroy; stop is
        // then called once more here.
        super.stopService();
        stop();
    }

    @Override
    public void resetDeviceInfo()
    {
        extDeviceConnected = false;
        // Clears only the local connection flag and mode. The BrisatoVRService keys and the
        // ValsaTraConfig mode are left as they were.
        setModeType(MODE_NONE);
    }

    @Override
    public void destroy()
    {
        super.destroy();
        lastValsaTraEventTime = System.currentTimeMillis();
        extDeviceConnected = false;
        if (mValsaTraService != null)
        {
            mValsaTraService.onStop();
        }
    }

    @Override
    public void onValsaTraService(boolean initSuccess)
    {
        Log.d("ccc", "6dof.onValsaTraService_" + initSuccess);
        // On failure the mode is NONE and 6DoF is switched off in ValsaTraConfig. On success the
        // mode becomes ROTATION, and device state is then applied: 1 if isValsaTraConn, otherwise 2.
        if (!initSuccess) {
            setModeType(MODE_NONE);
            ValsaTraConfig.getInstance().updateValsaTraMode(false);
        } else {
            setModeType(MODE_ROTATION);
            onValsaTraDevice(mValsaTraService.isValsaTraConn() ? 1 : 2, MODE_ROTATION);
        }
        // Recording 1 or 0 lets setServiceErrorListener replay this result to listeners that are
        // added later.
        onServiceReady = initSuccess ? 1 : 0;
        serviceConnected = initSuccess;
        if(mServiceErrorListener != null)
        {
            for(int i = 0; i < mServiceErrorListener.size(); i++)
                mServiceErrorListener.get(i).onServiceReady(BrisatoService.TYPE.SIX_DOF, initSuccess);
        }
    }

    @Override
    public void onValsaTraDevice(int deviceType, int error)
    {
        // Only type 1 counts as connected. Any other value, including the 2 passed from
        // onValsaTraService, marks the device disconnected.
        extDeviceConnected = deviceType == 1;
        // This overwrites the mode set in onValsaTraService. For example, init success sets
        // ROTATION, then onValsaTraDevice(2, ...) turns it into NONE; type 1 gives ROTATION_POSITION
        // if rotation is enabled, otherwise POSITION.
        int modeType = !extDeviceConnected ? MODE_NONE
                : (mValsaTraService.isRotationEnable() ? MODE_ROTATION_POSITION : MODE_POSITION);
        setModeType(modeType);

        if (brisatoVRService == null)
        {
            // The GL service is looked up lazily and cached in the field that notifyRotationData
            // also uses.
            brisatoVRService = BrisatoVR.getUsingBrisatoVRServiceGL();
        }
        if ( brisatoVRService != null )
        {
            // With a connected device this method only yields POSITION or ROTATION_POSITION, so
            // NVR_EXT_SENSOR becomes 1 only for ROTATION_POSITION.
            int anInt = extDeviceConnected && hasRotationMode() ? 1 : 0;
            brisatoVRService.setIntKeyValue(BrisatoVRService.NVR_EXT_SENSOR, anInt);
            brisatoVRService.setIntKeyValue(BrisatoVRService.NVR_EXT_SENSOR_MODE_TYPE, getModeType());
        } else {
            Log.e("ccc", "brisatoVRService is null !!!");
        }

        // Keeps ValsaTraConfig's 6DoF switch in step with the connection flag; the log prints the
        // error argument under the label type.
        ValsaTraConfig.getInstance().updateValsaTraMode(this.extDeviceConnected);
        StringUtil.logBoolean(new StringBuilder("6dof.onValsaTraDevice_type=").append(error).append(",state=").append(deviceType).append(",modetype=").append(modeType).append(",extDeviceConnected="), extDeviceConnected, "ccc");
    }

    /**
     * 收到6dof数据时将四元数和位置数据传到业务层
     */
    @Override
    public void onValsaTraEvent(int moveState, ValsaTraEvent event)
    {
        // The timestamp is updated before the early return, so ignored events (no listeners, or
        // MODE_NONE) still count as fresh data.
        lastValsaTraEventTime = System.currentTimeMillis();
        // An empty listener list also suppresses rotation output, even though rotation goes to the
        // NVR sensor listener rather than to this list.
        if (mBrisato6DOFListenerList.size() == 0 || getModeType() == MODE_NONE)
            return;
        // rotationMode
        if (getModeType() == MODE_ROTATION || getModeType() == MODE_ROTATION_POSITION)
        {
            float[] rVtrs = new float[4];
            float[] rMatrix = new float[16];
            // 获得四元数
            rVtrs[0] = event.getQ1();
            rVtrs[1] = event.getQ2();
            rVtrs[2] = event.getQ3();
            rVtrs[3] = event.getQ4();
            // 将上面获得的4元数用SensorManager的方法获得4*4的旋转矩阵 外接头显驱动用此数据
            SensorManager.getRotationMatrixFromVector(rMatrix, rVtrs);
            notifyRotationData(rMatrix);

        }
        if (getModeType() == MODE_POSITION || getModeType() == MODE_ROTATION_POSITION)
        {
            // Position is handed to ValsaTraConfig instead of going directly to the 6DoF
            // listeners.
            ValsaTraConfig.getInstance().notifyPositionIfValsaTra(event.getX(), event.getY(), event.getZ());
        }
        if (getModeType() == MODE_NONE)
        {
            Log.w("ccc", "6dof.onValsaTraEvent _MODE_NONE_ check it !!!");
        }
    }

    /**
     * 6dof 位置数据的回调
     */
    @Override
    public void notifyPositionData(float x, float y, float z)
    {
        if (mBrisato6DOFListenerList.size() == 0)
        {
            return;
        }

        float[] valsaTraVers =
                {x, y, z};

        // Iterating a snapshot lets a listener register or unregister from inside onHeadPosition
        // without disturbing the loop.
        List<IBrisato6DOFListener> list = new ArrayList<IBrisato6DOFListener>(mBrisato6DOFListenerList);

        for (IBrisato6DOFListener listener : list)
        {
            // Every listener receives the same array instance.
            listener.onHeadPosition(valsaTraVers);
        }
    }

    /**
     * 将四元数得到的旋转矩阵传给VR底层
     */
    @Override
    public void notifyRotationData(float[] rMatrix)
    {
        if (brisatoVRService == null)
        {
            brisatoVRService = BrisatoVR.getUsingBrisatoVRServiceGL();
        }
        // The frame is dropped silently when the service, its sensor or the sensor listener is
        // missing.
        if(brisatoVRService == null || brisatoVRService.getNVRSensor() == null)
            return;
        NVRSensorListener sensorListener = brisatoVRService.getNVRSensor().getNVRSensorListener();
        if(sensorListener != null)
            sensorListener.onHeadRotation(rMatrix);
    }
}
