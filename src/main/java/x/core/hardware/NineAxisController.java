/*
 * Adapts one of two controller backends, chosen once in init, to a single set of listener lists.
 * If the interaction library reports itself enabled, its manager is used; otherwise a service from
 * Controller.getController is used. Key, touch, device, battery, sensor and service callbacks from
 * either backend are turned into the service SDK's event types and passed to every registered
 * listener. syncQuatEvent, called by the host, reads the controller quaternion through Java or
 * native code and, at most once every 3000 ms, uses the change in Euler angles to switch the
 * renderer's DTR policy. When a 6DOF controller is connected, a primary hand is kept and pushed to
 * native code, and key and touch events from the other hand are dropped. onStart, onResume,
 * onPause and onStop forward lifecycle calls to the service backend.
 */
package x.core.hardware;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.brisato.interaction.NVRAction.HAND_MODE;
import com.brisato.interaction.NVRAction.NACTION_CONNECT_STATE;
import com.brisato.interaction.NVRAction.NACTION_CONTROLLER_TYPE;
import com.brisato.interaction.NVRAction.NACTION_HAND_TYPE;
import com.brisato.interaction.NVRActionDevice;
import com.brisato.interaction.NVRCKeyEvent;
import com.brisato.interaction.NVRCTouchEvent;
import com.brisato.interaction.NVRInteractionManager;
import com.brisato.interaction.listener.NVRCDeviceListener;
import com.brisato.interaction.listener.NVRCKeyListener;
import com.brisato.interaction.listener.NVRCTouchListener;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import ralvaren.controller.sdk.CDevice;
import ralvaren.controller.sdk.CKeyEvent;
import ralvaren.controller.sdk.CQuatEvent;
import ralvaren.controller.sdk.CSensorEvent;
import ralvaren.controller.sdk.CTouchEvent;
import ralvaren.controller.sdk.Controller;
import ralvaren.controller.sdk.IIControllerService;
import ralvaren.controller.sdk.IIControllerService.OnBatteryListener;
import ralvaren.controller.sdk.IIControllerService.OnDeviceListener;
import ralvaren.controller.sdk.OnCKeyListener;
import ralvaren.controller.sdk.OnCSensorListener;
import ralvaren.controller.sdk.OnCServiceListener;
import ralvaren.controller.sdk.OnCTouchListener;

import x.core.GlobalApplication;
import x.core.XBaseStereoRenderer;
import x.core.manager.ControlManager;
import x.core.manager.ControlManager.HAND_POS;
import x.core.ui.XUI;
import x.core.ui.XUI.SetPropSource;
import x.core.util.XLog;

/**
 * 九轴传感器控制器管理类
 */
public class NineAxisController implements OnCServiceListener,IIControllerService.OnDeviceListener,OnCKeyListener,OnCSensorListener,NVRCDeviceListener,NVRCKeyListener,NVRCTouchListener,OnCTouchListener,IIControllerService.OnBatteryListener {
    public static final String TAG = NineAxisController.class.getSimpleName();

    /**
     * Assigned only by init on the service path and set to null by onStop, so every service-path
     * method checks it for null first.
     */
    public IIControllerService controllerService;

    /**
     * When true, syncDataFromJava on the interaction-library path updates mDragRotateIncrease from
     * each new quaternion before overwriting mQuatData.
     */
    public boolean mControllerDragEnable = false;
    /**
     * Per-axis difference in radians between the Euler angles of the newest and previous
     * quaternion. getDragRotateIncrease returns this same array, so callers see later updates in
     * place.
     */
    public float[] mDragRotateIncrease = new float[3];

    /**
     * Output buffer for nativeCheckQuatState; only indexes 0 to 3 are read back, as x, y, z, w.
     */
    public float[] mCheckQuatStateNative = new float[4 * 4];
    /**
     * Created in the constructor; destroy sets it and most other listener lists to null, which the
     * add, remove and dispatch methods check for.
     */
    public List<OnCKeyListener> onCKeyListeners;

    /**
     * Created at declaration and left alone by destroy, so touch dispatch and removal never meet a
     * null list.
     */
    public List<OnCTouchListener> onCTouchListeners = new ArrayList<>();
    public List<IIControllerService.OnDeviceListener> onDeviceListeners;
    public List<OnCServiceListener> onCServiceListeners;
    public List<OnCSensorListener> onCSensorListeners;
    public List<IIControllerService.OnBatteryListener> onBatteryListeners;

    public NVRInteractionManager mInteractManager;
    /**
     * Replaced with the manager's current list on each refreshControllerState call.
     */
    public List<NVRActionDevice> mActionDeviceList = new ArrayList<>();

    /**
     * Last event read from the service in syncDataFromJava; may be null when the service has no
     * data.
     */
    public CQuatEvent cQuatEvent;
    /**
     * Only indexes 0 to 3 (x, y, z, w) are read here; syncDataFromJava copies the whole library
     * array in, so that array may not be longer than seven.
     */
    public float[] mQuatData = new float[7];

    public boolean isUsingInteractLib = false;
    public boolean isDeviceConnected = false;
    public boolean isServiceConn = false;
    public boolean mHasUSBDevice = false;
    public boolean mNativeServiceAvailable = false;
    /**
     * Its ordinal is sent to native code and compared with nativeGetPrimaryHand.
     * refreshControllerState also maps property values 0 and 1 straight to HAND_MODE.values(), so
     * the enum's order matters.
     */
    public HAND_MODE curPrimaryControllerHandType = HAND_MODE.RIGHT;

    /**
     * True only after refreshControllerState finds controllerMode CONTROL_6DOF. The key and touch
     * intercept checks apply only while it is set.
     */
    public boolean isValsaTraControllerConn = false;
    public NACTION_CONTROLLER_TYPE controllerMode = NACTION_CONTROLLER_TYPE.CONTROL_NONE;

