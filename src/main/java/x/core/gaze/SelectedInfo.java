/*
 * Mutable holder pairing a long jniPointer with a float param; the fields are public and also
 * behind getters and setters, and the empty constructor leaves both zero.
 */
package x.core.gaze;

public class SelectedInfo {
    public long jniPointer;
    public float param;

    public long getJniPointer() {
        return jniPointer;
    }

    public float getParam() {
        return param;
    }

    public void setJniPointer(long jniPointer) {
        this.jniPointer = jniPointer;
    }

    public void setParam(float param) {
        this.param = param;
    }

    public SelectedInfo(long jniPointer, float param) {
        this.jniPointer = jniPointer;
        this.param = param;
    }

    public SelectedInfo() {

    }

}
