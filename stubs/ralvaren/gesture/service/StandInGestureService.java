/*
 * Stand-in for the device's gesture service (action "ralvaren.gesture.service"), which is part of
 * the headset's system and not of this app. It has no camera behind it: it keeps the listeners
 * registered with it so that gesture and hover events can be handed to them, and reports gestures
 * as switched off.
 */
package ralvaren.gesture.service;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import ralvaren.gesture.sdk.IGestureListener;
import ralvaren.gesture.sdk.IGestureService;

public class StandInGestureService extends IGestureService.Stub {
    public final List<IGestureListener> listeners = new CopyOnWriteArrayList<>();
    public boolean enabled;

    public void enableGesture(boolean enable) { enabled = enable; }
    public int getVersion() { return 0; }
    public boolean isCameraGesture() { return false; }
    public void registerListener(IGestureListener listener) { listeners.add(listener); }
    public void unregisterListener(IGestureListener listener) { listeners.remove(listener); }
}
