/*
 * A plain holder for one reading's type, location, values and timestamp. The constructor keeps the
 * values array as given, so the event and its creator share that array.
 */
package com.brisato.service;

/**
 * One sensor reading handed to an IBrisatoSensorDataListener.
 */
public class BrisatoSensorEvent {
    public BrisatoSensorService.SENSOR_TYPE sensorType;
    public BrisatoSensorService.SENSOR_LOCATION sensorLocation;
    public float[] values;
    public long timestamp;

    public BrisatoSensorEvent(BrisatoSensorService.SENSOR_TYPE sensorType, BrisatoSensorService.SENSOR_LOCATION sensorLocation,
                              float[] values, long timestamp) {
        this.sensorType = sensorType;
        this.sensorLocation = sensorLocation;
        this.values = values;
        this.timestamp = timestamp;
    }
}
