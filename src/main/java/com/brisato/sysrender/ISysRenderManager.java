package com.brisato.sysrender;

import android.os.Bundle;
import android.view.InputEvent;
import android.view.Surface;

import com.brisato.sysrender.pub.SysProtectedBoundary;

/**
 * Abstract client API for the render service published under SERVICE_NAME. All behaviour lives in
 * implementations.
 */
public abstract class ISysRenderManager {

    // SystemService name
    public static final String SERVICE_NAME = "nsr";

    public abstract boolean hasConnectNSRService();

    /**
     * One call both adds and removes, chosen by register. cbType and cb together identify the
     * entry.
     */
    public abstract void setSysUICallback(boolean register, int cbType, ISysRenderUICallback cb);

    /**
     * Same pattern as setSysUICallback, keyed by listenerType and listener.
     */
    public abstract void setStateListener(boolean register, int listenerType, ISysRenderStateListener listener);

    public abstract AppInfo getActiveApp();
    public abstract WindowInfo[] getWindowList();
    public abstract AppInfo getWindowTopApp(int windowId);
    public abstract WindowInfo getWindow(int windowId);
    public abstract boolean setWindowFocus(int windowId);
    // 设置Window旋转角度
    public abstract boolean setWindowRotation(int windowId, int degree);
    /**
     * Set AppFullName to Target Window
     * @param appFullName App FULL Name {pkg name} / {cls name}
     * @param windowId Target window
     */
    public abstract boolean setAppTargetWindow(String appFullName, int windowId, int flags, int behavior);
    /**
     * Move App from Window {windowId} to Window {targetWindowId}
     * @param appFullName App FULL Name {pkg name} / {cls name}
     * @param windowId Window that app is running in
     * @param targetWindowId Target window that app will move to
     */
    public abstract boolean moveAppToWindow(String appFullName, int windowId, int targetWindowId);

    /**
     * actionArgs length and meaning depend on action.
     */
    public abstract boolean sendSysUIAction(int windowId, int action, int[] actionArgs);
    /**
     * dataArg and dataBundle carry the payload for dataType. The int result comes from the
     * implementation.
     */
    public abstract int sendData(int dataType, int windowId, int dataArg, Bundle dataBundle);

    // 设置窗口渲染Target
    public abstract boolean setWindowTarget(int windowId, Surface surface);

    // 分配Dialog的WindowId
    public abstract int allocateDialogId();
    // 更新Dialog信息
    public abstract void updateDialog(NSRDialogInfo dialog);

    // 截屏 - 结果保存到文件
    public abstract boolean requestScreenShotToFile(int windowId, int scale, int rotate, SysRenderDefine.PICTURE_FORMAT fmt, String savePath);
    // 截屏 - 结果保存到本地的Surface
    public abstract boolean requestScreenShotToSurface(int windowId, int scale, int rotate, Surface surface);
    // 截屏 - 结果保存到本地的Surface
    public abstract boolean requestScreenShotToSurface2(int windowId, int scale, int rotate, int reduceQuality, Surface surface, boolean reduceAlpha);
    // 释放截屏的Surface
    public abstract void releaseScreenShotSurface(int reduceQuality);

    /**
     * The three calls below use the same SysProtectedBoundary type, which is set per window here.
     */
    public abstract boolean setProtectedBoundary(int windowId, SysProtectedBoundary boundary);
    public abstract void setEnableProtectedBoundary(boolean enable);
    public abstract boolean isEnableProtectedBoundary();
    public abstract SysProtectedBoundary getProtectedBoundary();

    /**
     * lockNotify travels with the lock mode in a single call.
     */
    public abstract void setLockCurAppMode(int lockMode, boolean lockNotify);

    /**
     * appMode takes the same int codes as AppInfo.mMode.
     */
    public abstract void setActivityMode(String activity, int appMode);

    /**
     * setAppDisplayMode
     *
     * @param displayId   display id
     * @param appFullName appFullName, PKG_NAME + "/" + CLS_NAME
     * @param mode        app mode
     */
    public abstract int setAppDisplayMode(int displayId, String appFullName, int mode);

    // 简单的Int参数
    public abstract int setParamI(int param, int value);
    /**
     * Reads back the value stored by setParamI under the same param key.
     */
    public abstract int getParamI(int param);

    public abstract int sendControlEvent(int eventType, float[] eventData);

    /**
     * Each display can be registered by id or by name. The unregister call should use the same
     * form.
     */
    public abstract void registerDisplayRec(int displayId);
    public abstract void registerDisplayRecByName(String name);
    public abstract void unregisterDisplayRec(int displayId);
    public abstract void unregisterDisplayRecByName(String name);

    public abstract boolean forwardInput(int displayId, InputEvent event);

    public abstract void broadcastEvent(int eventType, int flags, int[] params);

    /**
     * Keys are grouped per deviceId, and getFilterKeys takes that same id.
     */
    public abstract void setFilterKeys(int downUp, int deviceId, int[] keyCodes);
    public abstract int[] getFilterKeys(int deviceId);

    /**
     * State can be read and restored as a string or an int. readStateI takes defaultValue as its
     * fallback.
     */
    public abstract String readState(int state);
    public abstract int readStateI(int state, int defaultValue);
    public abstract int restoreState(int state, String value);
    public abstract int restoreStateI(int state, int value);

}
