/*
 * A client-side wrapper that forwards each public render, window, state and input call to a system
 * service object. It reaches that object through a private API that is loaded by reflection and
 * cached in mApi. Each forwarding method returns a fixed fallback (0, false, null, -1, -3, an
 * empty array or the caller's default) both when no service object is available and when the
 * remote call throws RemoteException. Calls that need this client's id read it from
 * mServiceHelper, which only initApi creates, so initApi must run before
 * setProtectedBoundary(boundary), the three-argument sendData, setEnableProtectedBoundary and the
 * SysKeyListener methods, or they throw IllegalStateException.
 */
package com.brisato.sysrender;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.RemoteException;
import android.util.Log;
import android.view.InputEvent;
import android.view.Surface;

import app.text.StringUtil;

import com.brisato.sysrender.pub.SysKeyListener;
import com.brisato.sysrender.pub.SysProtectedBoundary;
import com.brisato.sysrender.pub.SysPublicApi;

public class SysRenderManagerImpl extends ISysRenderManager implements SysPublicApi {
    public static final String TAG = "SysRenderManagerImpl";
    public static final boolean DEBUG = true;

    /**
     * Handed to NSRServiceHelper when initApi creates it; otherwise read only for the package name
     * in a debug log, which allows it to be null.
     */
    public Context mContext;
    /**
     * Contract for the class that getSysRenderApi loads by name: that class must implement this
     * interface and have a no-argument constructor that Class.newInstance can call.
     */
    public interface SysRenderPrivateApi {
        Context createSysRenderContext(String packageName, int flags, Context context);
        ISysRender getServiceApi();
    }
    /**
     * Fallback used when the reflected class cannot be loaded: it hands back the caller's context
     * unchanged and no service, so every forwarding method in this class takes its fallback
     * branch.
     */
    public static class SysRenderPrivateDefaultService implements SysRenderPrivateApi {

        @Override
        public Context createSysRenderContext(String packageName, int flags, Context context) {
            return context;
        }

        @Override
        public ISysRender getServiceApi() {
            return null;
        }
    }
    /**
     * Filled lazily by getPrivateApi or getServiceApi; since getSysRenderApi always returns an
     * object, the reflection runs at most once per instance and the field is never cleared.
     */
    public SysRenderPrivateApi mApi = null;
    /**
     * Stays null until initApi runs; destroyApi does not clear it.
     */
    public NSRServiceHelper mServiceHelper = null;

    // Loads the system implementation by reflection; falls back to an empty default when it is unavailable.
    public static SysRenderPrivateApi getSysRenderApi(){
        Class<?> cls = null;
        SysRenderPrivateApi sysRenderPrivateApi = null;
        try {
            cls = Class.forName("com.brisato.sysrender.SysRenderManager");
            // Class.forName reports a missing class by throwing ClassNotFoundException, which the
            // catch below handles.
            if(null == cls){
                Log.e(TAG, "SysRenderManager: CANNOT FIND CLS");
            }else {
                sysRenderPrivateApi = (SysRenderPrivateApi) cls.newInstance();
                if(null != sysRenderPrivateApi){
                    if(DEBUG) Log.d(TAG, "SysRenderManager: INIT API SUCC: " + sysRenderPrivateApi);
                }else {
                    Log.e(TAG, "SysRenderManager: CANNOT NEW INSTANCE");
                }
            }
        } catch (ClassNotFoundException | IllegalAccessException | InstantiationException e) {
            e.printStackTrace();
            Log.e(TAG, "SysRenderManager: INIT API FAILED! " + e.getMessage());
        }
        // This makes the method always return a non-null API, so callers may dereference mApi
        // without another check.
        if(null == sysRenderPrivateApi) {
            sysRenderPrivateApi = new SysRenderPrivateDefaultService();
            if (DEBUG)
                Log.e(TAG, "SysRenderManager: USE DEFAULT EMPTY API IMPL");
        }
        return sysRenderPrivateApi;
    }

    public SysRenderManagerImpl(Context context) {
        mContext = context;
    }

    public SysRenderPrivateApi getPrivateApi(){
        if(null == mApi) {
            mApi = getSysRenderApi();
        }
        return mApi;
    }

    public ISysRender getServiceApi() {
        if(null == mApi) {
            mApi = getSysRenderApi();
        }
        // Even with mApi set, this can be null, for example when the default implementation is in
        // use; each forwarding method checks for that.
        return null == mApi ? null : mApi.getServiceApi();
    }

