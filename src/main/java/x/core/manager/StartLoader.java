/*
 * Drives the startup sequence that runs before the first scene. startLoading resets all flags and
 * either starts the main service at once or, when preloading is allowed, sets up a preload icon
 * and defers the main service to a later onLoading call. The main service starts the launcher
 * scene, starts font loading and loads the default skybox on the calling thread. onLoading is then
 * polled and moves mPostLoadState from WAIT_TEXT to WAIT_SKYBOX to NONE, firing the text and
 * skybox listeners once their resources are ready. onPause tears the load down, onResume makes the
 * next onLoading restart it, and onSceneLoaded marks it complete.
 */
package x.core.manager;

import android.content.Intent;
import android.graphics.Bitmap;
import android.opengl.Matrix;

import x.core.XBaseStereoRenderer;
import x.core.listener.IXBitmapTextureCreateSuccessListener;
import x.core.ui.XImage;
import x.core.ui.XUI;
import x.core.util.XEngineSceneUtil;
import x.core.util.XLog;

/**
 * Load the resources before the first Scene. This Class will watch the load
 * event.
 */
public class StartLoader {

    /**
     * States read by onLoading: WAIT_TEXT and WAIT_SKYBOX wait for resources, MAIN_SERVICE defers
     * initMainService, and NONE and SCENE do nothing there.
     */
    public enum POST_LOAD_STATE {
        NONE, WAIT_TEXT, SCENE, MAIN_SERVICE, WAIT_SKYBOX
    }

    public interface OnTextServiceLoadListener {
        void onTextServiceLoaded();
    }

    public interface OnDefaultSkyboxLoadListener {
        void onDefaultSkyboxLoaded();
    }

    public XBaseStereoRenderer mRender;

    public OnTextServiceLoadListener mTextServiceLoadListener = null;

    public OnDefaultSkyboxLoadListener mDefaultSkyboxLoadListener;

    /**
     * Written by initLauncherScene, startLoadTextService, setTextServiceLoadListener and
     * onLoading; reset to NONE by checkSkyboxState, stopLoading and onSceneLoaded.
     */
    public POST_LOAD_STATE mPostLoadState = POST_LOAD_STATE.NONE;

    public Thread mLoadingTextService;

    /**
     * Set only by onSceneLoaded; while it is true, onLoading returns early and stopLoading does
     * nothing.
     */
    public boolean isLoadingComplete = false;
    /**
     * Set true only by the completion runnable passed to startLoadFont; cleared by startLoading,
     * startLoadTextService and stopLoading.
     */
    public boolean isTextServiceReady = false;
    public boolean isSkyboxReady = false;

    public boolean isInPreloading = false;
    /**
     * Set by onPause and stopLoading, cleared by onResume and startLoading; while it is set,
     * onLoading skips its state machine.
     */
    public boolean isLoadingReqPause = false;
    /**
     * Set by onResume so that the next onLoading call restarts the whole load through
     * startLoading, which clears it again.
     */
    public boolean isLoadingReqResume = false;

    public XImage mPreLoadIcon = null;
    /**
     * Identity 4x4 matrix filled in the constructor and handed out by getPreloadingMatrix.
     */
    public float[] mIdMatrix = new float[16];

    public long loadTextServiceTime = 0;

    /**
     * Stamped at the start of startLoadingSkybox; every skybox timing log reports the elapsed
     * milliseconds from it.
     */
    public long loadDefaultSkyboxTime = 0;

    public long loadFirstEffectTime = 0;

    /**
     * Stamped by startLoading; onSceneLoaded logs the total startup time measured from it.
     */
    public long loadTotalTime = 0;

    /**
     * Countdown for the MAIN_SERVICE state. startLoading sets it to 1, so the first onLoading call
     * only decrements it to 0, and the second runs initMainService and leaves it at -1.
     */
    public int initCount = 0;

    public StartLoader(XBaseStereoRenderer render) {
        mRender = render;
        Matrix.setIdentityM(mIdMatrix, 0);
    }

    private void addPreloadIcon(String preloadTexBitmap) {
        // The icon is created at most once until removePreLoadIcon clears it, so a texture
        // callback that arrives late cannot add a second actor.
        if (mPreLoadIcon != null) {
            return;
        }
        mPreLoadIcon = new XImage(preloadTexBitmap, preloadTexBitmap);
        mPreLoadIcon.setCenterPosition(0, 0, -4);
        mPreLoadIcon.setSize(1, 1);
        mPreLoadIcon.setRenderOrder(6);
        XUI.getInstance().addActor(mPreLoadIcon);
    }

