/*
 * Keeps one shared object that links app code to a native controller service. doInit stores the VR
 * service and its native pointer, decides whether the newer interaction interface is on, fills a
 * cache of connected devices and reads controller version numbers from a config file. The wrapper
 * methods check a minimum SDK version and a non-zero pointer before each native call; on failure
 * they return defaults, null or empty results, or throw an exception. The notify methods turn raw
 * ints into event objects for the registered key, touch, device and pose listeners, and device
 * events also refresh the cache. Many methods depend on the pointer and flag that doInit sets, so
 * they return fallbacks until it has run and again after destroy.
 */
package com.brisato.interaction;

import android.text.TextUtils;
import android.util.SparseArray;

import com.brisato.api.ControllerConfig;
import com.brisato.interaction.listener.NVRCDeviceListener;
import com.brisato.interaction.listener.NVRCKeyListener;
import com.brisato.interaction.listener.NVRCTouchListener;
import com.brisato.interaction.listener.NVRControllerPoseListener;
import com.brisato.lib.vr.BrisatoVR;
import com.brisato.lib.vr.BrisatoVRService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 *  交互管理者
 */
public class NVRInteractionManager
{

  // 支持SDK控制器类型
  public static int DEVICE_DEFAULE      = 0;
  /**
   * Integer codes naming the supported controller hardware types; they are mutable public statics,
   * so any caller can reassign them.
   */
  public static int DEVICE_EMDOOR_X1    = 21;
  public static int DEVICE_DAYDREAM     = 19;
  public static int DEVICE_REALMAX      = 23;
  public static int DEVICE_QIYI         = 24;
  public static int DEVICE_XIMMERSE     = 14;
  public static int DEVICE_NOLO_C1      = 26;
  public static int DEVICE_CLEER        = 22;
  public static int DEVICE_PICO          = 25;
  public static int DEVICE_NOLO_VALSATRA   = 108;
  public static int DEVICE_NOLO_CV1_PRO  = 109;
  public static int DEVICE_OCULUS_QUEST = 110;

  /**
   * Set only in doInit, from the native query when the SDK version is at least 245, and cleared by
   * destroy; while it is false, getDeviceList, getControllerRotPos and resetController skip their
   * native calls and return empty or zeroed results.
   */
  public boolean _isInteractionSDKEnabled; // 是否使用新版本接口

  /** 状态回调监听 */
  public NVRControllerPoseListener poseListener;
  /**
   * Listeners are plain fields with no lock; destroy sets all four to null, after which the notify
   * methods deliver nothing.
   */
  public NVRCDeviceListener        deviceListener;
  public NVRCTouchListener         touchListener;
  public NVRCKeyListener           keyListener;

  /** 设备连接状态 */
  public SparseArray<NVRActionDevice> deviceConnectMap = new SparseArray<>();

  /**
   * Stored by doInit; it backs getControllerModelConfig, getControllerDeviceType and
   * getControllerModeType, while hand mode, battery level and callback switching use the GL
   * service from the static helper instead.
   */
  public BrisatoVRService mBrisatoVRService;
  /**
   * Native handle read in doInit; 0 means not yet initialised or destroyed, and every native
   * wrapper checks it first.
   */
  public long servicePtr = 0;

  /**
   * volatile lets the double-checked locking in getInstance publish a fully constructed object to
   * other threads.
   */
  public volatile static NVRInteractionManager instance;

  // 控制器姿态位置
  public SparseArray<float[]> controllerPoseArray = new SparseArray<>(2);

  /**
   * 获取单例InteractionManager
   *
   * @return instance
   */
  public static NVRInteractionManager getInstance()
  {
    // The outer check avoids locking once the instance exists; the inner check, inside the lock,
    // stops two threads that both saw null from creating two objects.
    if (instance == null)
    {
      synchronized (NVRInteractionManager.class)
      {
        if (instance == null)
        {
          instance = new NVRInteractionManager();
        }
      }
    }
    return instance;
  }

  public static void clear()
  {
    // Destroys and drops the current instance, so the next getInstance builds a fresh object with
    // every field at its default, including asyncCallbackStatus at -1.
    if (instance != null)
    {
      instance.destroy();
    }
    instance = null;
  }

