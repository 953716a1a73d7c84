package com.brisato.lib.vr.sensor;

import android.content.Context;
import android.hardware.SensorEventListener;

import com.brisato.lib.vr.BrisatoVR;
import com.brisato.lib.vr.BrisatoVRService;
import com.brisato.lib.vr.tracker.SensorDataManager;
import com.brisato.service.Brisato6DOFService;

/**
 * M_comment: NVR Sensor
 */

public abstract class NVRSensor {

	public BrisatoVR.SensorType sensorDataSource = null;
	public Brisato6DOFService brisato6DOFService = null;
	public BrisatoVRService brisatoVRService = null;
	public int trackingType = -1;
	public boolean autoRegisterEnabled = false;
	public NVRSensorListener sensorListener = null;
    public SensorEventListener sensorEventListener = null;

	
    /**
     * M_comment: NVR Sensor Constructs
     * @param sensorDataSource source of the sensor data
     * @see BrisatoVR.SensorType
     */
    
    public NVRSensor(BrisatoVR.SensorType sensorDataSource) {
		super();
		this.sensorDataSource = sensorDataSource;
	}

    /**
     * M_comment: start to receive sensor data
     * @param context   application context
     * @param trackingType specific sensor mode
     * @param listener call back(port) to send sensor data
     */
	public abstract void start(Context context, int trackingType,
			NVRSensorListener listener);

    /**
     * M_comment: enable automatic registration of the AGM sensor listeners
     */
	public void autoRegisterAGMListener() {
		autoRegisterEnabled = true;
	}

    /**
     * M_comment: stop to receive sensor data
     */
	public abstract void stop();

    /**
     * M_comment: reset the sensor
     */
	public abstract void reset();

    /**
     * M_comment: destroy service life cycle
     */
	public void destroy() {
	}

    /**
     * M_comment: check if support rotation mode
     * @return boolean return support state, true means support, false means not support
     */
    public boolean hasRotationMode() {
		return false;
	}

     /**
	 * M_comment: get SensorDataManager
     * @return sensor data lifecycle manage
     * @see  com.brisato.lib.vr.tracker.SensorDataManager
     */
	public SensorDataManager getSensorDataManager() {
		return null;
	}

    /**
     * M_comment: get sensor data source
     * @return getSensorDataSource
     */
	public BrisatoVR.SensorType getSensorDataSource() {
		return sensorDataSource;
	}

    /**
     * M_comment: check if sensor started
     * @return isStarted,true means sensor started, false means not started
     */
	public boolean isStarted() {
		return trackingType != -1;
	}

    /**
     * M_comment: get sensor listener
     * @return sensorListener
     */
	public NVRSensorListener getNVRSensorListener() {
		return sensorListener;
	}

    /**
     * M_comment: set SensorEventListener
     * @param sensorEventListener listen sensor change and accuracy
     */

    public void setSensorEventListener(SensorEventListener sensorEventListener)
    {
        this.sensorEventListener = sensorEventListener;
    }

    /**
     * M_comment: get sensor tracking type
     * @return  trackingType,specific sensor mode
     */
    public int getTrackingType() {
        return trackingType;
    }

    /**
     * M_comment: get Six Degrees Of freedom manger service
     * @see com.brisato.service.Brisato6DOFService
     * @return brisato6DOFService
     */
    public Brisato6DOFService getBrisato6DOFService() {
		return brisato6DOFService;
	}

    /**
     * M_comment: get BrisatoVR manger service
     * @see BrisatoVRService
     * @return brisatoVRService
     */
	public BrisatoVRService getBrisatoVRService() {
		return brisatoVRService;
	}

    /**
     * M_comment: set BrisatoVR manger service
     * @see BrisatoVRService
     */
	public void setBrisatoVRService(BrisatoVRService brisatoVRService) {
		this.brisatoVRService = brisatoVRService;
	}
	
}