    /**
     * Shared throttle for both sync paths. Its start value of 0 makes the first sync run the DTR
     * check at once; after that the check runs only when more than 3000 ms have passed.
     */
    public long mLastSyncQuatTime = 0;

    /**
     * Euler angles in radians of the last checked quaternion. lastEuler is replaced with a copy
     * after every check, so the two arrays never share storage.
     */
    public float[] currentEuler = new float[]{0.0f, 0.0f, 0.0f};
    public float[] lastEuler = new float[]{0.0f, 0.0f, 0.0f};

    /**
     * Copies the library key event field by field into the service SDK type, so listeners only
     * ever handle CKeyEvent.
     */
    public static CKeyEvent getCKeyEvent(NVRCKeyEvent paramCKeyEvent)
    {
        return new CKeyEvent(paramCKeyEvent.getAction(), paramCKeyEvent.getKeycode(), paramCKeyEvent.getDeviceId(), paramCKeyEvent.getEventTime(), paramCKeyEvent.getType());
    }

    public static CTouchEvent getCTouchEvent(NVRCTouchEvent paramCTouchEvent)
    {
        return new CTouchEvent(paramCTouchEvent.getAction(), paramCTouchEvent.getX(), paramCTouchEvent.getY(), paramCTouchEvent.getEventTime(), paramCTouchEvent.getDeviceId(), paramCTouchEvent.getType());
    }

    public boolean isValsaTraControllerConn() {
        return isValsaTraControllerConn;
    }

    /**
     * The event's hand is LEFT when getType() is 1 and RIGHT otherwise. The event is swallowed if
     * that hand differs from the primary hand or if native code reports another primary ordinal.
     * Example: primary is RIGHT and the left controller sends action 1 with keycode 103. The
     * primary hand becomes LEFT and is pushed to native with FROM_USER, but this method still
     * returns true, so the press that switched hands is not delivered.
     */
    private boolean isInterceptKeyEvent(NVRCKeyEvent paramCKeyEvent) {
        if (!isValsaTraControllerConn) {
            return false;
        }

        HAND_MODE handType = paramCKeyEvent.getType() == 1 ? HAND_MODE.LEFT : HAND_MODE.RIGHT;
        boolean b1 = (paramCKeyEvent.getKeycode() == 103) || (paramCKeyEvent.getKeycode() == 105);
        boolean b2 = paramCKeyEvent.getAction() == 1;

        // Checked on each key event. If native code has drifted from curPrimaryControllerHandType,
        // even events from the matching hand are dropped until a switch press sets it again.
        int iHand = nativeGetPrimaryHand();
        Log.e(TAG, "isInterceptKeyEvent:curPrimaryControllerHandType: " + curPrimaryControllerHandType + ", handType: " + handType + "==hand=" + iHand);

        if (curPrimaryControllerHandType != handType || curPrimaryControllerHandType.ordinal() != iHand) {
            if (b2 && b1) {
                curPrimaryControllerHandType = handType;
                updatePrimaryCtrlHandType(SetPropSource.FROM_USER);
            }

            return true;
        }

        return false;
    }

    /**
     * Unlike keys, touch is filtered only by the hand. It never checks native state and never
     * changes the primary hand.
     */
    private boolean isInterceptTouchEvent(NVRCTouchEvent paramCTouchEvent) {
        if (!isValsaTraControllerConn) {
            return false;
        }

        HAND_MODE handType = paramCTouchEvent.getType() == 1 ? HAND_MODE.LEFT : HAND_MODE.RIGHT;
        return curPrimaryControllerHandType != handType;
    }

    /**
     * Negates x and y, then builds a 4x4 rotation in column-major order; indexes 0 to 2 hold the
     * first column. Example: (0, 0, 0, 1) gives the identity matrix. A null event gives sixteen
     * zeros, not the identity.
     */
    private float[] quatEventToMatrix(CQuatEvent cQuatEvent) {
        float[] quation = new float[16];

        if (cQuatEvent != null) {
            float x = -cQuatEvent.getX();
            float y = -cQuatEvent.getY();
            float z = cQuatEvent.getZ();
            float w = cQuatEvent.getW();

            quation[0] = 1.0F - 2.0F * y * y - 2.0F * z * z;
            quation[1] = 2.0F * x * y + 2.0F * z * w;
            quation[2] = 2.0F * x * z - 2.0F * y * w;
            quation[3] = 0.0F;
            quation[4] = 2.0F * x * y - 2.0F * z * w;
            quation[5] = 1.0F - 2.0F * x * x - 2.0F * z * z;
            quation[6] = 2.0F * y * z + 2.0F * x * w;
            quation[7] = 0.0F;
            quation[8] = 2.0F * x * z + 2.0F * y * w;
            quation[9] = 2.0F * y * z - 2.0F * x * w;
            quation[10] = 1.0F - 2.0F * x * x - 2.0F * y * y;
            quation[11] = 0.0F;
            quation[12] = 0.0F;
            quation[13] = 0.0F;
            quation[14] = 0.0F;
            quation[15] = 1.0F;

        }

        return quation;
    }

    /**
     * Calls the hidden SystemProperties.set through reflection; any failure is ignored and nothing
     * is reported.
     */
    public static void setSystemProperty(String key, String value) {
        try {
            Class systemProperties = Class.forName("android.os.SystemProperties");
            Method set = systemProperties.getMethod("set", new Class<?>[]{String.class, String.class});
            set.invoke(systemProperties, key, value);
        } catch (Exception e) {
        }
    }

