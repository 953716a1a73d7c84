/*
 * Connects an Android client to the render service that the system hands out, and registers this
 * object as that service's state listener. Binder callbacks from the service are turned into
 * messages on a private handler thread, which passes them on to the single registered
 * OnAppWindowStateListener. Outgoing requests either call the service directly or are posted to
 * the main thread. initInstance must run before the other calls, because it fetches the service
 * and creates the handler; unInitInstance unregisters the listener and stops the thread. The class
 * also launches activities on window displays, holding intents until a new window reports itself,
 * and tracks a loading animation whose start and stop are fanned out to registered callbacks.
 */
package com.brisato.sysrender.client;

import android.app.ActivityOptions;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.hardware.display.DisplayManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;
import android.view.Display;
import android.view.InputDevice;
import android.view.InputEvent;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Surface;

import com.brisato.sysrender.AppInfo;
import com.brisato.sysrender.ISysRenderManager;
import com.brisato.sysrender.ISysRenderStateListener;
import com.brisato.sysrender.NSRDialogInfo;
import com.brisato.sysrender.WindowInfo;
import com.brisato.sysrender.pub.SysProtectedBoundary;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

public class SysRenderClientManager extends ISysRenderStateListener.Stub {
    public static final String TAG = "BrisatoVR-SysRenderClient";

    /**
     * Process-wide instance, set by initInstance and cleared by unInitInstance; it is null before
     * the first and after the second.
     */
    public static SysRenderClientManager self;

    public DisplayManager mDisplayManager;
    public HandlerThread mHandlerThread;
    /**
     * Handler on mHandlerThread; it is null before init and after unInit, and every callback
     * checks it, so events that arrive then are dropped.
     */
    public Handler mHandler;
    /**
     * Main-thread handler used for requests that are posted rather than called inline, and for
     * launching activities.
     */
    public Handler mMainHandler;

    public ISysRenderManager mService;
    public Context mContext;
    /**
     * Identifies this client to the service in registration, filtering, data and broadcast calls.
     */
    public int mClientId = -1;

    public boolean mHasNKeyHandled = false;
    public boolean mHasNKeyDown = false;

    /**
     * Only one listener is held; setClientListener replaces it, and null disables forwarding.
     */
    public OnAppWindowStateListener mClientListener = null;

    /**
     * Intents waiting for a window created on request; guarded by synchronizing on the list
     * itself, filled by startActivityOnWindow and drained by onWindowChanged.
     */
    public LinkedList<Intent> mPendingStartApp = new LinkedList<>();

    /**
     * Message codes for mHandler; payloads travel in msg.obj, except MSG_REV_EVENT, which also
     * uses arg1 and arg2 for the event and source ids.
     */
    public static final int MSG_APP_STATE_CHANGED = 100;
    public static final int MSG_VIEW_STATE_CHANGED = 101;
    public static final int MSG_WINDOW_STATE_CHANGED = 102;
    public static final int MSG_KEY_EVENT = 204;
    public static final int MSG_SYSUI_DIALOG = 205;
    public static final int MSG_REV_EVENT = 206;
    public static final int MSG_REV_BOUNDARY = 207;
    public static final int MSG_REV_DATA = 208;
    public static final int MSG_CHECK_ANIM_START = 209;

    /**
     * Every method has a default, so implementers override only what they need; onStartOnWindow's
     * default of -1 matches what the manager returns when no listener is set.
     */
    public interface OnAppWindowStateListener {
        default void onAppStateChanged(AppInfo info) {}
        default void onViewStateChanged(AppInfo info) {}
        default void onWindowStateChanged(WindowInfo info) {}
        default boolean onKeyEvent(KeyEvent event) {return false;}
        default void onDialogUpdated(NSRDialogInfo data) {}
        default void onProtectedBoundaryUpdated(SysProtectedBoundary data) {}
        default void onRevEvent(int eventId, int sourceId, int[] data) {}
        default void onRevData(int eventId, int sourceId, Bundle data) {}
        default int onStartOnWindow(String packageName, int windowId, int mode) {return -1;}
    }