  public void destroy()
  {
    // Resets the service references, listeners, caches and the SDK flag; nvrActionVersion, the
    // three tool versions and asyncCallbackStatus keep their current values.
    mBrisatoVRService = null;
    poseListener = null;
    deviceListener = null;
    touchListener = null;
    keyListener = null;
    deviceConnectMap.clear();
    servicePtr = 0;
    _isInteractionSDKEnabled = false;
    controllerPoseArray.clear();
  }

  public void doInit(BrisatoVRService service)
  {
    this.mBrisatoVRService = service;
    if (mBrisatoVRService != null)
    {
      // nvrActionVersion is read only when a service was passed; otherwise it keeps its previous
      // value.
      nvrActionVersion = service.getIntValue(BrisatoVRService.NVR_ACTION_VERSION);
    }
    // Cleared so that no entry from an earlier service survives into the new session.
    deviceConnectMap.clear();
    servicePtr = service.getServicePtr();
    // Below SDK version 245 the native query is not made, and the flag keeps its current value,
    // which is false for a new or destroyed instance.
    if (BrisatoVR.getSdkVersion() >= 245)
    {
      _isInteractionSDKEnabled = isInteractionSDKEnabled(servicePtr);
    }
    else
    {
      BrisatoVR.logError("isInteractionSDKEnabled failed, Please Update libnvr_v2.so !!! " +
                        BrisatoVR.getSdkVersion() + "");
    }
    // 有姿态监听时开启异步回调
    if (_isInteractionSDKEnabled && poseListener != null)
    {
      startAsyncCallback();
    }
    else
    {
      asyncCallbackStatus = 2; // 无姿态监听，暂不开启异步回调
    }

    // This forced refresh must come after the pointer and the flag are set, because getDeviceList
    // returns an empty list while either is unset.
    checkDeviceList(true);

    // 获取控制器SDK版本
    HashMap<String, String> dataMap      = BrisatoVR.readConfigData("system/etc/controller/Version.txt");
    String                  studioStr    = "Studio";
    String                  unityStr     = "Unity";
    String                  unrealStr    = "Unreal";
    if (dataMap.containsKey(studioStr))
    {
      try
      {
        versionStudio = Integer.valueOf(dataMap.get(studioStr));
      }
      catch (Exception e)
      {
        e.printStackTrace();
      }
    }
    if (dataMap.containsKey(unityStr))
    {
      try
      {
        versionUnity = Integer.valueOf(dataMap.get(unityStr));
      }
      catch (Exception e)
      {
        e.printStackTrace();
      }
    }
    if (dataMap.containsKey(unrealStr))
    {
      try
      {
        versionUnreal = Integer.valueOf(dataMap.get(unrealStr));
      }
      catch (Exception e)
      {
        e.printStackTrace();
      }
    }
    BrisatoVR.logDebug("Ctrl Version : Studio." + versionStudio + ",Unity." + versionUnity + ",Unreal." +
                      versionUnreal + "");
  }

  public int getControllerDeviceType()
  {
    // Returns the service's integer value only when a service is stored and the SDK version is at
    // least 265; otherwise it returns -1.
    if (mBrisatoVRService != null && BrisatoVR.getSdkVersion() >= 265)
    {
      return mBrisatoVRService.getIntValue(BrisatoVRService.NVR_CONTROLLER_DEVICE_TYPE);
    }
    return -1;
  }

  /**
   * 获取主手控制类型，读取 nxr.ctrl.primaryhand
   */
  public int getValsaTraControllerPrimaryDeviceType()
  {
    // "3" is passed as the default for the property read; empty text yields 0, a value like "2"
    // yields 2, and non-numeric text is logged and also yields 0.
    String deviceInfo = BrisatoVR.getSystemProperty("nxr.ctrl.primaryhand", "3");
    int    type       = 0;
    if (TextUtils.isEmpty(deviceInfo))
    {
      return type;
    }
    try
    {
      Integer iType = Integer.valueOf(deviceInfo);
      type = iType;
    }
    catch (Exception e)
    {
      BrisatoVR.logError("getValsaTraControllerPrimaryDeviceType error : " + e.getLocalizedMessage());
    }
    return type;
  }

  /**
   * 设置主手控制类型，写入 nxr.ctrl.primaryhand
   */
  public void setValsaTraControllerPrimaryDeviceType(int type)
  {
    // Written as decimal text, the form the getter parses back into an int.
    String deviceInfo = String.valueOf(type);
    BrisatoVR.setSystemProperty("nxr.ctrl.primaryhand", deviceInfo);
  }