    /**
     * The lists are built before init because the library path of init calls
     * onCServiceResult(true) at once. No listener exists yet, so nobody is told, but isServiceConn
     * becomes true and addCServiceListener later replays it to each new listener.
     */
    public NineAxisController(Context context, Handler handler) {

        onCKeyListeners = new ArrayList<OnCKeyListener>();
        onDeviceListeners = new ArrayList<IIControllerService.OnDeviceListener>();
        onCServiceListeners = new ArrayList<OnCServiceListener>();
        onCSensorListeners = new ArrayList<OnCSensorListener>();
        onBatteryListeners = new ArrayList<IIControllerService.OnBatteryListener>();

        init(context, handler);
    }


    /**
     * Both arguments are quaternions in x, y, z, w order. Example: if lastRot gives angles (0.1,
     * 0, 0) and rot gives (0.3, 0, 0), the increase becomes (0.2, 0, 0).
     */
    private void updateDragIncrease(float[] rot, float[] lastRot) {

        float[] lastRotAngle = new float[3];
        float[] rotAngle = new float[3];
        getEulerAngles(lastRotAngle, lastRot);
        getEulerAngles(rotAngle, rot);

        mDragRotateIncrease[0] = rotAngle[0] - lastRotAngle[0];
        mDragRotateIncrease[1] = rotAngle[1] - lastRotAngle[1];
        mDragRotateIncrease[2] = rotAngle[2] - lastRotAngle[2];
    }

    /**
     * 添加CKey监听器
     *
     * @param onCKeyListener
     */
    public void addCKeyListener(OnCKeyListener onCKeyListener) {
        // Null and duplicate listeners are ignored. After destroy the list is null and adding does
        // nothing.
        if (onCKeyListener != null) {
            if (onCKeyListeners != null) {
                if (!onCKeyListeners.contains(onCKeyListener)) {
                    onCKeyListeners.add(onCKeyListener);
                }
            }
        }
    }

    /**
     * 添加电量监听
     *
     * @param onBatteryListener
     */
    public void addBatteryListener(OnBatteryListener onBatteryListener) {
        if (onBatteryListener != null) {
            if (onBatteryListeners != null) {
                if (!onBatteryListeners.contains(onBatteryListener)) {
                    onBatteryListeners.add(onBatteryListener);
                }
            }
        }
    }

    /**
     * 添加控制器连接状态监听器
     *
     * @param onDeviceListener
     */
    public void addDeviceListener(OnDeviceListener onDeviceListener) {
        if (onDeviceListeners != null) {
            if (onDeviceListener != null) {
                if (onDeviceListeners.contains(onDeviceListener)) {
                    return;
                }
                onDeviceListeners.add(onDeviceListener);
            }
        }
    }

    /**
     * 添加CService监听器
     *
     * @param onCServiceListener
     */
    public void addCServiceListener(OnCServiceListener onCServiceListener) {
        // A listener added after the service connected gets onCServiceResult(true) at once, before
        // it is stored, so late subscribers still learn of the connection.
        if (onCServiceListener != null) {
            if (!onCServiceListeners.contains(onCServiceListener)) {
                if (isServiceConn) {
                    onCServiceListener.onCServiceResult(true);
                }
                onCServiceListeners.add(onCServiceListener);
            }
        }
    }

    /**
     * 添加CSensor监听器
     *
     * @param onCSensorListener
     */
    public void addCSensorListener(OnCSensorListener onCSensorListener) {
        if (onCSensorListener != null) {
            if (onCSensorListeners != null) {
                if (!onCSensorListeners.contains(onCSensorListener)) {
                    onCSensorListeners.add(onCSensorListener);
                }
            }
        }
    }

    public void addCTouchListener(OnCTouchListener onCTouchListener) {
        if (onCTouchListener != null) {
            if (onCTouchListeners != null) {
                if (!onCTouchListeners.contains(onCTouchListener)) {
                    onCTouchListeners.add(onCTouchListener);
                }
            }
        }
    }

    /**
     * Makes onStart start the service only once; onStop clears it so the next onStart starts the
     * service again.
     */
    public boolean hasStart = false;

    /**
     * Enables or disables the DTR policy depending on how far the controller
     * rotated since the previous check.
     */
    public void checkQuatState(float x, float y, float z, float w) {
        currentEuler[0] = (float) Math.atan2(2.0F * x * w - 2.0F * y * z, 1.0F - 2.0F * x * x - 2.0F * z * z);
        currentEuler[1] = (float) Math.atan2(2.0F * y * w - 2.0F * x * z, 1.0F - 2.0F * y * y - 2.0F * z * z);
        currentEuler[2] = (float) Math.asin(2.0F * z * w + 2.0F * x * y);

        // Sum of absolute angle changes since the last check. Example: lastEuler (0, 0, 0) and
        // current (0.005, 0.004, 0.002) give 0.011, which is above 0.01, so the policy is
        // disabled. Callers run this at most once every 3000 ms, so the change is measured over
        // that interval.
        float delta = Math.abs(currentEuler[0] - lastEuler[0]) + Math.abs(currentEuler[1] - lastEuler[1]) + Math.abs(currentEuler[2] - lastEuler[2]);
        if (XUI.hasInstance() && XUI.getInstance().getInternalRender() != null && XUI.getInstance().getInternalRender().getBrisatoVRService() != null) {

            if (delta > 0.01f) {

                // The policy is set only when it differs from the wanted state, which avoids
                // repeated calls and log lines on each check.
                if (XUI.getInstance().getInternalRender().getBrisatoVRService().isEnableDTRPolicy()) {
                    XLog.logInfo("NineAxis Device Moving Disable DTR Policy: " + delta);
                    XUI.getInstance().getInternalRender().getBrisatoVRService().setEnableDTRPolicy(false);
                }
            } else {

                if (!XUI.getInstance().getInternalRender().getBrisatoVRService().isEnableDTRPolicy()) {
                    XLog.logInfo("NineAxis Device Moving Enable DTR Policy: " + delta);
                    XUI.getInstance().getInternalRender().getBrisatoVRService().setEnableDTRPolicy(true);
                }
            }
        }
        // Updated even when the renderer service is missing, so the next check measures from this
        // sample.
        lastEuler = Arrays.copyOf(currentEuler, 3);
    }

