package x.core;

import android.content.res.AssetManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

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
            if (exists(tex, size)) {
                ShadowXUI.addTexture(tex);
            }
        }
    }

    private static boolean exists(String name, int source) {
        if (name == null) {
            return false;
        }
        if (source == 2) {
            return new File(name).isFile();
        }
        AssetManager assets = RuntimeEnvironment.getApplication().getAssets();
        try (InputStream in = assets.open(name)) {
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