  /**
   * Controller是否需要响应事件，有需要响应的才会传Key，Touch事件
   *
   * @return true为需要
   */
  public boolean isNeedCheckControllerEvent()
  {
    // The pose listener is not considered; only a key or touch listener makes this true.
    return touchListener != null || keyListener != null;
  }

  public int getKeyEventType(int type)
  {
    // Maps a hand ordinal to the event hand code: HAND_LEFT gives 1, HAND_RIGHT gives 2, and any
    // other value gives 0.
    int keyType = 0;
    if (type == NVRAction.NACTION_HAND_TYPE.HAND_LEFT.ordinal())
    {
      keyType = 1;
    }
    else if (type == NVRAction.NACTION_HAND_TYPE.HAND_RIGHT.ordinal())
    {
      keyType = 2;
    }
    return keyType;
  }

  public NVRAction.NACTION_CONNECT_STATE getConnectState(NVRAction.NACTION_HAND_TYPE type)
  {
    // Reads the cache without its lock and without refreshing it; the stored int state indexes the
    // connect-state enum, so it must be a valid ordinal, and a hand with no entry counts as
    // DISCONNECT.
    if (deviceConnectMap.indexOfKey(type.ordinal()) >= 0)
    {
      return NVRAction.NACTION_CONNECT_STATE.values()[deviceConnectMap.get(type.ordinal()).state];
    }
    return NVRAction.NACTION_CONNECT_STATE.DISCONNECT;
  }

  /** 获取新的模型数据 */
  public ControllerConfig getControllerModelConfig(int controllerIndex)
  {
    // The config is fetched afresh on every call and is null unless the SDK version is at least
    // 265, a service is stored and that service reports model support; every accessor below
    // returns null or false when this is null.
    if (BrisatoVR.getSdkVersion() >= 265 && mBrisatoVRService != null && isSupportControllerModel())
    {
      return mBrisatoVRService.getControllerModelConfig(controllerIndex);
    }
    return null;
  }

  /** 服务是否支持控制器模型数据 */
  public boolean isSupportControllerModel()
  {
    return mBrisatoVRService != null && mBrisatoVRService.isSupportControllerModel();
  }

  public String getControllerModelPath(int controllerIndex)
  {
    // Each accessor repeats the service query, so a caller that needs several fields can call
    // getControllerModelConfig once and read the fields directly.
    ControllerConfig controllerConfig = getControllerModelConfig(controllerIndex);
    if (controllerConfig == null)
    {
      return null;
    }
    return controllerConfig.modelPath;
  }

  public ArrayList<NVRAction.NACTION_Key> getModelConfigV2KeyList(int controllerIndex)
  {
    ControllerConfig controllerConfig = getControllerModelConfig(controllerIndex);
    if (controllerConfig == null)
    {
      return null;
    }
    // Returns the config's own list; no copy is made here.
    return controllerConfig.keyList;
  }

  public String getModelConfigV2KeyListStr(int controllerIndex)
  {
    ControllerConfig controllerConfig = getControllerModelConfig(controllerIndex);
    if (controllerConfig == null)
    {
      return null;
    }
    return controllerConfig.keyListDataString;
  }

  public String getControllerLeftObjPath(int controllerIndex)
  {
    ControllerConfig controllerConfig = getControllerModelConfig(controllerIndex);
    if (controllerConfig == null)
    {
      return null;
    }
    return controllerConfig.leftCtrlObjPath;
  }

  public String getControllerLeftPngPath(int controllerIndex)
  {
    ControllerConfig controllerConfig = getControllerModelConfig(controllerIndex);
    if (controllerConfig == null)
    {
      return null;
    }
    return controllerConfig.leftCtrlPngPath;
  }

  public String getControllerLeftMtlPath(int controllerIndex)
  {
    ControllerConfig controllerConfig = getControllerModelConfig(controllerIndex);
    if (controllerConfig == null)
    {
      return null;
    }
    return controllerConfig.leftCtrlMtlPath;
  }

  public String getControllerRightObjPath(int controllerIndex)
  {
    ControllerConfig controllerConfig = getControllerModelConfig(controllerIndex);
    if (controllerConfig == null)
    {
      return null;
    }
    return controllerConfig.rightCtrlObjPath;
  }

  public String getControllerRightPngPath(int controllerIndex)
  {
    ControllerConfig controllerConfig = getControllerModelConfig(controllerIndex);
    if (controllerConfig == null)
    {
      return null;
    }
    return controllerConfig.rightCtrlPngPath;
  }

