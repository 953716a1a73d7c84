package com.brisato.lib.vr;

import android.app.Activity;
import android.app.IBrisatoVRManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.opengl.GLSurfaceView;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import app.text.StringUtil;
import com.brisato.api.ControllerConfig;
import com.brisato.lib.vr.composer.BrisatoXRComposer;
import com.brisato.lib.vr.listener.NVRTrackerListener;
import com.brisato.lib.vr.sensor.NVRSensor;
import com.brisato.lib.vr.tracker.HeadInfo;
import com.brisato.lib.vr.verify.BrisatoPluginManager;
import com.brisato.lib.vr.verify.BrisatoRequestUtil;
import com.brisato.vrconfig.NVRConfig;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.util.Arrays;
import javax.microedition.khronos.egl.EGLDisplay;

public class BrisatoVRServiceGL
        implements
        GLSurfaceView.EGLContextFactory,
        GLSurfaceView.EGLWindowSurfaceFactory,
        BrisatoVRClient,
        BrisatoVRService {

    public static String SYSTEM_PARAMETER_KEY_ENGINE_CFG = "get_engine_config";
    public static String SYSTEM_PARAMETER_KEY_ENGINE_CFG_FULL = "get_engine_config_full";

    public GLSurfaceView mView;
    public Context mContext;
    public BrisatoVRManager mVRManager;
    public IBrisatoVRManager mBrisatoVROSManger;
    public Activity mActivity;
    public BrisatoXRComposer mComposer;

    public int mWidth;
    public int mHeight;
    public long mNativeService;
    public boolean mFPS;
    public int isEnableFPS;
    public NVRSensor nvrSensor;
    public NVRTrackerListener trackerListener;
    public float[] fps;
    public Platform mPlatform;
    public NVRConfig manualConfig;
    public int mEngineType;
    public HeadInfo mHeadInfo;
    public final Object mConfigLock;
    public float[] mExtSensorHeadView;
    public float[] mExtSensorPosition;
    public NVRConfig mConfig;

    @Override
    public Activity getActivity() {
        return mActivity;
    }

    @Override
    public boolean getDrawUnitState(int[] lrEyeFovs) {
        if (BrisatoVRApi.NVR_SDK_VERSION >= 468
                && lrEyeFovs != null
                && lrEyeFovs.length > 2) {
            int[] error = new int[0];
            return getNVRParamIA(329, error, lrEyeFovs) > 2;
        }
        return false;
    }

    public float[] getNVROSParameters(String key) {
        if (mBrisatoVROSManger != null) {
            float[] parameters = mBrisatoVROSManger.getParametersFloatArray(key);
            return parameters == null ? new float[]{} : parameters;
        }
        return new float[]{};
    }

    public String getNVROSParametersString(String key) {
        if (mBrisatoVROSManger != null) {
            String parameters = mBrisatoVROSManger.getParameters(key);
            return parameters == null || parameters.length() <= 0 ? "" : parameters;
        }
        return "";
    }

    public float getNVROSParameterFloat(String key) {
        String parameters = getNVROSParametersString(key);
        try {
            if (parameters == null || parameters.length() == 0) {
                return -255.0f;
            } else {
                return Float.parseFloat(parameters);
            }
        } catch (Exception ep) {
            Log.e(NVRLog.LOG_TAG, "getNVROSParameterFloat Failed , key=" + key + " , " + ep.getLocalizedMessage());
        }
        return -255.0f;
    }

    public int getNVROSParameterInt(String key) {
        if (key != null && key.equals("declare_marker"))
            return BrisatoPluginManager.getInstance().isDeclaredPluginId(BrisatoPluginManager.getInstance().getMarkerPluginId()) ? 1 : 0;
        String parameters = getNVROSParametersString(key);
        try {
            if (parameters == null || parameters.length() == 0) {
                return -255;
            } else {
                return Integer.parseInt(parameters);
            }
        } catch (Exception ep) {
            Log.e(NVRLog.LOG_TAG, "getNVROSParameterInt Failed , key=" + key + " , " + ep.getLocalizedMessage());
        }
        return -255;
    }

    @Override
    public void forceFBOLow(boolean flag) {
        setNVRParamI(38, flag ? 1 : 0);
    }

    public String getNVRData(String packageName) {
        FileInputStream fis = null;
        try {
            // CONTEXT_INCLUDE_CODE | CONTEXT_IGNORE_SECURITY
            Context context = mContext.createPackageContext(packageName, 3);
            fis = context.openFileInput("");
            byte[] buffer = new byte[fis.available()];
            fis.read(buffer);
            return new String(buffer, "UTF-8");
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("ccc", "NameNotFoundException getDataFromPkg failed ," + packageName + "," + e.getLocalizedMessage());
            e.printStackTrace();
        } catch (FileNotFoundException e) {
            Log.e("ccc", "FileNotFoundException getDataFromPkg failed ," + packageName + "," + e.getLocalizedMessage());
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            Log.e("ccc", "UnsupportedEncodingException getDataFromPkg failed ," + packageName + "," + e.getLocalizedMessage());
            e.printStackTrace();
        } catch (IOException e) {
            Log.e("ccc", "IOException getDataFromPkg failed ," + packageName + "," + e.getLocalizedMessage());
            e.printStackTrace();
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return "";
    }

    @Override
    public float[] getNVREngineConfigArray(boolean getFull) {
        if (mBrisatoVROSManger == null || mPlatform == null) {
            Log.e(NVRLog.LOG_TAG, "getNVREngineConfigArray : NVR Config is null3!");
            return new float[]{};
        }

        if (isLoadEngineConfig(true)) {
            int serv = mPlatform.getOSServiceCode();
            if (serv == -1) {
                try {
                    String osServiceVersion = mBrisatoVROSManger.getServiceVersion();
                    serv = Integer.parseInt(osServiceVersion);
                    mPlatform.setOSServiceVersion(serv);
                } catch (Exception ep) {
                    Log.e(NVRLog.LOG_TAG, "getNVREngineConfigArray : " + ep.getLocalizedMessage());
                }
            }
            if (serv >= 2) {
                Log.d(NVRLog.LOG_TAG, "getNVREngineConfigArray : serv=" + serv + ",getFull=" + getFull);
                return mBrisatoVROSManger.getParametersFloatArray(
                        getFull ? SYSTEM_PARAMETER_KEY_ENGINE_CFG_FULL
                                : SYSTEM_PARAMETER_KEY_ENGINE_CFG
                );
            } else {
                Log.e(NVRLog.LOG_TAG, "getNVREngineConfigArray : NVR Config is null4!, serv=" + serv);
                return new float[]{};
            }
        } else if (mBrisatoVROSManger != null) {
            Log.e(NVRLog.LOG_TAG, "getNVREngineConfigArray : NVR Config getFull." + getFull);
            return getFull ? mBrisatoVROSManger.getNVRConfigFull()
                    : mBrisatoVROSManger.getNVRConfig();
        } else {
            Log.e(NVRLog.LOG_TAG, "getNVREngineConfigArray : NVR Config is null5!");
            return new float[]{};
        }
    }


    public int[] getNVREnvParam() {
        if (mBrisatoVROSManger != null) {
            NVRLog.LOG_LEVEL = mBrisatoVROSManger.getLogLevel();

            NVRUtils.DEBUG = mBrisatoVROSManger.isDebug();

            NVRConfig.DISTORTION = mBrisatoVROSManger.isEnableDistortion() ? 1 : 0;

            mFPS = (isEnableFPS() || mBrisatoVROSManger.isEnableFPS());

            Log.v(NVRLog.LOG_TAG, "=== log level: " + NVRLog.LOG_LEVEL + " distortion: " + NVRConfig.DISTORTION + ",fps:" + mFPS + ",debug:" + NVRUtils.DEBUG);
        } else {
            Log.w(NVRLog.LOG_TAG, "=== cannot find vr os manager");
        }

        return new int[]{};
    }

    @Override
    public BrisatoXRComposer getComposer() {
        synchronized (this) {
            if (mComposer == null) {
                mComposer = new BrisatoXRComposer(BrisatoVRServiceGL.this);
            }
        }
        return mComposer;
    }

    @Override
    public Context getContext() {
        if (mContext == null) {
            throw new RuntimeException("why context is null !!! " + (mView.getContext() == null));
        }
        return mContext;
    }

    @Override
    public ControllerConfig getControllerModelConfig(int configType) {
        if (!isSupportControllerModel()) {
            return null;
        }
        if (mNativeService != 0 && BrisatoVRApi.NVR_SDK_VERSION >= 236) {
            String modelConfig = getNVRParamS(mNativeService,
                    configType == ControllerConfig.CONFIG_TYPE_STUDIO ? 109
                            : configType == ControllerConfig.CONFIG_TYPE_UNITY ? 110 : 111);
            if (TextUtils.isEmpty(modelConfig)) {
                return null;
            }
            boolean isSptModelConfigV2 = false;
            boolean isV2ModelParameterConfigured = false;
            String modelConfigV2 = null;
            if (BrisatoVRApi.NVR_SDK_VERSION >= 415) {
                isSptModelConfigV2 = getNVRParamI(129) == 1;
                isV2ModelParameterConfigured = getNVRParamI(
                        configType == ControllerConfig.CONFIG_TYPE_STUDIO ? 130
                                : configType == ControllerConfig.CONFIG_TYPE_UNITY ? 131 : 132) == 1;
                if (isSptModelConfigV2 && isV2ModelParameterConfigured) {
                    modelConfigV2 = getNVRParamS(mNativeService,
                            configType == ControllerConfig.CONFIG_TYPE_STUDIO ? 133
                                    : configType == ControllerConfig.CONFIG_TYPE_UNITY ? 134 : 135);
                }
                BrisatoVR.logDebug("[" + configType + "] isSptModelConfigV2=" + isSptModelConfigV2
                        + ",isV2ModelParameterConfigured=" + isV2ModelParameterConfigured + ","
                        + (modelConfigV2 != null ? modelConfigV2.length() : 0));
            }
            ControllerConfig config = new ControllerConfig(modelConfig, modelConfigV2);
            config.configType = configType;
            config.isSptModelConfigV2 = isSptModelConfigV2;
            config.isV2ModelParameterConfigured = isV2ModelParameterConfigured;
            return config;
        }
        return null;
    }

    public String getInternalStorageRootDir() {
        return toFolderPathFormat(Environment.getDataDirectory().getPath());
    }

    public String getExternalStorageDirectory() {
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }

    public String getInternalStorageFilesDir() {
        if (mActivity != null) {
            return toFolderPathFormat(mActivity.getFilesDir().getPath());
        }

        if (mView != null) {
            return toFolderPathFormat(mView.getContext().getFilesDir().getPath());
        }

        if (mContext != null) {
            return toFolderPathFormat(mContext.getFilesDir().getPath());
        }

        Log.e("ccc", "Activity and View is null in getInternalStorageFilesDir method");
        return "";
    }

    @Override
    public String getChannel() {
        if (mBrisatoVROSManger != null) {
            return mBrisatoVROSManger.getChannelCode();
        } else if (mVRManager != null) {
            return mVRManager.getChannel();
        }
        return "";
    }

    @Override
    public float getConfigNear() {
        float[] configCopy = getNVRConfig();
        if ("1".equals(BrisatoVR.getSystemProperty("nvr.ar.offaxis.distortion", "0"))
                && configCopy != null && configCopy.length >= 32) {
            return configCopy[31];
        }
        if (configCopy != null && configCopy.length >= 14) {
            return configCopy[13];
        }
        BrisatoVR.logError("getConfigNear failed, because getNVRConfig return null !!!");
        return 0.032f;
    }

    public float[] getNVRConfig() {
        if (mBrisatoVROSManger != null) {
            float[] array = getNVREngineConfigArray(false);
            if (array != null) {
                Log.e(NVRLog.LOG_TAG, "NVR Config is " + Arrays.toString(array));
            } else {
                Log.e(NVRLog.LOG_TAG, "NVR Config is null!");
                array = new float[0];
            }
            return array;
        }

        if (mConfig == null) {
            synchronized (mConfigLock) {
                try {
                    mConfigLock.wait(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            if (mConfig == null) {
                mConfig = mVRManager.getNVRConfig();
                if (mConfig == null) {
                    mConfig = new NVRConfig();
                    if (manualConfig != null) {
                        mConfig = manualConfig;
                    }
                }
            }

        }
        if (mWidth > 0 && mHeight > 0 && mWidth > mHeight) {
            mConfig.setScreen_width(mWidth);
            mConfig.setScreen_height(mHeight);
        }
        float[] floats = mConfig.getNativeData();
        if (floats == null) {
            Log.e(NVRLog.LOG_TAG, "NVR Config is null2!");
            floats = new float[0];
        }
        return floats;
    }

    @Override
    public float[] getNVRConfigArray() {
        return getNVREngineConfigArray(true);
    }

    @Override
    public int getDTRLevel() {
        return getNVRParamI(9);
    }

    public int getFrameLevel() {
        return (mNativeService != 0) ? getNVRParamI(11) : 0;
    }

    @Override
    public ColorSpaceType getColorSpaceType() {
        if (mNativeService != 0) {
            int colorSpace = getNVRParamI(mNativeService, 124);
            return ColorSpaceType.values()[colorSpace];
        } else {
            return ColorSpaceType.GAMMA;
        }
    }

    public String getDeclarePluginIds() {
        return BrisatoPluginManager.getInstance().getDeclaredPluginIds().replace(" ", "");
    }

    @Override
    public float getIPD() {
        return getNVRParamI(322) / 10000f;
    }

    @Override
    public float[] getHeadInfoFromExtSensor() {
        return mExtSensorHeadView;
    }

    @Override
    public float[] getHeadPositionFromExtSensor() {
        return mExtSensorPosition == null ? new float[]{0f, 0f, 0f} : mExtSensorPosition;
    }

    @Override
    public float[] getHeadQuaternionFromExtSensor() {
        return null;
    }

    public long getEGLDisplay(EGLDisplay mEGLDisplay) {
        Class<?> clazz = mEGLDisplay.getClass();
        try {
            Field field = clazz.getDeclaredField("mEGLDisplay");
            field.setAccessible(true);
            return Long.valueOf(field.getLong(mEGLDisplay));
        } catch (NoSuchFieldException e) {
            Log.e("ccc", "getEGLDisplay 0 failed !! " + e.getLocalizedMessage());
        } catch (IllegalAccessException e1) {
            Log.e("ccc", "getEGLDisplay 1 failed !! " + e1.getLocalizedMessage());
        } catch (IllegalArgumentException e2) {
            Log.e("ccc", "getEGLDisplay 2 failed !! " + e2.getLocalizedMessage());
        }
        return 0;
    }

    @Override
    public int getEngineType() {
        return mEngineType;
    }

    public int getEnv() {
        return (EnvChecker.check(mContext)) ? 1 : 0;
    }

    @Override
    public int getIntValue(int key) {
        return getNVRParamI(key);
    }

    @Override
    public String getLocalRotPosData() {
        return getNVRParamS(mNativeService, 144);
    }

    public float[] getNVRConfigFull() {
        if (mBrisatoVROSManger != null && mPlatform != null) {
            if (mPlatform.getOSServiceCode() >= 2)
                return getNVREngineConfigArray(true);
            else
                return new float[0];
        } else if (manualConfig != null) {
            return manualConfig.getNativeData();
        } else {
            return new float[0];
        }
    }

    @Override
    public String getNVRConfigFullStr() {
        float[] config = getNVRConfigFull();
        if (config.length == 0) {
            if (mVRManager != null) {
                NVRConfig mConfig = null;
                synchronized (mConfigLock) {
                    try {
                        mConfigLock.wait(500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                mConfig = mVRManager.getNVRConfig();
                if (mConfig == null) {
                    Log.e(NVRLog.LOG_TAG, "NVRConfig is null from BrisatoVRManager !!!");
                    mConfig = new NVRConfig();
                }
                return mConfig.toFullString();
            } else {
                Log.e(NVRLog.LOG_TAG, "");
                return "";
            }

        } else {
            String kkk = "";
            for (float k : config) {
                kkk += "" + k + "_";
            }
            return StringUtil.joinStrings(kkk, "");
        }
    }

    @Override
    public HeadInfo getHeadInfo() {
        return mHeadInfo;
    }

    @Override
    public float[] getNativeFBOHeadView() {
        if (mNativeService == 0)
            return null;
        return getHeadInfo(mNativeService);
    }

    @Override
    public int getAPILevel() {
        return 2;
    }

    @Override
    public String getClientPackageName() {
        return mContext == null ? "" : mContext.getPackageName();
    }

    public int getJavaSDKVersion() {
        return BrisatoVRApi.NVR_JAR_VERSION;
    }

    @Override
    public float[] getFPS() {
        return fps;
    }

    @Override
    public int getInputKey(int mkey) {
        return (mNativeService != 0) ? getInputKey(mNativeService, mkey) : -1;
    }

    @Override
    public int getNVRParamFA(int key, float[] v, float[] floats) {
        return (BrisatoVRApi.NVR_SDK_VERSION >= 468 && mNativeService != 0) ? getNVRParamFA(mNativeService, key, v, floats) : 0;
    }

    @Override
    public int getNVRParamIA(int key, int[] a, int[] b) {
        return (BrisatoVRApi.NVR_SDK_VERSION >= 468 && mNativeService != 0) ? getNVRParamIA(mNativeService, key, a, b) : 0;
    }

    @Override
    public int getNVRParamI(int key) {
        if (key == 50) {
            return (int) (getConfigNear() * 1000);
        }

        if (key == 57) {
            boolean availb = BrisatoRequestUtil.isNetworkAvailable(mContext);
            if (availb) {
                return 1;
            }
            return 0;
        }

        if (mNativeService != 0) {
            return getNVRParamI(mNativeService, key);
        } else {
            if (key == 43) {
                return -1;
            }
        }
        return 0;
    }

    @Override
    public String getNVRParamString(int key) {
        if (mNativeService != 0) {
            return getNVRParamS(mNativeService, key);
        }
        return new String();
    }

    @Override
    public NVRSensor getNVRSensor() {
        return nvrSensor;
    }

    @Override
    public native int getNVRTest();

    @Override
    public NVRTrackerListener getNVRTrackerListener() {
        return trackerListener;
    }

    public native int getNVRParamI(long mNativeService, int key);

    public native String getNVRParamS(long mNativeService, int key);
}