    /**
     * Carries three values through one Message, since msg.obj holds a single object.
     */
    public class DataBundle {
        public int eventId;
        public int sourceId;
        public Bundle data;

        public DataBundle(int eventId, int sourceId, Bundle data) {
            this.eventId = eventId;
            this.sourceId = sourceId;
            this.data = data;
        }
    }

    /**
     * Returns null until initInstance has run, and again after unInitInstance.
     */
    public synchronized static SysRenderClientManager getInstance() {
        return self;
    }

    /**
     * An existing instance is reused, so the context and client id from the first call are kept;
     * init still runs on every call and registers the listener again, but the handler thread is
     * created only once.
     */
    public synchronized static void initInstance(Context context, int clientId) {
        if (self == null) {
            self = new SysRenderClientManager(context, clientId);
        }
        self.init();
    }

    public synchronized static void unInitInstance() {
        if (self != null) {
            self.unInit();
            self = null;
        }
    }

    /**
     * Registered animation callbacks; mAnimCallbackArray is a cached snapshot that
     * notifyLoadingAnimResult rebuilds lazily, and any change to the list nulls it.
     */
    public List<LoadingAnimCallback> mAnimCallbackList = new LinkedList<>();
    public LoadingAnimCallback mAnimCallbackArray[];

    public interface LoadingAnimCallback {
        void onLoadingAnimStart();
        void onLoadingAnimStop();
    }

    /**
     * A callback already in the list (by equals) is not added twice, so it is notified once per
     * result.
     */
    public void addLoadingAnimListener(LoadingAnimCallback cb) {
        if (cb == null) {
            return;
        }
        synchronized (mAnimCallbackList) {
            if(!mAnimCallbackList.contains(cb)) {
                mAnimCallbackList.add(cb);
                mAnimCallbackArray = null;
            }
        }
    }

    public void removeLoadingAnimListener(LoadingAnimCallback cb) {
        if (cb == null) {
            return;
        }
        synchronized (mAnimCallbackList) {
            if(mAnimCallbackList.contains(cb)) {
                mAnimCallbackList.remove(cb);
                mAnimCallbackArray = null;
            }
        }
    }

    public SysRenderClientManager(Context context, int clientId) {
        mContext = context;
        mClientId = clientId;
    }