  public String getControllerRightMtlPath(int controllerIndex)
  {
    ControllerConfig controllerConfig = getControllerModelConfig(controllerIndex);
    if (controllerConfig == null)
    {
      return null;
    }
    return controllerConfig.rightCtrlMtlPath;
  }

  public float[] getRayStartPosition(int controllerIndex)
  {
    ControllerConfig controllerConfig = getControllerModelConfig(controllerIndex);
    if (controllerConfig == null)
    {
      return null;
    }
    // The float arrays returned here are the config object's own arrays, so a caller that writes
    // to them changes that object.
    return controllerConfig.rayStartPosition;
  }

  public float[] getRayEndPosition(int controllerIndex)
  {
    ControllerConfig controllerConfig = getControllerModelConfig(controllerIndex);
    if (controllerConfig == null)
    {
      return null;
    }
    return controllerConfig.rayEndPosition;
  }

  public float[] getBatteryPosition(int controllerIndex)
  {
    ControllerConfig controllerConfig = getControllerModelConfig(controllerIndex);
    if (controllerConfig == null)
    {
      return null;
    }
    return controllerConfig.batteryPosition;
  }

  public float[] getBatteryRotation(int controllerIndex)
  {
    ControllerConfig controllerConfig = getControllerModelConfig(controllerIndex);
    if (controllerConfig == null)
    {
      return null;
    }
    return controllerConfig.batteryRotation;
  }

  public float[] getBatteryScale(int controllerIndex)
  {
    ControllerConfig controllerConfig = getControllerModelConfig(controllerIndex);
    if (controllerConfig == null)
    {
      return null;
    }
    return controllerConfig.batteryScale;
  }

  public float[] getModelPosition(int controllerIndex)
  {
    ControllerConfig controllerConfig = getControllerModelConfig(controllerIndex);
    if (controllerConfig == null)
    {
      return null;
    }
    return controllerConfig.modelPosition;
  }

  public float[] getModelRotation(int controllerIndex)
  {
    ControllerConfig controllerConfig = getControllerModelConfig(controllerIndex);
    if (controllerConfig == null)
    {
      return null;
    }
    return controllerConfig.modelRotation;
  }

  public float[] getModelScale(int controllerIndex)
  {
    ControllerConfig controllerConfig = getControllerModelConfig(controllerIndex);
    if (controllerConfig == null)
    {
      return null;
    }
    return controllerConfig.modelScale;
  }

  public boolean isSptModelConfigV2(int controllerIndex)
  {
    ControllerConfig controllerConfig = getControllerModelConfig(controllerIndex);
    if (controllerConfig == null)
    {
      // Without a config, both V2 checks report false rather than null.
      return false;
    }
    return controllerConfig.isSptModelConfigV2;
  }

  public boolean isV2ModelParameterConfigured(int controllerIndex)
  {
    ControllerConfig controllerConfig = getControllerModelConfig(controllerIndex);
    if (controllerConfig == null)
    {
      return false;
    }
    return controllerConfig.isV2ModelParameterConfigured;
  }

  /**
   * 获取设备状态的最后缓存
   */
  public boolean isLeftHandConnected()
  {
    // Fills the cache only when it is empty, so an existing cache is used as is until
    // notifyDeviceEvent or doInit forces a refresh; while the native list is empty, every call
    // queries again.
    checkDeviceList(false);
    synchronized (deviceConnectMap)
    {
      if (deviceConnectMap.size() > 0 && deviceConnectMap.get(NVRAction.NACTION_HAND_TYPE.HAND_LEFT.ordinal
              ()) != null)
      {
        // True only when a left-hand entry exists and its state equals the CONNECT ordinal.
        return deviceConnectMap.get(NVRAction.NACTION_HAND_TYPE.HAND_LEFT.ordinal()).state ==
               NVRAction.NACTION_CONNECT_STATE.CONNECT.ordinal();
      }
    }
    return false;
  }

  /**
   * 获取设备状态的最后缓存
   */
  public boolean isRightHandConnected()
  {
    checkDeviceList(false);
    synchronized (deviceConnectMap)
    {
      if (deviceConnectMap.size() > 0 && deviceConnectMap.get(NVRAction.NACTION_HAND_TYPE.HAND_RIGHT.ordinal
              ()) != null)
      {
        // Same rule as the left hand, applied to the HAND_RIGHT ordinal.
        return deviceConnectMap.get(NVRAction.NACTION_HAND_TYPE.HAND_RIGHT.ordinal()).state ==
               NVRAction.NACTION_CONNECT_STATE.CONNECT.ordinal();
      }
    }
    return false;
  }

