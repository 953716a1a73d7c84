/*
 * Declares a VR manager contract as an abstract class with no fields or method bodies, so every
 * concrete manager must subclass it and implement each method. Because it is a class rather than
 * an interface, such a subclass cannot extend any other class. Nothing here holds state or fixes
 * an order of calls. The listener passed to registerAppStateListener is the Binder callback type
 * declared in IBrisatoAppStateListener, whose Stub receives the app state, window, key and start
 * callbacks.
 */
package android.app;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.InputEvent;
import android.view.Surface;

import java.util.List;

public abstract class IBrisatoVRManager {

    public abstract void forceKillApp(String packageName);

    /**
     * Returns nothing, so any outcome can only show through the passed list or through side
     * effects.
     */
    public abstract void resolverReceiver(Intent intent, List<ResolveInfo> list);

    public abstract int setAppFront(String packageName);

    /**
     * Takes an id plus four edge coordinates in left, top, right, bottom order, the same order
     * android.graphics.Rect uses.
     */
    public abstract void setAppBounds(int id, int left, int top, int right, int bottom);

    /**
     * Takes the same listener type as registerAppStateListener.
     */
    public abstract void unregisterAppStateListener(IBrisatoAppStateListener listener);

    public abstract void reportApplicationInVR(String packageName, boolean inVR);

    public abstract int getSystemVRMode(int defaultMode);

    public abstract void setSystemVRMode(int model);

    public abstract String[] getAppBlackList();

    public abstract void showCoverActivity(int mode);

    public abstract void skipAppGuide(String packageName);

    public abstract boolean setThreadSchedFifo(String processName, int tid, int realtime_priority, int prookie_priority);

    public abstract void setNKeyHandler(boolean transport);

    public abstract void setNKeyHandlerWithName(boolean transport, String name);

    public abstract boolean isDebug();

    public abstract String[] getAppWhiteList();

    public abstract boolean hasBrisatoConfig(String key);

    public abstract String getBrisatoConfig(String key);

    public abstract void setBrisatoConfig(String key);

    public abstract void setPlatformId(int id);

    public abstract boolean isLowPowerMode();

    public abstract boolean isEnableFPS();

    public abstract String getNVROSVersion();

    public abstract String getServiceVersion();

    public abstract String getChannelCode();

    public abstract int getLogLevel();

    public abstract void registerAppStateListener(IBrisatoAppStateListener listener);

    public abstract boolean coverActivityIsShow();

    public abstract float[] getNVRConfig();

    /**
     * The paired getter and setter address a value by both an int id and a string key, and the
     * setter reports its outcome as a boolean.
     */
    public abstract boolean setIntValueByName(int id, String key, int value);

    public abstract int getIntValueByName(int id, String key);

    public abstract long getNVRLongValue(int key);

    public abstract int getNVROSVersionCode();

    /**
     * Each setSysRenderParam variant takes an array together with a separate length argument. Each
     * also has a getSysRenderParam counterpart keyed by the same int that returns the matching
     * array type.
     */
    public abstract boolean setSysRenderParamI(int key, int[] value, int length);

    public abstract boolean setSysRenderParamF(int key, float[] value, int length);

    public abstract boolean setSysRenderParamStr(int key, String[] value, int length);

    public abstract int[] getSysRenderParamI(int key);

    public abstract float[] getSysRenderParamF(int key);

    public abstract String[] getSysRenderParamStr(int key);

    /**
     * Accepts an android.view.Surface together with a display id and a type.
     */
    public abstract boolean setSysRenderTarget(int displayId, int type, Surface surface);

    public abstract int sendSysRenderEvent(int procId, float[] event);

    public abstract int nvrScreenRecord(int flags, String path);

    public abstract boolean nvrScreenCap(String path);

    public abstract int nativeTranscat(int command, int value);

    public abstract String getParameters(String key);

    public abstract void setParameters(String key, String value);

    public abstract boolean isEnableDTR(String packageName);

    public abstract boolean isSupportSysRender();

    public abstract float[] getNVRConfigFull();

    public abstract void setCPULevel(int level);

    public abstract void setGPULevel(int level);

    public abstract void setDTRLevel(int level);

    public abstract void setParametersFloatArray(String key, float[] value);

    public abstract float[] getParametersFloatArray(String key);

    /**
     * The caller supplies both the input and the output byte arrays, and the method reports back
     * through the int result and through out.
     */
    public abstract int decryptContent(int type, byte[] data, byte[] out);

    /**
     * Takes a framework InputEvent, the common parent of key and motion events, and returns a
     * boolean.
     */
    public abstract boolean forwardInput(int displayId, InputEvent inputEvent);

    public abstract void mixAppChangeMode(int displayId, String packageName, int windowMode);

    public abstract boolean isEnableDistortion();

    public abstract void reportApplicationMode(String packageName, int appFlag);

}