    @Override
    public int setParamI(int key, int param) {
        try {
            // The pattern used from here on: with no service the result is 0, the same as after a
            // RemoteException, so a caller cannot tell those cases from a genuine service result
            // of 0.
            return getServiceApi() != null ? getServiceApi().setParamI(key, param) : 0;
        } catch (RemoteException e) {
            StringUtil.logRemoteError("setParamI failed: ", e, TAG);
        }
        return 0;
    }

    @Override
    public int getParamI(int key) {
        try {
            return getServiceApi() != null ? getServiceApi().getParamI(key) : 0;
        } catch (RemoteException e) {
            StringUtil.logRemoteError("getParamI failed: ", e, TAG);
        }
        return 0;
    }

    @Override
    public AppInfo getActiveApp() {
        try {
            return getServiceApi() != null ? getServiceApi().getActiveApp() : null;
        } catch (RemoteException e) {
            StringUtil.logRemoteError("getActiveApp ailed: ", e, TAG);
        }
        return null;
    }

    @Override
    public WindowInfo[] getWindowList() {
        try {
            // An empty array rather than null on both failure paths, so callers can iterate over
            // the result without a null check.
            return getServiceApi() != null ? getServiceApi().getWindowList() : new WindowInfo[0];
        } catch (RemoteException e) {
            StringUtil.logRemoteError("getWindowList failed: ", e, TAG);
        }
        return new WindowInfo[0];
    }

    @Override
    public WindowInfo getWindow(int windowId) {
        try {
            return getServiceApi() != null ? getServiceApi().getWindow(windowId) : null;
        } catch (RemoteException e) {
            StringUtil.logRemoteError("getWindow failed: ", e, TAG);
        }
        return null;
    }

    @Override
    public AppInfo getWindowTopApp(int windowId) {
        try {
            return getServiceApi() != null ? getServiceApi().getWindowTopApp(windowId) : null;
        } catch (RemoteException e) {
            StringUtil.logRemoteError("getWindowTopApp failed: ", e, TAG);
        }
        return null;
    }

    @Override
    public boolean moveAppToWindow(String pkg, int winType, int winId) {
        try {
            return getServiceApi() != null ? getServiceApi().moveAppToWindow(pkg, winType, winId) : false;
        } catch (RemoteException e) {
            StringUtil.logRemoteError("moveAppToWindow failed: ", e, TAG);
        }
        return false;
    }

    @Override
    public boolean setAppTargetWindow(String pkg, int restoreWinId, int targetWinId, int opt) {
        try {
            return getServiceApi() != null ? getServiceApi().setAppTargetWindow(
                    pkg, restoreWinId, targetWinId, opt) : false;
        } catch (RemoteException e) {
            StringUtil.logRemoteError("setAppTargetWindow alloc display failed: ", e, TAG);
        }
        return false;
    }
    
    @Override
    public boolean setWindowFocus(int windowId) {
        try {
            return getServiceApi() != null ? getServiceApi().setWindowFocus(windowId) : false;
        } catch (RemoteException e) {
            StringUtil.logRemoteError("setWindowFocus failed: ", e, TAG);
        }
        return false;
    }

    @Override
    public boolean setWindowTarget(int windowId, Surface surface) {
        try {
            return getServiceApi() != null ? getServiceApi().setWindowTarget(windowId, surface) : false;
        } catch (RemoteException e) {
            StringUtil.logRemoteError("setWindowTarget failed: ", e, TAG);
        }
        return false;
    }

    @Override
    public boolean setWindowRotation(int windowId, int rotation) {
        try {
            return getServiceApi() != null ? getServiceApi().setWindowRotation(windowId, rotation) : false;
        } catch (RemoteException e) {
            StringUtil.logRemoteError("setWindowRotation failed: ", e, TAG);
        }
        return false;
    }
    
    @Override
    public String readState(int key) {
        try {
            return getServiceApi() != null ? getServiceApi().readState(key) : null;
        } catch (RemoteException e) {
            StringUtil.logRemoteError("readState failed: ", e, TAG);
        }
        return null;
    }
    
    @Override
    public int readStateI(int key, int defVal) {
        try {
            // defVal comes back unchanged when there is no service or the call fails. For example,
            // readStateI(k, -1) yields -1 in both cases.
            return getServiceApi() != null ? getServiceApi().readStateI(key, defVal) : defVal;
        } catch (RemoteException e) {
            StringUtil.logRemoteError("readStateI failed: ", e, TAG);
        }
        return defVal;
    }

