package com.brisato.sysrender;

import android.content.Context;
import android.os.Bundle;
import android.os.RemoteException;
import android.util.SparseArray;
import android.view.InputEvent;
import android.view.Surface;

import com.brisato.sysrender.pub.SysProtectedBoundary;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the headset OS's private SysRenderManager, which SysRenderManagerImpl loads by name
 * and asks for the system render service. Not the OS renderer: HostSysRender is one in-process
 * service that keeps clients and their state listeners, windows (created by control event 10001,
 * one display per window), app targets, parameters, states, filter keys, dialogs and the
 * protected boundary, and sends the matching callbacks to the registered clients. Forwarded input
 * is queued per display; screen shots are not rendered (always false).
 */
public class SysRenderManager implements SysRenderManagerImpl.SysRenderPrivateApi {
    public static final HostSysRender SERVICE = new HostSysRender();

    @Override
    public Context createSysRenderContext(String packageName, int flags, Context context) {
        return context;
    }

    @Override
    public ISysRender getServiceApi() {
        return SERVICE;
    }

    public static class HostSysRender implements ISysRender {
        public final android.os.Binder binder = new android.os.Binder();
        public int nextClientId = 2;
        public int nextWindowId = 1;
        public int nextDialogId = 1;
        public int focusedWindowId = -1;
        public AppInfo activeApp;
        public SysProtectedBoundary boundary;
        public final Map<Integer, ISysRenderStateListener> listeners = new HashMap<>();
        public final Map<Integer, ISysRenderUICallback> uiCallbacks = new HashMap<>();
        public final SparseArray<WindowInfo> windows = new SparseArray<>();
        public final SparseArray<AppInfo> windowTopApps = new SparseArray<>();
        public final SparseArray<List<InputEvent>> displayInputs = new SparseArray<>();
        public final Map<Integer, Integer> params = new HashMap<>();
        public final Map<Integer, String> states = new HashMap<>();
        public final Map<Integer, int[]> filterKeys = new HashMap<>();
        public final Map<String, Integer> appModes = new HashMap<>();

        public synchronized void reset() {
            nextClientId = 2;
            nextWindowId = 1;
            nextDialogId = 1;
            focusedWindowId = -1;
            activeApp = null;
            boundary = null;
            listeners.clear();
            uiCallbacks.clear();
            windows.clear();
            windowTopApps.clear();
            displayInputs.clear();
            params.clear();
            states.clear();
            filterKeys.clear();
            appModes.clear();
        }

        private List<ISysRenderStateListener> others(int clientId) {
            List<ISysRenderStateListener> list = new ArrayList<>();
            for (Map.Entry<Integer, ISysRenderStateListener> e : listeners.entrySet()) {
                if (e.getKey() != clientId) list.add(e.getValue());
            }
            return list;
        }

        @Override public android.os.IBinder asBinder() { return binder; }

        @Override public synchronized int allocateAppClientId(String packageName) { return nextClientId++; }

        @Override public synchronized void setStateListener(boolean register, int clientId, ISysRenderStateListener listener) {
            if (register) listeners.put(clientId, listener); else listeners.remove(clientId);
        }

        @Override public synchronized int setParamI(int key, int value) { params.put(key, value); return 0; }
        @Override public synchronized int getParamI(int key) { Integer v = params.get(key); return v == null ? 0 : v; }
        @Override public synchronized String readState(int key) { return states.get(key); }

        @Override public synchronized int readStateI(int key, int defaultValue) {
            String v = states.get(key);
            return v == null ? defaultValue : Integer.parseInt(v);
        }

        @Override public synchronized int restoreState(int key, String value) { states.put(key, value); return 0; }
        @Override public synchronized int restoreStateI(int key, int value) { states.put(key, String.valueOf(value)); return 0; }
        @Override public synchronized AppInfo getActiveApp() { return activeApp; }

        @Override public synchronized WindowInfo[] getWindowList() {
            WindowInfo[] list = new WindowInfo[windows.size()];
            for (int i = 0; i < list.length; i++) list[i] = windows.valueAt(i);
            return list;
        }

        @Override public synchronized WindowInfo getWindow(int windowId) { return windows.get(windowId); }
        @Override public synchronized AppInfo getWindowTopApp(int windowId) { return windowTopApps.get(windowId); }

        @Override public boolean moveAppToWindow(String packageName, int windowId, int targetWindowId) {
            return setAppTargetWindow(packageName, windowId, targetWindowId, 0);
        }

        /** The app (package, or package/class) now runs on windowId; every client is told. */
        @Override public boolean setAppTargetWindow(String packageName, int windowId, int type, int flags) {
            AppInfo app = new AppInfo(packageName, 0);
            app.setAllocWindowId(windowId);
            synchronized (this) {
                if (windows.get(windowId) == null) return false;
                windowTopApps.put(windowId, app);
                activeApp = app;
            }
            for (ISysRenderStateListener l : others(-1)) {
                try { l.onAppStateChanged(app); } catch (RemoteException e) { e.printStackTrace(); }
            }
            return true;
        }

