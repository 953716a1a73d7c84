/*
 * Binds one app-side client to the system render service and routes the service's callbacks back
 * to app listeners. initClientListener obtains or accepts a client id and registers an NSRClient
 * binder as the service's state listener, and later calls reuse that id and binder. Key listeners
 * and the single pending screenshot listener are stored in the NSRClient. Its binder callbacks
 * post to the caller's Handler, or to a background HandlerThread started on first need when no
 * Handler was given. destroyClientListener unregisters the binder, stops that thread and clears
 * the id, so initClientListener must run again before any register or screenshot call.
 */
package com.brisato.sysrender;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.RemoteException;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Surface;

import app.text.StringUtil;

import com.brisato.sysrender.pub.SysKeyListener;
import com.brisato.sysrender.pub.SysProtectedBoundary;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class NSRServiceHelper {
    public static final String TAG = "NSRServiceHelper";
    public static final boolean DEBUG = true;

    public Context mContext;
    public NSRClient mClient = null;
    public int mClientId = -1;

    /**
     * Filled lazily by getServiceApi; while the lookup keeps returning null it is retried on every
     * call.
     */
    public SysRenderManagerImpl.SysRenderPrivateApi mApi = null;

    // spec is before connect service
    public int mSpecClientId = -1;

    public NSRServiceHelper(Context context) {
        mContext = context;
    }

    /**
     * The remote unregister uses the current id before it is cleared; a RemoteException is only
     * logged, so the local thread is still stopped and the client dropped. mClientId goes back to
     * -1 even when there was no client.
     */
    public void destroyClientListener() {
        if (null != mClient) {
            ISysRender sysRenderApi = getServiceApi();
            if (null != sysRenderApi) {
                try {
                    sysRenderApi.setStateListener(false, mClientId, mClient);
                    if (DEBUG) {
                        Log.d(TAG, "destroyClientListener: " + "id: " + mClientId + ", client: " + mClient);
                    }
                } catch (RemoteException e) {
                    StringUtil.logRemoteError("destroyClientListener failed: ", e, TAG);
                }
            }

            mClient.quit();
            mClient = null;
        }
        mClientId = -1;
    }

    public int getClientId() {
        return mClientId;
    }

    /**
     * Returns null when either the private api or its service interface is unavailable; callers
     * check for that before each remote call.
     */
    public ISysRender getServiceApi() {
        if (null == mApi) {
            mApi = SysRenderManagerImpl.getSysRenderApi();
        }

        if (null != mApi) {
            return mApi.getServiceApi();
        }

        return null;
    }

    public ISysRenderManager getSysRenderManager() {
        // Looks up the service registered under the name "nsr" and casts it to ISysRenderManager.
        return (ISysRenderManager) mContext.getSystemService("nsr");
    }

    /**
     * A client counts as connected only when its binder object exists, is alive and answers a
     * ping.
     */
    public boolean hasConnectService() {
        return mClient != null
                && mClient.asBinder().isBinderAlive()
                && mClient.asBinder().pingBinder();
    }

    /**
     * Three starting cases: no client builds a new one; a client whose binder is dead is quit and
     * replaced; a live client with an id above 0 returns true at once, so a repeated call with a
     * different id is ignored. A live client with id 0 or -1 falls through and registers again.
     * Returns false when the service api is missing or a remote call fails; after a failed
     * setStateListener, an allocated id stays in mClientId.
     */
    public boolean initClientListener(int clientId) {
        if (null == mClient) {
            mClient = new NSRClient();
        } else if (!hasConnectService()) {
            Log.e(TAG, "initClientListener: FOUND SERVICE CONNECTION FAILED, RE-INIT");
            mClient.quit();
            mClient = new NSRClient();
        } else if (mClientId > 0) {
            if (DEBUG) {
                Log.d(TAG, "initClientListener: CLIENT HAS CONNECTED, CLIENT ID: " + mClientId
                    + ", ABANDON REPEAT INIT!");
            }
            return true;
        }
        // Remembered so that later calls which find mClientId below 0 can retry with the same
        // requested id; any negative value is stored as -1.
        mSpecClientId = clientId >= 0 ? clientId : -1;

        ISysRender sysRenderApi = getServiceApi();
        if (null != sysRenderApi) {
            try {
                // A negative id asks the service to allocate one for this package, e.g.
                // initClientListener(-1) takes whatever allocateAppClientId returns, while
                // initClientListener(7) uses 7 as given.
                if (clientId < 0) {
                    mClientId = sysRenderApi.allocateAppClientId(
                            mContext.getPackageName());
                    if (DEBUG) {
                        Log.d(TAG, "initClientListener: alloc id: " + mClientId);
                    }
                } else {
                    mClientId = clientId;
                    if (DEBUG) {
                        Log.d(TAG, "initClientListener: spec id: " + mClientId);
                    }
                }
                // The binder is registered only after mClientId holds its final value, because the
                // service keys the listener by that id.
                sysRenderApi.setStateListener(true, mClientId, mClient);
                if (DEBUG) {
                    Log.d(TAG, "initClientListener: alloc id: " + mClientId + ", client: "
                            + mClient + ", context: " + mContext.getPackageName());
                }
                return true;
            } catch (RemoteException e) {
                StringUtil.logRemoteError("initClientListener failed: ", e, TAG);
            }
        } else {
            Log.e(TAG, "initClientListener: CANNOT GET SYS RENDER API!");
        }
        return false;
    }

    /**
     * Needs a client from an earlier initClientListener; if the id has since been lost, the init
     * is retried with the remembered id and its result is not checked. The listener is stored
     * locally even when the remote filter update fails.
     */
    public void registerSysKeyListener(SysKeyListener keyListener, Handler handler) {
        if (DEBUG) {
            Log.d(TAG, "registerSysKeyListener: " + keyListener + ", context pkg: "
                + (null != mContext ? mContext.getPackageName() : "null"));
        }
        if (null == mClient) {
            throw new IllegalStateException("NSR CANNOT registerSysKeyListener" +
                    " without initClientListener successfully");
        }
        if (mClientId < 0) {
            initClientListener(mSpecClientId);
        }
        mClient.registerSysKeyListener(keyListener, handler);
        if (!mClient.isEmptyKeyListeners()) {
            ISysRender iSysRender = getServiceApi();
            if (null != iSysRender) {
                try {
                    // After a registration the list can never be empty, so this empty key array is
                    // sent on every register call, including a repeated one; both id arguments are
                    // this client's id.
                    iSysRender.setFilterKeys(mClientId, mClientId, new int[]{});
                } catch (RemoteException e) {
                    StringUtil.logRemoteError("registerSysKeyListener failed: ", e, TAG);
                }
            }
        }
    }

    /**
     * Same preconditions and lazy re-init as registerSysKeyListener.
     */
    public void unregisterSysKeyListener(SysKeyListener keyListener) {
        if (DEBUG) {
            Log.d(TAG, "unregisterSysKeyListener: " + keyListener);
        }
        if (null == mClient) {
            throw new IllegalStateException("NSR CANNOT unregisterSysKeyListener without initClientListener successfully");
        }
        if (mClientId < 0) {
            initClientListener(mSpecClientId);
        }
        mClient.unregisterSysKeyListener(keyListener);
        if (mClient.isEmptyKeyListeners()) {
            ISysRender iSysRender = getServiceApi();
            if (null != iSysRender) {
                try {
                    // Sent whenever the list is empty after the removal, which also happens when
                    // an unknown listener is removed from an already empty list.
                    iSysRender.setFilterKeys(mClientId, mClientId, new int[]{-1});
                } catch (RemoteException e) {
                    StringUtil.logRemoteError("unregisterSysKeyListener failed: ", e, TAG);
                }
            }
        }
    }

    /**
     * The listener is stored only when the service accepts the request; on a refused request it is
     * never stored or called. The result arrives later through NSRClient.onRevData.
     */
    public boolean requestScreenShotToFile(final int reqWidth, final int reqHeight, final SysRenderDefine.PICTURE_FORMAT format, final String file
            , ScreenShotListener listener, Handler handler) {
        if (null == mClient) {
            throw new IllegalStateException("NSR CANNOT requestScreenShotToFile" +
                    " without initClientListener successfully: client: " + mClient
                    + ", id: " + mClientId);
        }
        if (mClientId < 0) {
            initClientListener(mSpecClientId);
        }

        ISysRenderManager nsr = getSysRenderManager();
        if (nsr.requestScreenShotToFile(mClientId, reqWidth, reqHeight, format, file)) {
            Log.d(TAG, "SS-requestScreenShotToFile: " + "clientId: " + mClientId + " SUCC, set listener");
            // Replaces any listener still waiting from an earlier request, so only the latest
            // request's listener can be called.
            mClient.setScreenShotListener(listener, handler);
            return true;
        } else {
            Log.e(TAG, "SS-requestScreenShotToFile: " + "clientId: " + mClientId + ", FAILED");
        }
        return false;
    }

    /**
     * Same flow as requestScreenShotToFile, but the picture goes to the given Surface.
     */
    public boolean requestScreenShotToSurface(final int reqWidth, final int reqHeight, final Surface surface,
                          ScreenShotListener listener, Handler handler) {
        if (null == mClient) {
            throw new IllegalStateException("NSR CANNOT requestScreenShotToSurface" +
                    " without initClientListener successfully: client: " + mClient
                    + ", id: " + mClientId);
        }
        if (mClientId < 0) {
            initClientListener(mSpecClientId);
        }

        ISysRenderManager nsr = getSysRenderManager();
        if (nsr.requestScreenShotToSurface(mClientId, reqWidth, reqHeight, surface)) {
            Log.d(TAG, "SS-requestScreenShotToSurface: " + "clientId: " + mClientId + " SUCC, set listener");
            mClient.setScreenShotListener(listener, handler);
            return true;
        } else {
            Log.e(TAG, "SS-requestScreenShotToSurface: " + "clientId: " + mClientId + ", FAILED");
        }
        return false;
    }

    @Override
    public String toString() {
        return "NSRServiceHelper{" +
                "mClientId=" + mClientId +
                ", mContext=" + mContext +
                ", Package: " + (null != mContext ? mContext.getPackageName() : "null") +
                '}';
    }


    /**
     * Pairs a listener with the Handler its callbacks run on. Equality and hash use only the
     * listener, so a lookup built from the listener alone finds the stored entry whatever its
     * Handler.
     */
    public class ListenerDispatcher<T> {
        public Handler handler = null;
        public T listener = null;

        public ListenerDispatcher(T listener, Handler handler) {
            this.handler = handler;
            this.listener = listener;
        }

        public ListenerDispatcher(T listener) {
            this(listener, null);
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || ListenerDispatcher.class != o.getClass()) return false;
            ListenerDispatcher<?> that = (ListenerDispatcher<?>) o;
            return Objects.equals(listener, that.listener);
        }

        @Override
        public int hashCode() {
            return Objects.hash(listener);
        }
    }


    /**
     * Binder stub the service calls back on. The key listener list is guarded by
     * synchronized(this); mKeyListenerArray is a snapshot built from it, cleared on each change
     * and rebuilt on the next key event.
     */
    public class NSRClient extends ISysRenderStateListener.Stub {
        public List<ListenerDispatcher<SysKeyListener>> mKeyListenerList = null;
        public ListenerDispatcher<SysKeyListener>[] mKeyListenerArray = null;
        public ListenerDispatcher<ScreenShotListener> mScreenShotListener = null;

        public HandlerThread mHandlerThread = null;
        public Handler mHandler = null;

        /**
         * Idempotent: the thread and its Handler are created once and reused until quit.
         */
        public void initHandlerThread() {
            if (null == mHandlerThread) {
                mHandlerThread = new HandlerThread("NSRClient-Thread");
                mHandlerThread.start();
                mHandler = new Handler(mHandlerThread.getLooper());
                if (DEBUG) {
                    Log.d(TAG, "initHandlerThread");
                }
            }
        }

        /**
         * quitSafely lets messages already queued run before the looper stops. Clearing mHandler
         * makes the next handler-less dispatch start a fresh thread.
         */
        public void quit() {
            if (null != mHandlerThread) {
                mHandlerThread.quitSafely();
                mHandlerThread = null;
                if (DEBUG) {
                    Log.d(TAG, "quitHandlerThread");
                }
            }
            mHandler = null;
        }

        public void registerSysKeyListener(SysKeyListener listener, Handler handler) {
            synchronized (this) {
                if (null == mKeyListenerList) {
                    mKeyListenerList = new ArrayList<>();
                }
                // A listener already present is not added again, and its first Handler is kept.
                if (!mKeyListenerList.contains(new ListenerDispatcher<>(listener))) {
                    ListenerDispatcher<SysKeyListener> dispatcher = new ListenerDispatcher<>(listener, handler);
                    mKeyListenerList.add(dispatcher);
                    mKeyListenerArray = null;
                }
            }
        }

        public void unregisterSysKeyListener(SysKeyListener listener) {
            synchronized (this) {
                if (null == mKeyListenerList) {
                    return;
                }
                // Removal matches by listener only, so the Handler passed at registration does not
                // matter.
                if (mKeyListenerList.contains(new ListenerDispatcher<>(listener))) {
                    mKeyListenerList.remove(new ListenerDispatcher<>(listener));
                    mKeyListenerArray = null;
                }
            }
        }

        public boolean isEmptyKeyListeners() {
            synchronized (this) {
                return mKeyListenerList == null || mKeyListenerList.isEmpty();
            }
        }

        /**
         * Any earlier pending listener is logged and dropped without ever being called.
         */
        public void setScreenShotListener(ScreenShotListener listener, Handler handler) {
            if (null != mScreenShotListener) {
                Log.e(TAG, "SS-setScreenShotListener: WHY EXIST SCREENSHOT LISTENER?" + listener);
            }
            mScreenShotListener = new ListenerDispatcher<>(listener, handler);
        }

        @Override
        public void onRevEvent(int what, int clientId, int[] value) {
            // nothing to do
        }

        @Override
        public void onRevData(int reqId, int clientId, Bundle data) {
            // Only callbacks with exactly these reqId and clientId values and a non-null bundle
            // are handled; all others are ignored without a log.
            if (reqId == 10014 && clientId == 100 && null != data) {
                if (clientId == 100) {
                    int requestId = data.getInt("screenshot_client", -1);
                    // Results addressed to another client id are logged and dropped.
                    if (requestId == mClientId) {
                        // Missing keys give result -2 and an empty path.
                        int result = data.getInt("screenshot_res", -2);
                        String file = data.getString("screenshot_path", "");
                        if (null != mScreenShotListener) {
                            // Taken and cleared before posting, so each stored listener fires at
                            // most once even if the service reports twice.
                            ListenerDispatcher<ScreenShotListener> listenerDispatcher = mScreenShotListener;
                            mScreenShotListener = null;
                            Handler thisHandler = listenerDispatcher.handler;
                            if (null == thisHandler) {
                                if (null == mHandler) {
                                    initHandlerThread();
                                }
                                thisHandler = mHandler;
                            }
                            if (null != thisHandler) {
                                if (DEBUG) {
                                    Log.d(TAG, "SS-CLIENT-onRevData: " + "Dispatch: " + mClientId);
                                }
                                // The path and result are captured by the lambda, so the listener
                                // runs later on the chosen Handler's thread.
                                thisHandler.post(() -> listenerDispatcher.listener.onScreenShotResult(file, result));
                            } else {
                                Log.e(TAG, "onRevEvent: CANNOT DISPATCH DUE TO NULL HANDLER");
                            }
                        } else {
                            Log.e(TAG, "SS-CLIENT-onRevData: " + mClientId + " abandon, mScreenShotListener null");
                        }
                    } else {
                        Log.e(TAG, "SS-CLIENT-onRevData: " + mClientId + " abandon, no-match requestId: " + requestId);
                    }
                } else {
                    Log.e(TAG, "SS-CLIENT-onRevData: " + mClientId + " abandon, source clientId: " + clientId
                        + ", data: " + data);
                }
            }
        }

        /**
         * Copies the snapshot under the lock and dispatches outside it, so a listener may register
         * or unregister during dispatch without changing this round. Each listener gets its own
         * post: with one listener on Handler h and one without a Handler, the first runs on h and
         * the second on the internal thread.
         */
        @Override
        public void onAppKeyEvent(KeyEvent event) {
            ListenerDispatcher<SysKeyListener>[] dispatchers = null;
            synchronized (this) {
                if (null == mKeyListenerArray) {
                    if (null == mKeyListenerList) {
                        return;
                    } else {
                        // The array is sized exactly to the list, so toArray fills it in place.
                        mKeyListenerArray = new ListenerDispatcher[mKeyListenerList.size()];
                        mKeyListenerList.toArray(mKeyListenerArray);
                    }
                }
                dispatchers = mKeyListenerArray;
            }
            for (ListenerDispatcher<SysKeyListener> dispatcher : dispatchers) {
                Handler thisHandler = dispatcher.handler;
                if (null == thisHandler) {
                    if (null == mHandler) {
                        initHandlerThread();
                    }
                    thisHandler = mHandler;
                }
                if (null != thisHandler) {
                    thisHandler.post(() -> dispatcher.listener.onKeyEvent(event));
                } else {
                    Log.e(TAG, "onAppKeyEvent: CANNOT DISPATCH DUE TO NULL HANDLER");
                }
            }
        }

        /**
         * Returns 0 without acting; this and the other empty callbacks below ignore their events.
         */
        @Override
        public int onStartOnWindow(String packageName, int windowMode, int windowSize) {
            return 0;
        }

        @Override
        public void onAppStateChanged(AppInfo info) {

        }

        @Override
        public void onProtectedBoundaryChanged(SysProtectedBoundary boundary) {

        }

        @Override
        public void onViewStateChanged(AppInfo info) {

        }

        @Override
        public void onWindowChanged(WindowInfo wInfo) {

        }

        @Override
        public void onSysUIDialogChanged(NSRDialogInfo info) {

        }
    }

    /**
     * Called once per accepted screenshot request with the reported path and the result code from
     * the service.
     */
    public interface ScreenShotListener {
        void onScreenShotResult(String picturePath, int result);
    }

}
