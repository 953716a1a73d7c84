/*
 * Methods a client calls on the system render service. It allocates client and dialog ids and
 * reads or sets integer parameters and saved state by key. It moves apps between windows and sets
 * window focus, target surface and rotation. It also takes screen shots to a file or to a Surface,
 * and manages system-UI dialogs, the protected boundary, key filtering and input forwarding. The
 * listener setters take a register flag, so the same call is used both to add and to remove a
 * callback.
 */
package com.brisato.sysrender;

import android.os.Bundle;
import android.os.IInterface;
import android.os.RemoteException;
import android.view.InputEvent;
import android.view.Surface;

import com.brisato.sysrender.pub.SysProtectedBoundary;

/**
 * Binder interface of the system render service, handed out by the system SysRenderManager (SysRenderPrivateApi.getServiceApi()).
 */
public interface ISysRender extends IInterface {

    int allocateAppClientId(String packageName) throws RemoteException;
    int setParamI(int key, int value) throws RemoteException;
    int getParamI(int key) throws RemoteException;
    AppInfo getActiveApp() throws RemoteException;
    WindowInfo[] getWindowList() throws RemoteException;
    WindowInfo getWindow(int windowId) throws RemoteException;
    AppInfo getWindowTopApp(int windowId) throws RemoteException;
    boolean moveAppToWindow(String packageName, int windowId, int targetWindowId) throws RemoteException;
    boolean setAppTargetWindow(String packageName, int restoreWindowId, int targetWindowId, int flags) throws RemoteException;
    boolean setWindowFocus(int windowId) throws RemoteException;
    boolean setWindowTarget(int windowId, Surface surface) throws RemoteException;
    boolean setWindowRotation(int windowId, int degree) throws RemoteException;
    String readState(int key) throws RemoteException;
    int readStateI(int key, int defaultValue) throws RemoteException;
    int restoreState(int key, String value) throws RemoteException;
    int restoreStateI(int key, int value) throws RemoteException;
    void updateDialog(NSRDialogInfo dialog) throws RemoteException;
    void setActivityMode(String activity, int mode) throws RemoteException;
    int sendControlEvent(int eventId, float[] args) throws RemoteException;
    int sendData(int dataType, int from, int to, Bundle data) throws RemoteException;
    int allocateDialogId() throws RemoteException;
    void setSysUIListener(boolean register, int cbType, ISysRenderUICallback cb) throws RemoteException;
    boolean sendSysUIAction(int windowId, int action, int[] args) throws RemoteException;
    /**
     * format is the ordinal of a SysRenderDefine.PICTURE_FORMAT, for example 0 for PNG. A dpi that
     * fits a width x height capture can be computed with
     * SysRenderDefine.getDPIFromScreenSize(width, height).
     */
    boolean requestScreenShotToFile(int windowId, int width, int height, int dpi, int format, String path) throws RemoteException;
    /**
     * The Surface variants draw the capture into a caller-supplied Surface instead of writing a
     * file.
     */
    boolean requestScreenShotToSurface(int windowId, int width, int height, int dpi, Surface surface) throws RemoteException;
    boolean requestScreenShotToSurface2(int windowId, int width, int height, int dpi, Surface surface, boolean topOnly) throws RemoteException;
    void releaseScreenShotSurface(int screenId) throws RemoteException;
    int setAppDisplayMode(int displayId, String packageName, int mode) throws RemoteException;
    void broadcastEvent(int eventType, int flags, int[] params) throws RemoteException;
    boolean setProtectedBoundary(int clientId, SysProtectedBoundary boundary) throws RemoteException;
    SysProtectedBoundary getProtectedBoundary() throws RemoteException;
    void setStateListener(boolean register, int clientId, ISysRenderStateListener listener) throws RemoteException;
    void setFilterKeys(int clientId, int mode, int[] keys) throws RemoteException;
    int[] getFilterKeys(int clientId) throws RemoteException;
    boolean forwardInput(int displayId, InputEvent event) throws RemoteException;
}
