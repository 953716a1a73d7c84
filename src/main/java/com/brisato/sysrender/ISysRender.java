/*
 * Binder interface in the form an AIDL compile gives (interface, Stub and Proxy where used).
 */
package com.brisato.sysrender;

/**
 * Binder interface of the system render service, handed out by the system SysRenderManager (SysRenderPrivateApi.getServiceApi()).
 */
public interface ISysRender extends android.os.IInterface
{
  public int allocateAppClientId(String packageName) throws android.os.RemoteException;
  public int setParamI(int key, int value) throws android.os.RemoteException;
  public int getParamI(int key) throws android.os.RemoteException;
  public com.brisato.sysrender.AppInfo getActiveApp() throws android.os.RemoteException;
  public com.brisato.sysrender.WindowInfo[] getWindowList() throws android.os.RemoteException;
  public com.brisato.sysrender.WindowInfo getWindow(int windowId) throws android.os.RemoteException;
  public com.brisato.sysrender.AppInfo getWindowTopApp(int windowId) throws android.os.RemoteException;
  public boolean moveAppToWindow(String packageName, int windowId, int targetWindowId) throws android.os.RemoteException;
  public boolean setAppTargetWindow(String packageName, int restoreWindowId, int targetWindowId, int flags) throws android.os.RemoteException;
  public boolean setWindowFocus(int windowId) throws android.os.RemoteException;
  public boolean setWindowTarget(int windowId, android.view.Surface surface) throws android.os.RemoteException;
  public boolean setWindowRotation(int windowId, int degree) throws android.os.RemoteException;
  public String readState(int key) throws android.os.RemoteException;
  public int readStateI(int key, int defaultValue) throws android.os.RemoteException;
  public int restoreState(int key, String value) throws android.os.RemoteException;
  public int restoreStateI(int key, int value) throws android.os.RemoteException;
  public void updateDialog(com.brisato.sysrender.NSRDialogInfo dialog) throws android.os.RemoteException;
  public void setActivityMode(String activity, int mode) throws android.os.RemoteException;
  public int sendControlEvent(int eventId, float[] args) throws android.os.RemoteException;
  public int sendData(int dataType, int from, int to, android.os.Bundle data) throws android.os.RemoteException;
  public int allocateDialogId() throws android.os.RemoteException;
  public void setSysUIListener(boolean register, int cbType, ISysRenderUICallback cb) throws android.os.RemoteException;
  public boolean sendSysUIAction(int windowId, int action, int[] args) throws android.os.RemoteException;
  public boolean requestScreenShotToFile(int windowId, int width, int height, int dpi, int format, String path) throws android.os.RemoteException;
  public boolean requestScreenShotToSurface(int windowId, int width, int height, int dpi, android.view.Surface surface) throws android.os.RemoteException;
  public boolean requestScreenShotToSurface2(int windowId, int width, int height, int dpi, android.view.Surface surface, boolean topOnly) throws android.os.RemoteException;
  public void releaseScreenShotSurface(int screenId) throws android.os.RemoteException;
  public int setAppDisplayMode(int displayId, String packageName, int mode) throws android.os.RemoteException;
  public void broadcastEvent(int eventType, int flags, int[] params) throws android.os.RemoteException;
  public boolean setProtectedBoundary(int clientId, com.brisato.sysrender.pub.SysProtectedBoundary boundary) throws android.os.RemoteException;
  public com.brisato.sysrender.pub.SysProtectedBoundary getProtectedBoundary() throws android.os.RemoteException;
  public void setStateListener(boolean register, int clientId, ISysRenderStateListener listener) throws android.os.RemoteException;
  public void setFilterKeys(int clientId, int mode, int[] keys) throws android.os.RemoteException;
  public int[] getFilterKeys(int clientId) throws android.os.RemoteException;
  public boolean forwardInput(int displayId, android.view.InputEvent event) throws android.os.RemoteException;
}
