package x.core;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import x.core.ui.ShadowXUI;

/**
 * Robolectric shadow standing in for the native renderer (libXEngine) behind XBaseStereoRenderer:
 * it reports native version 227, and loading plist textures marks each texture whose file exists
 * (app assets for source 0, a file path for source 2) as loaded for ShadowXUI.
 */
@Implements(value = XBaseStereoRenderer.class, isInAndroidSdk = false)
public class ShadowXBaseStereoRenderer {

    public static final int NATIVE_VERSION = 227;

    @Implementation
    protected int getStudioNativeVersion() {
        return NATIVE_VERSION;
    }

    @Implementation
    protected void loadPlistAssets(String[] plist, String[] plistH, int size) {
        if (plistH == null) {
            return;
        }
        for (String tex : plistH) {
            ShadowXUI.loadTexture(tex, size);
        }
    }
}