  /**
   * 获取设备状态的最后缓存
   */
  public boolean isBaseStationConnected()
  {
    checkDeviceList(false);
    synchronized (deviceConnectMap)
    {
      if (deviceConnectMap.size() > 0 && deviceConnectMap.get(NVRAction.NACTION_HAND_TYPE.BASE_STATION.ordinal
              ()) != null)
      {
        // Same rule applied to the BASE_STATION ordinal.
        return deviceConnectMap.get(NVRAction.NACTION_HAND_TYPE.BASE_STATION.ordinal()).state ==
               NVRAction.NACTION_CONNECT_STATE.CONNECT.ordinal();
      }
    }
    return false;
  }

  /**
   * 检查设备列表，不存在则进行查询，clearFirst为true则强制清除再进行
   */
  private void checkDeviceList(boolean clearFirst)
  {
    // Every change to the map happens under the map's own lock, which the connection checks,
    // setOnDeviceListener and notifyDeviceEvent also take.
    synchronized (deviceConnectMap)
    {

      if (clearFirst)
      {
        deviceConnectMap.clear();
      }

      // Only an empty map is refilled; a null native result leaves it empty, so the next call
      // tries again.
      if (deviceConnectMap.size() <= 0)
      {
        List<NVRActionDevice> deviceList = getDeviceList();
        if (deviceList == null)
        {
          return;
        }

        for (NVRActionDevice item : deviceList)
        {
          int pos   = item.pos;
          int state = item.state;
          // Entries are keyed by device pos, so when two devices report the same pos, only the
          // last one is kept.
          deviceConnectMap.put(pos, item);
          BrisatoVR.logDebug("checkDeviceList:" + pos + "_" + state + "_" + item.id + "_" + item.name + "");
        }
      }
    }

  }

  public NVRAction.NACTION_CONTROLLER_TYPE getControllerModeType()
  {
    // Requires SDK version 387; a raw value outside the enum range, such as -1 or values().length,
    // is logged and mapped to CONTROL_NONE, the same result as the version fallback.
    if (mBrisatoVRService != null && BrisatoVR.getSdkVersion() >= 387)
    {
      int type = mBrisatoVRService.getIntValue(BrisatoVRService.NVR_CONTROLLER_MODE_TYPE);
      if (type >= 0 && type < NVRAction.NACTION_CONTROLLER_TYPE.values().length)
      {
        return NVRAction.NACTION_CONTROLLER_TYPE.values()[type];
      }
      BrisatoVR.logError("Exception getControllerModeType : " + type);
      return NVRAction.NACTION_CONTROLLER_TYPE.CONTROL_NONE;
    }
    return NVRAction.NACTION_CONTROLLER_TYPE.CONTROL_NONE;
  }

  public int getControllerParamI(int type) throws IllegalAccessException
  {
    // Parameter access needs SDK version 471 and a pointer from doInit; a failed check throws
    // IllegalAccessException instead of returning a default.
    if (servicePtr == 0 || BrisatoVR.getSdkVersion() < 471)
    {
      throw new IllegalAccessException("getControllerParamI failed, Please Update libnvr_v2.so !!! require: " +
                                       471 + ", cur: " + BrisatoVR.getSdkVersion() +
                                       "");
    }
    return getControllerParamI(servicePtr, type);
  }

  /**
   * 获取控制器定制参数
   */
  public native int getControllerParamI(long servicePtr, int type);

  public int getControllerParamFA(int type, float[] values) throws IllegalAccessException
  {
    if (servicePtr == 0 || BrisatoVR.getSdkVersion() < 471)
    {
      throw new IllegalAccessException("getControllerParamFA failed, Please Update libnvr_v2.so !!! " +
                                       "" + "require: " + 471 + ", cur: " + BrisatoVR.getSdkVersion() +
                                       "");
    }
    // values goes to native code as given; its required length depends on type and is not checked
    // here.
    return getControllerParamFA(servicePtr, type, values);
  }

  /**
   * 获取控制器定制参数
   */
  public native int getControllerParamFA(long servicePtr, int type, float[] values);