    private void initLauncherScene() {
        // If text is not ready, onLoading waits for it; otherwise the next state depends on
        // whether the default skybox is already loaded.
        if (!isTextServiceReady) {
            mPostLoadState = POST_LOAD_STATE.WAIT_TEXT;
        } else {
            XLog.logInfo("[Performance] init launcher scene");
            if (mRender.getSkyboxManager().isDefaultSkyBoxLoaded()) {
                // 加载完成
                mPostLoadState = POST_LOAD_STATE.NONE;
                XLog.logInfo("[Performance] Load default skybox(direct): "
                        + (System.currentTimeMillis() - loadDefaultSkyboxTime) + " ms");
            } else {
                //等待Skybox
                mPostLoadState = POST_LOAD_STATE.WAIT_SKYBOX;
            }
        }
        // The launcher scene starts whichever state was chosen above; a null intent starts
        // nothing.
        Intent launcherInten = mRender.getSceneManager().getLauncherScene();
        if (launcherInten != null) {
            mRender.getSceneManager().startScene(launcherInten);
        }
    }

    /**
     * The order matters: initLauncherScene reads isTextServiceReady before startLoadTextService
     * clears it, and startLoadingSkybox runs synchronously and may wait in
     * waitSkyboxInfoLoadComplete.
     */
    private void initMainService() {
        // 加载场景
        initLauncherScene();
        // 加载字体
        startLoadTextService();
        // 加载背景
        startLoadingSkybox();
    }

    /**
     * @return false if preloading is not allowed or no pre-load bitmap exists
     */
    private boolean initPreloadResource() {
        if (!mRender.isAllowPreloading()) {
            return false;
        }

        // A loading icon asset from the scene util takes priority; otherwise the bitmap from the
        // render's preload icon thread is used, after waiting for that thread.
        String assestBitmap = XEngineSceneUtil.getInstance().getLoadingIcon();
        XLog.logInfo("load preload Recourse assets: " + assestBitmap);
        if (assestBitmap != null) {
            addPreloadIcon(assestBitmap);
        } else {
            // load preload icon
            mRender.waitPreloadIconThread();
            Bitmap plistBitmap = mRender.getPreloadBitmap();
            if (plistBitmap == null) {
                return false;
            } else {
                // Reuses the texture named "preload_icon" if it already exists; otherwise the
                // texture is created asynchronously and the icon is added only in the success
                // callback.
                if (XUI.getInstance().getHasTextureCreate("preload_icon")) {
                    XLog.logInfo("exist preload icon texture");
                    addPreloadIcon("preload_icon");
                } else {
                    XUI.getInstance().createTexture(plistBitmap, "preload_icon", new IXBitmapTextureCreateSuccessListener() {
                        @Override
                        public void onCreateSuccess(String texName, boolean isSuccess) {
                            if (isSuccess) {
                                addPreloadIcon(texName);
                            }
                        }
                    });
                }
            }
        }
        // Returns true even while the texture is still being created, so isInPreloading can be
        // true before the icon is added.
        return true;
    }

    private void startLoadTextService() {
        Runnable textServiceComplete = new Runnable() {

            @Override
            public void run() {
                isTextServiceReady = true;
            }
        };
        // The flag is cleared before the loader starts, since its completion runnable sets it to
        // true and may run before startLoadFont returns. When startLoadFont returns false, the
        // loader still running (started here before) sets it when it ends; the state is left.
        isTextServiceReady = false;
        if (mRender.getFontManager().startLoadFont(textServiceComplete)) {
            mPostLoadState = POST_LOAD_STATE.WAIT_TEXT;
        }
    }

