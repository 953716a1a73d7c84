package com.brisato.vrconfig;

import android.os.RemoteException;
import android.util.SparseIntArray;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the headset OS's VR config service (action "com.brisato.vr.sdk.service"). Not the
 * OS: it hands out the config and channel it is given, keeps its registered clients, the levels,
 * helper switches and platform they set, and lowPowerMode(enable) tells every client.
 */
public class HostNVRService extends INVRService.Stub {
    public static final int CPU = 0, GPU = 1, DTR = 2, PLATFORM = 3;

    public final NVRConfig config;
    public final String channel;
    public final List<INVRListener> listeners = new ArrayList<>();
    public final SparseIntArray levels = new SparseIntArray();
    public final Map<String, Boolean> helpers = new HashMap<>();

    public HostNVRService(NVRConfig config, String channel) {
        this.config = config;
        this.channel = channel;
    }

    @Override public NVRConfig getNVRConfig() { return config; }
    @Override public String getChannel() { return channel; }

    @Override public synchronized void registerListener(INVRListener listener) {
        if (listener != null && !listeners.contains(listener)) listeners.add(listener);
    }

    @Override public synchronized void unregisterListener(INVRListener listener) { listeners.remove(listener); }
    @Override public synchronized void setCPUPerformanceLevel(int level) { levels.put(CPU, level); }
    @Override public synchronized void setGPUPerformanceLevel(int level) { levels.put(GPU, level); }
    @Override public synchronized void setDTRLevel(int level) { levels.put(DTR, level); }
    @Override public synchronized void setPlatform(int type) { levels.put(PLATFORM, type); }
    @Override public synchronized void setEnableHelper(String packageName, boolean enable) { helpers.put(packageName, enable); }

    public void lowPowerMode(boolean enable) throws RemoteException {
        List<INVRListener> clients;
        synchronized (this) { clients = new ArrayList<>(listeners); }
        for (INVRListener l : clients) l.setLowPowerMode(enable);
    }
}