  /**
   * 设置控制器定制参数
   */
  public void setControllerParamI(int type, int arg) throws IllegalAccessException
  {
    if (servicePtr == 0 || BrisatoVR.getSdkVersion() < 471)
    {
      throw new IllegalAccessException("setControllerParamI failed, Please Update libnvr_v2.so !!! " +
                                       "" + "require: " + 471 + ", cur: " + BrisatoVR.getSdkVersion() +
                                       "");
    }
    // Same version and pointer gate as the getters; the native setter returns nothing to the
    // caller.
    setControllerParamI(servicePtr, type, arg);
  }

  /**
   * 设置控制器定制参数
   */
  public native void setControllerParamI(long servicePtr, int type, int arg);

  public int setControllerParamFA(int type, float[] values) throws IllegalAccessException
  {
    if (servicePtr == 0 || BrisatoVR.getSdkVersion() < 471)
    {
      throw new IllegalAccessException("setControllerParamFA failed, Please Update libnvr_v2.so !!! " +
                                       "" + "require: " + 471 + ", cur: " + BrisatoVR.getSdkVersion() +
                                       "");
    }
    // Returns the native result code unchanged.
    return setControllerParamFA(servicePtr, type, values);
  }

  /**
   * 设置控制器定制参数
   */
  public native int setControllerParamFA(long servicePtr, int type, float[] values);

  public int getControllerHandMode()
  {
    // Uses the GL service from the static helper rather than mBrisatoVRService, so it does not
    // depend on doInit; it returns -1 below SDK version 265 or when there is no GL service.
    if (BrisatoVR.getSdkVersion() >= 265)
    {
      BrisatoVRService mService = BrisatoVR.getUsingBrisatoVRServiceGL();
      if (mService != null)
      {
        return mService.getIntValue(BrisatoVRService.NVR_CONTROLLER_HAND_MODE);
      }
    }
    return -1;
  }

  /**
   * 获取控制器电量，通过NibiruVR.getUsingBrisatoVRServiceGL()获取
   */
  public int getControllerBatteryLevel(NVRAction.NACTION_HAND_TYPE type)
  {
    // Returns 0 below SDK version 262 or when there is no GL service.
    if (BrisatoVR.getSdkVersion() >= 262)
    {
      BrisatoVRService brisatoVrService = BrisatoVR.getUsingBrisatoVRServiceGL();
      if (brisatoVrService != null)
      {
        // The key stays -1 for any hand type other than the three listed, and it is still passed
        // to getIntValue.
        int value = -1;
        if (type == NVRAction.NACTION_HAND_TYPE.HAND_LEFT)
        {
          value = 92;
        }
        else if (type == NVRAction.NACTION_HAND_TYPE.HAND_RIGHT)
        {
          value = 93;
        }
        else if (type == NVRAction.NACTION_HAND_TYPE.BASE_STATION)
        {
          value = 125;
        }
        return brisatoVrService.getIntValue(value);
      }
    }
    return 0;
  }

  /**
   * 通过资源句柄获取系统内所有设备信息
   */
  public List<NVRActionDevice> getDeviceList()
  {
    // Both checks return a new empty list rather than null, so checkDeviceList sees no devices and
    // retries on the next call.
    if (!_isInteractionSDKEnabled || servicePtr == 0)
    {
      return new ArrayList<NVRActionDevice>();
    }
    if (BrisatoVR.getSdkVersion() >= 245)
    {
      // The native result may be null; checkDeviceList handles that case.
      return getDeviceList(servicePtr);
    }
    else
    {
      BrisatoVR.logError("getDeviceList failed, Please Update libnvr_v2.so !!! " + BrisatoVR.getSdkVersion() +
                        "");
    }
    return new ArrayList<>();
  }

  /**
   * 通过资源句柄获取系统内所有设备信息
   */
  public native List<NVRActionDevice> getDeviceList(long servicePtr);

  /**
   * 是否启用交互SDK
   */
  public boolean isInteractionSDKEnabled()
  {
    // Returns the flag cached by doInit; the native overload below queries the service directly.
    return _isInteractionSDKEnabled;
  }

  /** 控制器是否使用新版本接口 */
  public native boolean isInteractionSDKEnabled(long servicePtr);