    private void startLoadingSkybox() {
        // Stays false while this method runs and is set true at its end whatever the outcome,
        // failures included.
        isSkyboxReady = false;
        loadDefaultSkyboxTime = System.currentTimeMillis();
        // When the skybox is disabled or no default is wanted, it is marked loaded at once so the
        // wait states can finish.
        if (mRender.isEnableSkybox() && mRender.isLoadDefaultSkybox()) {
            mRender.getSkyboxManager().setDefaultSkyBoxLoaded(false);
            mRender.waitSkyboxInfoLoadComplete();
            // In concurrent mode, the small skybox (if preload is enabled) and the full skybox are
            // both started. In sequential mode with preload, the full skybox is tried only if the
            // small one fails. Any full failure marks the skybox loaded so the waits still end.
            if (mRender.isConcurrentLoad()) {
                if (mRender.isEnableSkyboxPreload()) {
                    mRender.getSkyboxManager().initDefaultSmallSkybox();
                }
                if (!mRender.getSkyboxManager().initDefaultSkybox()) {
                    XLog.logErrorInfo("load skybox totally failed cc...OMG, give u a black one");
                    mRender.getSkyboxManager().setDefaultSkyBoxLoaded(true);
                }
            } else {
                if (!mRender.isEnableSkyboxPreload()) {
                    if (!mRender.getSkyboxManager().initDefaultSkybox()) {
                        XLog.logErrorInfo("load skybox totally failed when don't preload...OMG, give u a black one: "
                                + mRender.hasSKyboxInfoLoaded());
                        mRender.getSkyboxManager().setDefaultSkyBoxLoaded(true);
                    }
                } else {
                    if (!mRender.getSkyboxManager().initDefaultSmallSkybox()) {
                        if (!mRender.getSkyboxManager().initDefaultSkybox()) {
                            XLog.logErrorInfo("load skybox totally failed...OMG, give u a black one: "
                                    + mRender.hasSKyboxInfoLoaded());
                            mRender.getSkyboxManager().setDefaultSkyBoxLoaded(true);
                        }
                    }
                }

            }
        } else {
            mRender.getSkyboxManager().setDefaultSkyBoxLoaded(true);
        }
        XLog.logInfo("[Performance] Load default skybox info cost: "
                + (System.currentTimeMillis() - loadDefaultSkyboxTime) + " ms");

        isSkyboxReady = true;
    }

