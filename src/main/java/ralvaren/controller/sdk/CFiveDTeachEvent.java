/*
 * Holds one five-row float matrix reading from a device with its event time. It converts the
 * matrix to and from an Android Bundle one row at a time under keys "elements_0" to "elements_4".
 * Equality and hashing compare deviceId and the matrix contents, not the time.
 */
package ralvaren.controller.sdk;

import android.os.Bundle;

import java.util.Arrays;

/**
 * FiveD Teach event bean.
 * 五感教具事件实体类.
 *
 */
public class CFiveDTeachEvent {
    /**
     * Starts as 5 rows of 4 zeros. toString, getBundle and the Bundle constructor index rows 0 to
     * 4, so any array assigned here needs at least five rows.
     */
    public float elements[][] = new float[5][4];
    public long eventTime;
    public int deviceId;

    /**
     * Stores the caller's array reference without copying it. Later changes to that array show up
     * in this event, and in its hash and equality.
     */
    public CFiveDTeachEvent(float[][] elements, long eventTime, int deviceId) {
        super();
        this.deviceId = deviceId;
        this.eventTime = eventTime;
        this.elements = elements;
    }

    /**
     * Arrays.deepHashCode hashes row contents, not row identity, so equal matrices hash alike.
     * eventTime is not included.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + deviceId;
        result = prime * result + Arrays.deepHashCode(elements);
        return result;
    }

    /**
     * Arrays.deepEquals compares values element by element, so two events built from separate
     * arrays with the same numbers are equal.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (CFiveDTeachEvent.class != obj.getClass())
            return false;
        CFiveDTeachEvent other = (CFiveDTeachEvent) obj;
        if (deviceId != other.deviceId)
            return false;
        if (!Arrays.deepEquals(elements, other.elements))
            return false;
        return true;
    }

    /**
     * Each row is printed after its index digit, for example "[0[1.0, 2.0, 3.0, 4.0] 1[...]". A
     * null elements array throws here.
     */
    @Override
    public String toString() {
        return "CFiveDTeachEvent [elements=[0" + Arrays.toString(elements[0])+" 1"+
        		Arrays.toString(elements[1])+" 2"+
        		Arrays.toString(elements[2])+" 3"+
        		Arrays.toString(elements[3])+" 4"+
        		Arrays.toString(elements[4])+"], eventTime="
                + eventTime + ", deviceId=" + deviceId + "]";
    }

    public int getDeviceId() {
        return deviceId;
    }

    public float[][] getElements() {
        return elements;
    }

    public long getEventTime() {
        return eventTime;
    }

    public void setDeviceId(int deviceId) {
        this.deviceId = deviceId;
    }

    public void setElements(float[][] elements) {
        this.elements = elements;
    }

    public void setEventTime(long eventTime) {
        this.eventTime = eventTime;
    }

    /**
     * Replaces the rows of the preallocated 5x4 array. A key that is absent leaves a null row, and
     * a stored row of another length replaces the four-slot one.
     */
    public CFiveDTeachEvent(Bundle data) {
        if (data != null) {
            elements[0] = data.getFloatArray("elements_0");
            elements[1] = data.getFloatArray("elements_1");
            elements[2] = data.getFloatArray("elements_2");
            elements[3] = data.getFloatArray("elements_3");
            elements[4] = data.getFloatArray("elements_4");
            deviceId = data.getInt("deviceId");
            eventTime = data.getLong("eventTime");
        }
    }
    
    /**
     * Writes rows 0 to 4 under their indexed keys. Rows beyond index 4 are not stored.
     */
    public Bundle getBundle() {
        Bundle data = new Bundle();
        
        data.putFloatArray("elements_0", elements[0]);
        data.putFloatArray("elements_1", elements[1]);
        data.putFloatArray("elements_2", elements[2]);
        data.putFloatArray("elements_3", elements[3]);
        data.putFloatArray("elements_4", elements[4]);
        data.putLong("eventTime", eventTime);
        data.putInt("deviceId", deviceId);
        return data;
    }

}
