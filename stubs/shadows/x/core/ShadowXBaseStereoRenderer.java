package x.core;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

import x.core.ui.ShadowXUI;

/**
 * Robolectric shadow standing in for the native renderer (libXEngine) behind XBaseStereoRenderer:
 * it reports native version 227, loading plist textures marks each texture whose file exists
 * (app assets for source 0, a file path for source 2) as loaded for ShadowXUI, and its gaze
 * selection reports the actor a run points the gaze at (gazedActorPointer; 0 selects nothing), hit
 * at its centre, and it reports a page view's moves as ended once ShadowXUI made them.
 * Reset after each test.
 */
@Implements(value = XBaseStereoRenderer.class, isInAndroidSdk = false)
public class ShadowXBaseStereoRenderer {

    public static final int NATIVE_VERSION = 227;

    /** Native pointer of the actor under the gaze, 0 for none. */
    public static volatile long gazedActorPointer;

    @Implementation
    protected int getStudioNativeVersion() {
        return NATIVE_VERSION;
    }

    /** Pairs of (actor pointer, distance x 100000); the gazed actor is 4 m away. */
    @Implementation
    protected int getSelectedActorInfo2(long[] actors) {
        if (gazedActorPointer == 0) {
            return 0;
        }
        actors[0] = gazedActorPointer;
        actors[1] = 400000;
        return 2;
    }

    /** {1, u, v} for the gazed actor, hit at its centre; {0} for any other. */
    @Implementation
    protected float[] getExplorerSelectInfo(long actor) {
        return actor != 0 && actor == gazedActorPointer ? new float[]{1f, 0.5f, 0.5f} : new float[]{0f};
    }

    /** The page-view moves whose animation has ended (ShadowXUI ends each move at once). */
    @Implementation
    protected int getPageViewAnimationTimeStamp2(long jniPointer, int[] outAnimationTimeStamp) {
        return ShadowXUI.pageViewMovesDone(jniPointer, outAnimationTimeStamp);
    }

    @Implementation
    protected void loadPlistAssets(String[] plist, String[] plistH, int source) {
        if (plistH == null) {
            return;
        }
        for (String tex : plistH) {
            ShadowXUI.loadTexture(tex, source);
        }
    }

    @Resetter
    public static void reset() {
        gazedActorPointer = 0;
    }
}