    /**
     * The listener is registered before the handler thread exists, so on the first init any
     * callback that arrives in between sees a null mHandler and is dropped.
     */
    public void init() {
        mDisplayManager = (DisplayManager) mContext.getSystemService(Context.DISPLAY_SERVICE);
        mMainHandler = new Handler(mContext.getMainLooper());
        mService = SysRenderServicePortal.getSysRenderService(mContext);
        mService.setStateListener(true, mClientId, this);
        if(mHandlerThread == null) {
            mHandlerThread = new HandlerThread("SysRenderClient-Thread");
            mHandlerThread.start();
            mHandler = new Handler(mHandlerThread.getLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    switch(msg.what) {
                        case MSG_APP_STATE_CHANGED: {
                            AppInfo info = (AppInfo) msg.obj;
                            Log.d(TAG, "handleMessage: REV APP STATE CHANGED");
                            if (mClientListener != null) {
                                mClientListener.onAppStateChanged(info);
                            }
                        } break;

                        case MSG_VIEW_STATE_CHANGED: {
                            AppInfo info = (AppInfo) msg.obj;
                            if (mClientListener != null) {
                                mClientListener.onViewStateChanged(info);
                            }
                        } break;

                        case MSG_WINDOW_STATE_CHANGED: {
                            WindowInfo info = (WindowInfo) msg.obj;
                            if (mClientListener != null) {
                                mClientListener.onWindowStateChanged(info);
                            }
                            Log.d(TAG, "handleMessage: REV WINDOW STATE CHANGED: " + info.getWindowId() + ", STATE: " + info.getState());
                        } break;

                        case MSG_KEY_EVENT: {
                            KeyEvent event = (KeyEvent) msg.obj;
                            if (mClientListener != null) {
                                // The boolean the listener returns is ignored here, because the
                                // event already reached the service and cannot be consumed
                                // afterwards.
                                mClientListener.onKeyEvent(event);
                            }
                        } break;

                        case MSG_SYSUI_DIALOG: {
                            NSRDialogInfo dialog = (NSRDialogInfo) msg.obj;
                            if (mClientListener != null) {
                                mClientListener.onDialogUpdated(dialog);
                            }
                        } break;

                        case MSG_REV_BOUNDARY: {
                            SysProtectedBoundary boundary = (SysProtectedBoundary) msg.obj;
                            if (mClientListener != null) {
                                mClientListener.onProtectedBoundaryUpdated(boundary);
                            }
                        } break;

                        case MSG_REV_EVENT: {
                            if (mClientListener != null) {
                                mClientListener.onRevEvent(msg.arg1, msg.arg2, (int[]) msg.obj);
                            }
                            // After the listener, the manager checks the event itself for
                            // loading-animation results.
                            onRevEventInternal(msg.arg1, msg.arg2, (int[]) msg.obj);
                        } break;

                        case MSG_REV_DATA: {
                            if (mClientListener != null) {
                                // The DataBundle is unpacked only when a listener exists.
                                DataBundle dataBnd = (DataBundle) msg.obj;
                                mClientListener.onRevData(dataBnd.eventId, dataBnd.sourceId, dataBnd.data);
                            }
                        } break;

                        case MSG_CHECK_ANIM_START: {
                            // Posted 500 ms after startLoadingAnim; if the service still does not
                            // report the animation running, start is notified anyway so callbacks
                            // are not left waiting.
                            if (!isLoadingAnimRunning()) {
                                Log.e(TAG, "handleMessage: CHECK ANIM START TIMEOUT, FORCE NOTIFY START!");
                                notifyLoadingAnimResult(true);
                            }
                        } break;
                    }
                }
            };
        }
    }

    /**
     * quitSafely lets messages that are already due run before the thread stops; nulling mHandler
     * makes later binder callbacks drop their events.
     */
    public void unInit() {
        if (mService != null ) {
            mService.setStateListener(false, mClientId, this);
            mService = null;
        }

        if(mHandlerThread != null) {
            mHandlerThread.quitSafely();
            mHandlerThread = null;
        }

        mHandler = null;
    }

    /* ISysRenderStateListener.Stub callbacks */
    @Override
    public void onAppStateChanged(AppInfo info) {
        Log.d(TAG,"Client-onAppStateChanged: client: " + mClientId  + ", app: " + info);
        if (mHandler != null) {
            mHandler.obtainMessage(MSG_APP_STATE_CHANGED, info).sendToTarget();
        }
    }

    @Override
    public void onViewStateChanged(AppInfo info) {
        if (mHandler != null) {
            mHandler.obtainMessage(MSG_VIEW_STATE_CHANGED, info).sendToTarget();
        }
    }

    @Override
    public void onWindowChanged(WindowInfo info) {
        // Any nonzero state is taken as a window being ready, and every pending intent is launched
        // on it. For example, two queued intents both start on this window. The list is copied and
        // cleared under the lock, and the launches happen outside it.
        if (info.getState() != 0) {
            Intent[] pendings;
            synchronized (mPendingStartApp) {
                pendings = new Intent[mPendingStartApp.size()];
                mPendingStartApp.toArray(pendings);
                mPendingStartApp.clear();
            }
            // Intents are queued only on O and later, so the copy is empty below O.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                for (Intent intent : pendings) {
                    Log
                        .d(TAG, "onWindowChanged: FOUND WINDOW CREATED, START PENDING APP ON WIN: " + info.getWindowId());
                    startActivityOnWindowInternal(intent, info.getWindowId());
                }
            }
        }

        if (mHandler != null) {
            // The listener hears about the window after the pending launches have been started.
            mHandler.obtainMessage(MSG_WINDOW_STATE_CHANGED, info).sendToTarget();
        }
    }

    @Override
    public void onAppKeyEvent(KeyEvent event) {
        if (mHandler != null) {
            mHandler.obtainMessage(MSG_KEY_EVENT, event).sendToTarget();
        }
    }

    @Override
    public void onSysUIDialogChanged(NSRDialogInfo dialog) {
        if (mHandler != null) {
            mHandler.obtainMessage(MSG_SYSUI_DIALOG, dialog).sendToTarget();
        }
    }

    @Override
    public void onProtectedBoundaryChanged(SysProtectedBoundary data) {
        if (mHandler != null) {
            mHandler.obtainMessage(MSG_REV_BOUNDARY, data).sendToTarget();
        }
    }

    @Override
    public void onRevEvent(int eventId, int sourceId, int[] data) {
        if (mHandler != null) {
            mHandler.obtainMessage(MSG_REV_EVENT, eventId, sourceId, data).sendToTarget();
        }
    }

    @Override
    public void onRevData(int eventId, int sourceId, Bundle data) {
        if (mHandler != null) {
            mHandler.obtainMessage(MSG_REV_DATA, new DataBundle(eventId, sourceId, data)).sendToTarget();
        }
    }

    @Override
    public int onStartOnWindow(String packageName, int windowId, int mode) {
        if(mClientListener != null) {
            return mClientListener.onStartOnWindow(packageName, windowId, mode);
        }
        return -1;
    }

    public DisplayManager getDisplayManager() {
        return mDisplayManager;
    }

    public Display[] getDisplays(String category) {
        return mDisplayManager.getDisplays(category);
    }

    public Display getDisplayById(int displayId) {
        return mDisplayManager.getDisplay(displayId);
    }

    public ISysRenderManager getService() {
        return mService;
    }

    /**
     * Returns the first input device that supports the source, or 0 when none does.
     */
    private int getInputDeviceId(int deviceSrc) {
        for (int id : InputDevice.getDeviceIds()) {
            if (InputDevice.getDevice(id).supportsSource(deviceSrc)) {
                return id;
            }
        }

        return 0;
    }

    public Context getContext() {
        return mContext;
    }

    public void injectTouchEvent(int displayId, int action, float x, float y) {
        long time = SystemClock.uptimeMillis();
        // Pressure is 0 for ACTION_UP and 1 otherwise; size and both precisions are 1, meta state
        // and edge flags are 0, and the device is the first touchscreen found.
        MotionEvent event = MotionEvent
            .obtain(time, time, action, x, y, (float) (action == MotionEvent.ACTION_UP ? 0 : 1), 1f, 0, 1f, 1f,
                getInputDeviceId(InputDevice.SOURCE_TOUCHSCREEN), 0);
        event.setSource(InputDevice.SOURCE_TOUCHSCREEN);
        forwardInput(displayId, event);
    }

    // @param action KeyEvent.ACTION_DOWN/ACTION_UP
    // @param keyCode KeyEvent.KEYCODE_DPAD_CENTER/KEYCODE_BACK/...
    public void injectKeyEvent(int displayId, int action, int keyCode) {
        long time = SystemClock.uptimeMillis();
        // Repeat count, meta state, scan code and flags are 0, and the device id is -1.
        KeyEvent ketEvent = new KeyEvent(time, time, action, keyCode, 0, 0, -1, 0, 0, InputDevice.SOURCE_KEYBOARD);
        forwardInput(displayId, ketEvent);
    }

    public void injectKeyEventPad(int displayId, int action, int keyCode) {
        long time = SystemClock.uptimeMillis();
        // Matches injectKeyEvent except for the source value passed.
        KeyEvent ketEvent = new KeyEvent(time, time, action, keyCode, 0, 0, -1, 0, 0, -256);
        forwardInput(displayId, ketEvent);
    }

    /**
     * Returns true whenever a service exists, even if mHandler is null and nothing is sent. The
     * actual forward runs later on the handler thread, using the service captured in a local so
     * that a later unInit cannot null it mid-call.
     */
    public boolean forwardInput(int displayId, InputEvent event) {
        final ISysRenderManager service = mService;
        if (service != null) {
            if (mHandler != null) {
                mHandler.post(() -> service.forwardInput(displayId, event));
            }
            return true;
        }

        return false;
    }

    public void dumpClientInfo() {
        Log.d(TAG, "DUMP: SysRender");
        Log.d(TAG, "===> TOP APP: " + getTopRunningApp());
        if (mService != null) {
            // Control event 20000 is sent with no payload.
            mService.sendControlEvent(20000, null);
        }
    }

    public int createWindowDisplay(int x, int y, int width, int height) {
        int result = -1;
        if(mService != null) {
            // The rectangle is packed as floats, and the service's result is returned unchanged;
            // it is -1 when there is no service, and startActivityOnWindow treats 0 as failure.
            result = mService.sendControlEvent(10001,
                new float[]{x, y, width, height});
        }

        return  result;
    }

    public boolean setWindowFocus(int windowId) {
        // Negative window ids are rejected without calling the service.
        if(mService != null && windowId >= 0) {
            return mService.setWindowFocus(windowId);
        }

        return false;
    }

    public boolean setWindowRotation(int windowId, int rotation) {
        if(mService != null) {
            return mService.setWindowRotation(windowId, rotation);
        }

        return false;
    }

    public WindowInfo[] getWindowList() {
        if(mService != null) {
            return mService.getWindowList();
        }

        return null;
    }

    public void setWindowSurface(int windowId, Surface surface) {
        if(mService != null) {
            mService.setWindowTarget(windowId, surface);
        }
    }

    public void setParamI(int key, int value) {
        if(mService != null) {
            mService.setParamI(key, value);
        }
    }

    public boolean sendSysUIAction(int key, int btnId, int[] param) {
        boolean ret = false;
        if(mService != null) {
            Log.d(TAG, "sendSysUIAction: " + key + ", btnId: " + btnId + ", param: " + Arrays.toString(param));
            ret = mService.sendSysUIAction(key, btnId, param);
        }

        return ret;
    }

    public void setActivityMode(String activity, int displayMode) {
        if(mService != null) {
            mService.setActivityMode(activity, displayMode);
        }
    }

    public void setViewTargetWindow(String packageName, String className, int windowId) {
        // Views are targeted as "package/class" with type 0 and flag 1, activities use the same
        // target with type 1 and flag 0, and whole apps use the bare package with 0 and 0.
        setTargetWindow(packageName + "/" + className, windowId, 0, 1);
    }

    public void setActivityTargetWindow(String packageName, String className, int windowId) {
        setTargetWindow(packageName + "/" + className, windowId, 1, 0);
    }

    public void setAppTargetWindow(String appPkg, int windowId) {
        setTargetWindow(appPkg, windowId, 0, 0);
    }

    public void setTargetWindow(String target, int windowId, int type, int flag) {
        if (mService != null) {
            mService.setAppTargetWindow(target, windowId, type, flag);
        }
    }

    public AppInfo getTopRunningApp() {
        if (mService != null) {
            return mService.getActiveApp();
        }

        return null;
    }

    public AppInfo[] getAppRunningList() {
        // Always a one-element array, whose element is null when there is no service.
        return new AppInfo[]{getTopRunningApp()};
    }

    public AppInfo getWindowTopApp(int windowId) {
        return mService.getWindowTopApp(windowId);
    }

    public void setLockCurAppMode(boolean isLock) {
        if(mService == null) {
            return;
        }
        // Checked again inside the post, because unInit may clear mService before the main thread
        // runs it; the same pattern is used by the following posted requests.
        mMainHandler.post(()-> {
            if (mService != null) {
                mService.setLockCurAppMode(mClientId, isLock);
            }
        });
    }

    public void refreshServiceState() {
        if(mService == null) {
            return;
        }
        mMainHandler.post(()-> {
            if (mService != null) {
                mService.sendControlEvent(10012, null);
            }
        });
    }

    public void sendData(int eventId, int targetId, Bundle data) {
        if(mService == null) {
            return;
        }

        mMainHandler.post(()-> {
            if (mService != null) {
                mService.sendData(eventId, mClientId, targetId, data);
            }
        });
    }

    public void restoreState(int key, String data) {
        if(mService == null) {
            return;
        }

        mMainHandler.post(()-> {
            if (mService != null) {
                mService.restoreState(key, data);
            }
        });
    }

    public void restoreStateI(int key, int data) {
        if(mService == null) {
            return;
        }

        mMainHandler.post(()-> {
            if (mService != null) {
                mService.restoreStateI(key, data);
            }
        });
    }

    public void setAppDisplayMode(String appPkg, int displayMode) {
        if(mService != null) {
            mService.setAppDisplayMode(1, appPkg, displayMode);
        }
    }

    public void setClientListener(OnAppWindowStateListener listener) {
        mClientListener = listener;
    }

    public void setFilterKeyCodes(int[] keys) {
        if(mService != null) {
            Log.d(TAG, "setFilterKeyCodes: " + ((keys != null) ? Arrays.toString(keys) : "null"));
            // Client 1 passes 100 and other clients pass 0 as the second argument.
            mService.setFilterKeys(mClientId, (mClientId == 1)
                ? 100 : 0, keys);
        }
    }

    public void broadcastEvent(int eventId, int[] data) {
        // Unlike its neighbours, this method has no early return, so the post happens even without
        // a service and the check runs only on the main thread.
        mMainHandler.post(()-> {
            if(mService != null) {
                mService.broadcastEvent(eventId, mClientId, data);
            }
        });
    }

    public Intent createExplicitFromImplicitIntent(Intent intent) {
        PackageManager pm = mContext.getPackageManager();
        // Resolves against services and accepts only an unambiguous match; zero or several matches
        // return null.
        List<ResolveInfo> resolveInfo = pm.queryIntentServices(intent, 0);
        if (resolveInfo == null || resolveInfo.size() != 1) {
            return null;
        }

        ResolveInfo serviceInfo = resolveInfo.get(0);
        String packageName = serviceInfo.serviceInfo.packageName;
        String className = serviceInfo.serviceInfo.name;
        ComponentName component = new ComponentName(packageName, className);

        Intent explicitIntent = new Intent(intent);
        explicitIntent.setComponent(component);
        return explicitIntent;
    }

    public boolean startActivityOnWindow(Intent intent, int windowId) {
        // Positive ids need O or later; id 0 starts normally with no launch display; negative ids,
        // or positive ids below O, return false.
        if (windowId > 0 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            intent.getPackage();
            synchronized (mPendingStartApp) {
                // An intent that is already queued is refused, so it is not launched twice when
                // the window appears.
                if (mPendingStartApp.contains(intent)) {
                    return false;
                }
            }

            // 65535 asks for a new window display; the app starts once the window is created
            if(windowId == 65535) {
                // The intent is queued before the window is requested, so an onWindowChanged that
                // arrives during creation already finds it.
                synchronized (mPendingStartApp) {
                    mPendingStartApp.addLast(intent);
                }
                // A result of 0 counts as failure and removes the intent again; any other result
                // leaves it for onWindowChanged.
                if (createWindowDisplay(-1, -1, -1, -1) == 0) {
                    synchronized (mPendingStartApp) {
                        mPendingStartApp.remove(intent);
                    }
                    return false;
                }

                return  true;
            }

            return startActivityOnWindowInternal(intent, windowId);

        } else if (windowId == 0) {
            mContext.startActivity(intent);
            return true;
        }
        return false;
    }

    public boolean startActivityOnWindowInternal(Intent intent, int windowId) {
        if(intent == null) {
            return false;
        }
        int displayId = -1;
        final WindowInfo winInfo = mService.getWindow(windowId);
        Log.d(TAG, "startActivityOnWindowInternal: GET TARGET WINDOW INFO: " + windowId + ", info: " + winInfo);
        // Only a positive display id is used; otherwise displayId stays -1 and the method returns
        // false.
        if (winInfo != null && winInfo.getDisplayId() > 0) {
            displayId = winInfo.getDisplayId();
        }

        if (displayId > 0) {
            // The explicit copy is used only to find the package for the mapping; the launch below
            // uses the original intent.
            Intent explicitIntent = createExplicitFromImplicitIntent(intent);
            Log.d(TAG, "startActivityOnWindowInternal: get explicit intent: " + explicitIntent);
            if (explicitIntent == null) {
                explicitIntent = intent;
            }
            // set app-window mapping before start;
            Log.d(TAG, "startActivityOnWindowInternal: pkg: " + explicitIntent.getPackage());
            // The mapping is set now, before the posted launch runs on the main thread.
            setAppTargetWindow(explicitIntent.getPackage(), windowId);

            final int startDispId = displayId;
            mMainHandler.post(() -> {
                    ActivityOptions options = ActivityOptions.makeBasic();
                    options.setLaunchDisplayId(startDispId);
                    Log.d(TAG,"startActivityOnWindowInternal: FINAL START APP: " + intent.getPackage() + ", dispId: " + startDispId);
                    mContext.startActivity(intent, options.toBundle());
                });
            return true;
        }
        return false;
    }

    public void onRevEventInternal(int evtId, int srcId, int[] data) {
        // Event 10010 from source 1 carries the animation result in data[0]: 1 means started, and
        // any other value means stopped; a null or empty array is ignored.
        if(evtId == 10010) {
            if (srcId == 1) {
                if (data != null && data.length > 0) {
                    Log.d(TAG, "onRevEvent: anim res: " + data[0]);
                    notifyLoadingAnimResult(data[0] == 1);
                }
            }
        }
    }

    public boolean isLoadingAnimRunning() {
        if(getService() == null) {
            return false;
        }
        // The service reports state 10003 as 1 while the animation runs; with no service the
        // answer is false.
        return getService().readStateI(10003, 0)
                == 1;
    }

    /**
     * If the animation is already running, start is notified at once; otherwise a 500 ms check is
     * armed, and hasMessages keeps repeated calls from stacking checks. For example,
     * startLoadingAnim(r, 300, 2000) while idle: if event 10010 with [1] arrives first, callbacks
     * get onLoadingAnimStart, and the check at 500 ms then finds it running and does nothing. The
     * request is always sent to target 1.
     */
    public void startLoadingAnim(int reason, int minDur, int maxDur) {
        if(isLoadingAnimRunning()) {
            notifyLoadingAnimResult(true);
        } else {
            //Check time out
            if(!mHandler.hasMessages(MSG_CHECK_ANIM_START)) {
                mHandler.sendEmptyMessageDelayed(MSG_CHECK_ANIM_START, 500);
            }
        }

        Bundle data = new Bundle();
        data.putBoolean("enable", true);
        data.putInt("reason", reason);
        data.putInt("durMin", minDur);
        data.putInt("durMax", maxDur);

        Log.d(TAG, "startLoadingAnim: reason: " + reason + ", min: " + minDur + ", max: " + maxDur);
        sendData(10009, 1, data);
    }

    public void stopLoadingAnim() {
        Log.d(TAG, "stopLoadingAnim" );
        // Cancels a pending timeout so that a stop cannot later be followed by a forced start.
        mHandler.removeMessages(MSG_CHECK_ANIM_START);
        // If the animation is still running, stop is reported only when the service's 10010 event
        // says so.
        if(!isLoadingAnimRunning()) {
            notifyLoadingAnimResult(false);
        }
        Bundle data = new Bundle();
        data.putBoolean("enable", false);
        sendData(10009, 1, data);
    }

    /**
     * Callbacks run on the handler thread; with no handler the result is dropped. The snapshot
     * array is reused until the list changes, so adding or removing a callback during delivery
     * does not alter the current loop.
     */
    public void notifyLoadingAnimResult(boolean result) {
        if(mHandler != null) {
            mHandler.post(()-> {
                LoadingAnimCallback[] callbacks;
                synchronized(mAnimCallbackList) {
                    if (mAnimCallbackArray == null) {
                        mAnimCallbackArray = new LoadingAnimCallback[mAnimCallbackList.size()];
                        mAnimCallbackList.toArray(mAnimCallbackArray);
                    }
                    callbacks = mAnimCallbackArray;
                }
                for(LoadingAnimCallback cb : callbacks) {
                    if(result) {
                        cb.onLoadingAnimStart();
                    } else {
                        cb.onLoadingAnimStop();
                    }
                }
            });
        }
    }
}