    /**
     * Only the listener lists are cleared; the touch list, the backends and their registrations
     * stay. Later callbacks reach the null checks and return early.
     */
    public void destroy() {
        if (onCKeyListeners != null) {
            onCKeyListeners = null;
        }
        if (onDeviceListeners != null) {
            onDeviceListeners = null;
        }

        if (onCServiceListeners != null) {
            onCServiceListeners = null;
        }
        if (onCSensorListeners != null) {
            onCSensorListeners = null;
        }
        if (onBatteryListeners != null) {
            onBatteryListeners = null;
        }
    }

    /**
     * 功能：使能
     *
     * @param feature
     */
    public void enableFeature(GlobalApplication.Feature feature) {
        // Only GESTURE is handled, and only on the service path; on the library path
        // controllerService is null, so this returns at once.
        if (controllerService == null) {
            return;
        }
        switch (feature) {
            case GESTURE:
                XLog.logInfo("[Feature] enable feature: Gesture");
                controllerService.enableCameraGesture();
                break;
        }
    }

    /**
     * Maps the hand type to 1 left, 2 right, 3 head, 4 base station, and 0 for anything else. The
     * device type comes from the manager, so this relies on mInteractManager and a non-null cdev.
     */
    public CDevice getCDevice(NVRActionDevice cdev, NACTION_HAND_TYPE pos) {
        int hand = 0;
        if (pos == NACTION_HAND_TYPE.HAND_LEFT) {
            hand = 1;
        } else if (pos == NACTION_HAND_TYPE.HAND_RIGHT) {
            hand = 2;
        } else if (pos == NACTION_HAND_TYPE.HEAD) {
            hand = 3;
        } else if (pos == NACTION_HAND_TYPE.BASE_STATION) {
            hand = 4;
        }
        return CDevice.getCDevice(cdev.name, mInteractManager.getControllerDeviceType(), hand);
    }


    /**
     * Returns -1 when the library is not in use and no service exists, for example after onStop.
     */
    public int getControllerDeviceType() {
        if (isUsingInteractLib) {

            return mInteractManager.getControllerDeviceType();
        } else if (controllerService != null) {

            return controllerService.getDeviceType();
        }

        return -1;
    }

    public NACTION_CONTROLLER_TYPE getControllerMode() {
        return controllerMode;
    }


    /**
     * The library path asks for the battery of the hand from getHandPos. The service path parses a
     * parameter string, and a non-numeric or null value gives 0 through NumberFormatException.
     */
    public int getControllerPower() {
        if (isUsingInteractLib) {

            return mInteractManager.getControllerBatteryLevel(getHandPos() == ControlManager.HAND_POS.LEFT ? NACTION_HAND_TYPE.HAND_LEFT : NACTION_HAND_TYPE.HAND_RIGHT);

        } else if (controllerService != null) {

            try {
                return Integer.valueOf(controllerService.getParameters("device_battery#1"));
            } catch (NumberFormatException e) {
                return 0;
            }
        }

        return 0;
    }

    public IIControllerService getControllerService() {
        return controllerService;
    }


    public List<NVRActionDevice> getDeviceList() {
        if (isUsingInteractLib && mInteractManager != null) {
            return mInteractManager.getDeviceList();
        }
        return null;
    }

    /**
     * On the service path the type is ignored and the same parameter as getControllerPower is
     * read.
     */
    public int getDevicePower(NACTION_HAND_TYPE type) {
        if (isUsingInteractLib) {

            return mInteractManager.getControllerBatteryLevel(type);

        } else if (controllerService != null) {

            try {
                return Integer.valueOf(controllerService.getParameters("device_battery#1"));
            } catch (NumberFormatException e) {
                return 0;
            }
        }

        return 0;
    }

    public float[] getDragRotateIncrease() {
        return mDragRotateIncrease;
    }


    /**
     * 获取欧拉角
     *
     * @param angle
     * @param q
     */
    public void getEulerAngles(float[] angle, float[] q) {
        float qx = q[0], qy = q[1], qz = q[2], qw = q[3];

        angle[0] = (float) Math.atan2(2.0F * qx * qw - 2.0F * qy * qz, 1.0F - 2.0F * qx * qx - 2.0F * qz * qz);
        angle[1] = (float) Math.atan2(2.0F * qy * qw - 2.0F * qx * qz, 1.0F - 2.0F * qy * qy - 2.0F * qz * qz);
        angle[2] = (float) Math.asin(2.0F * qz * qw + 2.0F * qx * qy);
    }

    /**
     * 获取手柄左右手
     *
     * @return
     */
    public HAND_POS getHandPos() {
        // Library mode 1 is LEFT; 0 and any other value fall back to RIGHT, as does having no
        // backend.
        if (isUsingInteractLib) {
            if (mInteractManager.getControllerHandMode() == 0) {
                return HAND_POS.RIGHT;
            } else if (mInteractManager.getControllerHandMode() == 1) {
                return HAND_POS.LEFT;
            } else {
                return HAND_POS.RIGHT;
            }
        } else if (controllerService != null) {
            if (controllerService.getHandMode() == 1) {
                return HAND_POS.LEFT;
            } else {
                return HAND_POS.RIGHT;
            }
        }

        return HAND_POS.RIGHT;
    }