    @Override
    public int restoreStateI(int key, int val) {
        try {
            return getServiceApi() != null ? getServiceApi().restoreStateI(key, val) : 0;
        } catch (RemoteException e) {
            StringUtil.logRemoteError("restoreStateI failed: ", e, TAG);
        }
        return 0;
    }

    @Override
    public int restoreState(int key, String val) {
        try {
            return getServiceApi() != null ? getServiceApi().restoreState(key, val) : 0;
        } catch (RemoteException e) {
            StringUtil.logRemoteError("restoreState failed: ", e, TAG);
        }
        return 0;
    }

    @Override
    public void updateDialog(NSRDialogInfo dialog) {
        try {
            if (getServiceApi() != null) getServiceApi().updateDialog(dialog);
        } catch (RemoteException e) {
            StringUtil.logRemoteError("updateDialog failed: ", e, TAG);
        }
    }

    @Override
    public void setActivityMode(String pkg, int mode) {
        try {
            if (getServiceApi() != null) getServiceApi().setActivityMode(pkg, mode);
        } catch (RemoteException e) {
            StringUtil.logRemoteError("setActivityMode failed: ", e, TAG);
        }
    }

    @Override
    public int sendControlEvent(int eventId, float[] args) {
        try {
            // -1 marks "not sent" here, while the four-argument sendData below uses -3.
            return getServiceApi() != null ? getServiceApi().sendControlEvent(eventId, args) : -1;
        } catch (RemoteException e) {
            StringUtil.logRemoteError("sendControlEvent failed: ", e, TAG);
        }
        return -1;
    }

    @Override
    public int sendData(int subEvent, int from, int to, Bundle data) {
        try {
            return getServiceApi() != null ? getServiceApi().sendData(subEvent, from, to, data) : -3;
        } catch (RemoteException e) {
            StringUtil.logRemoteError("getProtectedBoundary failed: ", e, TAG);
        }
        return -3;
    }

    @Override
    public int allocateDialogId() {
        try {
            return getServiceApi() != null ? getServiceApi().allocateDialogId() : -1;
        } catch (RemoteException e) {
            StringUtil.logRemoteError("allocateDialogId failed: ", e, TAG);
        }
        return -1;
    }

    @Override
    public void setSysUICallback(boolean enable, int sysuiId, ISysRenderUICallback callback) {
        try {
            if (getServiceApi() != null)
                getServiceApi().setSysUIListener(enable, sysuiId, callback);
        } catch (RemoteException e) {
            StringUtil.logRemoteError("setSysUICallback failed: ", e, TAG);
        }
    }

    @Override
    public boolean sendSysUIAction(int sysuiId, int actionId, int[] args) {
        try {
            return getServiceApi() != null ?
                    getServiceApi().sendSysUIAction(sysuiId, actionId, args) : false;
        } catch (RemoteException e) {
            StringUtil.logRemoteError("sendSysUIAction failed: ", e, TAG);
        }
        return false;
    }

