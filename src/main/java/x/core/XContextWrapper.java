/*
 * Gives scene code a Context that also carries the activity, view, renderer and intent it belongs
 * to. attach sets the base context and these references and marks the wrapper attached.
 * destroyContextWrapper clears them all again, after which the getters return null and scene
 * starts only log an error. Scene navigation goes through the renderer's scene manager. setResult
 * stores a result code and an intent, which later getIntent calls return.
 */
package x.core;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;

import x.core.manager.TransitionAnimManagerNative;
import x.core.ui.XUI;
import x.core.util.XLog;

public class XContextWrapper extends ContextWrapper {

    public XBaseXRView brisatoVRView;
    public XBaseStereoRenderer renderer;
    public XBaseXRActivity xBaseVRActivity;
    public Intent intent;
    public int resultCode;
    public boolean isAttached = false;
    public String sceneName;
    public int requestCode = 0;

    /**
     * The base given here may be replaced later by attach.
     */
    public XContextWrapper(Context base) {
        super(base);
    }

    public void attach(Context base, XBaseXRActivity activity, XBaseXRView brisatoVRView, XBaseStereoRenderer renderer, Intent intent) {

        try {
            // ContextWrapper.attachBaseContext throws if a base is already set. A wrapper built
            // with a non-null base therefore logs here and keeps its first base, while the fields
            // below are still assigned.
            this.attachBaseContext(base);
        } catch (Exception e) {
            XLog.logErrorInfo("attach meets error: " + e.getMessage());
        }

        this.xBaseVRActivity = activity;
        this.brisatoVRView = brisatoVRView;
        this.renderer = renderer;
        this.intent = intent;
        isAttached = true;

    }


    public void destroyContextWrapper() {
        brisatoVRView = null;
        renderer = null;
        this.xBaseVRActivity = null;
        this.intent = null;
        this.resultCode = 0;
        this.isAttached = false;
        this.sceneName = null;
        this.requestCode = 0;
    }

    public XBaseXRView getBrisatoVRView() {
        return brisatoVRView;
    }


    public XBaseXRView getBrisatoXRView() {
        return getBrisatoVRView();
    }

    public XBaseStereoRenderer getRenderer() {
        return renderer;
    }

    public boolean isAttached() {
        return isAttached;
    }

    public int getResultCode() {
        return this.resultCode;
    }

    public XBaseXRActivity getActivity() {
        return this.xBaseVRActivity;
    }

    /**
     * With no running scene, or when the running scene's enter animation is no_blending, the scene
     * starts at once on the calling thread.
     */
    public void startScene(final Intent intent) {
        if (renderer != null) {
            if (renderer.getSceneManager() != null && renderer.getSceneManager().getRunningScene() != null) {
                if (renderer.getSceneManager().getRunningScene().getEnterAnim() == TransitionAnimManagerNative.BlendMode.no_blending) {
                    renderer.getSceneManager().startScene(intent);
                    return;
                } else {
                    // Otherwise the work is posted to the GL thread in two steps. The first
                    // prepares the enter animation with the running scene's blend mode; a second
                    // post then starts the scene, so the start follows the animation setup. Each
                    // step checks renderer again because destroyContextWrapper may have cleared it
                    // in between.
                    XUI.getInstance().runOnGLThread(new Runnable() {
                        @Override
                        public void run() {
                            if (renderer != null && renderer.getSceneManager() != null && renderer.getSceneManager().getRunningScene() != null) {
                                renderer.transitionAnimManager.doEnterSceneAnim();
                                TransitionAnimManagerNative.BlendMode blendMode = renderer.getSceneManager().getRunningScene().getEnterAnim();
                                renderer.transitionAnimManager.setTransitionAnim(blendMode);
                            }
                            XUI.getInstance().runOnGLThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (renderer != null && renderer.getSceneManager() != null) {
                                        renderer.getSceneManager().startScene(intent);
                                    }

                                }
                            }, true);
                        }
                    }, true);
                }

            } else if (renderer.getSceneManager() != null) {
                renderer.getSceneManager().startScene(intent);
            }

        } else {
            XLog.logErrorInfo("start scene failed due to render is null");
        }
    }

    public Intent getIntent() {
        return intent;
    }

    public void setIntent(Intent intent) {
        this.intent = intent;
    }

    /**
     * This overwrites intent as well, so getIntent returns data from now on.
     */
    public void setResult(int resultCode, Intent data) {
        this.resultCode = resultCode;
        this.intent = data;
    }

    public void startSceneForResult(Intent intent, int requestCode) {
        if (renderer == null) {
            XLog.logErrorInfo("start scene for result failed due to render is null");
            return;
        }

        // The request code is stored, and also put into the intent as an extra keyed by sceneName.
        // Nothing is started if the scene manager is null.
        this.requestCode = requestCode;
        intent.putExtra(sceneName, requestCode);
        if (renderer.getSceneManager() != null) {
            renderer.getSceneManager().startScene(intent);
        }
    }


}