    /**
     * 获取四元数矩阵数据
     *
     * @return
     */
    public float[] getRotationMatrix() {

        // Reads the left hand when it is connected and the right otherwise; syncDataFromJava
        // prefers the right hand instead. Returns null when the library has no data, but a zero
        // matrix on the service path.
        if (isUsingInteractLib) {

            float[] quat = mInteractManager.getControllerRotPos(mInteractManager.isLeftHandConnected() ? NACTION_HAND_TYPE.HAND_LEFT : NACTION_HAND_TYPE.HAND_RIGHT);
            if (quat == null) {
                return null;
            }
            return arrayToMatrix(-quat[0], -quat[1], quat[2], quat[3]);

        } else {

            return quatEventToMatrix(controllerService != null ? controllerService.getCQuatEvent(1) : null);
        }
    }

    /**
     * 获取系统属性参数
     *
     * @param key
     * @param def
     * @return
     */
    public String getSystemProperty(String key, String def) {

        // Returns def if the reflective call fails for any reason.
        String result = def;
        try {
            Class systemProperties = Class.forName("android.os.SystemProperties");
            Method get = systemProperties.getMethod("get", new Class<?>[]{String.class, String.class});
            result = (String) get.invoke(systemProperties, key, def);
        } catch (Exception e) {
        }

        return result;
    }

    /**
     * The library path registers device, key and touch listeners and reports the service as
     * connected at once. The service path only configures and registers here; the service is
     * started later by onStart.
     */
    public void init(Context context, Handler handler) {

        mInteractManager = NVRInteractionManager.getInstance();
        isUsingInteractLib = mInteractManager.isInteractionSDKEnabled();

        if (isUsingInteractLib) {
            mInteractManager.setOnDeviceListener(this);
            mInteractManager.setCKeyListener(this);
            mInteractManager.setCTouchListener(this);

            // 通知设备动作库服务连接
            this.onCServiceResult(true);

            XLog.logErrorInfo("[Controller] Use Interact Lib");
        } else {

            controllerService = (IIControllerService) Controller.getController(context);
            controllerService.setMotionType(1);
            controllerService.setXVREngine(true);
            controllerService.setCServiceListener(this);
            controllerService.setOnDeviceListener(this);
            controllerService.setCKeyListener(this);
            controllerService.setCTouchListener(this);
            controllerService.setMainHandler(handler);
            controllerService.setBatteryListener(this);


            XLog.logErrorInfo("[Controller] Use ControllerService");
        }
    }

    public boolean isControllerDragEnable() {
        return mControllerDragEnable;
    }

    public boolean isHasDevice() {
        return isDeviceConnected;
    }

    public boolean isUsingInteractLib() {
        return isUsingInteractLib;
    }

    @Override
    public void onCKeyDown(int i, CKeyEvent cKeyEvent) {
        XLog.logInfo("NineAxisController [Controller] onCKeyDown() called with: i = [" + i + "], cKeyEvent = [" + cKeyEvent + "]");
        if (onCKeyListeners == null) {
            return;
        }
        for (OnCKeyListener onCKeyListener : onCKeyListeners) {
            if (onCKeyListener != null) {
                onCKeyListener.onCKeyDown(i, cKeyEvent);
            }
        }
    }

    @Override
    public void onCKeyUp(int i, CKeyEvent cKeyEvent) {
        XLog.logInfo("[Controller] onCKeyUp() called with: i = [" + i + "], cKeyEvent = [" + cKeyEvent + "]");
        if (onCKeyListeners == null) {
            return;
        }
        for (OnCKeyListener onCKeyListener : onCKeyListeners) {
            if (onCKeyListener != null) {
                onCKeyListener.onCKeyUp(i, cKeyEvent);
            }
        }
    }

    @Override
    public void onCSensorEvent(int i, CSensorEvent cSensorEvent) {
        if (onCSensorListeners == null) {
            return;
        }
        for (OnCSensorListener onCSensorListener : onCSensorListeners) {
            if (onCSensorListener != null) {
                onCSensorListener.onCSensorEvent(i, cSensorEvent);
            }
        }
    }

    @Override
    public void onCServiceResult(boolean isConn) {

        if (onCServiceListeners != null) {
            for (OnCServiceListener onCServiceListener : onCServiceListeners) {
                if (onCServiceListener != null) {
                    onCServiceListener.onCServiceResult(isConn);
                }
            }
        }

        isServiceConn = isConn;
        if (isConn) {
            refreshDeviceState();
        }

        XLog.logInfo("[Controller] " + NineAxisController.class.toString() + " onCServiceResult >>>>>>>>>> " + isConn + " device conn: " + isDeviceConnected);
    }

    @Override
    public void onCTouchEvent(CTouchEvent cTouchEvent) {

        for (OnCTouchListener onCTouchListener : onCTouchListeners) {
            if (onCTouchListener != null) {
                onCTouchListener.onCTouchEvent(cTouchEvent);
            }
        }
    }

    @Override
    public void onDeviceBatteryLevel(int battery, CDevice cDevice) {
        if (onBatteryListeners == null) {
            return;
        }
        for (OnBatteryListener onBatteryListener : onBatteryListeners) {
            if (onBatteryListener != null) {
                onBatteryListener.onDeviceBatteryLevel(battery, cDevice);
            }
        }
    }

    @Override
    public void onDeviceConnectState(int i, CDevice cDevice) {
        XLog.logInfo("[Controller] onDeviceConnectState() called with: state = [" + i + "], device = [" + cDevice + "]");
        refreshDeviceState();
        if (onDeviceListeners == null) {
            return;
        }
        for (OnDeviceListener onDeviceListener : onDeviceListeners) {
            if (onDeviceListener != null) {
                onDeviceListener.onDeviceConnectState(i, cDevice);
            }
        }
    }

    /**
     * Only the service backend is paused; the library path has nothing to pause here.
     */
    public void onPause() {
        XLog.logInfo("[Controller] ==== Controller Service onPause");
        if (controllerService != null) {
            controllerService.onPause();
        }
    }