    @Override
    public boolean requestScreenShotToFile(int id, int w, int h, SysRenderDefine.PICTURE_FORMAT fmt, String path) {
        try {
            // The dpi value is derived from w and h through SysRenderDefine.getDPIFromScreenSize,
            // and the format is sent as its enum ordinal, so reordering PICTURE_FORMAT constants
            // changes the number the service receives.
            return getServiceApi() != null ?
                    getServiceApi().requestScreenShotToFile(id,w,h,SysRenderDefine.getDPIFromScreenSize(w,h), fmt.ordinal(),path) : false;
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public boolean requestScreenShotToSurface(int id, int w, int h, Surface surface) {
        try {
            return getServiceApi() != null ?
                    getServiceApi().requestScreenShotToSurface(id,w,h,SysRenderDefine.getDPIFromScreenSize(w,h), surface) : false;
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public boolean requestScreenShotToSurface2(int id, int w, int h, int dpi, Surface surface, boolean topOnly) {
        try {
            // Unlike requestScreenShotToSurface, the caller supplies dpi directly and can set
            // topOnly; nothing is derived from w and h.
            return getServiceApi() != null ?
                    getServiceApi().requestScreenShotToSurface2(id,w,h,dpi, surface, topOnly) : false;
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public void releaseScreenShotSurface(int screenId) {
        try {
            if (getServiceApi() != null)
                getServiceApi().releaseScreenShotSurface(screenId);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }
    @Override
    public void registerDisplayRec(int windowId) {
        try {
            // Registration travels over the generic setParamI channel, with key 10001 and the
            // window id as the value; unregisterDisplayRec sends key 10002 the same way.
            if (getServiceApi() != null) getServiceApi().setParamI(10001, windowId);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void registerDisplayRecByName(String displayName) {
        try {
            if (getServiceApi() != null){
                // The by-name form puts the name under "display_name" in a Bundle and sends it
                // through sendData with sub-event 10001, from 2 and to 100;
                // unregisterDisplayRecByName sends the same data with sub-event 10002.
                Bundle data = new Bundle();
                data.putString("display_name",displayName);
                getServiceApi().sendData(10001, 2, 100, data);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void unregisterDisplayRec(int windowId) {
        try {
            if (getServiceApi() != null) getServiceApi().setParamI(10002, windowId);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void unregisterDisplayRecByName(String displayName) {
        try {
            if (getServiceApi() != null){
                Bundle data = new Bundle();
                data.putString("display_name",displayName);
                getServiceApi().sendData(10002, 2, 100, data);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    @Override
    public int setAppDisplayMode(int displayId,String packageName,int mode) {
        try {
            return getServiceApi() != null ? getServiceApi().setAppDisplayMode(displayId,packageName,mode) : 0;
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return 0;
    }



    @Override
    public boolean isSupportProtectedBoundary() {
        try {
            // True only when a service exists and getParamI(1001) returns exactly 1; any other
            // value, a missing service or a RemoteException gives false.
            return getServiceApi() != null && getServiceApi().getParamI(1001) == 1;
        } catch (RemoteException e) {
            StringUtil.logRemoteError("unregisterSysKeyListener failed: ", e, TAG);
        }
        return false;
    }

    @Override
    public void setEnableProtectedBoundary(boolean enable) {
        // Because of this guard, the later ternary on mServiceHelper always takes the getClientId
        // branch. The flag is sent as a one-element array holding 1 for enable and 0 for disable.
        if(null == mServiceHelper){
            throw new IllegalStateException("NSR CANNOT setEnableProtectedBoundary without initApi successfully" );
        }
        try {
            if (getServiceApi() != null)
                getServiceApi().broadcastEvent(10005,
                        mServiceHelper != null ? mServiceHelper.getClientId() : -1,
                        new int[]{enable == false ? 0 : 1}
                    );
        } catch (RemoteException e) {
            StringUtil.logRemoteError("setEnableProtectedBoundary failed: ", e, TAG);
        }
    }

    @Override
    public boolean isEnableProtectedBoundary() {
        // The default of -1 means that a missing service or a failed call reads as disabled; only
        // a stored 1 counts as enabled.
        return readStateI(10001, -1) == 1;
    }

    @Override
    public boolean setProtectedBoundary(SysProtectedBoundary boundary) {
        if(null == mServiceHelper){
            throw new IllegalStateException("NSR CANNOT setProtectedBoundary without initApi successfully" );
        }
        // Delegates to the overload that takes an explicit client id, supplying the id that the
        // helper obtained during initApi.
        return setProtectedBoundary(mServiceHelper.getClientId(), boundary);
    }

    @Override
    public boolean setProtectedBoundary(int clientId, SysProtectedBoundary boundary) {
        try {
            return getServiceApi() != null ? getServiceApi().setProtectedBoundary(clientId, boundary) : false;
        } catch (RemoteException e) {
            StringUtil.logRemoteError("setProtectedBoundary failed: ", e, TAG);
        }
        return false;
    }

    @Override
    public SysProtectedBoundary getProtectedBoundary() {
        try {
            return getServiceApi() != null ? getServiceApi().getProtectedBoundary() : null;
        } catch (RemoteException e) {
            StringUtil.logRemoteError("getProtectedBoundary failed: ", e, TAG);
        }
        return null;
    }

    @Override
    public void setStateListener(boolean enable, int state, ISysRenderStateListener listener) {
        try {
            if (getServiceApi() != null)
                getServiceApi().setStateListener(enable, state, listener);
        } catch (RemoteException e) {
            StringUtil.logRemoteError("setStateListener failed: ", e, TAG);
        }
    }
    
    @Override
    public void setLockCurAppMode(int clientId, boolean lock) {
        try {
            if (getServiceApi() != null) {
                Bundle data = new Bundle();
                // The lock flag goes as 1 or 0 under "key_enable" in sub-event 10003, addressed
                // from clientId to 0.
                data.putInt("key_enable", lock ? 1 : 0);
                getServiceApi().sendData(10003,
                        clientId, 0, data);
            }
                
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }
    
    @Override
    public void lockCurAppMode() {
        // Unlike the guarded methods, lock and unlock do not throw before initApi; without a
        // helper they send -1 as the client id.
        setLockCurAppMode((mServiceHelper != null ? mServiceHelper.getClientId() : -1), true);
    }

    @Override
    public void unlockCurAppMode() {
        setLockCurAppMode((mServiceHelper != null ? mServiceHelper.getClientId() : -1), false);
    }
    
    @Override
    public int sendData(int subEvent, int to, Bundle data) {
        if(null == mServiceHelper){
            throw new IllegalStateException("NSR CANNOT sendData without initApi successfully" );
        }
        // The four-argument form with this client's id filled in as the sender, so its return
        // values are the same: the service result, or -3 on failure.
        return sendData(subEvent, mServiceHelper.getClientId(), to, data);
    }

    @Override
    public boolean hasConnectNSRService() {
        // All three checks must pass; the && short-circuits, so pingBinder is called only when the
        // binder is alive.
        return getServiceApi() != null && getServiceApi().asBinder().isBinderAlive() && getServiceApi().asBinder().pingBinder();
    }

    @Override
    public boolean initApi(){
        // A helper that already exists is reused, so calling initApi again re-runs
        // initClientListener(-1) on the same helper instead of creating a new one.
        if(null == mServiceHelper) {
            mServiceHelper = new NSRServiceHelper(mContext);
        }
        return mServiceHelper.initClientListener(-1);
    }

    @Override
    public void destroyApi() {
        if(null != mServiceHelper){
            // The helper's listener is torn down but the field keeps its value, so guarded methods
            // no longer throw after destroyApi, and hasConnectService keeps asking this helper.
            mServiceHelper.destroyClientListener();
        }
    }

    @Override
    public boolean hasConnectService(){
        // Before initApi there is no helper, so the answer comes from probing the service binder
        // directly through hasConnectNSRService.
        return mServiceHelper != null ? mServiceHelper.hasConnectService() : hasConnectNSRService();
    }

    @Override
    public void registerSysKeyListener(SysKeyListener sysKeyListener, Handler handler) {
        if(DEBUG) Log.d(TAG, "registerSysKeyListener: " + sysKeyListener + ", context pkg: " + (mContext != null ? mContext.getPackageName(): "null"));
        if(null == mServiceHelper){
            throw new IllegalStateException("NSR CANNOT registerSysKeyListener without initApi successfully" );
        }
        // Listener registration is handled entirely by the helper; the Handler is passed through
        // to it unchanged.
        mServiceHelper.registerSysKeyListener(sysKeyListener, handler);
    }
    
    @Override
    public void unregisterSysKeyListener(SysKeyListener sysKeyListener) {
        if(DEBUG) Log.d(TAG, "unregisterSysKeyListener: " + sysKeyListener);
        if(null == mServiceHelper){
            throw new IllegalStateException("NSR CANNOT unregisterSysKeyListener without initApi successfully" );
        }
        mServiceHelper.unregisterSysKeyListener(sysKeyListener);
    }

    @Override
    public void broadcastEvent(int eventType, int flags, int[] params) {
        try {
            // A raw broadcast with caller-chosen type, flags and params;
            // setEnableProtectedBoundary builds one of these with event 10005 and the client id as
            // flags.
            if (getServiceApi() != null) getServiceApi().broadcastEvent(eventType, flags, params);
        } catch (RemoteException e) {
            StringUtil.logRemoteError("broadcastEvent failed: ", e, TAG);
        }
    }

    @Override
    public void setFilterKeys(int packageUid, int mode, int[] keys) {
        try {
            if (getServiceApi() != null) getServiceApi().setFilterKeys(packageUid, mode, keys);
        } catch (RemoteException e) {
            StringUtil.logRemoteError("setFilterKeys failed: ", e, TAG);
        }
    }

    @Override
    public int[] getFilterKeys(int packageUid) {
        try {
            // As in getWindowList, an empty array rather than null is returned when there is no
            // service or the call fails.
            return getServiceApi() != null ? getServiceApi().getFilterKeys(packageUid) : new int[0];
        } catch (RemoteException e) {
            StringUtil.logRemoteError("getFilterKeys failed: ", e, TAG);
        }
        return new int[0];
    }

    @Override
    public boolean forwardInput(int displayId, InputEvent event) {
        try {
            // false covers both a missing service and a RemoteException, so it does not show
            // whether the service itself refused the event.
            return getServiceApi() != null ? getServiceApi().forwardInput(displayId, event) : false;
        } catch (RemoteException e) {
            StringUtil.logRemoteError("forwardInput failed: ", e, TAG);
        }
        return false;
    }

}
