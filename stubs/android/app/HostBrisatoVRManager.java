package android.app;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.media.AudioManager;
import android.provider.Settings;
import android.view.InputEvent;
import android.view.Surface;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the headset OS's VR manager system service (the IBrisatoVRManager the OS hands out
 * from getSystemService). Not the OS: it keeps what it is given (parameters, float arrays, sys-render
 * params, VR mode, levels) and answers defaults otherwise. "volume" and "brightness" go to the
 * Android audio stream and screen brightness setting (brightness as 0-8 levels). Content decryption
 * always refuses.
 */
public class HostBrisatoVRManager extends IBrisatoVRManager {
    public static final int BRIGHTNESS_LEVELS = 8;

    public final Context context;
    public final String serviceVersion;
    public final String channelCode;
    public final Map<String, String> parameters = new HashMap<>();
    public final Map<String, float[]> floatArrays = new HashMap<>();
    public final Map<Integer, Object> sysRenderParams = new HashMap<>();
    public final Map<String, Integer> intValues = new HashMap<>();
    public final List<IBrisatoAppStateListener> appStateListeners = new ArrayList<>();
    public Integer systemVRMode;
    public int cpuLevel = -1, gpuLevel = -1, dtrLevel = -1, platformId = -1;

    public HostBrisatoVRManager(Context context, String serviceVersion, String channelCode) {
        this.context = context;
        this.serviceVersion = serviceVersion;
        this.channelCode = channelCode;
    }

    private AudioManager audio() {
        return (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }

    private int brightnessLevel() {
        int value = Settings.System.getInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 255);
        return Math.round(value * BRIGHTNESS_LEVELS / 255f);
    }

    @Override public String getParameters(String key) {
        if ("volume".equals(key)) return String.valueOf(audio().getStreamVolume(AudioManager.STREAM_MUSIC));
        if ("brightness".equals(key)) return String.valueOf(brightnessLevel());
        return parameters.get(key);
    }

    @Override public void setParameters(String key, String value) {
        if ("volume".equals(key) && ("up".equals(value) || "down".equals(value))) {
            audio().adjustStreamVolume(AudioManager.STREAM_MUSIC,
                    "up".equals(value) ? AudioManager.ADJUST_RAISE : AudioManager.ADJUST_LOWER, 0);
        } else if ("brightness".equals(key)) {
            int level = "up".equals(value) ? brightnessLevel() + 1 : "down".equals(value) ? brightnessLevel() - 1 : Integer.parseInt(value);
            level = Math.max(0, Math.min(BRIGHTNESS_LEVELS, level));
            Settings.System.putInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, level * 255 / BRIGHTNESS_LEVELS);
        } else {
            parameters.put(key, value);
        }
    }

    @Override public float[] getParametersFloatArray(String key) {
        if ("volume_range".equals(key)) return new float[]{0, audio().getStreamMaxVolume(AudioManager.STREAM_MUSIC)};
        if ("brightness_range".equals(key)) return new float[]{0, BRIGHTNESS_LEVELS};
        return floatArrays.get(key);
    }

    @Override public void setParametersFloatArray(String key, float[] value) { floatArrays.put(key, value); }
    @Override public String getServiceVersion() { return serviceVersion; }
    @Override public String getChannelCode() { return channelCode; }
    @Override public int getSystemVRMode(int defaultMode) { return systemVRMode == null ? defaultMode : systemVRMode; }
    @Override public void setSystemVRMode(int model) { systemVRMode = model; }
    @Override public boolean setSysRenderParamI(int key, int[] value, int length) { sysRenderParams.put(key, value); return true; }
    @Override public boolean setSysRenderParamF(int key, float[] value, int length) { sysRenderParams.put(key, value); return true; }
    @Override public boolean setSysRenderParamStr(int key, String[] value, int length) { sysRenderParams.put(key, value); return true; }
    @Override public int[] getSysRenderParamI(int key) { Object v = sysRenderParams.get(key); return v instanceof int[] ? (int[]) v : null; }
    @Override public float[] getSysRenderParamF(int key) { Object v = sysRenderParams.get(key); return v instanceof float[] ? (float[]) v : null; }
    @Override public String[] getSysRenderParamStr(int key) { Object v = sysRenderParams.get(key); return v instanceof String[] ? (String[]) v : null; }
    @Override public boolean setIntValueByName(int id, String key, int value) { intValues.put(id + ":" + key, value); return true; }
    @Override public int getIntValueByName(int id, String key) { Integer v = intValues.get(id + ":" + key); return v == null ? -1 : v; }
    @Override public void registerAppStateListener(IBrisatoAppStateListener listener) { if (!appStateListeners.contains(listener)) appStateListeners.add(listener); }
    @Override public void unregisterAppStateListener(IBrisatoAppStateListener listener) { appStateListeners.remove(listener); }
    @Override public void setCPULevel(int level) { cpuLevel = level; }
    @Override public void setGPULevel(int level) { gpuLevel = level; }
    @Override public void setDTRLevel(int level) { dtrLevel = level; }
    @Override public void setPlatformId(int id) { platformId = id; }
    /** No content key is held here: decryption always refuses. */
    @Override public int decryptContent(int type, byte[] data, byte[] out) { return -1; }

    @Override public boolean hasBrisatoConfig(String key) { return false; }
    @Override public String getBrisatoConfig(String key) { return null; }
    @Override public void setBrisatoConfig(String key) { }
    @Override public void forceKillApp(String packageName) { }
    @Override public void resolverReceiver(Intent intent, List<ResolveInfo> list) { }
    @Override public int setAppFront(String packageName) { return -1; }
    @Override public void setAppBounds(int id, int left, int top, int right, int bottom) { }
    @Override public void reportApplicationInVR(String packageName, boolean inVR) { }
    @Override public String[] getAppBlackList() { return new String[0]; }
    @Override public void showCoverActivity(int mode) { }
    @Override public void skipAppGuide(String packageName) { }
    @Override public boolean setThreadSchedFifo(String processName, int tid, int realtimePriority, int prookiePriority) { return false; }
    @Override public void setNKeyHandler(boolean transport) { }
    @Override public void setNKeyHandlerWithName(boolean transport, String name) { }
    @Override public boolean isDebug() { return false; }
    @Override public String[] getAppWhiteList() { return new String[0]; }
    @Override public boolean isLowPowerMode() { return false; }
    @Override public boolean isEnableFPS() { return false; }
    @Override public String getNVROSVersion() { return null; }
    @Override public int getLogLevel() { return 0; }
    @Override public boolean coverActivityIsShow() { return false; }
    @Override public float[] getNVRConfig() { return null; }
    @Override public long getNVRLongValue(int key) { return 0; }
    @Override public int getNVROSVersionCode() { return -1; }
    @Override public boolean setSysRenderTarget(int displayId, int type, Surface surface) { return false; }
    @Override public int sendSysRenderEvent(int procId, float[] event) { return -1; }
    @Override public int nvrScreenRecord(int flags, String path) { return -1; }
    @Override public boolean nvrScreenCap(String path) { return false; }
    @Override public int nativeTranscat(int command, int value) { return -1; }
    @Override public boolean isEnableDTR(String packageName) { return false; }
    @Override public boolean isSupportSysRender() { return false; }
    @Override public float[] getNVRConfigFull() { return null; }
    @Override public boolean forwardInput(int displayId, InputEvent inputEvent) { return false; }
    @Override public void mixAppChangeMode(int displayId, String packageName, int windowMode) { }
    @Override public boolean isEnableDistortion() { return false; }
    @Override public void reportApplicationMode(String packageName, int appFlag) { }
}