    /**
     * If the service never connected, it is started again instead of resumed. On the library path
     * the state is rebuilt with state -1, which makes refreshControllerState skip the per-device
     * callback.
     */
    public void onResume() {
        Log.d(TAG, "[ACTION][Controller] ==== Controller Service onResume");
        if (controllerService != null) {
            if (!isServiceConn) {
                XLog.logInfo("[Controller] Controller service is not connected, try connect again");
                controllerService.onStart();
            } else {
                XLog.logInfo("[Controller] Controller service resumed and check device connection");
                controllerService.onResume();
                refreshDeviceState();
            }
        } else if (isUsingInteractLib) {
            refreshDeviceState();
            Log.d(TAG, "[ACTION][Controller] Refresh Controller State at onResume()");
            refreshControllerState(-1, NACTION_HAND_TYPE.NONE, "onResume");
        }
    }

    public void onStart() {
        if (controllerService != null && !hasStart) {
            hasStart = true;
            XLog.logInfo("[Controller] ==== Controller Service onStart");
            controllerService.onStart();
            controllerService.enableLog(XLog.getNeedLog().needLogInfoAsError);
        }
    }

    /**
     * Drops the service reference, so later service-path calls do nothing and onResume will not
     * reconnect until init runs again.
     */
    public void onStop() {
        if (controllerService != null) {
            XLog.logInfo("[Controller] ==== Controller Service onStop");
            controllerService.onStop();
            controllerService = null;
            hasStart = false;
        }
    }

    /**
     * Rebuilds controller state from the manager's device list. A device whose name equals devName
     * gets a connect-state callback when paramInt is 0 or more. Only connected devices that are
     * not head or base station count toward hands and mode, and the first non-NONE controller type
     * wins. For 6DOF, one connected hand becomes primary. With both hands, property value 0 or 1
     * is used as a HAND_MODE ordinal; otherwise the manager's hand mode 0 gives RIGHT and any
     * other value gives LEFT.
     */
    public void refreshControllerState(int paramInt, NACTION_HAND_TYPE paramCPOSE, String devName) {
        if (isUsingInteractLib && mInteractManager != null) {
            boolean isLeft = false;
            boolean isRight = false;
            boolean tmpIsDeviceConnected = isDeviceConnected;

            NACTION_CONTROLLER_TYPE type = NACTION_CONTROLLER_TYPE.CONTROL_NONE;

            if (mInteractManager != null) {
                mActionDeviceList = mInteractManager.getDeviceList();
            }

            XLog.logInfo("[ACTION][Controller] refreshControllerState: state: " + paramInt + ", hand type: " + paramCPOSE + ", dev: " + devName + ", dev list size: " + (mActionDeviceList == null ? -1 : mActionDeviceList.size()));

            if (mActionDeviceList != null && mActionDeviceList.size() > 0) {
                Iterator iterator = mActionDeviceList.iterator();

                while (iterator.hasNext()) {

                    NVRActionDevice curDev = (NVRActionDevice) iterator.next();

                    XLog.logInfo("[ACTION][Controller] refreshControllerState: check Dev: curDevName: " + curDev.name + ", hand type: " + curDev.headType + ", pos: " + curDev.pos + ", state: " + curDev.state + ", callback dev name: " + devName + ", state: " + paramInt);
                    if (TextUtils.equals(curDev.name, devName) && paramInt >= 0) {
                        onDeviceConnectState(paramInt, getCDevice(curDev, paramCPOSE));
                    }

                    // isDeviceConnected is only ever set to true in this loop; refreshDeviceState
                    // is what can clear it.
                    if (curDev.state == NACTION_CONNECT_STATE.CONNECT.ordinal() && curDev.pos != NACTION_HAND_TYPE.HEAD.ordinal() && curDev.pos != NACTION_HAND_TYPE.BASE_STATION.ordinal()) {
                        if (type == NACTION_CONTROLLER_TYPE.CONTROL_NONE && curDev.controllerType != NACTION_CONTROLLER_TYPE.CONTROL_NONE) {
                            type = curDev.controllerType;
                        }

                        Log.d(TAG, "[ACTION][Controller] Controller Check Dev: " + curDev.name + " controller type: " + curDev.controllerType + " pos: " + curDev.pos + " conn: " + curDev.state + " mode: " + type);

                        if (curDev.pos == NACTION_HAND_TYPE.HAND_LEFT.ordinal()) {
                            isLeft = true;
                            isDeviceConnected = true;
                        } else if (curDev.pos == NACTION_HAND_TYPE.HAND_RIGHT.ordinal()) {
                            isRight = true;
                            isDeviceConnected = true;
                        }
                    }
                }

                Log.e(TAG, "[ACTION][Controller] Controller Update State: " + devName + " naction_hand_type: " + paramCPOSE + " conn: " + (paramInt == 0 ? "Conn" : "Disconn") + " L: " + isLeft + " R: " + isRight + " CM: " + type + " prev: " + tmpIsDeviceConnected + " cur: " + isDeviceConnected);
            }

            // Written even when the list is empty, so no devices leaves CONTROL_NONE and clears
            // isValsaTraControllerConn.
            controllerMode = type;
            if (controllerMode == NACTION_CONTROLLER_TYPE.CONTROL_6DOF) {
                isValsaTraControllerConn = true;

                HAND_MODE curHand = curPrimaryControllerHandType;
                int iHand = -1;
                // With no hand connected the branches below leave curHand at the previous primary
                // hand, which is then pushed to native again.
                if (isLeft && isRight == false) {
                    curHand = HAND_MODE.LEFT;
                } else if (isLeft == false && isRight) {
                    curHand = HAND_MODE.RIGHT;
                } else if (isLeft && isRight) {
                    iHand = Integer.parseInt(getSystemProperty("nxr.ctrl.primaryhand", "-1"));

                    if (iHand == 0 || iHand == 1) {
                        curHand = HAND_MODE.values()[iHand];
                    } else {
                        curHand = mInteractManager.getControllerHandMode() == 0 ? HAND_MODE.RIGHT : HAND_MODE.LEFT;
                    }
                } else {

                    Log.e(TAG, "[ACTION][Controller] CANNOT REACH HERE! NO CTRL CONNECTED BUT MODE IS 6DOF?");
                }

                curPrimaryControllerHandType = curHand;
                updatePrimaryCtrlHandType(SetPropSource.FROM_SYNC);
                Log.d(TAG, "[ACTION][Controller] Found 6DOF Ctrl Device Conn, Decide Hand Type: " + curPrimaryControllerHandType + " System Pos: " + iHand);
            } else {
                isValsaTraControllerConn = false;
                Log.d(TAG, "[ACTION][Controller] RESET NON-6DOF CTRL MODE");
            }
        } else {

            Log.e(TAG, "[ACTION][Controller] refreshControllerState failed due to NON interact lib: " + isUsingInteractLib + " or manager is null!" + mInteractManager);
        }

    }

