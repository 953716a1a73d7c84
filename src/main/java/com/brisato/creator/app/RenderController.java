/*
 * Connects this app to a shared system render client and relays what the client reports. The
 * constructor chooses which key codes to intercept based on the product type and builds a
 * main-thread handler. If no client instance exists yet, it creates one, registers itself as the
 * listener and sends the key codes. Client callbacks (app, window and view state, key events, raw
 * events) are logged and partly handled here: screen sleep, focus changes, input-method view
 * tracking and this app's own task id. They are then passed on through notifySysRenderListener,
 * using type codes 0 to 4. The listener list is guarded by synchronizing on the list itself, and
 * dispatch reads a cached array snapshot that is rebuilt lazily.
 */
package com.brisato.creator.app;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;

import com.brisato.creator.utils.ProductType;
import com.brisato.sysrender.AppInfo;
import com.brisato.sysrender.WindowInfo;
import com.brisato.sysrender.client.SysRenderClientManager;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class RenderController implements SysRenderClientManager.OnAppWindowStateListener {
    public final static String TAG = "zkk_RenderController";
    public Context mContext;
    public OnKeyEventListener onKeyEventListener;
    /**
     * Last screen state seen from event 10011, true when the reported value is 0; only a change in
     * this value calls onSleep.
     */
    public boolean bIsSleep = false;

    public LinkedList<OnSysRenderStateListener> mSysRenderListeners = new LinkedList<>();
    /**
     * Cached copy of mSysRenderListeners used for dispatch; null means it is out of date. It
     * starts as an empty array, so notifying before any listener is added calls nothing.
     */
    public OnSysRenderStateListener[] mSysRenderStateListenerArray = new OnSysRenderStateListener[0];
    /**
     * Stays null unless one of the three product checks below matches, and every method that
     * streams or edits this list needs it to be set.
     */
    public List<Integer> interceptKeys = null;
    /**
     * The two-key set sent to the client by removeFilerKeys and destroy in place of interceptKeys.
     */
    public int[] defaultFilerKeys = new int[]{KeyEvent.KEYCODE_MENU, KeyEvent.KEYCODE_BUTTON_MODE};
    /**
     * Task id of this app's own package as last reported by onAppStateChanged; it is 0 until then
     * and is used to bring the app forward on wake.
     */
    public int taskId = 0;

    public RenderController(Context context) {
        mContext = context;
        // Phone and sync VR products also intercept BACK, while basic VR intercepts only MENU,
        // MODE and DPAD_CENTER.
        if(ProductType.isPhone()){
            //如果是手机产品，拦截以下的keycode
            interceptKeys = new ArrayList<Integer>(){
                {
                    add(KeyEvent.KEYCODE_MENU);
                    add(KeyEvent.KEYCODE_BUTTON_MODE);
                    add(KeyEvent.KEYCODE_DPAD_CENTER);
                    add(KeyEvent.KEYCODE_BACK); //返回键
                }
            };
        }else if(ProductType.isBasicVr()){
            interceptKeys = new ArrayList<Integer>(){
                {
                    add(KeyEvent.KEYCODE_MENU);
                    add(KeyEvent.KEYCODE_BUTTON_MODE);
                    add(KeyEvent.KEYCODE_DPAD_CENTER);
                }
            };
        }else if (ProductType.isSyncVr()){
            interceptKeys = new ArrayList<Integer>(){
                {
                    add(KeyEvent.KEYCODE_MENU);
                    add(KeyEvent.KEYCODE_BUTTON_MODE);
                    add(KeyEvent.KEYCODE_BACK); //返回键
                    add(KeyEvent.KEYCODE_DPAD_CENTER);
                }
            };
        }

        // mHandlerMain is declared further down but is still null when the constructor runs; the
        // handler runs on the main looper, so the delayed focus read happens on the main thread.
        if (mHandlerMain == null) {
            mHandlerMain = new Handler(mContext.getMainLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    if (msg.what == MSG_SYS_WINDOW_FOCUS_CHANGE) {
                        windowFocusChange();
                    }
                }
            };
        }

        // Only the controller that creates the singleton registers itself as listener and sends
        // its key codes; a controller built while an instance exists does neither.
        if (SysRenderClientManager.getInstance() == null) {
            SysRenderClientManager.initInstance(mContext, 0xFFFF);
            SysRenderClientManager.getInstance().setClientListener(this);

            //设置拦截keycode
            setFilterKeyCodes();
        }
    }

    public void setAppDisplayMode(String pkgName, int mode) {
        SysRenderClientManager.getInstance().setAppDisplayMode(pkgName, mode);
    }

    public void setOnKeyEventListener(OnKeyEventListener onKeyEventListener) {
        this.onKeyEventListener = onKeyEventListener;
    }

    public void setFilterKeyCodes(int[] keyCodes) {
        SysRenderClientManager.getInstance().setFilterKeyCodes(keyCodes);
    }

    /**
     * 恢复为默认的拦截keycode
     */
    public  void removeFilerKeys(){
        if (SysRenderClientManager.getInstance() != null) {
            setFilterKeyCodes(defaultFilerKeys);
        }
    }

    /**
     * 重新设置拦截的keycode
     */
    public  void addFilerKeys(){
        if (SysRenderClientManager.getInstance() != null) {
            setFilterKeyCodes();
        }
    }

    /**
     * A code already in the list is ignored with no client call; otherwise the whole updated list
     * is sent, not just the new code.
     */
    public void addFilterKeyCode(Integer code) {
        if (!interceptKeys.contains(code)) {
            interceptKeys.add(code);
            int[] array = interceptKeys.stream().mapToInt(Integer::intValue).toArray();
            SysRenderClientManager.getInstance().setFilterKeyCodes(array);
        }
    }

    public void removeFilterKeyCode(Integer code) {
        if (interceptKeys.contains(code)) {
            // Because code is an Integer, this calls remove(Object) and removes by value, not by
            // index; passing an int would remove by position instead.
            interceptKeys.remove(code);
            int[] array = interceptKeys.stream().mapToInt(Integer::intValue).toArray();
            SysRenderClientManager.getInstance().setFilterKeyCodes(array);
        }
    }

    public void setFilterKeyCodes() {
        int[] array = interceptKeys.stream().mapToInt(Integer::intValue).toArray();
        SysRenderClientManager.getInstance().setFilterKeyCodes(array);
    }

    public void setParamI(int key,int value)  {
        SysRenderClientManager.getInstance().setParamI(key, value);
    }

    public void setWindowFocus(int taskId) {
        SysRenderClientManager.getInstance().setWindowFocus(taskId);
    }

    /**
     * Restores the default keys and detaches the listener before uninitializing, because both of
     * those calls go through the instance that unInitInstance releases.
     */
    public void destroy() {
        if (SysRenderClientManager.getInstance() != null) {
            setFilterKeyCodes(defaultFilerKeys);
            SysRenderClientManager.getInstance().setClientListener(null);
            SysRenderClientManager.unInitInstance();
        }
    }

    public AppInfo getIMEViewInfo() {
        return mIMEInfo;
    }

    public interface OnKeyEventListener {
        boolean onKeyEvent(KeyEvent event);
    }

    @Override
    public boolean onKeyEvent(KeyEvent event) {
        Log.d(TAG, "onKeyEvent: " + event);
        if (event.getKeyCode() == KeyEvent.KEYCODE_BUTTON_MODE
                || event.getKeyCode() ==KeyEvent.KEYCODE_MENU
        ) {
            return true;
        }

        if (onKeyEventListener != null) {
            boolean consume = onKeyEventListener.onKeyEvent(event);
            return consume;
        }
        return false;
    }

    public final static int MSG_SYS_WINDOW_FOCUS_CHANGE = 20005;
    public Handler mHandlerMain;

    @Override
    public void onRevEvent(int event, int status, int[] intData) {
        if (event == 10004
                && status == 100
                && intData != null && intData.length > 1
        ) {
            Log.d(TAG, "onRevEvent: setWindowRotation: "
                    + intData[0] + ", RES: " + intData[1]
            );

        } else if (event == 10011
                && intData != null && intData.length > 0) {
            Log.d(TAG, "onRevEvent: SCREEN STATE: " + intData[0]);
            boolean bNewSleep = intData[0] == 0;
            if (bIsSleep != bNewSleep) {
                bIsSleep = bNewSleep;
                onSleep(bIsSleep);
            }
        } else if (event == 10019
                && status == 100
                && intData != null && intData.length > 0) {
            Log.e(TAG, "onRevEvent: SYS_EVENT_NOTIFY_FOCUS_WINDOW_CHANGE value:" + intData[0]);
            // Below SDK 29 this return also skips the forward at the end, so 10019 events never
            // reach listeners on those versions.
            if (!(isAndroid10()))
                return;
            //焦点窗口改变后，延迟读取当前的顶部应用
            if (mHandlerMain != null) {
                // Debounces focus changes: three changes within 500 ms queue one message, so there
                // is a single read 500 ms after the first change.
                if (!mHandlerMain.hasMessages(MSG_SYS_WINDOW_FOCUS_CHANGE)) {
                    mHandlerMain.sendEmptyMessageDelayed(MSG_SYS_WINDOW_FOCUS_CHANGE, 500);
                }
            }
        }
        // Packs event and status into the intData slot and passes the raw data as the object; case
        // 4 in notifySysRenderListener unpacks them in that order.
        notifySysRenderListener(4, 0, new int[]{event, status}, intData);
    }

    /**
     * Reports the current top app as an ordinary type 0 app-state change; a null result sends
     * nothing.
     */
    private void windowFocusChange() {
        if (SysRenderClientManager.getInstance() != null) {
            AppInfo appInfo = SysRenderClientManager.getInstance().getTopRunningApp();
            if (appInfo == null)
                return;
            Log.d(TAG, "windowFocusChange info = " + appInfo.toString());
            notifySysRenderListener(0, appInfo.getState(), null, appInfo);
        }
    }

    /**
     * SDK level 29 is Android 10 (Q).
     */
    public boolean isAndroid10() {
        return Build.VERSION.SDK_INT >= 29;
    }

    /**
     * Only waking (bSleep false) does anything: it brings forward the task recorded in taskId.
     */
    public void onSleep(boolean bSleep) {
        if (!bSleep) {
            MoveTaskToFront(this.taskId);
        }
    }

    public void MoveTaskToFront(int taskId) {
        // The task id is sent as a float, the only kind of value sendControlEvent takes here.
        SysRenderClientManager.getInstance().getService().sendControlEvent(10008, new float[]{taskId});
        Log.e(TAG, "testMoveTaskToFront: " + taskId);
    }

    @Override
    public void onViewStateChanged(AppInfo viewInfo) {
        Log.d(TAG, "onViewStateChanged: " + viewInfo);
        if (viewInfo.getType() == 2011) {
            mIMEInfo = viewInfo;
        } else {
            if (mIMEInfo != null) {
                if (TextUtils.equals(viewInfo.getFullName(), mIMEInfo.getFullName())) {
                    viewInfo.setType(2011);
                    mIMEInfo = viewInfo;
                }
            }
        }
        notifySysRenderListener(3, viewInfo.getState(), null, viewInfo);
    }

    @Override
    public void onWindowStateChanged(WindowInfo windowInfo) {
        Log.d(TAG, "onWindowStateChanged: state: " + windowInfo.getState() +
                ", info: " + windowInfo);
        notifySysRenderListener(1, windowInfo.getState(), null, windowInfo);
    }

    @Override
    public void onAppStateChanged(AppInfo appInfo) {
        Log.d(TAG, "onAppStateChanged: " + appInfo +
                ", sdk int: " + Build.VERSION.SDK_INT +
                ", OS check: " + (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
        );
        // Records the task id only when the reported app is this app's own package.
        if (appInfo.getPkgName().equals(mContext.getApplicationInfo().packageName)) {
            taskId = appInfo.getTaskId();
        }
        notifySysRenderListener(0, appInfo.getState(), null, appInfo);
    }

    @Override
    public void onRevData(int i, int i1, Bundle bundle) {

    }

    @Override
    public int onStartOnWindow(String pkgName, int defaultWindow, int view) {
        Log.d(TAG, "onAppStartOnWindow: " + pkgName
                + ", defaultId: " + defaultWindow
                + ", view: " + view
        );
        return -1;
    }

    public interface OnSysRenderStateListener {
        void onAppStateChanged(AppInfo appInfo);

        void onWindowStateChanged(WindowInfo windowInfo);

        /**
         * @param viewInfo  窗口的 info
         */
        void onViewStateChanged(AppInfo viewInfo);

        /**
         * 获取到SysRender状态的回调接口
         *
         * @param event 状态
         */
        void onSysRenderStateChanged(int event);

        void onRevEvent(int event, int code, int[] intData);
    }

    /**
     * Adding a listener that is already registered does nothing; a new listener is appended, and
     * the snapshot is cleared so the next dispatch rebuilds it.
     */
    public void addSysRenderStateListener(OnSysRenderStateListener listener) {
        synchronized (mSysRenderListeners) {
            if (!mSysRenderListeners.contains(listener)) {
                mSysRenderListeners.offerLast(listener);
                mSysRenderStateListenerArray = null;
            }
        }
    }

    public void removeSysRenderStateListener(OnSysRenderStateListener listener) {
        synchronized (mSysRenderListeners) {
            if (mSysRenderListeners.remove(listener)) {
                mSysRenderStateListenerArray = null;
            }
        }
    }

    public AppInfo mIMEInfo = null;

    /**
     * Takes the snapshot under the lock and calls listeners outside it, so a listener can add or
     * remove listeners without changing the current pass. Listeners are called last to first, so
     * the one added most recently is called first. Type 4 needs intData to hold at least two
     * values, and an unknown type calls nothing.
     */
    public void notifySysRenderListener(int type, int state, int[] intData, Object object) {
        OnSysRenderStateListener[] listeners;
        synchronized (mSysRenderListeners) {
            // The array is rebuilt only after an add or remove has cleared it; otherwise the same
            // snapshot is reused.
            if (mSysRenderStateListenerArray == null) {
                mSysRenderStateListenerArray = new OnSysRenderStateListener[mSysRenderListeners.size()];
                mSysRenderListeners.toArray(mSysRenderStateListenerArray);
            }
            listeners = mSysRenderStateListenerArray;
        }
        for (int i = listeners.length - 1; i >= 0; i--) {
            switch (type) {
                case 0:
                    listeners[i].onAppStateChanged((AppInfo) object);
                    break;
                case 1:
                    listeners[i].onWindowStateChanged((WindowInfo) object);
                    break;
                case 3:
                    listeners[i].onViewStateChanged((AppInfo) object);
                    break;
                case 2:
                    listeners[i].onSysRenderStateChanged(state);
                    break;
                case 4:
                    listeners[i].onRevEvent(intData[0], intData[1], (int[]) object);
                    break;
                default:
            }
        }
    }
}