  /** 获取控制器姿态数据 */
  public float[] getControllerRotPos(NVRAction.NACTION_HAND_TYPE type)
  {
    if (!_isInteractionSDKEnabled || servicePtr == 0)
    {
      // When the interface is off or the pointer is 0, a new zeroed array of seven floats is
      // returned and not cached.
      return new float[7];
    }

    int     index    = type.ordinal();
    // One array per hand ordinal is created once and reused, and the native call overwrites it in
    // place, so a caller that keeps a returned array sees it change on the next call for the same
    // hand.
    float[] posArray = controllerPoseArray.get(index);
    if (posArray == null)
    {
      posArray = new float[7];
      controllerPoseArray.put(index, posArray);
    }

    if (BrisatoVR.getSdkVersion() >= 245)
    {
      getControllerPose(servicePtr, type.ordinal(), posArray);
    }
    else
    {
      // Below SDK version 245 the cached array is returned unchanged, holding the last values or
      // zeros.
      BrisatoVR.logError("getControllerRotPos failed, Please Update libnvr_v2" +
                        ".so !!! " + BrisatoVR.getSdkVersion() + "");
    }
    return posArray;
  }

  /** 获取控制器姿态数据，写入posOut */
  public native void getControllerPose(long servicePtr, int type, float[] posOut);

  /**
   * 欧拉角计算
   *
   * @param resArray  输出xyz欧拉角
   * @param left_xyzw 四元数xyzw
   */
  public void getEulerAngles(float[] resArray, float[] left_xyzw)
  {
    float y    = 0;
    float x    = 0;
    float z    = 0;
    float temX = left_xyzw[0];
    float temY = left_xyzw[1];
    float temZ = left_xyzw[2];
    float temW = left_xyzw[3];
    // The input quaternion is ordered x,y,z,w and the output is written as x,y,z. For the identity
    // (0,0,0,1), all three angles are 0; for (0,0.7071,0,0.7071), a 90 degree turn about y, y =
    // atan2(1,0) = pi/2 while x and z stay 0. A quaternion that is not normalised can push the
    // asin argument outside [-1,1], which makes z NaN.
    y = (float) Math.atan2(2 * temY * temW - 2 * temX * temZ, 1 - 2 * temY * temY - 2 * temZ * temZ);
    z = (float) Math.asin(2 * temX * temY + 2 * temZ * temW);
    x = (float) Math.atan2(2 * temX * temW - 2 * temY * temZ, 1 - 2 * temX * temX - 2 * temZ * temZ);
    resArray[0] = x;
    resArray[1] = y;
    resArray[2] = z;
  }

  /**
   * 重置Controller状态
   */
  public void resetController()
  {
    // Does nothing, with no log, when the interface is off or the pointer is 0.
    if (!_isInteractionSDKEnabled || servicePtr == 0)
    {
      return;
    }
    if (BrisatoVR.getSdkVersion() >= 245)
    {
      resetController(servicePtr);
    }
    else
    {
      BrisatoVR.logError(
              "resetController failed, Please Update libnvr_v2.so !!! " + BrisatoVR.getSdkVersion() + "");
    }
  }

  public native void resetController(long serviceHandle);

  /**
   * 设置Controller 姿态监听
   */
  public void setControllerPoseListener(NVRControllerPoseListener listener)
  {
    poseListener = listener;
    // Starts callbacks here only after doInit has deferred them (status 2); at -1, doInit decides
    // later, and at 1 they are already running.
    if (poseListener != null && asyncCallbackStatus == 2)
    {
      startAsyncCallback();
    }
  }

  public void setOnDeviceListener(NVRCDeviceListener listener)
  {
    this.deviceListener = listener;
    synchronized (deviceConnectMap)
    {

      // A new listener at once receives the cached state of every known device, under the map
      // lock; each pos and state must be a valid enum ordinal, or the array lookup throws.
      if (deviceConnectMap.size() > 0)
      {
        for (int i = 0, size = deviceConnectMap.size(); i < size; i++)
        {
          NVRActionDevice deviceItem = deviceConnectMap.valueAt(i);
          NVRAction.NACTION_CONNECT_STATE state   = NVRAction.NACTION_CONNECT_STATE.values()[deviceItem
                  .state];
          NVRAction.NACTION_HAND_TYPE     handType = NVRAction.NACTION_HAND_TYPE.values()[deviceItem.pos];
          if (this.deviceListener != null)
          {
            this.deviceListener.onDeviceConnectState(state, handType, deviceItem.name);
          }
        }
      }

    }
  }