    private void stopLoading() {
        if (isLoadingComplete) {
            return;
        }
        XLog.logInfo("stop loading==");
        mRender.getEffectManager().cancelEffect();
        // Set before the join, so onLoading stops driving the state machine during teardown.
        isLoadingReqPause = true;
        // wait briefly for the text loading thread to end
        if (mLoadingTextService != null && mLoadingTextService.isAlive()) {
            XLog.logErrorInfo("waiting loading text service end");
            try {
                // Waits at most 100 ms; the thread may still be alive afterwards, and the
                // reference is dropped below anyway.
                mLoadingTextService.join(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        mRender.getPlistUtils().destroyLoading();
        mRender.hideGaze(1);
        removePreLoadIcon();
        // The current scene is destroyed while holding this object's monitor.
        synchronized (this) {
            mRender.getSceneManager().destroyCurrentScene();
        }

        // Listeners are dropped so that a restarted load does not fire callbacks registered before
        // the stop.
        mLoadingTextService = null;
        mTextServiceLoadListener = null;
        mDefaultSkyboxLoadListener = null;
        isTextServiceReady = false;
        isSkyboxReady = false;

        mPostLoadState = POST_LOAD_STATE.NONE;
        mRender.getSkyboxManager().clearLoading();
    }

    public void checkSkyboxState() {
        if (mRender == null) {
            return;
        }

        // Needs both the default skybox and the text service; the listener fires at most once
        // because it is cleared after the call.
        if (mRender.getSkyboxManager().isDefaultSkyBoxLoaded() && isTextServiceReady) {
            XLog.logInfo("[Performance] Load default skybox(wait): "
                    + (System.currentTimeMillis() - loadDefaultSkyboxTime) + " ms");
            // 加载完成
            if (mDefaultSkyboxLoadListener != null) {
                mDefaultSkyboxLoadListener.onDefaultSkyboxLoaded();
                mDefaultSkyboxLoadListener = null;
            } else {
                XLog.logInfo("[Performance] skybox load listener is null");
            }
            mPostLoadState = POST_LOAD_STATE.NONE;
        }
    }

    public float[] getPreloadingMatrix() {
        return mIdMatrix;
    }

    public boolean hasReqPause() {
        return isLoadingReqPause;
    }

    public boolean hasStoped() {
        // True only when a pause was requested before loading completed; onSceneLoaded uses it to
        // ignore scenes that finish after a pause.
        return isLoadingReqPause && !isLoadingComplete;
    }

    public boolean isInPreloading() {
        return isInPreloading;
    }

    public boolean isLoading() {
        return !isLoadingComplete;
    }

    public boolean isTextServiceLoaded() {
        return isTextServiceReady;
    }

    public void onLoading() {
        XLog.logInfo("[Performance] on loading..." + mPostLoadState);
        // A resume restarts the load from scratch, which clears the pause and resume flags before
        // the check below.
        if (isLoadingReqResume) {
            startLoading();
        }

        if (isLoadingComplete || isLoadingReqPause) {
            XLog.logInfo("[Performance] loading return: comp->" + isLoadingComplete +
                    " req pause->" + isLoadingReqPause);
            return;
        }

        switch (mPostLoadState) {
            case NONE:
                break;

            case WAIT_TEXT: {
                if (isTextServiceReady) {
                    // Delivered once and then cleared, so later polls in this state do not call it
                    // again.
                    if (mTextServiceLoadListener != null) {
                        mTextServiceLoadListener.onTextServiceLoaded();
                        mTextServiceLoadListener = null;
                    }

                    if (mRender.getSkyboxManager().isDefaultSkyBoxLoaded()) {
                        // 加载完成
                        mPostLoadState = POST_LOAD_STATE.NONE;
                        XLog.logInfo("[Performance] Load default skybox after text service load(direct): "
                                + (System.currentTimeMillis() - loadDefaultSkyboxTime) + " ms");
                        // Called at once so the skybox listener fires in this same call rather
                        // than on a later poll.
                        checkSkyboxState();
                    } else {
                        //等待Skybox
                        mPostLoadState = POST_LOAD_STATE.WAIT_SKYBOX;
                    }
                }
                break;
            }

            case SCENE:
                break;

            case MAIN_SERVICE: {
                if (initCount == 0) {
                    initMainService();
                }
                initCount--;
                break;
            }
            case WAIT_SKYBOX:
                // Polled on each call until both the skybox and the text service are ready.
                checkSkyboxState();
                break;
        }
    }

    public void onPause() {
        // Repeated pauses are ignored; stopLoading itself does nothing if loading has already
        // completed.
        if (isLoadingReqPause) {
            return;
        }
        XLog.logInfo("================loading pause");
        isLoadingReqPause = true;
        isLoadingReqResume = false;
        stopLoading();
    }

    public void onResume() {
        XLog.logInfo("================ start loading resume");
        // Nothing is reloaded here; the restart happens in the next onLoading call.
        isLoadingReqPause = false;
        isLoadingReqResume = true;
    }

    public void onSceneLoaded() {

        // A scene that finishes after a pause, before completion, is ignored so it cannot mark the
        // stopped load complete.
        if (hasStoped()) {
            return;
        }
        // 加载场景完成

        mRender.getSkyboxManager().initOtherSkybox();

        mPostLoadState = POST_LOAD_STATE.NONE;

        XLog.logInfo("[Performance] StartLoader total run time: "
                + (System.currentTimeMillis() - loadTotalTime) + " ms");
        isLoadingComplete = true;
    }

    public void removePreLoadIcon() {
        if (mPreLoadIcon != null) {
            XUI.getInstance().removeActor(mPreLoadIcon);
            mPreLoadIcon = null;
        }
        isInPreloading = false;
    }

    public void setDefaultSkyboxLoadListener(OnDefaultSkyboxLoadListener listener) {
        mDefaultSkyboxLoadListener = listener;
        // Fires at once if the skybox is already loaded, without checking the text service, and
        // then clears the listener so it fires only once.
        if (mDefaultSkyboxLoadListener != null && mRender.getSkyboxManager().isDefaultSkyBoxLoaded()) {
            mDefaultSkyboxLoadListener = null;
            listener.onDefaultSkyboxLoaded();
        }
    }

    public void setTextServiceLoadListener(OnTextServiceLoadListener listener) {
        XLog.logInfo("[Performance] register text service load listener");
        mTextServiceLoadListener = listener;
        // Fires at once if text is already ready, but keeps the listener; otherwise it forces
        // WAIT_TEXT so that onLoading delivers it later.
        if (mTextServiceLoadListener != null && isTextServiceReady) {
            mTextServiceLoadListener.onTextServiceLoaded();
        } else if (mTextServiceLoadListener != null && !isTextServiceReady) {
            mPostLoadState = POST_LOAD_STATE.WAIT_TEXT;
        }
    }

    /**
     * start initial loading
     */
    public void startLoading() {

        XLog.logInfo("[Performance] start loading: allow pre-loading: "
                + mRender.isAllowPreloading() + " concurrent loading: "
                + mRender.isConcurrentLoad());
        // Both start times share one timestamp.
        loadFirstEffectTime = loadTotalTime = System.currentTimeMillis();

        // 初始化
        isTextServiceReady = false;
        isSkyboxReady = false;
        isLoadingComplete = false;
        isLoadingReqPause = false;
        isLoadingReqResume = false;
        mLoadingTextService = null;

        mRender.hideGaze(0);
        // With preloading, the main service is deferred to the second onLoading call (see
        // initCount), after the preload resources are set up; without preloading it starts here.
        if (mRender.isAllowPreloading()) {
            isInPreloading = initPreloadResource();
            initCount = 1;
            mPostLoadState = POST_LOAD_STATE.MAIN_SERVICE;
        } else {
            isInPreloading = false;
            initMainService();
        }
    }
}
