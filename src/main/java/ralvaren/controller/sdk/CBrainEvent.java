/*
 * Holds one brain-signal sample per device: a poor-signal level, attention, mediation and the
 * event time. It can be rebuilt from a Bundle, written back to one, or flattened into a three-int
 * array. Equality and hashing cover the four int fields and skip the time.
 */
package ralvaren.controller.sdk;

import android.os.Bundle;

/**
 * BCI event bean.
 * 脑电事件实体类.
 *
 */
public class CBrainEvent {
    public int deviceId;
    public int poorSignal;
    public int attention;
    public int mediation;
    public long eventTime;

    /**
     * Parameter order is deviceId, poorSignal, attention, mediation, eventTime. Callers must keep
     * the three middle ints in that order because they share one type.
     */
    public CBrainEvent(int deviceId, int poorSignal, int attention,int mediation, long eventTime) {
        this.deviceId = deviceId;
        this.poorSignal = poorSignal;
        this.attention = attention;
        this.mediation = mediation;
        this.eventTime = eventTime;
    }

    /**
     * Folds attention, deviceId, mediation and poorSignal in that order with multiplier 31.
     * eventTime is left out to stay consistent with equals.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + attention;
        result = prime * result + deviceId;
        result = prime * result + mediation;
        result = prime * result + poorSignal;
        return result;
    }

    /**
     * Samples are equal when all four int fields match, even if their eventTime values differ.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (CBrainEvent.class != obj.getClass())
            return false;
        CBrainEvent other = (CBrainEvent) obj;
        if (attention != other.attention)
            return false;
        if (deviceId != other.deviceId)
            return false;
        if (mediation != other.mediation)
            return false;
        if (poorSignal != other.poorSignal)
            return false;
        return true;
    }

    @Override
    public String toString() {
        return "CBrainEvent [deviceId=" + deviceId + ", poorSignal=" + poorSignal + ", attention=" + attention
                + ", mediation=" + mediation + ", eventTime=" + eventTime + "]";
    }

    public int getDeviceId() {
        return deviceId;
    }

    public int getPoorSignal() {
        return poorSignal;
    }

    public int getAttention() {
        return attention;
    }

    public int getMediation() {
        return mediation;
    }

    public long getEventTime() {
        return eventTime;
    }

    public void setDeviceId(int deviceId) {
        this.deviceId = deviceId;
    }

    public void setPoorSignal(int poorSignal) {
        this.poorSignal = poorSignal;
    }

    public void setAttention(int attention) {
        this.attention = attention;
    }

    public void setMediation(int mediation) {
        this.mediation = mediation;
    }

    public void setEventTime(long eventTime) {
        this.eventTime = eventTime;
    }

    /**
     * Returns a new array laid out as [poorSignal, attention, mediation]; deviceId and eventTime
     * are not included. For example, poorSignal 0, attention 60 and mediation 45 give {0, 60, 45}.
     */
    public  int [] getUnityMessage(){
        int [] brain = new int [3];
        brain[0] = poorSignal;
        brain[1] = attention;
        brain[2] = mediation;
        return brain;
    }

    /**
     * Reads poorSignal from the lowercase key "poorsignal", which is the same key getBundle
     * writes. A null Bundle or any missing key leaves the field at 0.
     */
    public CBrainEvent(Bundle data) {
        if (data != null) {
            deviceId = data.getInt("deviceId");
            poorSignal = data.getInt("poorsignal");
            attention = data.getInt("attention");
            mediation = data.getInt("mediation");
            eventTime = data.getLong("eventTime");
        }
    }

    /**
     * Writes the same five keys the Bundle constructor reads, including the lowercase
     * "poorsignal".
     */
    public Bundle getBundle() {
        Bundle data = new Bundle();
        data.putInt("deviceId", deviceId);
        data.putInt("poorsignal", poorSignal);
        data.putInt("attention", attention);
        data.putInt("mediation", mediation);
        data.putLong("eventTime", eventTime);
        return data;
    }

}