    /**
     * On the library path mHasUSBDevice is always false, so syncQuatEvent takes the Java path. On
     * the service path a connected quaternion device is checked further when STUDIO_NATIVE_VERSION
     * is 221 or more. The first quaternion device with a non-null getUdevice sends syncing to
     * native code. When disconnected, mHasUSBDevice keeps its old value, but syncQuatEvent skips
     * syncing anyway.
     */
    public void refreshDeviceState() {
        if (isUsingInteractLib) {
            XLog.logInfo("[Controller] Left Controller: " + mInteractManager.isLeftHandConnected() + " Right Controller: " + mInteractManager.isRightHandConnected());

            isDeviceConnected = mInteractManager.isLeftHandConnected() || mInteractManager.isRightHandConnected();
            mHasUSBDevice = false;
        } else if (controllerService != null) {

            isDeviceConnected = controllerService.isQuatConn();

            if (isDeviceConnected && XBaseStereoRenderer.STUDIO_NATIVE_VERSION >= 221) {
                mNativeServiceAvailable = nativeCheckNativeServiceAvailable();

                if (mNativeServiceAvailable) {
                    List<CDevice> devList = controllerService.getCDevices();

                    Iterator devIt = devList.iterator();
                    boolean hasUsbDevice = false;

                    while (devIt.hasNext()) {

                        CDevice aDevice = (CDevice) devIt.next();
                        if (aDevice.isQuat() && aDevice.getUdevice() != null) {
                            hasUsbDevice = true;
                            break;
                        }
                    }

                    mHasUSBDevice = hasUsbDevice;
                } else {
                    mHasUSBDevice = false;
                }
            }
        } else {
            isDeviceConnected = false;
        }

        XLog.logInfo("[Controller] ==== Controller Device State: " + isDeviceConnected);
    }

    /**
     * The remove methods are no-ops on a null list, so they are harmless after destroy.
     */
    public void removeBatteryListener(OnBatteryListener onBatteryListener) {
        if (onBatteryListeners != null) {
            onBatteryListeners.remove(onBatteryListener);
        }
    }

    public void removeCKeyListener(OnCKeyListener onCKeyListener) {

        if (onCKeyListener != null) {
            if (onCKeyListeners != null) {
                onCKeyListeners.remove(onCKeyListener);
            }
        }
    }

    public void removeCSensorListener(OnCSensorListener onCSensorListener) {
        if (onCSensorListeners != null) {
            onCSensorListeners.remove(onCSensorListener);
        }
    }

    public void removeCServiceListener(OnCServiceListener onCServiceListener) {
        if (onCServiceListeners == null) {
            return;
        }
        onCServiceListeners.remove(onCServiceListener);
    }

    public void removeCTouchListener(OnCTouchListener onCTouchListener) {
        onCTouchListeners.remove(onCTouchListener);
    }

    public void removeDeviceListener(OnDeviceListener onDeviceListener) {
        if (onDeviceListeners == null) {
            return;
        }
        onDeviceListeners.remove(onDeviceListener);
    }

    public void resetController() {
    }


    public void setControllerDragEnable(boolean enable) {
        mControllerDragEnable = enable;
    }

    public void setFocus(boolean isFocus) {
        if (controllerService != null) {
            controllerService.setFocus(isFocus);
        }
    }

    /**
     * The library path reads the right hand if connected, otherwise the left. It computes the drag
     * change against the previous mQuatData before overwriting it. Missing data leaves a zero
     * quaternion, which checkQuatState turns into angles (0, 0, 0). With neither backend,
     * mQuatData is left as it was. needNative pushes the quaternion to native code with timestamp
     * and accuracy 0.
     */
    public void syncDataFromJava(boolean needNative) {

        if (isUsingInteractLib) {
            float quat[] = null;
            quat = mInteractManager.getControllerRotPos(mInteractManager.isRightHandConnected() ? NACTION_HAND_TYPE.HAND_RIGHT : NACTION_HAND_TYPE.HAND_LEFT);

            if (quat != null) {
                if (mControllerDragEnable) {
                    updateDragIncrease(quat, mQuatData);
                }

                // Copies the full library array, which may carry more than the four quaternion
                // values.
                System.arraycopy(quat, 0, mQuatData, 0, quat.length);
            } else {
                // Reset data
                mQuatData[0] = 0.0f;
                mQuatData[1] = 0.0f;
                mQuatData[2] = 0.0f;
                mQuatData[3] = 0.0f;
            }
        } else if (controllerService != null) {
            cQuatEvent = controllerService.getCQuatEvent(1);

            if (cQuatEvent != null) {
                mQuatData[0] = cQuatEvent.getX();
                mQuatData[1] = cQuatEvent.getY();
                mQuatData[2] = cQuatEvent.getZ();
                mQuatData[3] = cQuatEvent.getW();

            } else {
                // Reset data
                mQuatData[0] = 0.0f;
                mQuatData[1] = 0.0f;
                mQuatData[2] = 0.0f;
                mQuatData[3] = 0.0f;
            }
        }

        // Limits the DTR check to once every 3000 ms; the timestamp is shared with
        // syncDataFromNative.
        if (System.currentTimeMillis() - mLastSyncQuatTime > 3000) {
            checkQuatState(mQuatData[0], mQuatData[1], mQuatData[2], mQuatData[3]);

            mLastSyncQuatTime = System.currentTimeMillis();
        }

        if (needNative) {
            nativeOnCQuatEvent(mQuatData[0], mQuatData[1], mQuatData[2], mQuatData[3], 0, 0);
        }
    }

