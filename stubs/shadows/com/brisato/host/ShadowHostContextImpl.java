package com.brisato.host;

import android.app.IBrisatoVRManager;

import com.brisato.sysrender.ISysRenderManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowContextImpl;

/**
 * Robolectric shadow standing in for the headset OS's system-service registry: once a run installs
 * them, getSystemService answers "nsr" with sysRenderManager and the OS's VR-manager service name
 * (a name Android does not know; a blank name stays unanswered) with vrManager. Reset after each test.
 */
@Implements(className = "android.app.ContextImpl")
public class ShadowHostContextImpl extends ShadowContextImpl {
    public static IBrisatoVRManager vrManager;
    public static ISysRenderManager sysRenderManager;

    @Implementation
    @Override
    protected Object getSystemService(String name) {
        if (ISysRenderManager.SERVICE_NAME.equals(name)) {
            return sysRenderManager;
        }
        Object service = super.getSystemService(name);
        // Any unregistered non-blank name, not only the VR manager's, returns vrManager, while
        // Android's ContextImpl returns null.
        if (service == null && name != null && !name.isEmpty()) {
            return vrManager;
        }
        return service;
    }

    @Resetter
    public static void reset() {
        vrManager = null;
        sysRenderManager = null;
    }
}
