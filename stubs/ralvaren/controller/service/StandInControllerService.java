/*
 * Stand-in for the device's controller service (action "ralvaren.controller.service"), which is
 * part of the headset's system and not of this app. It has no controller behind it: it keeps the
 * listeners registered with it so that controller events can be handed to them, and answers every
 * query with "nothing connected".
 */
package ralvaren.controller.service;

import android.bluetooth.BluetoothDevice;
import android.os.Bundle;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import ralvaren.controller.sdk.IControllerListener;
import ralvaren.controller.sdk.IControllerService;

public class StandInControllerService extends IControllerService.Stub {
    public final List<IControllerListener> listeners = new CopyOnWriteArrayList<>();
    public String lastParameters;

    public int checkAutoConn(String address) { return -1; }
    public void connect(BluetoothDevice device) { }
    public void disconnect(BluetoothDevice device) { }
    public Bundle getCBikeEvent(int deviceId) { return null; }
    public Bundle getCBlinkEvent(int deviceId) { return null; }
    public Bundle getCBrainEvent(int deviceId) { return null; }
    public Bundle getCFiveDTechEvent(int deviceId) { return null; }
    public Bundle getCGestureEvent(int deviceId) { return null; }
    public Bundle getCMotionEvent(int deviceId) { return null; }
    public Bundle getCQuatEvent(int deviceId) { return null; }
    public Bundle getCTouchEvent(int deviceId) { return null; }
    public Bundle getCTouchEvent2(int deviceId, int type) { return null; }
    public Bundle getCPoseEvent(int deviceId, int angleType) { return null; }
    public Bundle getCSensorEvent(int deviceId, int sensorType) { return null; }
    public int[] getCKeyState(int deviceId) { return new int[256]; }
    public int[] getCKeyState2(int deviceId, int upOrDown) { return new int[256]; }
    public Bundle[] getDevices() { return new Bundle[0]; }
    public String[] getSupportDevices() { return new String[0]; }
    public int[] getDeviceIds() { return new int[0]; }
    public String getParameters(String key) { return null; }
    public void setParameters(String params) { lastParameters = params; }
    public int getDeviceMode(String address) { return -1; }
    public int getHandMode() { return 0; }
    public void setHandMode(int mode) { }
    public int getVersion() { return 0; }
    public boolean isNoloConnected(int deviceId) { return false; }
    public void registerListener(IControllerListener listener) { listeners.add(listener); }
    public void unregisterListener(IControllerListener listener) { listeners.remove(listener); }
    public void enableToast(boolean enable) { }
}