        @Override public synchronized boolean setWindowFocus(int windowId) {
            if (windows.get(windowId) == null) return false;
            focusedWindowId = windowId;
            return true;
        }

        @Override public synchronized boolean setWindowTarget(int windowId, Surface surface) { return windows.get(windowId) != null; }

        @Override public synchronized boolean setWindowRotation(int windowId, int degree) {
            WindowInfo window = windows.get(windowId);
            if (window == null) return false;
            window.setRotation(degree);
            return true;
        }

        /** Event 10001 {x, y, width, height} creates a window on a display of its own and returns its id. */
        @Override public int sendControlEvent(int eventId, float[] args) {
            if (eventId != 10001) return -1;
            WindowInfo window;
            synchronized (this) {
                window = new WindowInfo(nextWindowId++);
                if (args != null && args.length >= 4 && args[2] > 0 && args[3] > 0) {
                    window.setWidth((int) args[2]);
                    window.setHeight((int) args[3]);
                }
                window.mDisplayId = window.getWindowId();
                window.setState(WindowInfo.STATE_ON);
                windows.put(window.getWindowId(), window);
            }
            for (ISysRenderStateListener l : others(-1)) {
                try { l.onWindowChanged(window); } catch (RemoteException e) { e.printStackTrace(); }
            }
            return window.getWindowId();
        }

        /** Queues the event on the window display it is sent to; false when there is no such display. */
        @Override public synchronized boolean forwardInput(int displayId, InputEvent event) {
            if (windows.get(displayId) == null) return false;
            List<InputEvent> queue = displayInputs.get(displayId);
            if (queue == null) displayInputs.put(displayId, queue = new ArrayList<>());
            queue.add(event);
            return true;
        }

        /** Delivered to client `to` only; -3 when it is not connected. */
        @Override public int sendData(int dataType, int from, int to, Bundle data) {
            ISysRenderStateListener target;
            synchronized (this) { target = listeners.get(to); }
            if (target == null) return -3;
            try { target.onRevData(dataType, from, data); } catch (RemoteException e) { return -3; }
            return 0;
        }

        /** Sent to every client but the sender (flags carries the sender id). */
        @Override public void broadcastEvent(int eventType, int flags, int[] params) {
            for (ISysRenderStateListener l : others(flags)) {
                try { l.onRevEvent(eventType, flags, params); } catch (RemoteException e) { e.printStackTrace(); }
            }
        }

        @Override public synchronized int allocateDialogId() { return nextDialogId++; }

        @Override public void updateDialog(NSRDialogInfo dialog) {
            for (ISysRenderStateListener l : others(-1)) {
                try { l.onSysUIDialogChanged(dialog); } catch (RemoteException e) { e.printStackTrace(); }
            }
        }

        @Override public synchronized void setSysUIListener(boolean register, int cbType, ISysRenderUICallback cb) {
            if (register) uiCallbacks.put(cbType, cb); else uiCallbacks.remove(cbType);
        }

        @Override public boolean sendSysUIAction(int windowId, int action, int[] args) {
            ISysRenderUICallback cb;
            synchronized (this) { cb = uiCallbacks.get(windowId); }
            if (cb == null) return false;
            try { cb.onAction(windowId, action, args); } catch (RemoteException e) { return false; }
            return true;
        }

        @Override public boolean setProtectedBoundary(int clientId, SysProtectedBoundary boundary) {
            synchronized (this) { this.boundary = boundary; }
            for (ISysRenderStateListener l : others(clientId)) {
                try { l.onProtectedBoundaryChanged(boundary); } catch (RemoteException e) { e.printStackTrace(); }
            }
            return true;
        }

        @Override public synchronized SysProtectedBoundary getProtectedBoundary() { return boundary; }
        @Override public synchronized void setActivityMode(String activity, int mode) { appModes.put(activity, mode); }
        @Override public synchronized int setAppDisplayMode(int displayId, String packageName, int mode) { appModes.put(packageName, mode); return 0; }
        @Override public synchronized void setFilterKeys(int clientId, int mode, int[] keys) { filterKeys.put(clientId, keys); }
        @Override public synchronized int[] getFilterKeys(int clientId) { int[] k = filterKeys.get(clientId); return k == null ? new int[0] : k; }
        @Override public boolean requestScreenShotToFile(int windowId, int width, int height, int dpi, int format, String path) { return false; }
        @Override public boolean requestScreenShotToSurface(int windowId, int width, int height, int dpi, Surface surface) { return false; }
        @Override public boolean requestScreenShotToSurface2(int windowId, int width, int height, int dpi, Surface surface, boolean topOnly) { return false; }
        @Override public void releaseScreenShotSurface(int screenId) { }
    }
}