  public void setCTouchListener(NVRCTouchListener listener)
  {
    this.touchListener = listener;
  }

  public void setCKeyListener(NVRCKeyListener listener)
  {
    this.keyListener = listener;
  }

  public void notifyControllerTouchEvent(int action, int type, float x, float y)
  {
    // Each event's timestamp is the time of this call and its hand code comes from
    // getKeyEventType; when no touch listener is set, the event is dropped.
    int keyType = getKeyEventType(type);
    if (touchListener != null)
    {
      NVRCTouchEvent event = new NVRCTouchEvent(action, x, y, System.currentTimeMillis(), 0, keyType);
      touchListener.onCTouchEvent(event);
    }
  }

  public void notifyControllerKeyEvent(int key, int action, int type)
  {
    int keyType = getKeyEventType(type);
    if (keyListener != null)
    {
      NVRCKeyEvent event = new NVRCKeyEvent(action, key, 0, System.currentTimeMillis(), keyType);
      // Action 0 is delivered as key down and 1 as key up; any other action is ignored.
      if (action == 0)
      {
        keyListener.onCKeyDown(key, event);
      }
      else if (action == 1)
      {
        keyListener.onCKeyUp(key, event);
      }
    }
  }

  public void notifyDeviceEvent(int state, int pos, int id)
  {
    BrisatoVR.logDebug("notifyDeviceEvent:" + state + "," + pos + "," + id);
    // Builds an entry from the pushed state, pos and id with a placeholder name and NONE types,
    // then forces a full native refresh so that the name and types can be copied from the
    // refreshed entry at the same pos.
    NVRActionDevice deviceItem = new NVRActionDevice("notifyDeviceEvent", id, state, pos,
                                                     NVRAction.NACTION_HEAD_TYPE.HEAD_NONE.ordinal(), NVRAction.NACTION_CONTROLLER_TYPE
            .CONTROL_NONE.ordinal());
    checkDeviceList(true);
    synchronized (deviceConnectMap)
    {
      // 从列表中获取手柄名
      if (deviceConnectMap.get(pos) != null)
      {
        NVRActionDevice temp = deviceConnectMap.get(pos);
        deviceItem.name = temp.name;
        deviceItem.headType = temp.headType;
        deviceItem.controllerType = temp.controllerType;
      }

      // 将手柄设备加入列表
      deviceConnectMap.put(pos, deviceItem);
    }

    // The listener is called outside the lock; state and pos must be valid ordinals, or the array
    // lookup throws.
    if (deviceListener != null)
    {
      deviceListener.onDeviceConnectState(NVRAction.NACTION_CONNECT_STATE.values()[state], NVRAction.NACTION_HAND_TYPE
              .values()[pos], deviceItem.name);
    }
  }

  public void notifyControllerPoseData(float[] rotary, float[] position)
  {
    // The arrays are passed to the listener as received, with no copy made here.
    if (poseListener != null)
    {
      poseListener.onControllerPoseChanged(rotary, position);
    }
  }

  public void startAsyncCallback()
  {
    // Returns early when callbacks already run; otherwise the GL service, if present, is told to
    // turn the interaction callback on, and status becomes 1 even when no GL service was found.
    if (asyncCallbackStatus==1)
    {
      return;
    }

    BrisatoVRService mService = BrisatoVR.getUsingBrisatoVRServiceGL();
    if (mService != null)
    {
      mService.setIntKeyValue(BrisatoVRService.NVR_INTERACTION_CALLBACK, 1);
    }
    asyncCallbackStatus = 1;
  }

  /**
   * Read from the service in doInit; -1 means it has not been read.
   */
  public int nvrActionVersion    = -1;
  /**
   * Filled from the config file in doInit; -1 means the key was missing or its value was not an
   * integer.
   */
  public int versionStudio       = -1;
  public int versionUnity        = -1;
  public int versionUnreal       = -1;
  /**
   * -1 before doInit has decided, 1 once callbacks have started, and 2 when doInit deferred them
   * because the interface was off or no pose listener was set.
   */
  public int asyncCallbackStatus = -1; // 监听回调的开启状态

  public int getNvrActionVersion()
  {
    return nvrActionVersion;
  }

  public int getVersionOfStudio()
  {
    return versionStudio;
  }

  public int getVersionOfUnity()
  {
    return versionUnity;
  }

  public int getVersionOfUnreal()
  {
    return versionUnreal;
  }
}