    /**
     * The timestamp advances even when native code reports no valid quaternion, so the next
     * attempt waits another 3000 ms.
     */
    public void syncDataFromNative() {
        if (System.currentTimeMillis() - mLastSyncQuatTime > 3000) {

            int result = nativeCheckQuatState(mCheckQuatStateNative);
            if (result >= 1) {
                checkQuatState(mCheckQuatStateNative[0], mCheckQuatStateNative[1], mCheckQuatStateNative[2], mCheckQuatStateNative[3]);
            }

            mLastSyncQuatTime = System.currentTimeMillis();
        }
    }

    /**
     * Per-frame entry point. It needs a backend and a connected device; mHasUSBDevice, set only on
     * the service path, chooses native reading over Java reading.
     */
    public void syncQuatEvent(boolean needNativeQuatEvent) {
        if ((controllerService != null || isUsingInteractLib) && isHasDevice()) {
            if (!mHasUSBDevice) {
                syncDataFromJava(needNativeQuatEvent);
            } else {
                syncDataFromNative();
            }
        }
    }


    /**
     * Takes the ordinals of HAND_MODE and SetPropSource, as passed by updatePrimaryCtrlHandType.
     */
    public native boolean nativeChangePrimaryControllerHandType(int handType, int source);

    /**
     * Writes the current quaternion into {@code out}; a result of 1 or more means the data is valid.
     *
     * @param out
     */
    public native int nativeCheckQuatState(float[] out);


    public native boolean nativeCheckNativeServiceAvailable();

    /**
     * The result is compared with a HAND_MODE ordinal in isInterceptKeyEvent.
     */
    public native int nativeGetPrimaryHand();

    public native void nativeOnCQuatEvent(float x, float y, float z, float w, long timeStamp, int accuracy);

    /**
     * update primary cntroller type for native
     */
    public void updatePrimaryCtrlHandType(SetPropSource fromSource) {
        if (XUI.getInstance() != null) {
            nativeChangePrimaryControllerHandType(curPrimaryControllerHandType.ordinal(), fromSource.ordinal());
        }
    }

    /**
     * Same column-major formula as quatEventToMatrix, but the caller negates x and y first.
     * Example: (0, 0, 0, 1) gives the identity matrix.
     */
    private float[] arrayToMatrix(float x, float y, float z, float w) {
        float[] matrix = new float[16];

        matrix[0] = 1.0F - 2.0F * y * y - 2.0F * z * z;
        matrix[1] = 2.0F * x * y + 2.0F * z * w;
        matrix[2] = 2.0F * x * z - 2.0F * y * w;
        matrix[3] = 0.0F;
        matrix[4] = 2.0F * x * y - 2.0F * z * w;
        matrix[5] = 1.0F - 2.0F * x * x - 2.0F * z * z;
        matrix[6] = 2.0F * y * z + 2.0F * x * w;
        matrix[7] = 0.0F;
        matrix[8] = 2.0F * x * z + 2.0F * y * w;
        matrix[9] = 2.0F * y * z - 2.0F * x * w;
        matrix[10] = 1.0F - 2.0F * x * x - 2.0F * y * y;
        matrix[11] = 0.0F;
        matrix[12] = 0.0F;
        matrix[13] = 0.0F;
        matrix[14] = 0.0F;
        matrix[15] = 1.0F;


        return matrix;
    }

    @Override
    public void onCTouchEvent(NVRCTouchEvent event) {
        // Intercept 6dof controller if needed
        if (isInterceptTouchEvent(event)) {
            return;
        }

        onCTouchEvent(getCTouchEvent(event));
    }

    @Override
    public void onCKeyDown(int code, NVRCKeyEvent event) {
        // Intercept 6dof controller if needed
        if (isInterceptKeyEvent(event)) {
            return;
        }

        onCKeyDown(code, getCKeyEvent(event));
    }

    @Override
    public void onCKeyUp(int code, NVRCKeyEvent event) {
        // Intercept 6dof controller if needed
        if (isInterceptKeyEvent(event)) {
            return;
        }

        onCKeyUp(code, getCKeyEvent(event));
    }

    @Override
    public void onDeviceConnectState(NACTION_CONNECT_STATE paramCONNECT_STATE, NACTION_HAND_TYPE paramCPOSE, String devName) {
        int iState = -1;
        String TAG = "[ACTION][Controller] onDeviceConnectState:";
        XLog.logInfo(TAG + " devName: " + devName + " state: " + paramCONNECT_STATE + ", deviceType:" + mInteractManager.getControllerDeviceType() + ", handMode:" + mInteractManager.getControllerHandMode());
        XLog.logInfo(TAG + " devName: " + devName + " naction_hand_type: " + paramCPOSE);

        if (paramCONNECT_STATE == NACTION_CONNECT_STATE.CONNECT) {
            iState = 0;
        } else if (paramCONNECT_STATE == NACTION_CONNECT_STATE.DISCONNECT) {
            iState = 1;
        }

        refreshControllerState(iState, paramCPOSE, devName);
    }
}
