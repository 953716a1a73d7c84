package com.brisato.lib.vr;

import android.app.Activity;
import android.app.IBrisatoVRManager;
import android.content.Context;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;
import android.util.Log;
import android.view.Surface;
import com.brisato.lib.vr.engine.ChoreographerVSync;
import com.brisato.lib.vr.listener.NVRDeviceStatusListener;
import com.brisato.lib.vr.listener.NVREyeInfoListener;
import com.brisato.lib.vr.listener.NVRHeadRotationListener;
import com.brisato.lib.vr.listener.NVRSyncFrameCoordListener;
import com.brisato.lib.vr.listener.NVRTrackerListener;
import com.brisato.lib.vr.sensor.NVRSensor;
import com.brisato.lib.vr.tracker.HeadInfo;
import com.brisato.lib.vr.verify.BrisatoDESUtil;
import com.brisato.lib.vr.verify.BrisatoPluginManager;
import com.brisato.service.Brisato6DOFService;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

public class BrisatoVRServiceGL implements GLSurfaceView.EGLContextFactory, GLSurfaceView.EGLWindowSurfaceFactory,
  BrisatoVRClient, BrisatoVRService
{

  public NVRDeviceStatusListener deviceStatusListener;
  public boolean enabledCheckDevice;
  public Thread fileLoadThread;// 配置文件读取线程
  public boolean hasRegisterReceiver;
  public NVRHeadRotationListener headRotationListener;
  public float[] lastCheckEulerAngles;
  public long lastCheckEulerAnglesTime;
  public NVREye[] mEyeApp;
  public NVREye[] mEyeInternal;
  public Handler mHandler;
  public HeadInfo mHeadInfo;
  public NVRHelperCallback mHelperCallback;
  public NVREyeInfoListener mNVREyeInfoListener;
  public Platform mPlatform; // 获取配置参数
  public NVRActionReceiver mReceiver;
  public Brisato6DOFService brisato6DOFService;
  public ScreenShotThread brisatoScreenShotThread;
  public NVRSensor nvrSensor;
  public NVRSyncFrameCoordListener nvrSyncFrameCoordListener;
  public EGLContext renderContext;
  public EGLSurface renderSurface;
  public String sdkKeyContent;
  public String sdkKeyMeta;
  public float[] syncFrameDataArr;
  public NVRTrackerListener trackerListener;
  public HandlerThread vsyncThread;
  public ArrayList<SensorEventListener> sensorEventListeners = new ArrayList<SensorEventListener>();
  public ExecutorService fixedThreadPool;
  public long mNativeService;
  public float[] mFBOHeadView2Data;
  public IBrisatoVRManager mBrisatoVROSManger;
  public ChoreographerVSync mVSync;
  public NVRGLStateListener mGLStateListener;
  public float checkYawRange;
  public float checkPitchRange;
  public boolean isInternalChannel;//是否是内部渠道平台
  public boolean enterVerifySDKKey;
  public int sdkKeyVerifyStatus;
  public String uidDataEncrypted;
  public String encryFileContent;
  public Brisato6DOFService.IBrisato6DOFListener brisato6DOFListener;
  public boolean keyStoreInvalid;
  public float curNearValue;
  public HeadInfo dispatchHeadInfo;
  public float nextHeadPoseCallbackPT;
  public boolean bIsRenderLayerEnabled;
  public Context mContext;
  public GLSurfaceView mView;
  public Activity mActivity;

  private void notitySensorChanged(final SensorEvent event)
  {
    if (sensorEventListeners.size() == 0)
      return;
    if (mHandler == null)
      initHandle();
    Handler handler = mHandler;
    if (handler == null)
      return;
    handler.post(new Runnable()
    {
      @Override
      public void run()
      {
        synchronized (sensorEventListeners)
        {
          for (SensorEventListener listener : sensorEventListeners)
          {
            listener.onSensorChanged(event);
          }
        }
      }
    });
  }

  private native void onDTREnd(long nativeService);

  private native void onDTRReady(long nativeService);

  private native void onRevSensorData(long nativeService, int timestamp, long dt, int sensorType, float[] data);

  private native void postDraw(long mNativeService);

  private native void postDrawEye(long mNativeService, int eye);

  private native synchronized float[] preDraw(long mNativeService);

  private native synchronized int preDraw2(long mNativeService, float[] out);

  private native synchronized int preDraw247(long nativeService, float[] out);

  private native int preDrawEye(long mNativeService, int eye);

  private native void requestRender(long nativeService);

  private native void resetTracker(long nativeService);

  private native void setActivity(long nativeService, Activity activity);

  private native void setNVRParamFloatArray(long mNativeService, int index, float[] val);

  private native int setNVRParamIA(long mNativeService, int index, int[] val);

  private native int setNVRParamI_RTN(long mNativeService, int index, int val);

  private native void setNVRParamS(long mNativeService, int index, String val);

  private native void setView(long mNativeService, GLSurfaceView view);

  private boolean startIntentCore(String packageName)
  {
    Activity activity = mActivity;
    if (activity != null && packageName != null)
    {
      boolean sent = BrisatoVRApi.sendIntent(activity, BrisatoVRApi.getLaunchIntentForPackage(activity, packageName));
      if (sent)
        createVerifyToken();
      return sent;
    }
    Log.e("ccc", "startIntent failed , mActivity is null !");
    return false;
  }

  private native void unlockTracker(long nativeService);

  private void verifySDKKey()
  {
    if (isInternalChannel)
    {
      sdkKeyVerifyStatus = 1;
      return;
    }
    BrisatoVR.logDebug("ready to verify sdk key.");
    BrisatoVR.logDebug("VSK." + "[" + sdkKeyContent + "," + sdkKeyMeta + "] " + BrisatoVRApi.NVR_SDK_VERSION);
    int errorCode = 0;
    if (!TextUtils.isEmpty(sdkKeyContent) && !TextUtils.isEmpty(sdkKeyMeta))
    {
      if (BrisatoVRApi.NVR_SDK_VERSION < 350)
      {
        BrisatoVR.savaDataForKey("_vfy_status", "-1");
      }
      enterVerifySDKKey = true;
      encryFileContent = sdkKeyContent;
      keyStoreInvalid = false;
      BrisatoPluginManager.getInstance().refreshKeyStoreStatus(this);

      String clientPN = getClientPackageName();

      BrisatoVR.logDebug("VSK." + clientPN);
      String packageName = null, encryCompany = null;
      BrisatoDESUtil util = new BrisatoDESUtil();
      util.setKey(clientPN);

      String sKeyContent = util.decryptStr(sdkKeyContent);
      BrisatoVR.logDebug("VSK.." + sKeyContent);
      // 解密后的内容以逗号分隔：第二项为包名，第三项用于解密sdkKeyMeta
      String[] infoContent = sKeyContent.split(",");
      String[] dataContent = {"Default"};
      if (infoContent.length >= 3)
      {
        packageName = infoContent[1];
        encryCompany = infoContent[2];
        dataContent = util.decryptStrII(sdkKeyMeta, encryCompany);
        BrisatoVR.logDebug("VSK..." + (packageName == null ? "" : packageName) + "_" + (encryCompany == null ? "" : encryCompany));
      }
      if (dataContent.length < 2)
      {
        dataContent = new String[]{"Error", "Error"};
        BrisatoVR.logDebug("Decrption Failed >>> " + sKeyContent);
      }
      String resMesg = dataContent[0];
      uidDataEncrypted = dataContent[1];
      // 验证公司前缀与包名信息
      if (sKeyContent.length() == 0 || resMesg == null || resMesg.length() == 0)
      {
        sdkKeyVerifyStatus = 0;
        BrisatoVR.logDebug("VSK...." + sKeyContent + "_" + (resMesg == null ? "null" : resMesg));
        errorCode = 8;
      } else if (!sKeyContent.startsWith(resMesg))
      {
        sdkKeyVerifyStatus = 0;
        errorCode = 10;
        BrisatoVR.logDebug("VSK....COMPANY DISMATCH");
      } else if (!(sKeyContent.contains(clientPN) && TextUtils.equals(packageName, clientPN)))
      {
        sdkKeyVerifyStatus = 0;
        errorCode = 9;
        BrisatoVR.logDebug("VSK....PKGNAME DISMATCH: [" + (packageName == null ? "" : packageName) + "]");
      } else
      {
        sdkKeyVerifyStatus = 1;
      }

      if (errorCode == 0)
      {
        BrisatoVR.logDebug("verify sdk key->" + sdkKeyVerifyStatus + "(0=f,1=s,2=nf,3=ns), p."
          + (packageName == null ? "" : packageName) + ", c." + (resMesg == null ? "" : resMesg));
        return;
      }
      // 校验未通过
      notifyVerifyResult(8, getDeclarePluginIds());
    } else
    {
      BrisatoVR.logDebug("Don't Need Verify SDK Key, because "
        + (sdkKeyContent != null) + "," + (sdkKeyMeta != null));
    }
  }

  private native boolean verifyTokenData(long nativeService, String tokenData);

  @Override
  public void UpdateFBOHeadView(float[] headView)
  {
    setNVRParamFloatArray(74, headView);
  }

  @Override
  public void UpdateFBOHeadView2(long timeNs1, long timeNs2, float[] headView)
  {
    if (BrisatoVRApi.NVR_SDK_VERSION < 258)
    {
      UpdateFBOHeadView(headView);
      return;
    }
    if (headView.length >= 16)
    {
      if (mFBOHeadView2Data == null)
        mFBOHeadView2Data = new float[18];
      System.arraycopy(headView, 0, mFBOHeadView2Data, 0, 16);
      // 矩阵后附加两个时间值（纳秒转为毫秒）
      float[] data = mFBOHeadView2Data;
      data[16] = timeNs1 / 1E06F;
      data[17] = timeNs2 / 1E06F;
      setNVRParamFloatArray(87, data);
    }
  }

  @Override
  public void UpdateFBOQuaternion(float[] quaternion)
  {
    setNVRParamFloatArray(84, quaternion);
  }

  @Override
  public void bindThreadCpusetGroup(int group)
  {
    IBrisatoVRManager manager = mBrisatoVROSManger;
    if (manager != null)
      manager.setParameters("bindThreadCpusetGroup", String.valueOf(group));
  }

  public void callBackFromNative(int type, float[] syncFrameDataArr)
  {
    if (101 == type)
    {
      NVRSyncFrameCoordListener listener = nvrSyncFrameCoordListener;
      if (listener != null)
      {
        listener.onMotionEvent(syncFrameDataArr[0], syncFrameDataArr[1], (int)syncFrameDataArr[2]);
        return;
      }
      this.syncFrameDataArr = syncFrameDataArr;
    }
  }

  @Override
  public void changeFov(float fov)
  {
    float[] config = getNVRConfig();
    float near = curNearValue;
    if (near == -1)
      near = getConfigNear();
    float width = config[9];
    float height = config[1];
    float widthHalf = (config[0] - config[9]) / 2;
    float heightHalf = height / 2;
    float L = (float)(Math.atan(Math.abs(widthHalf / near)) * 180 / Math.PI);
    float R = (float)(Math.atan(Math.abs(width / 2 / near)) * 180 / Math.PI);
    float T = (float)(Math.atan(Math.abs(heightHalf / near)) * 180 / Math.PI);
    float B = (float)(Math.atan(Math.abs(heightHalf / near)) * 180 / Math.PI);
    // 角度制转弧度
    double R_L = Math.toRadians(L + fov);

    curNearValue = (float)(Math.abs(widthHalf) / Math.tan((R_L)));
    Log.d("ccc", "fov now :" + (L + fov) + "," + (R + fov) + "," + (T + fov) + "," + (B + fov) + ",near=" + near);
    setProjectionNearFar(curNearValue, 1000);

    setIntKeyValue(51, (int)(fov * 100));
  }

  @Override
  public void changeReticleStyle(int index)
  {
    setIntKeyValue(70, index);
  }

  public void checkDeviceStatus(HeadInfo info)
  {
    if (!enabledCheckDevice || (checkYawRange == 0 && checkPitchRange == 0))
      return;
    long now = System.currentTimeMillis();
    if (lastCheckEulerAnglesTime == 0L)
      lastCheckEulerAnglesTime = System.currentTimeMillis();
    if (now - lastCheckEulerAnglesTime > 300L)
    {
      float[] angles = new float[3];
      info.getEulerAngles(angles, 0);
      if (lastCheckEulerAngles == null)
        lastCheckEulerAngles = angles;
      // 弧度差转为角度
      float yawDiff = Math.abs(lastCheckEulerAngles[1] - angles[1]) * 57.29578F;
      float pitchDiff = Math.abs(lastCheckEulerAngles[0] - angles[0]) * 57.29578F;
      NVRDeviceStatusListener listener = deviceStatusListener;
      if (yawDiff <= checkYawRange && pitchDiff <= checkPitchRange)
      {
        if (listener != null)
          listener.deviceStatic();
      } else
      {
        if (listener != null)
          listener.deviceMoving();
      }
      lastCheckEulerAnglesTime = now;
      lastCheckEulerAngles = angles;
    }
  }

  @Override
  public void checkWifiDisplayState()
  {
    setNVRParamI(81, 1);
  }

  @Override
  public EGLContext createContext(EGL10 egl, EGLDisplay display, EGLConfig config)
  {
    if (mNativeService != 0L)
    {
      Surface surface = mView.getHolder().getSurface();
      long eglDisplay = getEGLDisplay(display);
      logStateMachine("=== create context ===" + eglDisplay + "," + (surface == null) + "," + (display == null));
      createNVRContext(mNativeService, eglDisplay, surface);
    } else
    {
      logStateMachine("native service has already 0");
    }
    NVRGLStateListener listener = mGLStateListener;
    if (listener != null)
      listener.onContextCreate();
    EGLContext context = egl.eglGetCurrentContext();
    if (context == EGL10.EGL_NO_CONTEXT)
    {
      Log.e("ccc", (context == null) + " ------createContext failed , Please Check it !------ ");
    }
    renderContext = context;
    return context;
  }

  @Override
  public EGLSurface createWindowSurface(EGL10 egl, EGLDisplay display, EGLConfig config, Object nativeWindow)
  {
    GLSurfaceView view = mView;
    if (view == null)
      return null;
    if (mNativeService != 0L)
    {
      Surface surface = view.getHolder().getSurface();
      logStateMachine("=== create surface ===" + (surface == null));
      createNVRSurface(mNativeService, getEGLDisplay(display), surface);
    }
    NVRGLStateListener listener = mGLStateListener;
    if (listener != null)
      listener.onSurfaceCreate();
    EGLSurface surface = egl.eglGetCurrentSurface(EGL10.EGL_DRAW);
    if (surface == null || surface == EGL10.EGL_NO_SURFACE)
    {
      Log.e("ccc", (surface == null) + " ------createWindowSurface failed , Please Check it !------ ");
    }
    renderSurface = surface;
    return surface;
  }

  public String desDecryptData(String data, String key)
  {
    // 兼容逻辑：固定数据直接返回成功结果
    if ("kJvgnqUTumoHDdIwDiWuMA==".equals(data))
    {
      BrisatoVR.logDebug("Trigger Verify Compatibility Logic !");
      return "{\"resCode\":0}";
    }
    BrisatoDESUtil util = new BrisatoDESUtil();
    util.setKey(key == null ? getClientPackageName() : key);
    return util.decryptStr(data);
  }

  @Override
  public void destory()
  {
    Thread loadThread = fileLoadThread;
    if (loadThread != null)
    {
      try
      {
        loadThread.join();
        fileLoadThread = null;
      } catch (Exception e)
      {
        e.printStackTrace();
      }
    }
    ScreenShotThread shotThread = brisatoScreenShotThread;
    if (shotThread != null)
    {
      try
      {
        shotThread.requestExit();
        brisatoScreenShotThread.join();
      } catch (Exception e)
      {
        e.printStackTrace();
      }
    }
    NVRActionReceiver receiver = mReceiver;
    if (receiver != null)
    {
      Context context = mContext;
      if (context != null)
      {
        context.unregisterReceiver(receiver);
        mReceiver = null;
        hasRegisterReceiver = false;
      }
    }
    Brisato6DOFService service6DOF = brisato6DOFService;
    if (service6DOF != null)
      service6DOF.unregisterBrisato6DOFListener(brisato6DOFListener);
    long nativeService = mNativeService;
    if (nativeService != 0L)
    {
      destoryNativeApi(nativeService);
      mNativeService = 0L;
      BrisatoVR.logDebug("clear mNativeService to 0, " + System.nanoTime() + "," + mNativeService);
    }
    sensorEventListeners.clear();
    ExecutorService pool = fixedThreadPool;
    if (pool != null && !pool.isShutdown())
    {
      fixedThreadPool.shutdownNow();
      fixedThreadPool = null;
    }
    HandlerThread thread = vsyncThread;
    if (thread != null)
    {
      thread.quitSafely();
      vsyncThread = null;
    }
    mEyeInternal = null;
    mEyeApp = null;
    trackerListener = null;
    mNVREyeInfoListener = null;
    nvrSensor = null;
    mPlatform = null;
    mVSync = null;
    mGLStateListener = null;
    deviceStatusListener = null;
    mHelperCallback = null;
    nvrSyncFrameCoordListener = null;
    brisato6DOFService = null;
    mHeadInfo = null;
  }

  public native void destoryNativeApi(long nativeService);

  @Override
  public void destroyContext(EGL10 egl, EGLDisplay display, EGLContext context)
  {
    NVRGLStateListener listener = mGLStateListener;
    if (listener != null)
      listener.onContextDestory();
    if (mNativeService != 0L)
    {
      logStateMachine("== destroy context ==");
      destoryNVRContext(mNativeService);
      return;
    }
    logStateMachine("== destroy context SERVICE IS NULL==");
  }

  @Override
  public void destroySurface(EGL10 egl, EGLDisplay display, EGLSurface surface)
  {
    EGLSurface current = renderSurface;
    egl.eglMakeCurrent(display, current, current, renderContext);
    NVRGLStateListener listener = mGLStateListener;
    if (listener != null)
      listener.onSurfaceDestory();
    if (mNativeService != 0L)
    {
      logStateMachine("=== destroy surface ===");
      destoryNVRSurface(mNativeService);
      return;
    }
    logStateMachine("=== destroy surface SERVICE IS NULL ===");
  }

  @Override
  public float dispathHeadPoseData(float[] headPose)
  {
    if (headRotationListener != null)
    {
      dispatchHeadInfo.updateHeadView(headPose);
      headRotationListener.onHeadRotation(dispatchHeadInfo);
    }
    return nextHeadPoseCallbackPT;
  }

  @Override
  public void doConvertYUV420SPToARGB8888(byte[] yuv420sp, int[] rgb, int width, int height, boolean needScale)
  {
    if (mNativeService != 0L && BrisatoVRApi.NVR_SDK_VERSION >= 233)
    {
      convertYUV420SPToARGB8888(yuv420sp, rgb, width, height, needScale);
      return;
    }
    BrisatoVR.convertYUV420SPToARGB8888(yuv420sp, width, height, rgb);
  }

  @Override
  public void doSaveSensorStatus()
  {
    setNVRParamI(55, 1);
  }

  @Override
  public void enableFPS(boolean enable)
  {
    setEnableFPS(enable);
  }

  @Override
  public void enableRenderLayer(boolean bIsRenderLayerEnabled)
  {
    this.bIsRenderLayerEnabled = bIsRenderLayerEnabled;
    setIntKeyValue(146, bIsRenderLayerEnabled ? 1 : 0);
  }

  @Override
  public void enableSingleDisplayDftSensor(boolean enable)
  {
    long nativeService = mNativeService;
    if (nativeService != 0L)
    {
      setNVRParamI(nativeService, 136, enable ? 1 : 0);
      return;
    }
    BrisatoVR.logError(" enableSingleDisplayDftSensor failed, mNativeService = 0 !!!");
  }

  public void endDTR()
  {
    GLSurfaceView view = mView;
    if (view == null)
      return;
    view.queueEvent(new Runnable()
    {
      @Override
      public void run()
      {
        long nativeService = mNativeService;
        if (nativeService != 0L)
          onDTREnd(nativeService);
      }
    });
  }

  @Override
  public boolean exportTexture(int textureId, int x, int y, int width, int height, String symbol)
  {
    if (BrisatoVRApi.NVR_SDK_VERSION >= 461)
    {
      long nativeService = mNativeService;
      if (nativeService != 0L)
        return nativeExportTexture(nativeService, textureId, new int[]{x, y, width, height}, symbol);
    }
    return false;
  }

}
