/*
 * Drives a stereo VR renderer. The VR framework calls the NVRStereoRenderer6 callbacks
 * (onSurfaceCreated, onPreFrame, onDrawEye or onDrawMultiView, onFinFrame) on its GL thread, and
 * this class passes head pose, gaze selection, animation and scene updates into native code from
 * the XEngine library and into the running XBaseScene. The constructors run init(), which builds
 * the managers, a background HandlerThread and the GlobalApplication. onSurfaceCreated then marks
 * the renderer running, initialises the native side and starts the StartLoader. onPause, onResume
 * and onDestroy move GlobalApplication and the scene manager through their states using the shared
 * isRunning, hasPaused, hasResumed and hasDestroy flags. Key, gaze and voice input go through
 * handleKeyEvent, which pins the running scene into mHandleScene for one event.
 */
package x.core;

import android.app.Application;
import android.app.IBrisatoVRManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.opengl.GLES20;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.WindowManager;

import com.brisato.interaction.NVRAction;
import com.brisato.lib.vr.NVREye;
import com.brisato.lib.vr.NVRGLStateListener;
import com.brisato.lib.vr.NVRStereoRenderer6;
import com.brisato.lib.vr.BrisatoVR;
import com.brisato.lib.vr.BrisatoVRService;
import com.brisato.lib.vr.listener.NVRSyncFrameCoordListener;
import com.brisato.lib.vr.listener.NVRTrackerListener;
import com.brisato.lib.vr.tracker.HeadInfo;
import com.brisato.service.BrisatoOSService;
import com.brisato.service.BrisatoService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.microedition.khronos.egl.EGLConfig;

import ralvaren.controller.sdk.CKeyEvent;

import x.core.constant.Constant;
import x.core.gaze.SelectedInfo;
import x.core.ime.GlobalIME;
import x.core.ime.IMEManager;
import x.core.manager.ControlManager;
import x.core.manager.EffectManagerNative;
import x.core.manager.FontManager;
import x.core.manager.PlistManager;
import x.core.manager.ResourceAsyncLoader;
import x.core.manager.SkyBoxManager;
import x.core.manager.StartLoader;
import x.core.manager.SystemUIManager;
import x.core.manager.TrackerManager;
import x.core.manager.TrackerManager2;
import x.core.manager.TransitionAnimManagerNative;
import x.core.manager.UIManager;
import x.core.manager.XBaseSceneManager;
import x.core.render.StudioRenderEngine;
import x.core.ui.XActor;
import x.core.ui.XBaseScene;
import x.core.ui.XDialog;
import x.core.ui.XGridViewSimple;
import x.core.ui.XMultiLanguageInputMethod;
import x.core.ui.XUI;
import x.core.util.FileUtils;
import x.core.util.BrisatoStudioUtils;
import x.core.util.Pools;
import x.core.util.ReceiverUtil;
import x.core.util.SystemInfoDialogUtil;
import x.core.util.XCmdReceiver;
import x.core.util.XDialogStackUtil;
import x.core.util.XEngineSceneUtil;
import x.core.util.XLog;
import x.core.util.XStatUtil;
import x.core.util.XUtils;

/**
 * Many fields are public and are touched from the GL thread, the handler thread and outside
 * callers. This class synchronizes on its own instance only for the scene snapshot,
 * getRunningScene, onDestroy and the synchronized native draw calls.
 */
public class XBaseStereoRenderer implements NVRStereoRenderer6 {
    /**
     * Values stored in RENDERSTATE by the GL state listener set up in init(): CREATE when a GL
     * context is created, DESTORY when it is destroyed.
     */
    public static final int CREATE  = 0;
    public static final int DESTORY = 1;
    /**
     * Static, so every renderer instance in the process shares it; it stays DESTORY until the
     * first GL context is created.
     */
    public static int RENDERSTATE = 1;
    public static boolean isEnableAnimLog;
    /**
     * Chooses the selection path in onPreFrame and dispatchGazeTrigger. When true, checkSceneUISD
     * and XUI's SD handling run; when false, sceneCheck and the pooled SelectedInfo map are used.
     * The log settings loaded in init() overwrite it.
     */
    public static boolean isEnableSD = true;
    public static boolean isEnableSDLog;
    /**
     * Id of the thread that ran onSurfaceCreated; isGLThread compares against it, and it holds 0
     * until the first surface is created.
     */
    public static long sGLThreadId;
    /**
     * When true, onDrawEye builds its own left projection from the display size instead of using
     * the eye's matrix, and isEnableDraw stops waiting for isRenderingReady. init() turns it on
     * for a mobile environment, and onSurfaceCreated passes it to native through setSingleMode.
     */
    public static boolean singleMode;
    /**
     * Version reported by getStudioNativeVersion and read in onSurfaceCreated. Calls are gated on
     * it: 210 and above use the buffer-filling selection and gaze APIs, 216 adds the follow-gaze
     * matrix, 219 setPerformanceLevel and 222 setOServiceVersion. While it is still 0, every gate
     * takes the older path.
     */
    public static int STUDIO_NATIVE_VERSION = 0;
    public static boolean isLogRotPosMatrix = false;

    public int fps;
    public SelectedInfo frontInfo;
    public boolean isInstanceSkyBox;
    /**
     * Last array returned by getSelectedActorInfo on the legacy selection path; sceneCheck keeps
     * it only to spot the case where both the previous and the current result are null.
     */
    public long[] mActorInfoLast;
    public XCmdReceiver mCmdReceiver;
    public ControlManager mControlManager;
    public EffectManagerNative mEffectManager;
    public FileUtils mFileUtil;
    public FontManager mFontManager;
    public Handler mHandler;
    public HandlerThread mHandlerThread;
    public IMEManager mIMEUtil;
    public BrisatoOSService mOSService;
    public PlistManager mPlistUtil;
    /**
     * Real display size, filled in init(). Single mode uses width divided by height as the aspect
     * ratio of its projection.
     */
    public Point mPoint;
    public ReceiverUtil mReceiverUtil;
    public ResourceAsyncLoader mResourceLoader;
    public XBaseScene mRunningScene;
    public XBaseSceneManager mSceneManager;
    public SkyBoxManager mSkyBoxManager;
    public StartLoader mStartLoader;
    public SystemUIManager mSysUIManager;
    public NVRTrackerListener mTrackerListener;
    /**
     * Last distance pushed to the gaze cursor; the cursor is updated only when the clamped
     * distance differs from it.
     */
    public float oldGazeDistance;
    public XBaseScene pauseScene;
    public NVRSyncFrameCoordListener renderNVRSyncFrameCoordListener;
    public TransitionAnimManagerNative transitionAnimManager;
    public final String TAG = XBaseStereoRenderer.class.getSimpleName();
    public int frames = 60;

    /**
     * Nanosecond timestamp of the previous onPreFrame, from which deltaTime is derived.
     */
    public long lastFrameTime  = System.nanoTime();
    public long frameStart     = System.nanoTime();
    public float deltaTime      = 0.0f;
    /**
     * Sign of the distance handed to the gaze cursor: positive when true, negated when false.
     */
    public boolean mATWShowPoint = false;

    /**
     * Per-eye 4x4 rotation matrices. The tracker (or the StartLoader's preloading matrix) fills
     * them each frame, they are passed to prepareDrawFrame2, and getHMDRotationMatrix copies them
     * out.
     */
    public float[] rotateMatrixLeft  = new float[16];
    public float[] rotateMatrixRight = new float[16];
    /**
     * Scratch matrix for the scene's external yaw and pitch; mTemp holds the intermediate product.
     */
    public float[] externalRotateMatrix = new float[16];
    public float[] mTemp             = new float[16];

    /**
     * Per-eye head positions (x, y, z) from TrackerManager.getEyePosition. They keep their
     * previous value when the rotation is not valid, because getEyePosition is then skipped.
     */
    public float[] positionMatrixLeft  = new float[3];
    public float[] positionMatrixRight = new float[3];

    /**
     * isValidRotMatrix gates drawing and the controller sync. isValidPosMatrix only records the
     * last getEyePosition result.
     */
    public boolean    isValidRotMatrix = false;
    public boolean    isValidPosMatrix = false;
    /**
     * Cached projection matrices. Setting them to null (changeFov, resetFov, surface destruction,
     * onDestroy, re-init) makes the next draw fetch them and push them to native again.
     */
    public float[]    projLeft         = null;
    public float[]    projRight        = null;
    /**
     * Controller ray shape read from a system parameter in loadStudioConfiguration; an entry of -1
     * means that entry was not parsed.
     */
    public float[]    mLineShape       = new float[3];
    /**
     * Fallback cap for the gaze distance when the running scene reports no positive maximum;
     * setGazeMaxDistance accepts only positive values.
     */
    public float      mGazeDistanceMax = 100f;
    /**
     * True from onSurfaceCreated until onDestroy. While it is false, dispatchMainHandlerRunnable
     * runs work inline instead of posting it, and onPreFrame returns early.
     */
    public boolean    isRunning        = false;
    public boolean    isSupportOverLay = false;
    /**
     * Cleared on resume and when the surface is destroyed while paused; onPreFrame sets it again
     * once the readiness query passes.
     */
    public boolean    isRenderingReady = false;

    /**
     * Keeps onDestroy from running twice; cleared at the end of init() and in the re-init path of
     * onSurfaceCreated.
     */
    public boolean hasDestroy = false;

    /**
     * Near plane of the single-mode projection, changed through setNear within (0, 3].
     */
    public float mNear      = 1.0f;
    /**
     * Field initializers run in order, so this captures mNear's starting value of 1.0 and never
     * follows later setNear calls; the constant projection uses it.
     */
    public final float mDefaultNear = mNear;

    /**
     * mUpdateNear asks onDrawEye to rebuild the left projection. mProjMatrixConstSetFlag lets
     * setProjectionConst run for the left eye once per surface.
     */
    public boolean mUpdateNear = false;
    public boolean mProjMatrixConstSetFlag = false;

    /**
     * Set by init() and cleared by onDestroy. onSurfaceCreated reads false as a request to rebuild
     * the managers, and onResume does nothing while it is false.
     */
    public boolean     hasInit            = true;

    /**
     * Set on the GL thread by startSD and cleared by stopSD; checkSceneUISD runs only while it is
     * true.
     */
    public boolean    isStartSD      = false;
    public int     mFovLevel      = -1;

    public long lastCheckTextureTime = 0;
    /**
     * Nanosecond timestamps of the last throttled checks in onPreFrame: scene selection every 50
     * ms and gaze distance every 100 ms.
     */
    public long lastCheckSceneTime = 0;
    public long lastGazeDistanceTime = 0;
    /**
     * Platform performance level, forced to 0 when negative. Level 0 enables icon preloading and
     * gives a default text height of 48 instead of 64.
     */
    public int mPerformanceLevel = 0;

    public XBaseScene.OnResetTrackerListener mTrackerCustomListener = null;

    /**
     * Cleared when the window loses focus, which stops both the onPreFrame work and drawing.
     */
    public boolean                 mWindowFocus      = true;
    /**
     * Scene intent to start on the next onResume instead of resuming the paused scene; onResume
     * uses it once and then clears it.
     */
    public Intent                  mResumeScene      = null;
    /**
     * Set together with isLine by setNineAxisConnected; dialogOnResume clears it after showing its
     * dialog.
     */
    public boolean                 isNineAxisConnected = false;
    public boolean                 isLine              = false;
    public boolean                 isWaitSceneLoading = false;
    public boolean                 hasPaused          = false;
    public boolean                 hasResumed         = false;
    /**
     * Coalesces tracker reset triggers. It is set when a reset is queued on the GL thread and
     * cleared when that reset finishes, so triggers that arrive in between are dropped.
     */
    public boolean                 hasReqResetTracker = false;
    /**
     * Sixteen floats filled by the native gaze query every 100 ms; getCachedGazeDistance copies
     * them out.
     */
    public float[] gazePosition = new float[16];
    public float curGazeDistance = 100.0f;
    /**
     * Last SLAM mode pushed to native; setEnableSLAM is called only when TrackerManager reports a
     * different mode.
     */
    public BrisatoStudioUtils.SLAM_MODE mSlamMode = BrisatoStudioUtils.SLAM_MODE.NONE;
    public boolean                 isIARMapping     = false;

    public TrackerManager   mTrackerManager = new TrackerManager2();

    /**
     * Snapshot of the running scene, taken under this instance's lock at the start of each
     * onPreFrame and used for the rest of that frame's update.
     */
    public XBaseScene mCurrentScene = null;
    /**
     * Copies of the XLog and XStatUtil flags, refreshed at the start of each onPreFrame.
     */
    public boolean isEnableLog = false;
    public boolean isEnablePerformanceStatis = false;
    public float maxDistance = 100.0f;
    public boolean hasLogInvalidRot = false;
    /**
     * Gaze selection for the legacy path, keyed by native actor pointer. Before each reload, every
     * entry goes back to simplePool (created with size 10), and new entries are taken from it
     * first.
     */
    public Map<Long, SelectedInfo> selectedInfos = new HashMap<Long, SelectedInfo>();
    public Pools.Pool<SelectedInfo> simplePool = new Pools.SimplePool<SelectedInfo>(10);

    /**
     * Double buffer for SD selection. The current set is filled on each check and then copied into
     * the last set, so handleSDInfo can compare the two. On the newer native path each holds at
     * most 32 pointers, and the last set is filled with -1 when it is cleared.
     */
    public long[] mLastSDActors    = new long[32];
    public long[] mCurrentSDActors = new long[32];
    public int mLastSDActorsLength    = 0;
    public int mCurrentSDActorsLength = 0;

    /**
     * Scene pinned by beforeHandleEvent for the event being processed, so a scene switch during
     * handling does not redirect later steps; afterHandleEvent clears it.
     */
    public XBaseScene mHandleScene = null;

    /**
     * Background thread that loads the skybox config. Only one runs at a time, and
     * waitSkyboxInfoLoadComplete can join it.
     */
    public Thread mSkyboxInfoLoadThread = null;

    /**
     * Set on a hardware Shift key down and cleared by any hardware key down. Shift therefore
     * switches the input language on key up only when it was pressed alone: Shift then A does not
     * switch.
     */
    public boolean isNeedInputShift = false;

    /**
     * Callback and handler stored by requestDestroy and posted by afterDestroyNative.
     */
    public Runnable mDestroyCallback = null;
    public Handler mDestroyCallbackHandler = null;

    /**
     * Output array reused by getCachedGazeDistance. Each call overwrites it, so callers that keep
     * the values must copy them.
     */
    public float[] mCachedGazeDistance = new float[16];

    /**
     * App icon rendered on a background thread on devices at performance level 0. It is recycled
     * and cleared on destroy or before a new preload.
     */
    public Bitmap mPreloadBitmap = null;
    public Thread mPreloadBitmapThread = null;
    /**
     * Saving and restoring the fix view needs both flags true. The global flag starts off and the
     * local one starts on, and system parameters can override both.
     */
    public boolean isEnableFixviewGlobal = false;
    public boolean isEnableFixview = true;

    /**
     * Millisecond time of the last service state check, which limits the check to once per second.
     */
    public long lastCheckServiceTime = 0;

    /**
     * Read from the launching activity's intent in init().
     */
    public boolean isStartForResult     = false;
    public boolean isEnableSystemDialog = true;

    /**
     * Extra listeners; each gets every sync-frame motion event after it has been forwarded to
     * native.
     */
    public List<NVRSyncFrameCoordListener> mNVRSyncFrameCoordListeners = new ArrayList<>();

    public boolean                         isEnableNativeSyncFrameCoord = true;

    /**
     * -1 until getTrackerZRotation reads the value from the VR service; after that it is cached
     * for the gaze queries.
     */
    public int zRotation = -1;

    /**
     * Degrees of view rotation per pixel of touch drag. A 100-pixel horizontal move turns the view
     * by about 8.21 degrees, and a 100-pixel vertical move by about 8.33.
     */
    public float stepx = 0.08211679f;
    public float stepy = 0.083333336f;
    /**
     * Touch rotation modes set by enableTouchToMatrix: enableTouch rotates around the Y and X
     * axes, enableZ around Z. After that call at most one of them is true.
     */
    public boolean enableZ = false;
    public boolean enableTouch = false;

    public Application mApplication;
    public Context mContext;
    public XBaseXRView brisatoVRView;
    public AssetManager mAssetManager;
    public GlobalApplication mInternalGlobalApp;
    public XBaseXRActivity brisatoVRActivity;

    static
    {
        // Loads the XEngine native library when the class is initialised. Every native method
        // below binds against it, and a missing library makes class loading fail.
        System.loadLibrary("XEngine");
    }

    /**
     * Uses the given context for assets and system services. With no activity, the intent-based
     * settings and setResult have nothing to act on.
     */
    public XBaseStereoRenderer(Application application, Context context, XBaseXRView brisatoRender) {
        mApplication = application;
        mContext = context;
        brisatoVRView = brisatoRender;
        mAssetManager = mContext.getAssets();
        init();
    }

    /**
     * Same as the three-argument form, but passes in the GlobalApplication, which
     * initGlobalApplication then registers as the engine-wide instance.
     */
    public XBaseStereoRenderer(Application application, Context context, XBaseXRView brisatoRender, GlobalApplication application1) {
        mApplication = application;
        mContext     = context;
        brisatoVRView    = brisatoRender;
        mAssetManager = mContext.getAssets();
        mInternalGlobalApp = application1;
        init();
    }

    /**
     * Keeps the activity as well, so GlobalApplication gets the activity and its intent as
     * context, and setResult and the UI thread dispatch work.
     */
    public XBaseStereoRenderer(Application application, Context context, XBaseXRView brisatoRender, GlobalApplication application1,
                               XBaseXRActivity renderer) {
        mApplication = application;
        mContext     = context;
        brisatoVRView    = brisatoRender;
        brisatoVRActivity = renderer;
        mAssetManager = mContext.getAssets();
        mInternalGlobalApp = application1;
        init();
    }

    /**
     * Derives the application, assets and base context from the activity instead of taking them as
     * arguments.
     */
    public XBaseStereoRenderer(XBaseXRView brisatoRender, XBaseXRActivity renderer) {
        brisatoVRView = brisatoRender;
        brisatoVRActivity = renderer;
        mApplication = renderer.getApplication();
        mAssetManager = renderer.getAssets();
        mContext = renderer.getBaseContext();
        init();
    }

    public XBaseStereoRenderer(XBaseXRView brisatoRender, XBaseXRActivity renderer, GlobalApplication application) {
        brisatoVRView = brisatoRender;
        brisatoVRActivity = renderer;
        mApplication = renderer.getApplication();
        mAssetManager = renderer.getAssets();
        mContext = renderer.getBaseContext();

        mInternalGlobalApp = application;
        init();
    }

    /**
     * Called on every running frame but limited to one check per second. The service check itself
     * runs on the handler thread, or inline when the renderer is not running.
     */
    private void checkBrisatoService() {
        if (System.currentTimeMillis() - lastCheckServiceTime > 1000) {
            lastCheckServiceTime = System.currentTimeMillis();

            if (BrisatoService.isNeedCheckServiceState()) {
                this.dispatchMainHandlerRunnable(new Runnable() {
                    @Override
                    public void run() {
                        BrisatoService.checkServiceState();
                    }
                });
            }
        }
    }

    /**
     * Reads the actors currently selected by native code and passes both the previous and the
     * current set to XUI.handleSDInfo; the current set then becomes the previous one. It runs only
     * while a scene and the renderer are both running.
     */
    private void checkSceneUISD() {

        if (!(mRunningScene != null && mRunningScene.isRunning() && isRunning)) {
            return;
        }

        // Newer native versions fill the fixed 32-slot buffer and return a count, which is capped
        // at the buffer size. Older ones return a new array whose length is the count.
        if(STUDIO_NATIVE_VERSION >= 210) {
            mCurrentSDActorsLength = getSelectedActorInfo2(mCurrentSDActors);
            if (mCurrentSDActorsLength > mCurrentSDActors.length) {
                mCurrentSDActorsLength = mCurrentSDActors.length;
            }
        }
        else {
            mCurrentSDActors       = getSelectedActorInfo();
            mCurrentSDActorsLength = (mCurrentSDActors != null) ? mCurrentSDActors.length : 0;
        }

        // Nothing is selected now and nothing was selected before, so there is no change to report
        // and XUI is not called.
        if ((mCurrentSDActors == null || mCurrentSDActorsLength == 0) && mLastSDActorsLength == 0) {
            return;
        }

        XUI.getInstance().handleSDInfo(mLastSDActors, mLastSDActorsLength, mCurrentSDActors, mCurrentSDActorsLength, false);


        // The current set becomes the previous set. With no current array, the previous set is
        // filled with -1 and its length set to 0.
        if (mCurrentSDActors != null) {
            System.arraycopy(mCurrentSDActors, 0, mLastSDActors, 0, mCurrentSDActors.length);
            mLastSDActorsLength = mCurrentSDActorsLength;
        } else {
            java.util.Arrays.fill(mLastSDActors, -1L);
            mLastSDActorsLength = 0;
        }
    }

    /**
     * Tears down the GlobalApplication: it runs onDestroy once (only when the state is not already
     * STATE_DESTROY), detaches the context, handler, intent and renderer, and quits the handler
     * thread.
     */
    private synchronized void destroyGlobalApplicationAndHandler() {

        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                if (mInternalGlobalApp != null) {

                    Log.d(XLog.TAG, "GA: Prepare Destroyed");

                    // state 3: destroyed
                    if (mInternalGlobalApp.getState() != GlobalApplication.STATE_DESTROY) {
                        mInternalGlobalApp.setState(GlobalApplication.STATE_DESTROY);
                        mInternalGlobalApp.onDestroy();
                    }
                    mInternalGlobalApp.setContext(null);
                    mInternalGlobalApp.setHandler(null);
                    mInternalGlobalApp.setIntent(null);
                    mInternalGlobalApp.setRenderer(null);
                    mInternalGlobalApp = null;
                }
                if (mHandlerThread != null) {
                    mHandlerThread.quit();
                    mHandlerThread = null;
                }

                if (mHandler != null) {
                    mHandler = null;
                }
            }
        };

        // With no handler there is nowhere to post, so teardown runs now. Otherwise
        // dispatchMainHandlerRunnable decides, and it also runs inline when isRunning is false,
        // which is the case when onDestroy calls this.
        if (mHandlerThread == null || mHandler == null) {
            runnable.run();
        }
        else {
            this.dispatchMainHandlerRunnable(runnable);
        }
    }

    /**
     * Shows the nine-axis dialog at most once per connection, and only inside the launcher; the
     * flag is cleared even when system dialogs are disabled.
     */
    private void dialogOnResume() {
        if (isNineAxisConnected && getmInternalGlobalApp() != null && getmInternalGlobalApp().isLauncher()) {
            if (isEnableSystemDialog) {
                SystemInfoDialogUtil.getInstance().runSystemInfoDialog("nineAxisDialog");
            }
            isNineAxisConnected = false;
        }
    }

    /**
     * The IME sees the selection first and can consume it; otherwise the running scene gets a
     * read-only view of selectedInfos.
     */
    private void dispatchGazeMoving() {
        Map<Long, SelectedInfo> sourceSelectedInfos = Collections.unmodifiableMap(selectedInfos);
        if (mIMEUtil != null && mIMEUtil.handleGazeMoving(sourceSelectedInfos)) {
            return;
        }

        // Local copy, because mRunningScene can be replaced from another thread between the null
        // check and the call.
        XBaseScene runningScene = mRunningScene;

        if (runningScene != null) {
            runningScene.dispatchSelectedActorInfos(sourceSelectedInfos);
        }
    }


    /**
     * For each grid view that has a native peer (non-zero pointer), asks native for its page state
     * and animation timestamps and pushes both to the Java view.
     */
    private void getGridViewSimpleShowState() {
        XBaseScene runningScene = mRunningScene;
        if (runningScene == null) {
            return;
        }

        List<XGridViewSimple> gridViewList = runningScene.getGridViewList();

        for (int i = 0; i < gridViewList.size(); i++) {
            XGridViewSimple gridView = gridViewList.get(i);
            if (gridView.getJniPointer() != 0) {
                gridView.updatePageSate(getShowPageState(gridView, gridView.getJniPointer()), getAnimationTimeStamp(gridView, gridView.getJniPointer()));
            }
        }
    }

    /**
     * Runs GlobalApplication.onCreate on the handler thread (or inline when not running), measured
     * through XStatUtil with a limit of 300. The state and pause checks are repeated inside the
     * runnable because a pause or an earlier create may happen before it runs.
     */
    private void globalApplicationCreated() {
        if (mInternalGlobalApp != null && !hasPaused) {
            dispatchMainHandlerRunnable(new Runnable() {
                @Override
                public void run() {
                    // state 0: created
                    if (mInternalGlobalApp != null && !hasPaused && mInternalGlobalApp.getState() != GlobalApplication.STATE_CREATE) {
                        mInternalGlobalApp.setState(GlobalApplication.STATE_CREATE);
                        XStatUtil.getInstance().beginPerformanceStatis();
                        mInternalGlobalApp.onCreate();
                        XStatUtil.getInstance().endPerformanceStatis("GlobalApplication onCreate cost too much time", 300);
                    }
                }
            });
        }
    }

    /**
     * Central path for controller, voice and keyboard keys. It returns false at once when the
     * renderer is not running or is paused. Otherwise the running scene is pinned, the code is
     * translated, and the event is tried in order: a DPAD_CENTER release as a gaze trigger or as
     * the scene's key-up, then onKeyEvent. A volume key press nobody handled opens the volume
     * dialog, and internal keys always report handled.
     */
    private boolean handleKeyEvent(int keyCode, int action) {
        if (!isRunning || hasPaused) {
            return false;
        }

        beforeHandleEvent();

        keyCode = ControlManager.translateKeyCode(keyCode);

        if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
            // The confirm key acts on release. When a gaze trigger or the scene's own key-up
            // handler consumes it, the key is marked handled for the scene and processing ends.
            if (mHandleScene != null && mHandleScene.isRunning()) {

                if (action == KeyEvent.ACTION_DOWN) {
                    // handled on key up
                } else if (action == KeyEvent.ACTION_UP) {
                    if (dispatchGazeTrigger()) {
                        mHandleScene.setHandleKeyDownState(keyCode, true);
                        afterHandleEvent();
                        return true;
                    } else if (mHandleScene.handleDispatchKeyUp()) {
                        mHandleScene.setHandleKeyDownState(keyCode, true);
                        afterHandleEvent();
                        return true;
                    }
                }
            }
        }

        // The early return above already rules out !isRunning and hasPaused, so the else branch
        // runs only when there is no scene manager; the key is then swallowed.
        if (getSceneManager() != null && isRunning && !hasPaused) {
            boolean result = onKeyEvent(keyCode, action);
            if (result) {
                afterHandleEvent();
                return true;
            }
        } else {
            if (mHandleScene != null && mHandleScene.isRunning()) {
                mHandleScene.setHandleKeyDownState(keyCode, false);
            }

            afterHandleEvent();
            return true;
        }

        // Nobody consumed the key, so the pinned scene records it as not handled.
        if (mHandleScene != null && mHandleScene.isRunning()) {
            mHandleScene.setHandleKeyDownState(keyCode, false);
        }

        afterHandleEvent();

        // A volume key press opens the volume dialog unless that dialog is already on top, and
        // only while system dialogs are enabled.
        if (action == KeyEvent.ACTION_DOWN && (keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN)) {
            if (XDialogStackUtil.findDialog("volumePowerDialog") != null && XDialogStackUtil.getCurrentDialog() != null && "volumePowerDialog".equals(XDialogStackUtil.getCurrentDialog().getName())) {
            } else {
                if (isEnableSystemDialog) {
                    SystemInfoDialogUtil.getInstance().runSystemInfoDialog("volumePowerDialog");
                }
            }
        }

        if (Constant.isInternalKeyEvent(keyCode, action)) {
            return true;
        }

        return false;
    }

    /**
     * Links the renderer's GlobalApplication with the engine-wide one kept by XEngineSceneUtil: it
     * adopts the shared instance when none was given, and otherwise registers the given one. An
     * instance that is already ready is left alone. A fresh one gets the activity and its intent
     * (or the plain context), the handler and this renderer, so mHandler must already exist.
     */
    private void initGlobalApplication() {
        if (mInternalGlobalApp == null) {
            mInternalGlobalApp = XEngineSceneUtil.getInstance().getGlobeApplicationInstance();
        } else {
            XEngineSceneUtil.getInstance().setGlobeApplicationInstance(mInternalGlobalApp);
        }

        BrisatoStudioUtils.getInstance(mContext).setGlobalApplication(mInternalGlobalApp);

        if (mInternalGlobalApp.isReady()) {
            return;
        }

        Log.d(XLog.TAG, "GA Init: " + mInternalGlobalApp);

        if (brisatoVRActivity != null) {
            mInternalGlobalApp.setContext(brisatoVRActivity);
            mInternalGlobalApp.setIntent(brisatoVRActivity.getIntent());
        } else {
            mInternalGlobalApp.setContext(mContext);
        }

        mInternalGlobalApp.setHandler(mHandler);
        mInternalGlobalApp.setRenderer(this);
    }

    private void initGlobalApplicationAndHandler() {

        initHandler();

        initGlobalApplication();
    }

    /**
     * Does nothing once both the thread and the handler exist. The handler's looper belongs to a
     * dedicated background thread, not the UI thread.
     */
    private void initHandler() {
        if (mHandlerThread != null && mHandler != null) {
            return;
        }

        mHandlerThread = new HandlerThread("handler-thread");
        mHandlerThread.start();
        mHandler = new Handler(mHandlerThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);

                // global app message: arg1 65535 finishes the running scene, other codes are forwarded to it
                if (msg.what == Constant.MESSAGE_GLOBAL_MSG) {
                    if (mRunningScene != null) {
                        if (msg.arg1 == 65535) {
                            if (mSceneManager != null) {
                                mSceneManager.finishScene(mRunningScene, false, true);
                            }
                        } else {
                            mRunningScene.onGetGlobalMessage(msg.arg1, msg.getData());
                        }
                    }
                }
            }
        };
    }

    /**
     * Renders the app icon into a bitmap on a background thread, only when preloading is allowed
     * (performance level 0 and the engine allows loading). An old bitmap is recycled first. While
     * an earlier preload thread is still alive no new one starts, so the old bitmap is simply gone
     * until that thread stores its result.
     */
    private void initPreloadIconBitmap() {

        if (getContext() == null || !isAllowPreloading()) {
            return;
        }

        if (mPreloadBitmap != null) {
            recyclePreloadIconBitmap();
        }

        if (mPreloadBitmapThread != null && mPreloadBitmapThread.isAlive()) {
            return;
        }

        mPreloadBitmapThread = new Thread() {
            @Override
            public void run() {
                ApplicationInfo appInfo = getContext().getApplicationInfo();

                if (appInfo != null) {
                    Drawable drawable = appInfo.loadIcon(getContext().getPackageManager());

                    if (drawable != null) {
                        // The bitmap takes the drawable's intrinsic size and uses RGB_565 (2 bytes
                        // per pixel) for opaque icons and ARGB_8888 (4 bytes per pixel) otherwise.
                        Bitmap bitmapShot = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(),
                                (drawable.getOpacity() != PixelFormat.OPAQUE) ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565);

                        Canvas canvas = new Canvas(bitmapShot);
                        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                        drawable.draw(canvas);

                        mPreloadBitmap = bitmapShot;

                        XLog.logInfo("preload bitmap has loaded");
                    }
                }
            }
        };
        mPreloadBitmapThread.start();
    }

    /**
     * Registers a single listener with the VR service, created on the first call only. Each motion
     * event goes to native on the GL thread through queueEvent when isEnableNativeSyncFrameCoord
     * is set, and then, on the calling thread, to every listener added through
     * addSyncFrameCoordListener.
     */
    private void initSyncFrameCoord(){
        if(null == renderNVRSyncFrameCoordListener){
            renderNVRSyncFrameCoordListener = new NVRSyncFrameCoordListener() {
                @Override
                public void onMotionEvent( final float x, final float y,final int action) {
                    if(true == isEnableNativeSyncFrameCoord){
                        getBrisatoVRView().queueEvent(new Runnable()
                        {
                            public void run(){
                                setSyncFrameCoordEvent(x, y, action);
                            }
                        });
                    }
                    for(int i = 0; i < mNVRSyncFrameCoordListeners.size(); ++i){
                        mNVRSyncFrameCoordListeners.get(i).onMotionEvent( x, y, action);
                    }
                }
            };
            getBrisatoVRService().setSyncFrameCoordListener(renderNVRSyncFrameCoordListener);
        }

    }

    /**
     * True only on the thread that last ran onSurfaceCreated; onDestroy logs it to show which
     * thread tears down.
     */
    public static boolean isGLThread()
    {
        return Thread.currentThread().getId() == sGLThreadId;
    }


    /**
     * Rebuilds selectedInfos from the flat native array. The distance arrives as a long scaled by
     * 100000, so 250000 becomes 2.5, while -1 is passed through as -1. A pointer that appears
     * twice keeps only its later entry in the map.
     */
    private void loadSelectedInfos(long[] infos) {
        recyclerSelectedInfos();


        if (infos != null && infos.length > 0) {
            SelectedInfo info = null;
            // entries come in pairs: jniPointer, gazeDistance
            for (int i = 0; i < infos.length; i += 2) {
                info = simplePool.acquire();
                if (info == null) {
                    info = new SelectedInfo();
                }
                // jniPointer
                info.setJniPointer(infos[i]);
                if (infos[i + 1] == -1) {
                    info.setParam(-1f);
                } else {
                    // gazeDistance
                    info.setParam(infos[i + 1] / 100000f);
                }

                selectedInfos.put(info.getJniPointer(), info);
            }
        }
    }

    private void loadSkyboxConfig() {
        // 确保上一次的加载线程已经彻底完成或彻底退出
        if (mSkyboxInfoLoadThread == null || !mSkyboxInfoLoadThread.isAlive()) {
            mSkyboxInfoLoadThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    realLoadSkyboxConfig();
                }
            });
            mSkyboxInfoLoadThread.start();
        }
    }

    /**
     * Reads the text quality, controller ray shape, fix view flags and FOV level from the VR
     * manager's string parameters. It does nothing unless the renderer is running, so it has
     * effect from onSurfaceCreated on.
     */
    private void loadStudioConfiguration() {
        if (!isRunning) {
            return;
        }
        if (mInternalGlobalApp != null && mInternalGlobalApp.getBrisatoVRManager() != null) {
            String textQuality = mInternalGlobalApp.getBrisatoVRManager().getParameters("nvr_studio_text_quality");
            XLog.logDebugInfo("get sys text quality: " + textQuality);

            int qualityValue = 0;
            try {
                qualityValue = (textQuality != null) ? Integer.parseInt(textQuality) : 0;
            } catch (Exception e) {
                XLog.logErrorInfo("cannot get text quality: " + textQuality);
            }

            // A missing, unparseable, zero, negative or above-1024 value falls back to 64 when the
            // performance level is non-zero and 48 at level 0. For example "2000" at level 0 gives
            // 48.
            if (qualityValue <= 0 || qualityValue > 1024) {
                qualityValue = (mPerformanceLevel != 0) ? 64 : 48;
            }

            XLog.logDebugInfo("set text quality: " + qualityValue);
            XUI.getInstance().nativeSetDefaultCharHeight(qualityValue);

            // Reset to -1 on each load. Parsing fills the entries in order, so a failure part way
            // keeps the earlier ones: "1.5,x,2" leaves {1.5, -1, -1}. Non-positive values are
            // logged but kept.
            mLineShape = new float[]{-1, -1, -1};
            String lineShape = mInternalGlobalApp.getBrisatoVRManager().getParameters("nvr_studio_controller_lineshape");
            XLog.logInfo("get sys controller line shape: " + lineShape);
            if (lineShape != null) {
                String[] shapes = lineShape.split(",");
                if (shapes != null && shapes.length >= 3) {
                    try {
                        for (int idx = 0; idx < 3; idx++) {
                            mLineShape[idx] = Float.parseFloat(shapes[idx]);
                        }
                        if (mLineShape[0] <= 0 || mLineShape[1] <= 0 || mLineShape[2] <= 0) {
                            XLog.logInfo("invalid lineshpae: " + Arrays.toString(mLineShape));
                        } else {
                            XLog.logInfo("parse controller lineshpae: " + Arrays.toString(mLineShape));
                        }
                    } catch (Exception e) {
                        XLog.logErrorInfo("cannot parse lineshpae: " + e.getMessage());
                    }
                }
            }

            String fixViewEnable = mInternalGlobalApp.getBrisatoVRManager().getParameters("ns.fixview.enable");
            XLog.logInfo("get fixview enable: " + fixViewEnable);
            if (fixViewEnable != null) {
                try {
                    // Only 0 and 1 change the flag; other numbers and parse failures keep the
                    // current value.
                    int fvEnable = Integer.parseInt(fixViewEnable);
                    if (fvEnable == 0) {
                        isEnableFixview = false;
                    }
                    else if (fvEnable == 1){
                        isEnableFixview = true;
                    }
                }
                catch (Exception e) {
                    // keep the current value
                }
            }
            XLog.logInfo("set fixview enable final: " + isEnableFixview);

            String fixVieGlobalwEnable = mInternalGlobalApp.getBrisatoVRManager().getParameters("ns.fixview.global.enable");
            XLog.logInfo("get fixview global enable: " + fixVieGlobalwEnable);
            if (fixVieGlobalwEnable != null) {
                try {
                    int fvEnable = Integer.parseInt(fixVieGlobalwEnable);
                    if (fvEnable == 0) {
                        isEnableFixviewGlobal = false;
                    }
                    else if (fvEnable == 1){
                        isEnableFixviewGlobal = true;
                    }
                }
                catch (Exception e) {
                    // keep the current value
                }
            }

            XLog.logInfo("set fixview global enable final: " + isEnableFixviewGlobal);

            updateFovLevel();
        } else {
            XLog.logInfo("load studio configuration failed: Application or Brisato VR Manager is NULL");
        }
    }

    /**
     * Loads the app's skybox configs from assets for the service channel and performance level,
     * then the system ones, then chooses the default. It runs at most once until onDestroy resets
     * isInstanceSkyBox; the re-init path of onSurfaceCreated calls it directly on the GL thread.
     */
    private void realLoadSkyboxConfig() {
        if (!isInstanceSkyBox) {
            mSkyBoxManager.loadSkyBoxsConfig(brisatoVRView.getResources().getAssets(),
                    brisatoVRView.getBrisatoVRService().getChannel(), mPerformanceLevel);
            mSkyBoxManager.loadSystemSkyBoxsConfig();
            mSkyBoxManager.configDefaultSkybox();

            XLog.logInfo("========= After Load Skybox Config ALL ============");
            mSkyBoxManager.printDefaultSkybox();

            isInstanceSkyBox = true;
        }
    }

    /**
     * Returns every SelectedInfo to simplePool and empties the map, so loadSelectedInfos can reuse
     * them.
     */
    private void recyclerSelectedInfos() {
        for (Map.Entry<Long, SelectedInfo> entry : selectedInfos.entrySet()) {
            SelectedInfo selectedInfo = entry.getValue();
            simplePool.release(selectedInfo);
        }
        selectedInfos.clear();
    }

    /**
     * Registers the command receiver on the view's context only when none is registered. onPause
     * and onDestroy unregister it, and onResume registers it again.
     */
    private void registerCmdReceiver() {
        if (mCmdReceiver == null && brisatoVRView != null) {
            mCmdReceiver = new XCmdReceiver(this);
            Log.d(XLog.TAG, "register cmd receiver");
            IntentFilter cmdFilter = new IntentFilter();
            cmdFilter.addAction("com.brisato.studio.cmd");
            brisatoVRView.getContext().registerReceiver(mCmdReceiver, cmdFilter);
        }
    }

    /**
     * Legacy selection path, used when SD is disabled: it fetches the selected actors, reloads
     * selectedInfos and dispatches gaze movement. mActorInfoLast only lets the null-to-null case
     * return early; a non-null result is reloaded and dispatched on every check, even when
     * unchanged.
     */
    private void sceneCheck() {
        if (!(mRunningScene != null && mRunningScene.isRunning() && isRunning)) {
            return;
        }

        long[] actors = getSelectedActorInfo();

        if (actors == null && mActorInfoLast == null) {
            //没有变化
            return;
        }

        if (actors != null) {
            mActorInfoLast = Arrays.copyOf(actors, actors.length);
        } else {
            mActorInfoLast = null;
        }

        loadSelectedInfos(actors);

        dispatchGazeMoving();
    }

    private void setmInternalGlobalApp(GlobalApplication application) {
        mInternalGlobalApp = application;
    }

    /**
     * Unregisters from the view's context when the view still exists, and always forgets the
     * receiver so registerCmdReceiver can create a new one.
     */
    private void unregisterCmdReceiver() {
        if (mCmdReceiver != null) {
            if (brisatoVRView != null) {
                Log.d(XLog.TAG, "unregister cmd receiver");
                brisatoVRView.getContext().unregisterReceiver(mCmdReceiver);
            }
            mCmdReceiver = null;
        }
    }

    /**
     * Called from onPreFrame when the StartLoader has a pause request.
     */
    public native void clearASyncLoader();

    /**
     * Null listeners are ignored. A duplicate is kept and then receives each event more than once,
     * while removeSyncFrameCoordListener removes one copy per call.
     */
    public void addSyncFrameCoordListener(NVRSyncFrameCoordListener listener){
        if(null == listener){
            return;
        }
        mNVRSyncFrameCoordListeners.add(listener);
    }

    /**
     * Posts the callback stored by requestDestroy to its handler, falling back to the renderer's
     * handler, then forgets both so the callback fires only once.
     */
    public void afterDestroyNative() {
        if (mDestroyCallbackHandler == null) {
            mDestroyCallbackHandler = getMainHandler();
        }

        if (mDestroyCallbackHandler != null) {
            mDestroyCallbackHandler.post(mDestroyCallback);
        }

        mDestroyCallback = null;
        mDestroyCallbackHandler = null;
    }

    public void afterHandleEvent() {
        mHandleScene = null;
    }

    /**
     * Pins the running scene for one event. Every return in handleKeyEvent after its first check
     * calls afterHandleEvent to release it.
     */
    public void beforeHandleEvent() {
        mHandleScene = mRunningScene;
    }

    /**
     * Drops the cached projections so the next draw fetches the matrices for the new FOV.
     */
    public void changeFov(float fov) {
        getBrisatoVRService().changeFov(fov);
        projLeft = null;
        projRight = null;
    }


    /**
     * Queued to run on the view's render thread through queueEvent rather than on the caller's
     * thread; the font setters below do the same.
     */
    public void clearCustomFont() {
        getBrisatoVRView().queueEvent(new Runnable() {
            @Override
            public void run() {
                nativeClearCustomFont();
            }
        });
    }

    /**
     * Passes the previous SD set, with an empty current set and the flag true, to handleSDInfo,
     * then sets the previous length to 0. The array contents are not cleared.
     */
    public void clearSD() {
        if (isEnableLog) {
            XLog.logInfo("[SD] ===================== CLEAR SD START");
        }
        boolean result = XUI.getInstance().handleSDInfo(mLastSDActors, mLastSDActorsLength, new long[0], 0, true);

        if (isEnableLog) {
            XLog.logInfo("[SD] ===================== CLEAR SD END " + result + " lastSD: " + Arrays.toString(mLastSDActors));
        }
        mLastSDActorsLength = 0;
    }

    public void disableTouchToMatrix() {
        enableTouch = false;
        enableZ = false;
    }

    /**
     * Closes input methods in turn: the IME manager's, then XUI's global input method when it is
     * enabled. It returns true as soon as one is closed, which lets onKeyDown treat BACK as
     * consumed.
     */
    public boolean dismissInputMethod() {

        if (mIMEUtil.dismissIMEAll()) {
            return true;
        }

        if (XUI.getInstance().getGlobalInputMethod().isEnabled()) {
            XUI.getInstance().getGlobalInputMethod().dismiss();
            return true;
        }

        if (mIMEUtil.dismissIMEAll()) {
            return true;
        }

        return false;
    }

    /**
     * Controller keys take the same path as device keys; internal keys are reported handled
     * whatever the result.
     */
    public boolean dispatchCKeyEvent(CKeyEvent keyEvent) {
        boolean result = handleKeyEvent(keyEvent.getKeycode(),keyEvent.getAction());
        if (Constant.isInternalKeyEvent(keyEvent.getKeycode(), keyEvent.getAction())) {
            return true;
        }
        return result;
    }

    /**
     * While a scene is switching or finishing, the trigger is swallowed. Otherwise, with SD
     * enabled and XUI created, XUI decides alone; without SD, the IME gets the first chance and
     * then the running scene. Returns whether anything consumed the trigger.
     */
    public boolean dispatchGazeTrigger() {
        boolean result = false;


        if (!getSceneManager().isSwitchingScene() && !getSceneManager().isFinishingScene()) {

            if (isEnableSD == true && XUI.hasInstance() == true) {
                return XUI.getInstance().dispatchGazeTriggerSD();
            }

            if (mIMEUtil != null) {
                if (mIMEUtil.handleGazeTrigger()) {
                    return true;
                }
            }

            if (mRunningScene != null) {
                result = mRunningScene.dispatchGazeTrigger();
            }

        } else {
            result = true;
            XLog.logInfo("handle on dispatchGazeTrigger true due to scene is switching: " + getSceneManager().
                    isSwitchingScene() + " or finishing: " + getSceneManager().isFinishingScene());
        }
        return result;
    }

    /**
     * When the keyboard device id system property is positive, hardware keyboard input goes to an
     * enabled multi-language input method, with the global input method preferred over the custom
     * one. Keys not consumed here continue to dispatchKeyEvent(int, int).
     */
    public boolean dispatchKeyEvent(android.view.KeyEvent keyEvent) {
        int keybdeviceid=Integer.parseInt(XUtils.getSystemProperty("nxr.studio.keyboard.deviceid", "-1"));


        if (keybdeviceid > 0)
        {
            XMultiLanguageInputMethod mOsIme = null;
            if (XUI.getInstance().getInternalRender() != null) {

                XMultiLanguageInputMethod globalInputMethod = null;
                if (XUI.getInstance().getGlobalMultiMethodInputMethod() != null && XUI.getInstance().getGlobalMultiMethodInputMethod().isEnabled()) {
                    globalInputMethod = XUI.getInstance().getGlobalMultiMethodInputMethod();
                } else if (XUI.getInstance().getCustomMultiMethodInputMethod() != null && XUI.getInstance().getCustomMultiMethodInputMethod().isEnabled()) {
                    globalInputMethod = XUI.getInstance().getCustomMultiMethodInputMethod();
                }

                mOsIme = globalInputMethod;
                if (mOsIme != null) {
                    // Only events from a real device (id above 0) feed the input method. Key down
                    // types input; key up only completes a Shift language switch.
                    if (keyEvent.getDeviceId() > 0 && keyEvent.getAction() == android.view.KeyEvent.ACTION_DOWN) {

                        isNeedInputShift = false;

                        XMultiLanguageInputMethod.XInputKeyCode keytype = XMultiLanguageInputMethod.XInputKeyCode.KeyType_Input;

                        // Caps Lock switches the character set, Shift switches the language
                        // (applied on release), Delete deletes, 0 to 9 input digits, and every
                        // other key inputs its Unicode character.
                        if (keyEvent.getKeyCode() == android.view.KeyEvent.KEYCODE_CAPS_LOCK) {
                            keytype = XMultiLanguageInputMethod.XInputKeyCode.KeyType_SwitchChar;
                        } else if (keyEvent.getKeyCode() == android.view.KeyEvent.KEYCODE_SHIFT_LEFT || keyEvent.getKeyCode() == android.view.KeyEvent.KEYCODE_SHIFT_RIGHT) {
                            keytype = XMultiLanguageInputMethod.XInputKeyCode.KeyType_SwitchLanguage;
                            isNeedInputShift = true;
                        } else if (keyEvent.getKeyCode() == android.view.KeyEvent.KEYCODE_DEL) {
                            keytype = XMultiLanguageInputMethod.XInputKeyCode.KeyType_Delete;
                        }else if (keyEvent.getKeyCode() >= android.view.KeyEvent.KEYCODE_0 && keyEvent.getKeyCode() <= android.view.KeyEvent.KEYCODE_9) {
                            keytype = XMultiLanguageInputMethod.XInputKeyCode.KeyType_InputNumber;
                        }

                        if (keytype == XMultiLanguageInputMethod.XInputKeyCode.KeyType_Input || keytype == XMultiLanguageInputMethod.XInputKeyCode.KeyType_InputNumber) {
                            // Keys without a Unicode character (0) are not consumed here and fall
                            // through to normal key dispatch.
                            if (keyEvent.getUnicodeChar() > 0) {
                                XUI.getInstance().doInputFromExternal(mOsIme, keytype, String.valueOf((char) (keyEvent.getUnicodeChar())));
                                return true;
                            }
                        } else if (keytype == XMultiLanguageInputMethod.XInputKeyCode.KeyType_SwitchLanguage) {
                            // language is switched on key up
                            return true;
                        } else {
                            XUI.getInstance().doInputFromExternal(mOsIme, keytype, "");
                            return true;
                        }
                    } else if (keyEvent.getDeviceId() > 0 && keyEvent.getAction() == android.view.KeyEvent.ACTION_UP && (keyEvent.getKeyCode() == android.view.KeyEvent.KEYCODE_SHIFT_LEFT || keyEvent.getKeyCode() == android.view.KeyEvent.KEYCODE_SHIFT_RIGHT)) {
                        if (isNeedInputShift) {
                            XUI.getInstance().doInputFromExternal(mOsIme, XMultiLanguageInputMethod.XInputKeyCode.KeyType_SwitchLanguage,"");
                            return true;
                        }
                    }
                }

            }
        }

        return dispatchKeyEvent(keyEvent.getKeyCode(), keyEvent.getAction());
    }

    /**
     * Posts to the background handler thread while running. Before onSurfaceCreated or after
     * onDestroy, the runnable runs at once on the caller's thread, so callers cannot rely on it
     * being asynchronous.
     */
    public void dispatchMainHandlerRunnable(Runnable runnable) {
        if (mHandler != null && isRunning) {
            mHandler.post(runnable);
        } else {
            runnable.run();
        }
    }

    /**
     * Same rule as dispatchMainHandlerRunnable. A delay of 0 or less posts without delay, and the
     * delay is ignored entirely when the runnable runs inline.
     */
    public void dispatchMainHandlerRunnableDelayed(Runnable runnable, long delay) {
        if (mHandler != null && isRunning) {
            if (delay > 0) {
                mHandler.postDelayed(runnable, delay);
            } else {
                mHandler.post(runnable);
            }
        } else {
            runnable.run();
        }
    }


    /**
     * Prefers the activity's UI thread; without an activity it falls back to the handler rules
     * above.
     */
    public void dispatchUIHandlerRunnable(Runnable runnable) {
        if (getBrisatoVRActivity() != null) {
            getBrisatoVRActivity().runOnUiThread(runnable);
        } else {
            dispatchMainHandlerRunnable(runnable);
        }
    }

    /**
     * Feeds the voice code through handleKeyEvent as a down (0) and then an up (1), the KeyEvent
     * action values, and always reports handled.
     */
    public boolean dispatchVoiceEvent(int msg) {
        handleKeyEvent(msg, 0);
        handleKeyEvent(msg, 1);
        return true;
    }

    public void dispatchVoiceMsg(String msg) {
        if (!isRunning || hasPaused) {
            return;
        }
        if (mRunningScene != null) {
            mRunningScene.dispatchVoiceMsg(msg);
        }
    }

    public void enableFPS() {
        if (brisatoVRView != null) {
            brisatoVRView.setEnableFPS(true);
        }
    }

    /**
     * Mode 1 turns on X/Y touch rotation and mode 2 Z rotation; any other mode leaves both flags
     * unchanged.
     */
    public void enableTouchToMatrix(int mode) {
        if (mode == 1) {
            enableTouch = true;
            enableZ = false;
        } else if (mode == 2) {
            enableZ = true;
            enableTouch = false;
        }
    }

    /**
     * Hands the settings package's assets to native when that package can be opened.
     */
    public void forceUpdateSettingAssets() {
        AssetManager assets = getSettingsAssets();

        if (assets != null) {
            initAssetsMgrExt(assets);
        }
    }

    public Application getApplication() {
        return mApplication;
    }

    public AssetManager getAssetsManager() {
        return mAssetManager;
    }

    /**
     * Copies gazePosition into the reused array and returns that same array.
     */
    public float[] getCachedGazeDistance() {
        if (gazePosition != null) {
            System.arraycopy(gazePosition, 0, mCachedGazeDistance, 0, mCachedGazeDistance.length);
        }

        return mCachedGazeDistance;
    }

    public Context getContext() {
        return mContext;
    }

    public ControlManager getControlManager() {
        return mControlManager;
    }

    /**
     * Uses GlobalApplication's path once it has a context; otherwise builds a system path from the
     * package name, so com.example.app gives /system/etc/skybox/com.example.app/.
     */
    public String getCustomConfigPath() {
        if (mInternalGlobalApp != null && mInternalGlobalApp.context != null) {
            return mInternalGlobalApp.getCustomConfigPath();
        } else {
            return new StringBuffer("/system/etc/skybox/").append(getContext().getPackageName()).append("/").toString();
        }
    }

    public String getCustomDefaultSkybox() {
        if (mInternalGlobalApp != null) {
            return mInternalGlobalApp.getCustomDefaultSkybox();
        } else {
            return null;
        }
    }

    public String getDefaultSystemTheme() {
        if (mInternalGlobalApp != null) {
            return mInternalGlobalApp.getDefaultSystemTheme();
        } else {
            return "sence_light1";
        }
    }

    public EffectManagerNative getEffectManager() {
        return mEffectManager;
    }

    public FileUtils getFileUtils() {
        return mFileUtil;
    }

    public FontManager getFontManager() {
        return mFontManager;
    }

    public float getGazeMaxDistance() {
        return mGazeDistanceMax;
    }

    /**
     * Copies the left-eye position (x, y, z); returns false for a null or too-short array.
     */
    public boolean getHMDPosition(float[] pose) {
        if (pose == null || pose.length < 3 || positionMatrixLeft == null) {
            return false;
        }
        System.arraycopy(positionMatrixLeft, 0, pose, 0, 3);
        return true;
    }

    /**
     * Returns a new copy of the left rotation, or a zero matrix when there is none; the boolean
     * overloads further down fill the caller's array instead.
     */
    @Deprecated
    public float[] getHMDRotationMatrix() {
        if (rotateMatrixLeft == null) {
            return new float[16];
        } else {
            return Arrays.copyOf(rotateMatrixLeft, rotateMatrixLeft.length);
        }
    }

    public boolean getIARMapping() {
        return isIARMapping;
    }

    public IMEManager getIMEManager() {
        return mIMEUtil;
    }

    public boolean getIsSupportOverLay() {
        return isSupportOverLay;
    }

    public float[] getLineShape() {
        return this.mLineShape;
    }

    public Handler getMainHandler() {
        return mHandler;
    }

    public XBaseXRActivity getBrisatoVRActivity() {
        return brisatoVRActivity;
    }

    public BrisatoVRService getBrisatoVRService() {
        if (brisatoVRView == null) {
            return null;
        }

        return brisatoVRView.getBrisatoVRService();
    }

    public XBaseXRView getBrisatoVRView() {
        return brisatoVRView;
    }

    public XBaseXRActivity getBrisatoXRActivity() {
        return getBrisatoVRActivity();
    }

    public BrisatoVRService getBrisatoXRService() {
        return brisatoVRView.getBrisatoVRService();
    }

    public XBaseXRView getBrisatoXRView() {
        return getBrisatoVRView();
    }

    public boolean getNineAxisConnection() {
        return mControlManager != null ? mControlManager.hasDeviceConntected() : false;
    }

    public boolean getOriginalRotationMatrix(float[] rot){
        if (getBrisatoVRService() == null) {
            return false;
        }

        return getBrisatoVRService().getOriginalRotationMatrix(rot);
    }

    public PlistManager getPlistUtils() {
        return mPlistUtil;
    }

    public Bitmap getPreloadBitmap() {
        return mPreloadBitmap;
    }

    public ReceiverUtil getReceiverUtil() {
        return mReceiverUtil;
    }

    /**
     * Falls back to 60 Hz when there is no activity.
     */
    public float getRefreshRate() {
        if (brisatoVRActivity != null) {
            return BrisatoVR.getRefreshRate(brisatoVRActivity);
        }
        return 60.0f;
    }

    public ResourceAsyncLoader getResourceLoader() {
        return mResourceLoader;
    }

    /**
     * Synchronized on this instance; refreshCurrentScene calls it under the same lock when it
     * updates mRunningScene.
     */
    public synchronized XBaseScene getRunningScene() {
        if (mSceneManager == null) {
            return null;
        }

        return mSceneManager.getRunningScene();
    }

    public XBaseSceneManager getSceneManager() {
        return mSceneManager;
    }

    /**
     * Copies up to outActors.length pointers from the current SD set and returns the number
     * copied. For example, with 12 selected and an 8-slot array it copies 8.
     */
    public int getSelectedActors(long[] outActors) {
        final int length = outActors.length > mCurrentSDActorsLength ? mCurrentSDActorsLength : outActors.length;
        System.arraycopy(mCurrentSDActors, 0, outActors, 0, length);
        return length;
    }

    public AssetManager getSettingsAssets() {
        return getSettingsAssets(mApplication);
    }

    public String getSkyboxConfig(int currentIndex, String value) {
        return mSkyBoxManager.getSkyboxConfig(currentIndex, value);
    }

    public SkyBoxManager getSkyboxManager() {
        return mSkyBoxManager;
    }

    public StartLoader getStartLoader() {
        return mStartLoader;
    }

    public SystemUIManager getSysUIManager() {
        return mSysUIManager;
    }

    public XMultiLanguageInputMethod getSystemIME() {
        return mIMEUtil.getSystemIME(null);
    }

    public XMultiLanguageInputMethod getSystemIMEDirect() {
        return mIMEUtil.getSystemIMEDirect();
    }

    /**
     * Queries the service only while the cached value is -1, so a service answer of -1 is queried
     * again on every call.
     */
    public int getTrackerZRotation() {
        if (zRotation == -1 && getBrisatoVRService() != null) {
            zRotation = getBrisatoVRService().getTrackerZRotation();
        }
        return zRotation;
    }

    public GlobalApplication getmInternalGlobalApp() {
        return mInternalGlobalApp;
    }

    public boolean hasSKyboxInfoLoaded() {
        return isInstanceSkyBox;
    }

    public void hideGaze(int gazeType) {
        if (mControlManager != null) {
            mControlManager.hideGaze(gazeType);
        }
    }

    /**
     * Order matters here. The handler and global app must exist before onCreate posts to them, XUI
     * must be initialised before the managers that use it, and SkyBoxManager must exist before its
     * loader thread starts. brisatoVRView and mContext must be non-null.
     */
    public void init() {

        // A mobile environment renders with a single view. The flag is static, so it affects every
        // instance.
        if (brisatoVRActivity != null && brisatoVRActivity.isMobileEnv()) {
            Log.e(TAG, "XBaseStereoRenderer::init: USE SINGLE MODE DUE TO MOBILE ENV FROM ACTIVITY");
            singleMode = true;
        }


        // The external rotation starts as identity until onPreFrame rebuilds it from the scene's
        // angles.
        android.opengl.Matrix.setIdentityM(externalRotateMatrix, 0);

        // The real size includes system decorations, giving the full panel aspect ratio for the
        // single-mode projection.
        mPoint = new Point();
        ((WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRealSize(mPoint);


        UIManager.getInstance();

        XLog.logInfo("----------- init brisato studio render ----------------");
        long start = System.currentTimeMillis();

        if (brisatoVRActivity != null && brisatoVRActivity.getIntent() != null) {
            // Records whether the launching intent asked for a result.
            isStartForResult = brisatoVRActivity.getIntent().getBooleanExtra("ns_start_scene_result", false);
        }
        hasInit = true;

        // -1 marks the empty slots of the previous SD set.
        java.util.Arrays.fill(mLastSDActors, -1L);

        if (brisatoVRView != null) {
            // Back-reference so the view can reach this renderer.
            brisatoVRView.mRender = this;
        }

        mReceiverUtil = new ReceiverUtil();
        mReceiverUtil.initReceiver();

        registerCmdReceiver();

        //创建handler 及 GlobalApplication
        initGlobalApplicationAndHandler();


        // OS service used by onKeyDown to remap raw key codes and by onSurfaceCreated to read the
        // service version.
        mOSService = (BrisatoOSService) BrisatoService.getBrisatoService(BrisatoService.TYPE.OS, mContext);

        // Runs when the view has loaded the log state. It overwrites isEnableSD, so the choice
        // between the SD and legacy selection paths can change after init.
        brisatoVRView.loadLogState(new Runnable() {
            @Override
            public void run() {
                XLog.NeedLog needLog = XLog.getNeedLog();
                setLogLevel(needLog.needLogJniLogLevel);

                isEnableSD = needLog.needEnableSD;
                isEnableSDLog = needLog.needEnableSDLog;

                Log.d(XLog.TAG, "[SD] " + "Enable: " + isEnableSD + " Log: " + isEnableSDLog);


                XStatUtil.isPerformanceLog = needLog.needPerformanceStat;
                Log.d(XLog.TAG, "[Performance] " + "Statistic Enable: " + XStatUtil.isPerformanceLog);
            }
        });

        mFileUtil = new FileUtils(mAssetManager);


        mIMEUtil = new IMEManager();

        mEffectManager = new EffectManagerNative(this);


        XUI.getInstance().initUI(brisatoVRView, this);

        // Read before the managers below are built, since the skybox config, icon preloading and
        // text quality all depend on it.
        mPerformanceLevel = brisatoVRView.getBrisatoVRService().getPlatform().getPerformanceLevel();

        if (mPerformanceLevel < 0) {
            Log.e(XLog.TAG, "check performance level failed: " + mPerformanceLevel);
            mPerformanceLevel = 0;
        }

        mResourceLoader = new ResourceAsyncLoader(this);


        mSkyBoxManager = new SkyBoxManager(this, mApplication);


        mControlManager = new ControlManager(this);

        if (mSysUIManager == null) {
            mSysUIManager = new SystemUIManager(this);
        }

        // onCreate runs GlobalApplication.onCreate inline here, because isRunning is still false
        // and dispatchMainHandlerRunnable does not post.
        onCreate();

        // The skybox config loads in the background while the rest of init continues.
        loadSkyboxConfig();

        initPreloadIconBitmap();

        mFontManager = new FontManager();

        mPlistUtil = new PlistManager(this);


        mSceneManager = new XBaseSceneManager(this, brisatoVRView);

        mSceneManager.initLauncherScene();

        // Optional system parameter that overrides the gaze distance cap. Empty, unparseable or
        // non-positive values keep 100.
        if (getBrisatoVRService().getBrisatoVRManager() != null) {
            String maxdis = getBrisatoVRService().getBrisatoVRManager().getParameters("ns_gaze_distance_max");

            if (maxdis != null && !maxdis.isEmpty()) {
                try {
                    setGazeMaxDistance(Float.parseFloat(maxdis));
                } catch (Exception e) {
                    XLog.logErrorInfo("can not get gaze MAX distance: " + maxdis + " set to: " + mGazeDistanceMax);
                }
            }
        }

        Log.d(XLog.TAG, new StringBuffer()
                .append(">>> Welcome to use Brisato Studio\n>>> Version: 4.1.0.490 [476]\n>>> Build Type: release-pro\n>>> Release date: 2022-05-13 07:18:14\n>>> MultiViewEnabled : ").append(brisatoVRView.isEnableMultiView())
                .append("\n>>> DirectRenderEnabled : ").append(brisatoVRView.isEnableDirectRender())
                .append("\n>>> PackageName: ").append(brisatoVRView.getContext().getPackageName())
                .toString());

        // Follows the lifetime of the GL context and surface for this renderer.
        brisatoVRView.setNVRGLStateListener(new NVRGLStateListener() {
            @Override
            public void onContextCreate() {

                if (mContext != null) {
                    XLog.logInfo("onContextCreate: ------------------------" + mContext.getPackageName());
                    RENDERSTATE = CREATE;
                }
            }

            // Losing the GL context destroys the renderer when it is still running, and destroys
            // XUI if that has not happened yet.
            @Override
            public void onContextDestory() {
                if (mContext != null) {
                    XLog.logInfo("onContextDestroy: -------------------------" + mContext.getPackageName());
                }

                XStatUtil.clearAll();
                if (mEffectManager != null) {
                    mEffectManager.cancelEffect();
                }

                if (isRunning) {
                    XBaseStereoRenderer.this.onDestroy();
                }

                if (XUI.hasInstance() && !XUI.getInstance().hasDestroy()) {
                    XUI.getInstance().onDestroy();
                }

                RENDERSTATE = DESTORY;
            }

            @Override
            public void onSurfaceCreate() {
                if (mContext != null) {
                    XLog.logInfo("onSurfaceCreate: --------------------------" + mContext.getPackageName());
                }
            }

            // The projections are dropped so they are rebuilt for the next surface. If the
            // renderer was paused, SD stops, the view's destroy runnable runs, effect state is
            // cancelled, and drawing waits for a fresh rotation and readiness check. A surface
            // lost while not running also destroys XUI.
            @Override
            public void onSurfaceDestory() {
                if (mContext != null) {
                    XLog.logInfo("onSurfaceDestroy: --------------------------" + mContext.getPackageName());
                }

                projLeft = null;
                projRight = null;
                mProjMatrixConstSetFlag = false;

                if (hasPaused) {
                    if (XUI.hasInstance() && isRunning && !XUI.getInstance().hasDestroy()) {
                        Log.d(XLog.TAG, "=============== prepare clear the current state");

                        stopSD();
                        if (brisatoVRView != null) {
                            brisatoVRView.runDestroyRunnable();
                        }

                        if (mEffectManager != null) {
                            mEffectManager.cancelEffectState();
                        }

                    }

                    isValidRotMatrix = false;
                    isRenderingReady = false;
                }


                if (!isRunning) {

                    if (mContext != null) {
                        XLog.logInfo("destroy ALL due to surface destroy and not running " + mContext.getPackageName());
                    }

                    if (XUI.hasInstance() && !XUI.getInstance().hasDestroy()) {
                        XUI.getInstance().onDestroy();
                    }
                }
            }
        });

        XUI.getInstance().setBrisatoVRView(brisatoVRView);
        XUI.getInstance().setBrisatoRenderer(this);

        // Gives native code the asset manager; onSurfaceCreated does this again.
        InitAssertMgr(mAssetManager);

        if (mStartLoader == null) {
            mStartLoader = new StartLoader(this);
        }

        XLog.logInfo(new StringBuffer().append("[Performance] Init Renderer Time: ").append(System.currentTimeMillis() - start).append(" ms").toString());

        // Runs inline for the same reason as onCreate above.
        startControlService();

        hasDestroy = false;

        // Registered last, once the view and its VR service are fully set up.
        initSyncFrameCoord();
    }

    /**
     * Preloading needs the engine scene utility, performance level 0, and the engine's own
     * permission to load.
     */
    public boolean isAllowPreloading() {
        if (XEngineSceneUtil.getInstance() == null) {
            return false;
        }
        if (mPerformanceLevel != 0) {
            XLog.logInfo("Not low-performance device( " + mPerformanceLevel + " ), disable pre-loading icon");
            return false;
        }

        return XEngineSceneUtil.getInstance().isAllowLoading();
    }

    public boolean isAutoHideIME() {
        if (mInternalGlobalApp != null) {
            return mInternalGlobalApp.isAutoHideIME();
        } else {
            return true;
        }
    }

    /**
     * The operators bind as A || (B && C): loading is concurrent when the engine allows it, or
     * when a GlobalApplication exists with effects enabled.
     */
    public boolean isConcurrentLoad() {
        return XEngineSceneUtil.getInstance().isAllowLoading() || getmInternalGlobalApp() != null && getmInternalGlobalApp().isEnableEffect();
    }

    public boolean isControllerDragEnable() {
        if (mControlManager != null && mControlManager.hasDeviceConntected()) {
            return mControlManager.isControllerDragEnable();
        } else {
            return false;
        }
    }

    /**
     * Drawing needs window focus, a running renderer or running scene, a valid rotation matrix
     * and, outside single mode, the readiness check from onPreFrame.
     */
    public boolean isEnableDraw() {
        if (mWindowFocus == false) {
            return false;
        }

        if (!isRunning && (mRunningScene == null || !mRunningScene.isRunning())) {
            return false;
        }

        if (rotateMatrixLeft == null
                || (isValidRotMatrix == false)
                || (isRenderingReady == false && singleMode == false)) {
            return false;
        }

        return true;
    }

    public boolean isEnableFixview() {
        return isEnableFixview;
    }

    public boolean isEnableSkybox() {
        if (mInternalGlobalApp != null) {
            return mInternalGlobalApp.isEnableSkybox();
        } else {
            return true;
        }
    }

    public boolean isEnableSkyboxPreload() {
        if (isAllowPreloading()) {
        }
        return false;
    }

    public boolean isForceSystemTheme() {
        if (mInternalGlobalApp != null) {
            return mInternalGlobalApp.isForceSystemTheme();
        } else {
            return false;
        }
    }

    /**
     * Key code 4 is KEYCODE_BACK; the launcher swallows it, so BACK cannot close it.
     */
    public boolean isLauncherKeyBackPressed(int keyCode) {
        if (getmInternalGlobalApp() != null && getmInternalGlobalApp().isLauncher() && keyCode == 4) {
            XLog.logInfo("Launcher cannot finish!");
            return true;
        }
        return false;
    }

    public boolean isLine() {
        return isLine;
    }

    public boolean isLoadDefaultSkybox() {
        if (mInternalGlobalApp != null) {
            return mInternalGlobalApp.isLoadDefaultSkybox();
        }
        return true;
    }

    public boolean isNineAxisConnected() {
        return isNineAxisConnected;
    }

    public boolean isRunning() {
        return isRunning;
    }

    public boolean isSDRunning() {
        return isStartSD;
    }

    public boolean isSingleMode() {
        return singleMode;
    }

    public boolean isStartForResult() {
        return this.isStartForResult;
    }

    public boolean isStartSD() {
        return isStartSD;
    }

    /**
     * Linear scan of the features the GlobalApplication declares; false without one.
     */
    public boolean isUseFeature(GlobalApplication.Feature feature) {
        if (mInternalGlobalApp != null) {
            GlobalApplication.Feature[] features = mInternalGlobalApp.getUseFeatures();
            if (features != null && features.length > 0) {
                for (GlobalApplication.Feature f : features) {
                    if (f == feature) {
                        return true;
                    }
                }
            }
        }

        return false;
    }

    /**
     * Restores the fix view matrix saved by saveFixViewMatrix from the VR manager parameters, only
     * when both fix view flags are on. A matrix that is missing or not 16 floats is logged and
     * skipped. From native version 216 the follow-gaze matrix is restored too, and a return of 0
     * from nativeSyncFixViewMatrix is logged as not set.
     */
    public void loadFixViewMatrix() {
        if (getmInternalGlobalApp() != null
                && getmInternalGlobalApp().getBrisatoVRManager() != null
                && isEnableFixviewGlobal
                && isEnableFixview
        ) {
            final float[] matrixFixView = getmInternalGlobalApp().getBrisatoVRManager().getParametersFloatArray("nvr_studio_fixview_matrix");
            if (null != matrixFixView && matrixFixView.length == 16) {
                XLog.logInfo("found fixview matrix: " + Arrays.toString(matrixFixView));
                nativeSetFixViewMatrix(matrixFixView);
            }
            else {
                XLog.logErrorInfo("cannot found fix view matrix");
            }

            if (STUDIO_NATIVE_VERSION >= 216) {
                final float[] matrixFixViewFollowGazeMatrix = getmInternalGlobalApp().getBrisatoVRManager().getParametersFloatArray("nvr_studio_fg_matrix");
                if (null != matrixFixViewFollowGazeMatrix && matrixFixViewFollowGazeMatrix.length == 16) {
                    XLog.logInfo("found follow gaze matrix: " + Arrays.toString(matrixFixViewFollowGazeMatrix));
                    if (0 == nativeSyncFixViewMatrix(matrixFixViewFollowGazeMatrix, 0/*set*/)) {
                        XLog.logErrorInfo("cannot set follow gaze matrix");
                    }
                }
                else {
                    XLog.logErrorInfo("cannot found follow gaze matrix");
                }
            }
        }
    }

    public void onCreate() {
        globalApplicationCreated();
    }

    /**
     * Runs once, guarded by hasDestroy and synchronized on this instance, which also blocks the
     * synchronized native draw calls while it runs. The fix view is saved and the running flags
     * cleared early, so key and frame paths stop. Then receivers, controllers, IME, effects,
     * scenes, fonts, caches, XUI and GlobalApplication are torn down. hasInit becomes false, so
     * the next onSurfaceCreated rebuilds the managers.
     */
    public synchronized void onDestroy() {
        if (hasDestroy) {
            return;
        }
        hasDestroy = true;

        if (mStartLoader != null && mStartLoader.isLoading()) {
            mStartLoader.onPause();
        }

        unregisterCmdReceiver();
        saveFixViewMatrix();
        mPlistUtil.destroyLoading();
        hideGaze(0);
        dismissInputMethod();
        this.isRunning = false;
        this.hasPaused = true;
        this.hasResumed = false;
        this.hasReqResetTracker = false;

        XLog.logInfo("Render on Destroy: isRunning: " + isRunning + " hasPaused: " + hasPaused + " hasResumed: " + hasResumed + " hasDestroy: " + hasDestroy);

        XLog.debugHelper("Destroy");
        if (mReceiverUtil != null) {
            mReceiverUtil.destroyReceiver();
        }
        if (mControlManager != null) {
            mControlManager.destroyService();
            mControlManager = null;
        }

        mTrackerListener = null;

        SystemInfoDialogUtil.destroy();

        mIMEUtil.destoryIMEAll();


        if (mEffectManager != null) {
            mEffectManager.destroy();
            mEffectManager = null;
        }

        if (mSceneManager != null && !mSceneManager.hasDestroyed()) {
            mSceneManager.destroyAllScenes();
        }

        if (mFontManager != null) {
            mFontManager.destroy();
            mFontManager = null;
        }

        FileUtils.clearCacheFile();

        recyclePreloadIconBitmap();

        XLog.logErrorInfo("on destory destory in GL? " + isGLThread());
        XUI.getInstance().onDestroy();

        isInstanceSkyBox = false;
        mSkyboxInfoLoadThread = null;

        mSceneManager = null;
        projLeft = null;
        projRight = null;
        hasInit = false;

        // Runs inline, because isRunning is already false here.
        destroyGlobalApplicationAndHandler();

        BrisatoStudioUtils.getInstance(mContext).destroy();

        XEngineSceneUtil.getInstance().onDestroy();

        StudioRenderEngine.releaseInstance();
    }

    @Override
    public void onDrawEye(NVREye eye) {

        if (!isEnableDraw()) {
            return;
        }

        // A running scene may draw the eye itself, and returning true skips the default path. With
        // no running scene, the default path still draws.
        if (mRunningScene == null || mRunningScene.isRunning() == false) {

        } else if (mRunningScene.onDrawEye(eye)) {
            return;
        }

        // eye type 0: left, 1: right
        if (eye.getType() == 0 && (projLeft == null || mUpdateNear)) {
            // Single mode builds its own frustum from the display aspect. For a 2560x1440 display
            // the horizontal extent is ±1.778 with vertical ±1, near mNear and far 100. The
            // constant projection uses mDefaultNear and is set only once per surface.
            if (singleMode) {
                projLeft = new float[16];

                int width = mPoint.x;
                int height = mPoint.y;

                android.opengl.Matrix.frustumM(projLeft, 0,
                        width * -1.f / height, width * 1.f / height,
                        -1, 1, mNear, 100);
                mUpdateNear = false;

                if (!mProjMatrixConstSetFlag) {
                    mProjMatrixConstSetFlag = true;
                    float[] defaultProjMatrix = new float[16];
                    android.opengl.Matrix.frustumM(defaultProjMatrix, 0,
                            width * -1.f / height, width * 1.f / height,
                            -1, 1, mDefaultNear, 100);
                    setProjectionConst(defaultProjMatrix, eye.getType());
                }
            } else {
                projLeft = eye.getPerspectiveMatrix();

                if (!mProjMatrixConstSetFlag) {
                    mProjMatrixConstSetFlag = true;
                    setProjectionConst(projLeft, eye.getType());
                }
            }

            setProjection(projLeft, eye.getType());
        } else if (eye.getType() == 1 && projRight == null) {
            projRight = eye.getPerspectiveMatrix();
            setProjection(projRight, eye.getType());
            setProjectionConst(projRight, eye.getType());
        }

        // Position arrays are recreated as zero vectors when a caller has set them to null.
        if (this.positionMatrixLeft == null) {
            this.positionMatrixLeft = new float[]{0, 0, 0};
        }

        if (this.positionMatrixRight == null) {
            this.positionMatrixRight = new float[]{0, 0, 0};
        }

        drawEyeFrame2(eye.getType());
    }

    /**
     * Draws both eyes in one pass. The projections come from the first two eyes, each fetched
     * once, and only the left rotation and position go to native.
     */
    @Override
    public void onDrawMultiView(NVREye[] nvrEyes) {
        if (!isEnableDraw()) {
            return;
        }

        if (mRunningScene != null && mRunningScene.isRunning() && mRunningScene.onDrawMultiView(nvrEyes)) {
            return;
        }

        if (projLeft == null) {
            projLeft = nvrEyes[0].getPerspectiveMatrix();
            setProjection(projLeft, nvrEyes[0].getType());
        }

        if (projRight == null) {
            projRight = nvrEyes[1].getPerspectiveMatrix();
            setProjection(projRight, nvrEyes[1].getType());
        }

        if (this.positionMatrixLeft == null) {
            this.positionMatrixLeft = new float[]{0, 0, 0};
        }

        drawEyeFrameMultiView(rotateMatrixLeft, positionMatrixLeft);
    }

    @Override
    public void onDrawOverlayUI() {

        // Clears colour and depth to transparent black before the native overlay draws.
        GLES20.glClearColor(0, 0, 0, 0);
        GLES20.glClear(GLES20.GL_DEPTH_BUFFER_BIT
                | GLES20.GL_COLOR_BUFFER_BIT);

        nativeOnDrawOverlay();
    }

    /**
     * getSyncFrameCoordSelectPointer returns a native actor pointer. When it is positive and a
     * scene is running, the matching SD actor from XUI gets handleScreenTrigger. finishDrawFrame
     * runs only when drawing is enabled.
     */
    @Override
    public void onFinFrame() {
        if (isEnableDraw()) {

            long sdActor = getSyncFrameCoordSelectPointer();
            if(sdActor > 0 && getRunningScene() != null) {
                XActor actor = XUI.getInstance().findSDActor(sdActor);
                if(actor != null) {
                    actor.handleScreenTrigger();
                }
            }

            finishDrawFrame();
        }
    }

    /**
     * Key-down handling for the pinned scene. Without a scene manager, or when not running or
     * paused, only the launcher's BACK guard applies.
     */
    public final boolean onKeyDown(int keyCode) {
        if (getSceneManager() == null || !isRunning || hasPaused) {
            if (isLauncherKeyBackPressed(keyCode)) {
                XLog.logInfo("Launcher cannot finish-1 on Key Down!");
                return true;
            }
            return false;
        }

        // The OS service can remap the raw key code before the engine's own translation.
        if (mOSService != null) {
            keyCode = mOSService.getBrisatoKeyEvent(keyCode);
        }

        keyCode = ControlManager.translateKeyCode(keyCode);

        XLog.logInfo("handle on keydown in: " + mHandleScene + " keyCode: " + keyCode);

        // During a scene switch or finish, every key down is swallowed and marked handled for the
        // pinned scene.
        if (getSceneManager().isSwitchingScene() || getSceneManager().isFinishingScene()) {
            XLog.logInfo("handle on keydown true due to scene is switching: " + getSceneManager().isSwitchingScene() + " or finishing: "
                    + getSceneManager().isFinishingScene());
            if (mHandleScene != null && mHandleScene.isRunning()) {
                mHandleScene.setHandleKeyDownState(keyCode, true);
            }

            return true;
        }

        // BACK acts on the top dialog first. A "voice" dialog is disabled if it is enabled. A
        // dialog that ignores BACK consumes it only when it also asks to consume it, otherwise
        // BACK falls through. Any other dialog is popped.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            XDialog popDialog = XDialogStackUtil.getCurrentDialog();
            if (popDialog != null && popDialog.getJniPointer() > 0) {
                if (popDialog.getName().equals("voice")) {
                    if (popDialog.isEnabled()) {
                        popDialog.setEnabled(false);
                        return true;
                    }
                } else if (popDialog.getIsIgnoreBackEvent()) {
                    if (popDialog.getIsConsumBackEvent()) {
                        if (mHandleScene != null && mHandleScene.isRunning()) {
                            mHandleScene.setHandleKeyDownState(keyCode, true);
                        }

                        return true;
                    }
                } else {
                    // pull dialog
                    boolean hasPullDialog = XDialogStackUtil.pullDialog();

                    if (hasPullDialog) {
                        XLog.logInfo("has pull dialog");
                        if (mHandleScene != null && mHandleScene.isRunning()) {
                            mHandleScene.setHandleKeyDownState(keyCode, true);
                        }

                        return true;
                    }
                }
            }
        }

        // With a pinned running scene, BACK first closes an input method when auto-hide is on;
        // then system UI keys and the scene's own handler get the key. System UI keys are reported
        // handled even when the scene returns false.
        if (mHandleScene != null && mHandleScene.isRunning()) {
            if (keyCode == KeyEvent.KEYCODE_BACK && isAutoHideIME() && dismissInputMethod()) {
                if (mHandleScene != null && mHandleScene.isRunning()) {
                    mHandleScene.setHandleKeyDownState(keyCode, true);
                }
                return true;
            }

            if (mHandleScene != null && mHandleScene.checkSystemUIKeyEvent(keyCode)) {
                mHandleScene.setHandleKeyDownState(keyCode, false);
                return true;
            }

            boolean result = mHandleScene.onKeyDown(keyCode);
            if (result) {
                mHandleScene.setHandleKeyDownState(keyCode, false);
            }

            if(mHandleScene.isSystemUIKeyEvent(keyCode)){
                result = true;
            }

            return result;
        } else {
            if (isLauncherKeyBackPressed(keyCode)) {
                XLog.logInfo("Launcher cannot finish on Key Down!");
                return true;
            }
        }
        return false;
    }

    /**
     * UI actors registered with XUI's key dispatcher get every key first. Outside the launcher, a
     * key up whose down the pinned scene already handled is consumed without reaching onKeyUp.
     */
    public final boolean onKeyEvent(int keyCode, int action) {
        if (getSceneManager() == null || !isRunning || hasPaused) {
            return false;
        }

        boolean dispatchUIActor=XUI.hasInstance() && XUI.getInstance().getActorKeyDispatcher().dispatchKeyEvent(keyCode,action);
        if(dispatchUIActor) {
            XLog.logInfo("Actor Key Has Dispatched KeyCoe: "+keyCode+" action: "+action);
            return true;
        }

        if (action == KeyEvent.ACTION_DOWN) {
            return onKeyDown(keyCode);
        } else if (action == KeyEvent.ACTION_UP) {
            if (mInternalGlobalApp != null && !mInternalGlobalApp.isLauncher()) {
                if ( mHandleScene != null && mHandleScene.isRunning() && mHandleScene.hasPreviousHandled(keyCode)) {
                    return true;
                }
            }
            return onKeyUp(keyCode);
        }

        return false;
    }

    /**
     * Key-up counterpart of onKeyDown: swallowed during scene switching, otherwise passed to the
     * pinned scene, with system UI keys reported handled.
     */
    public final boolean onKeyUp(int keyCode) {
        if (getSceneManager() == null || !isRunning || hasPaused) {
            if (isLauncherKeyBackPressed(keyCode)) {
                XLog.logInfo("Launcher cannot finish-1 on Key Up!");
                return true;
            }
            return false;
        }

        if (getSceneManager().isSwitchingScene() || getSceneManager().isFinishingScene()) {
            XLog.logInfo("handle on keydup true due to scene is switching: " + getSceneManager().isSwitchingScene() + " or finishing: "
                    + getSceneManager().isFinishingScene());
            return true;
        }
        if (mHandleScene != null && mHandleScene.isRunning()) {
            boolean result = mHandleScene.onKeyUp(keyCode);
            if( result == false && mHandleScene.isSystemUIKeyEvent(keyCode)){
                result = true;
            }
            return result;
        } else {
            if (isLauncherKeyBackPressed(keyCode)) {
                XLog.logInfo("Launcher cannot finish on Key Up!");
                return true;
            }
        }
        return false;
    }

    /**
     * Ignored unless the renderer is running and XUI is alive, and also when it is already paused
     * without a resume since. Steps run in this order: the current scene is recorded and the fix
     * view saved, receivers and controllers stop, GlobalApplication pauses on the caller's thread,
     * native pauses, and then either the StartLoader or the scene manager pauses, depending on
     * whether startup loading is still active.
     */
    public void onPause() {
        Log.d(XLog.TAG, "===================== Renderer on Pause: " + isRunning + " hasPaused: " + hasPaused + " hasResumed: " + hasResumed);
        if (!isRunning || (!hasResumed && hasPaused) || !XUI.hasInstance() || XUI.getInstance().hasDestroy()) {
            return;
        }

        hasPaused = true;
        hasResumed = false;

        if (mSceneManager != null) {
            mSceneManager.updateCurrentScene();
        }

        saveFixViewMatrix();
        unregisterCmdReceiver();
        if (mReceiverUtil != null) {
            mReceiverUtil.destroyReceiver();
        }
        if (mControlManager != null) {
            mControlManager.onPause();
        }

        if (XUI.getInstance() != null && XUI.getInstance().getGazeAnimationManager() != null && XUI.getInstance().getGazeAnimationManager().isEnableGazeAnim()) {
            XUI.getInstance().getGazeAnimationManager().resetAnimation();
        }

        if (mInternalGlobalApp != null && !hasDestroy) {

            Log.d(XLog.TAG, "GA: onPause");

            // state 2: paused
            if (mInternalGlobalApp.getState() != GlobalApplication.STATE_PAUSE) {
                mInternalGlobalApp.setState(GlobalApplication.STATE_PAUSE);
                mInternalGlobalApp.onPause();
            }
        }

        mPlistUtil.cancelLoading();

        nativePause();

        if (mStartLoader != null && mStartLoader.isLoading()) {
            mStartLoader.onPause();
        } else if (mSceneManager != null) {
            mSceneManager.pauseScene();
        }

        // A pause caused by starting another app activity notifies the GlobalApplication; any
        // other pause resets its switch flag.
        if (getmInternalGlobalApp() != null) {
            if (getmInternalGlobalApp().isStartingAppActivity) {
                getmInternalGlobalApp().notifyActivityStarted();
            } else {
                getmInternalGlobalApp().resetSwitchActivityFlag();
            }
        }
    }


    /**
     * Updates the SLAM mode and refreshes the log flags even when not running. Then, while running
     * and focused, it advances startup and resource loading, checks readiness, snapshots the
     * scene, syncs controllers, runs selection checks every 50 ms and gaze distance every 100 ms,
     * runs animations, queued GL runnables and the scene update with a capped deltaTime, refreshes
     * head rotation and position, and hands the composed matrices to prepareDrawFrame2 when
     * drawing is enabled.
     */
    @Override
    public void onPreFrame(HeadInfo headInfo) {
        if (headInfo != null) {
            BrisatoStudioUtils.SLAM_MODE mode;
            mode = mTrackerManager.checkTrackerState(headInfo);
            if (mode != mSlamMode) {
                mSlamMode = mode;
                XLog.logErrorInfo("SET SLAM MODE: " + mSlamMode.ordinal());
                setEnableSLAM(mSlamMode.ordinal());
            }

            isIARMapping = mTrackerManager.getIARMapping(headInfo);
        }

        isEnableLog = XLog.isEnableLog();
        isEnablePerformanceStatis = XStatUtil.isPerformanceLog;

        if (!isRunning) {
            XLog.logInfo("onPreFrame failed due to not running");
            return;
        }

        if (!mWindowFocus) {
            return;
        }

        // Taken once, so the whole frame agrees on whether startup loading is active.
        boolean isStartLoaderLoading = (mStartLoader != null && mStartLoader.isLoading()) ? true : false;

        //当前时间
        long now = System.nanoTime();

        // clearASyncLoader and onPreframeNative run whenever the StartLoader has a pause request.
        if (mStartLoader.hasReqPause()) {
            if (isEnableLog) {
                XLog.logInfo("prepare pause async loader");
            }
            clearASyncLoader();
            onPreframeNative();
        }

        // 外层确认资源异步加载状态
        if (mResourceLoader != null) {
            mResourceLoader.checkLoaderState();
        }

        // config value 49 is the pattern check state, 2 means still detecting
        if (isRenderingReady == false) {
            isRenderingReady = (getBrisatoVRService().getIntValue(49) != 2) ? true : false;
            if (isRenderingReady == false) {
                XLog.logInfo("rendering is not ready: " + getBrisatoVRService().getIntValue(49));
            }
        }

        if (mEffectManager != null) {
            mEffectManager.checkFadeEffectState();
        }

        if (isStartLoaderLoading) {
            mStartLoader.onLoading();
        }

        // Snapshot taken under this instance's lock; the rest of the frame uses mCurrentScene even
        // if mRunningScene changes meanwhile.
        synchronized (this) {
            mCurrentScene = mRunningScene;
        }


        // Controller quaternions sync only with a valid rotation, no startup loading, a scene and
        // a connected controller. Drag increments are multiplied by 180/3.14 and negated, so an x
        // increment of 0.5 sets the scene's type-0 external rotation to about -28.66.
        if (isRunning && isValidRotMatrix && !isStartLoaderLoading && mCurrentScene != null && mControlManager != null && mControlManager.hasDeviceConntected()) {
            mControlManager.syncQuatEvent();

            if (this.isControllerDragEnable()) {
                if (mRunningScene != null && isRunning && mRunningScene.isRunning()) {
                    float[] vec = mControlManager.getDragRotateIncrease();
                    mRunningScene.setExternalRotate(-(180 * vec[0]) / 3.14f, 0);
                    mRunningScene.setExternalRotate(-(180 * vec[1]) / 3.14f, 1);
                }
            }
        }

        if (isRunning && !isStartLoaderLoading && mCurrentScene != null) {
            // The 50 ms throttle (50,000,000 ns) covers the selection checks, the reset tip and
            // gaze follow.
            if (now - lastCheckSceneTime >= 50000000) {
                if (isRunning && XUI.hasInstance() && XUI.getInstance().getGazeAnimationManager() != null) {
                    XUI.getInstance().getGazeAnimationManager().preGazeEventState();
                }

                // The SD path needs SD started, a valid rotation and readiness. The legacy path
                // runs sceneCheck without those conditions.
                if (isEnableSD == true) {
                    if (isStartSD && isValidRotMatrix && isRenderingReady == true) {
                        if (isEnablePerformanceStatis) {
                            XStatUtil.getInstance().beginPerformanceStatis();
                        }

                        checkSceneUISD();

                        if (isEnablePerformanceStatis) {
                            XStatUtil.getInstance().endPerformanceStatis("Scene " + mCurrentScene.getSceneCustomName() + " SD cost too much time", 3);
                        }
                    }
                } else {
                    if (isEnablePerformanceStatis) {
                        XStatUtil.getInstance().beginPerformanceStatis();
                    }

                    sceneCheck();

                    if (isEnablePerformanceStatis) {
                        XStatUtil.getInstance().endPerformanceStatis("Scene " + mCurrentScene.getSceneCustomName() + " check selection cost too much time", 5);
                    }
                }

                if (mRunningScene != null && isValidRotMatrix && isRunning && mRunningScene.isRunning() && isEnableFixview) {
                    mRunningScene.handleResetTip();
                }

                if (mRunningScene != null && isRunning && mRunningScene.isRunning()) {
                    mRunningScene.handleGazeFollow();
                }

                lastCheckSceneTime = now;
            }

        }

        //XAnimation管理器
        if (isRunning && XUI.hasInstance() && XUI.getInstance().getAnimationManager() != null) {
            XUI.getInstance().getAnimationManager().checkAnimationState(now);
        }

        if (isRunning && XUI.hasInstance() && XUI.getInstance().getGazeAnimationManager() != null) {
            XUI.getInstance().getGazeAnimationManager().postGazeEventState();
            XUI.getInstance().getGazeAnimationManager().onUpdate(now);
        }

        XUI.getInstance().sysncRenderDrawCalls_RenderThread();

        if (StudioRenderEngine.getInstance() != null) {
            StudioRenderEngine.getInstance().onUpdate();
        }

        // Runnables registered on the view run every frame while the renderer is running; null
        // entries are skipped.
        List<Runnable> glRunnables = brisatoVRView.getGLRunnableList();

        for (int i = 0; i < glRunnables.size(); i++) {
            if (isRunning && glRunnables.get(i) != null) {
                glRunnables.get(i).run();
            }
        }

        // Frame time is capped at 1/60 s: a 33 ms gap gives 0.0166667 and a 10 ms gap gives 0.01.
        // The first frame measures from construction time, which the cap also bounds.
        deltaTime = Math.min(0.016666668f, (now - lastFrameTime) / 1000000000.0f);
        // 刷新上一次刷新的时间
        lastFrameTime = now;

        if (!isStartLoaderLoading && mCurrentScene != null && isRunning && mCurrentScene.isRunning()) {

            if (isEnablePerformanceStatis) {
                XStatUtil.getInstance().beginPerformanceStatis();
            }

            // The head view and position reach the scene before its update with the capped
            // deltaTime.
            mCurrentScene.onPreFrame(headInfo.getHeadView(), headInfo.getPosition());

            mCurrentScene.onUpdate(deltaTime);

            if (isEnablePerformanceStatis) {
                XStatUtil.getInstance().endPerformanceStatis("Scene" + mCurrentScene.getSceneCustomName() + " update cost too much time", 50);
            }

            if (isRunning == true) {
                if (isEnablePerformanceStatis) {
                    XStatUtil.getInstance().beginPerformanceStatis();
                }
                if (XUI.hasInstance()) {
                    XUI.getInstance().getActionManager().UIAct(deltaTime);
                }
                if (isEnablePerformanceStatis) {
                    XStatUtil.getInstance().endPerformanceStatis("UIAct cost too much", 10);
                }
            }
        }

        if (isEnablePerformanceStatis) {
            XStatUtil.getInstance().beginPerformanceStatis();
        }
        // Batched UI commands run every frame, including during startup loading, which is passed
        // in.
        UIManager.getInstance().batchProcessSequenceCommands(isStartLoaderLoading);
        if (isEnablePerformanceStatis) {
            if (mCurrentScene != null) {
                XStatUtil.getInstance().endPerformanceStatis("Scene " + mCurrentScene.getSceneCustomName() + " batch process commands", 10);
            } else {
                XStatUtil.getInstance().endPerformanceStatis("Init batch process commands", 10);
            }
        }

        // Every 100 ms the native gaze distance is clamped to the scene's maximum, or to
        // mGazeDistanceMax when the scene reports no positive one. For example, 150 with a scene
        // maximum of 0 and the default cap of 100 gives 100, pushed as -100 unless mATWShowPoint
        // is set.
        if (isRunning && !isStartLoaderLoading && now - lastGazeDistanceTime >= 100000000) {
            curGazeDistance = getGazeDistance();

            maxDistance = 100.0f;
            if (mCurrentScene != null && mCurrentScene.isRunning()) {
                maxDistance = mCurrentScene.getGazeMaxDistance();
            }


            if (maxDistance <= 0) {
                maxDistance = mGazeDistanceMax;
            }

            if (curGazeDistance > maxDistance) {
                curGazeDistance = maxDistance;
            }

            if (oldGazeDistance != curGazeDistance) {
                oldGazeDistance = curGazeDistance;
                brisatoVRView.getGaze().setDistance(curGazeDistance * (mATWShowPoint ? 1.f : -1.f));
            }

            // Refreshes the cached Z rotation before the gaze position query uses it. Newer native
            // versions fill gazePosition in place; older ones return a new array, which replaces
            // it when non-null.
            getTrackerZRotation();
            if (STUDIO_NATIVE_VERSION >= 210) {
                getGazeDistancefloatArray2(gazePosition, zRotation);
            }
            else {
                float[] gazeDistance = getGazeDistancefloatArray(zRotation);

                if (gazeDistance != null) {
                    gazePosition = gazeDistance;
                }
            }

            getGridViewSimpleShowState();

            lastGazeDistanceTime = now;
        }

        if (isRunning) {

            checkBrisatoService();

            // During startup preloading, the preloading matrix replaces the left rotation and
            // counts as valid; otherwise the tracker fills both eye matrices.
            if (mStartLoader != null && mStartLoader.isInPreloading()) {
                rotateMatrixLeft = mStartLoader.getPreloadingMatrix();
                isValidRotMatrix = true;
            } else if(headInfo != null) {
                isValidRotMatrix = mTrackerManager.getEyeRotation(rotateMatrixLeft, rotateMatrixRight, headInfo);
            }

            // A rotation counts as valid only if the tracker reports it so and its bottom-right
            // element is above 0.99; it is 1 for a rigid transform, so a zero matrix fails. The
            // switch between valid and invalid is logged once each way.
            if (isValidRotMatrix
                    && (rotateMatrixLeft == null || !(rotateMatrixLeft[15] <= 0.99f))) {
                if(isLogRotPosMatrix) {
                    Log.i(XLog.TAG, "Rot Matrix Left: " + Arrays.toString(rotateMatrixLeft));
                    Log.i(XLog.TAG, "Rot Matrix Right: " + Arrays.toString(rotateMatrixRight));
                }
                if (hasLogInvalidRot) {
                    Log.d(XLog.TAG, "Got Valid Rotation Matrix Left: " + Arrays.toString(rotateMatrixLeft));
                    Log.d(XLog.TAG, "Got Valid Rotation Matrix Right: " + Arrays.toString(rotateMatrixRight));
                    hasLogInvalidRot = false;
                }

                isValidPosMatrix = mTrackerManager.getEyePosition(positionMatrixLeft, positionMatrixRight, headInfo);
                if (isValidPosMatrix && isLogRotPosMatrix) {
                    Log.d(XLog.TAG, "Position Matrix Left: " + Arrays.toString(positionMatrixLeft));
                    Log.d(XLog.TAG, "Position Matrix Right: " + Arrays.toString(positionMatrixRight));
                }
            } else {
                if (hasLogInvalidRot == false) {
                    Log.w(XLog.TAG, "Invalid rotation Matrix: " + Arrays.toString(rotateMatrixLeft));
                    hasLogInvalidRot = true;
                }

                isValidRotMatrix = false;
            }
        }

        if (isEnableDraw() && headInfo != null) {

            // Without sensors the head rotation becomes identity, and the touch angles applied
            // further down are the only rotation.
            if (mInternalGlobalApp != null && !mInternalGlobalApp.getIsUseSensor()) {
                android.opengl.Matrix.setIdentityM(rotateMatrixLeft, 0);
                android.opengl.Matrix.setIdentityM(rotateMatrixRight, 0);
            }

            // A scene that fixes its camera keeps a stored rotation. When it has none yet, the
            // current left matrix is handed to setFixedCurrentCameraRotate, and the stored one is
            // then copied over the head rotation.
            if (mInternalGlobalApp != null && mInternalGlobalApp.getIsUseSensor() == true && mRunningScene != null && mRunningScene.isFixedCurrentRotate() == true) {
                float[] currentRotateMatrix = mRunningScene.getFixedCurrentCameraRotate();
                if (currentRotateMatrix == null) {
                    currentRotateMatrix = rotateMatrixLeft;
                    mRunningScene.setFixedCurrentCameraRotate(currentRotateMatrix);
                }
                System.arraycopy(currentRotateMatrix, 0, rotateMatrixLeft, 0, 16);
            }

            // apply the scene's external rotation: around Y first, then around X
            if (mRunningScene != null) {
                // rotateMatrixLeft becomes X · (head · Y), with mTemp holding head · Y; only the
                // left-eye matrix receives this rotation.
                android.opengl.Matrix.setIdentityM(externalRotateMatrix, 0);
                android.opengl.Matrix.rotateM(externalRotateMatrix, 0, mRunningScene.getExternalRotate(1), 0, 1, 0);
                android.opengl.Matrix.multiplyMM(mTemp, 0, rotateMatrixLeft, 0, externalRotateMatrix, 0);

                android.opengl.Matrix.setIdentityM(externalRotateMatrix, 0);
                android.opengl.Matrix.rotateM(externalRotateMatrix, 0, mRunningScene.getExternalRotate(0), 1, 0, 0);
                android.opengl.Matrix.multiplyMM(rotateMatrixLeft, 0, externalRotateMatrix, 0, mTemp, 0);
            }

            // Touch rotation, only without sensors: anglez about Z, then anglex about Y and angley
            // about X, applied to both eyes.
            if (mInternalGlobalApp != null && mInternalGlobalApp.getIsUseSensor() == false) {
                android.opengl.Matrix.rotateM(rotateMatrixLeft, 0, anglez, 0, 0, 1);
                android.opengl.Matrix.rotateM(rotateMatrixLeft, 0, anglex, 0, 1, 0);
                android.opengl.Matrix.rotateM(rotateMatrixLeft, 0, angley, 1, 0, 0);
                android.opengl.Matrix.rotateM(rotateMatrixRight, 0, anglez, 0, 0, 1);
                android.opengl.Matrix.rotateM(rotateMatrixRight, 0, anglex, 0, 1, 0);
                android.opengl.Matrix.rotateM(rotateMatrixRight, 0, angley, 1, 0, 0);
            }

            // In the isOculusEnv environment, native gets as head view the left rotation with
            // element 12 (the x translation) averaged between the eyes; otherwise it gets the
            // tracker's internal head view.
            if (BrisatoVR.isOculusEnv()) {
                float[] monoRotation = new float[16];
                System.arraycopy(rotateMatrixLeft, 0, monoRotation, 0, 16);
                monoRotation[12] = (rotateMatrixLeft[12] + rotateMatrixRight[12]) / 2;
                prepareDrawFrame2(monoRotation, rotateMatrixLeft, rotateMatrixRight, positionMatrixLeft, positionMatrixRight);
            } else {
                prepareDrawFrame2(headInfo.getHeadViewInternal(), rotateMatrixLeft, rotateMatrixRight, positionMatrixLeft, positionMatrixRight);
            }
        }

    }

    @Override
    public void onRendererShutdown() {
        XLog.logErrorInfo("on render shutdown");
    }

    /**
     * Runs only while the renderer is running and initialised, and only if it is not already
     * resumed or a pause happened. isRenderingReady is cleared so drawing waits for the readiness
     * check again. Receivers, fonts, controllers and native resume, GlobalApplication is
     * reattached and its onResume posted to the handler thread. Then the StartLoader resumes, or
     * the stored resume scene starts, or the paused scene resumes.
     */
    public void onResume() {
        Log.d(XLog.TAG, "===================== Renderer on Resume: " + isRunning + " hasPaused: " + hasPaused + " hasResumed: " + hasResumed);
        if (!(isRunning && hasInit == true && (hasResumed == false || hasPaused == true))) {
            return;
        }

        hasPaused = false;
        hasResumed = true;
        XLog.logInfo("[Scene] onResume: " + mSceneManager.getPausedScene());

        isWaitSceneLoading = true;
        isRenderingReady = false;


        if (getmInternalGlobalApp() != null) {
            getmInternalGlobalApp().notifyActivityStarted();
        }
        loadFixViewMatrix();
        registerCmdReceiver();
        if (mReceiverUtil != null) {
            mReceiverUtil.initReceiver();
        }

        if (mFontManager != null) {
            mFontManager.loadSysLanguageFont();
        }

        if (mControlManager != null) {
            mControlManager.onResume();
        }

        nativeResume();

        if (mInternalGlobalApp != null) {

            if (brisatoVRActivity != null) {
                mInternalGlobalApp.setContext(brisatoVRActivity);
                mInternalGlobalApp.setIntent(brisatoVRActivity.getIntent());
            } else {
                mInternalGlobalApp.setContext(mContext);
            }

            mInternalGlobalApp.setHandler(mHandler);
            mInternalGlobalApp.setRenderer(this);

            dispatchMainHandlerRunnable(new Runnable() {
                @Override
                public void run() {
                    if (mInternalGlobalApp != null) {

                        Log.d(XLog.TAG, "GA: onResume");

                        // state 1: resumed
                        if (mInternalGlobalApp.getState() != GlobalApplication.STATE_RESUME) {
                            mInternalGlobalApp.setState(GlobalApplication.STATE_RESUME);
                            mInternalGlobalApp.onResume();
                        }
                    }
                }
            });
        } else {
            // Without a GlobalApplication, one is adopted from XEngineSceneUtil through
            // initGlobalApplication; its onResume is not called here.
            initGlobalApplication();
        }

        // While startup loading is still active, only the StartLoader resumes; plist loading and
        // the scene resume are skipped.
        if (isRunning && mStartLoader.isLoading()) {
            isWaitSceneLoading = false;
            mStartLoader.onResume();
            return;
        }


        mPlistUtil.resumeLoading();

        if (isRunning && mSceneManager != null) {
            if (mResumeScene != null) {
                XLog.logInfo("start resume scene: " + mResumeScene);
                mSceneManager.startSceneOnResume(mResumeScene);
                mResumeScene = null;
            } else if (mSceneManager != null) {
                mSceneManager.resumeScene();
            }
        } else {
            XLog.logErrorInfo("resume error: " + isRunning + " scene manager: " + mSceneManager);
        }
    }

    /**
     * Lets the StartLoader finish its startup phase and logs the time from activity or view start.
     */
    public void onSceneLoadFinished() {
        if (mStartLoader != null && mStartLoader.isLoading()) {
            mStartLoader.onSceneLoaded();
        }

        if (this.getBrisatoVRActivity() != null) {
            long startTime = this.getBrisatoVRActivity().getStartTime();
            Log.d(XLog.TAG, "[Performance] APP START TIME: " + (System.currentTimeMillis() - startTime) + " ms");
        } else if (this.getBrisatoVRView() != null) {
            long startTime = this.getBrisatoVRView().getStartTime();
            Log.d(XLog.TAG, "[Performance] APP VIEW START TIME: " + (System.currentTimeMillis() - startTime) + " ms");
        }
    }

    /**
     * Lets the running scene react to frame submission; returns null in both branches.
     */
    @Override
    public  float[]                 onSubmitFramePose(){
        if(!isEnableDraw()){
            return null;
        }

        if(mRunningScene != null && mRunningScene.isRunning()){
            mRunningScene.onSubmitFrame();
        }
        return null;
    }

    @Override
    public void onSurfaceChanged(int width, int height) {
        Log.d(TAG, "onSurfaceChanged() called with: w = [" + width + "], h = [" + height + "]");
        reSize(width, height);
    }

    /**
     * Marks the renderer running first, so the dispatch calls below post to the handler thread
     * rather than run inline. Handler, GlobalApplication, XUI and assets are initialised again,
     * and each skips work already done. The GL thread id is recorded, and the native side is
     * initialised with the IPD before the version-gated settings are pushed.
     */
    @Override
    public void onSurfaceCreated(EGLConfig eglConfig) {
        this.isRunning = true;
        this.hasPaused = false;
        this.hasResumed = true;

        Log.d(TAG, "================ onSurfaceCreated() called with: eglConfig = [" + eglConfig + "] isRunning: "
                + isRunning + " hasPaused: " + hasPaused + " hasResumed: " + hasResumed);

        initGlobalApplicationAndHandler();

        XUI.getInstance().initUI(brisatoVRView, this);

        InitAssertMgr(mAssetManager);

        sGLThreadId = Thread.currentThread().getId();

        float[] config = brisatoVRView.getNVRConfigArray();
        float ipd;

        // Default IPD in metres: 0.06515 in the isOculusEnv environment and 0.064 otherwise. A
        // configured value is used only strictly between 0.055 and 0.07, so 0.063 is taken while
        // 0.08 is logged and ignored.
        if (BrisatoVR.isOculusEnv()) {
            ipd = 0.06515f;
        } else {
            ipd = 0.064f;
        }

        // config index 16 holds the IPD
        if (config != null && config.length > 16) {
            if (config[16] > 0.055 && config[16] < 0.07) {
                ipd = config[16];
            } else {
                XLog.logErrorInfo("invalid ipd value: " + config[16]);
            }
        }

        long startTimeMillis = System.currentTimeMillis();

        Log.d(XLog.TAG, "Brisato Studio IPD: " + ipd);


        // The service version string is parsed to an int, 0 when missing or unparseable; it is
        // sent only from native version 222.
        int oServiceVersion = 0;
        if (mOSService != null) {
            String serviceVersionCode = mOSService.getServiceVersionCode();
            if (serviceVersionCode != null) {
                try {
                    oServiceVersion = Integer.parseInt(serviceVersionCode);
                } catch (Exception e) {
                    oServiceVersion = 0;
                }
            }
        }

        // Must be read before any version-gated call below; until now every gate saw 0.
        STUDIO_NATIVE_VERSION = getStudioNativeVersion();

        Log.d(XLog.TAG, ">>>>> READ NATIVE VERSION: " + STUDIO_NATIVE_VERSION);

        if (STUDIO_NATIVE_VERSION >= 222) {
            setOServiceVersion(oServiceVersion);
        }

        init(ipd);

        StudioRenderEngine.createInstance();
        if (mFontManager == null) {
            mFontManager = new FontManager();
        }
        StudioRenderEngine.getInstance().refreshSystemLanguage(getFontManager().getCurrentOSLanguage());

        if (transitionAnimManager == null) {
            transitionAnimManager = new TransitionAnimManagerNative();
        }

        // Initialises the transition animations natively on this GL thread; the mobile environment
        // flag follows when an activity exists.
        transitionAnimManager.nativeInit();

        if(getBrisatoXRActivity() != null ){
            transitionAnimManager.isMobileEnv(getBrisatoXRActivity().isMobileEnv());
        }

        // 初始化LocalRotPos数据。
        if (getBrisatoVRService().isSptLocalRotPos()) {
            Log.d(XLog.TAG, "Brisato Studio Support Local Parameters");
            StudioRenderEngine.getInstance().syncLocalRotPosData(getBrisatoVRService().getLocalRotPosData());
        } else {
            Log.d(XLog.TAG, "Brisato Studio NOT Support Local Parameters");
        }

        if (STUDIO_NATIVE_VERSION >= 219) {
            setPerformanceLevel(mPerformanceLevel);
        }

        if (mInternalGlobalApp != null) {
            setNeedRot(mInternalGlobalApp.isNeedRot());
        }

        // Loaded here because isRunning is now true, which loadStudioConfiguration requires.
        loadStudioConfiguration();
        //初始化fix
        loadFixViewMatrix();

        XLog.logInfo("[Performance] init configuration time cost: " + (System.currentTimeMillis() - startTimeMillis) + " ms");

        if (mEffectManager == null) {
            mEffectManager = new EffectManagerNative(this);
        }

        mEffectManager.nativeInit();

        if (hasInit == false) {
            // reInit
            XLog.logInfo("reInit in Render");
            // After onDestroy cleared hasInit, the destroyed managers are rebuilt. The skybox
            // config loads synchronously here rather than on a thread, and the projections are
            // dropped.
            hasDestroy = false;

            if (mFontManager == null) {
                mFontManager = new FontManager();
            }

            if (mSceneManager == null) {
                mSceneManager = new XBaseSceneManager(this, brisatoVRView);
                mSceneManager.initLauncherScene();
            }

            if (mReceiverUtil == null) {
                mReceiverUtil = new ReceiverUtil();
            }
            mReceiverUtil.initReceiver();


            if (mSysUIManager == null) {
                mSysUIManager = new SystemUIManager(this);
            }

            realLoadSkyboxConfig();

            if (mControlManager == null) {
                mControlManager = new ControlManager(this);
            } else if (mControlManager.hasPaused()) {
                mControlManager.onResume();
            }
            startControlService();
            projLeft = null;
            projRight = null;
        }

        // Refreshes the nine-axis controller's device and controller state for the new surface
        // when such a controller exists.
        if (mControlManager.getNineAxisController() != null) {
            mControlManager.getNineAxisController().refreshDeviceState();

            mControlManager.getNineAxisController().refreshControllerState(-1, NVRAction.NACTION_HAND_TYPE.NONE, "RefreshSurfaceCreated");
        }

        // GlobalApplication.onCreate now runs on the handler thread, since isRunning is true. It
        // runs only when the state is not already STATE_CREATE and the renderer is not paused.
        onCreate();

        // Installed once. A custom listener set through setCustomResetTrackerListener can consume
        // the reset. Otherwise the reset runs on the GL thread with at most one queued at a time:
        // view rotation and gaze following are cancelled, the head tracker and controller reset,
        // the joystick rotation fixed, and a nine-axis dialog on top is dismissed.
        if (mTrackerListener == null && brisatoVRView != null) {
            XLog.logInfo("===== set Tracker Listener");

            mTrackerListener = new NVRTrackerListener() {
                @Override
                public void onResetTrigger(boolean isButtonTrigger) {

                    if (mTrackerCustomListener != null) {
                        if (mTrackerCustomListener.onResetTriggered()) {
                            return;
                        }
                    }
                    if (brisatoVRView != null) {
                        if (!hasReqResetTracker) {
                            hasReqResetTracker = true;
                            brisatoVRView.queueEvent(new Runnable() {
                                @Override
                                public void run() {
                                    XLog.logInfo("============== on Reset Trigger");
                                    cancelRotateView();
                                    if (mRunningScene != null && mRunningScene.isRunning()) {
                                        mRunningScene.cancelFollowGaze();
                                    }
                                    getBrisatoVRService().resetHeadTracker();
                                    mControlManager.resetController();

                                    fixedJoyStickRotate();

                                    XActor popDialog = XDialogStackUtil.getCurrentDialog();
                                    if (popDialog != null && popDialog.getJniPointer() > 0) {
                                        if (("nineAxisDialog").equals(popDialog.getName())) {
                                            XDialogStackUtil.pullDialog();
                                        }
                                    }
                                    hasReqResetTracker = false;
                                }
                            });
                        }
                    }
                }
            };

            brisatoVRView.setNVRTrackerListener(mTrackerListener);
            brisatoVRView.interceptTrackerReset(true);
        }

        if (mStartLoader == null) {
            mStartLoader = new StartLoader(this);
        }

        // Startup loading begins on every surface creation.
        mStartLoader.startLoading();

        // The overlay renders into a 480x540 framebuffer object, sits at the origin at half size,
        // and stays disabled until setOverlayUIEnable turns it on.
        brisatoVRView.getOverlayUI().setUseFBOMode(true, 480, 540);
        brisatoVRView.getOverlayUI().setPosition(0.f, 0.f);
        brisatoVRView.getOverlayUI().setSize(0.5f, 0.5f);
        brisatoVRView.getOverlayUI().setEnabled(false);

        setSingleMode(singleMode);

        Log.d(XLog.TAG, new StringBuffer().append("[Performance] init render cost: ").append(System.currentTimeMillis() - startTimeMillis).append(" ms").toString());
    }

    /**
     * Losing focus stops frame work and drawing through mWindowFocus; the controller manager is
     * told as well.
     */
    public void onWindowFocusChanged(boolean hasFocus) {
        XLog.logInfo("=============== on Window Focus Changed: " + hasFocus + " ===============");
        this.mWindowFocus = hasFocus;
        if (mControlManager != null) {
            mControlManager.setFocus(hasFocus);
        }
    }

    /**
     * Zeroes the touch angles, so the view returns to the sensor-free identity orientation.
     */
    public void recenter() {
        anglez = 0;
        anglex = 0;
        angley = 0;
    }

    public void recyclePreloadIconBitmap() {
        if (mPreloadBitmap != null && mPreloadBitmap.isRecycled() == false) {
            mPreloadBitmap.recycle();
        }

        mPreloadBitmap = null;
    }

    public void refreshCurrentScene() {
        synchronized (this) {
            synchronized (this) {
                mRunningScene = getRunningScene();
            }
        }
    }

    public void removeSyncFrameCoordListener(NVRSyncFrameCoordListener listener){
        if(null == listener){
            return;
        }
        mNVRSyncFrameCoordListeners.remove(listener);
    }

    /**
     * Stores the callback for afterDestroyNative, then destroys. A second request after
     * destruction only replaces the stored callback, because onDestroy returns early.
     */
    public void requestDestroy(Runnable callback, Handler handler) {
        mDestroyCallback = callback;
        mDestroyCallbackHandler = handler;
        onDestroy();
    }

    /**
     * Drops the cached projections so the next draw fetches the default FOV matrices.
     */
    public void resetFov() {
        getBrisatoVRService().resetFov();
        projLeft = null;
        projRight = null;
    }

    /**
     * Saves the native fix view matrix, and from version 216 also the follow-gaze matrix, into the
     * VR manager's parameters so loadFixViewMatrix can restore them. Called on pause and destroy,
     * and only when both fix view flags are on.
     */
    public void saveFixViewMatrix() {
        if (getmInternalGlobalApp() != null
                && getmInternalGlobalApp().getBrisatoVRManager() != null
                && isEnableFixviewGlobal
                && isEnableFixview
        ) {
            final float[] matrixFixView = nativeGetFixViewMatrix();

            if (matrixFixView != null && matrixFixView.length > 0) {
                XLog.logInfo("save fix view: " + Arrays.toString(matrixFixView));
                getmInternalGlobalApp().getBrisatoVRManager().setParametersFloatArray("nvr_studio_fixview_matrix", matrixFixView);
            } else {
                XLog.logErrorInfo("cannot get fix view matrix");
            }

            final float[] matrixFixViewFollowGazeMatrix = new float[16];
            if (STUDIO_NATIVE_VERSION >= 216) {
                if (nativeSyncFixViewMatrix(matrixFixViewFollowGazeMatrix, 1/*Get*/) > 0) {
                    XLog.logInfo("save follow gaze matrix: " + Arrays.toString(matrixFixViewFollowGazeMatrix));
                    getmInternalGlobalApp().getBrisatoVRManager().setParametersFloatArray("nvr_studio_fg_matrix", matrixFixViewFollowGazeMatrix);
                }
                else {
                    XLog.logErrorInfo("cannot get follow gaze matrix");
                }
            }
        }
    }

    public void setCameraPosition(float cx, float cy, float cz) {
        setCameraInfo(cx, cy, cz);
    }

    public void setControllerDragEnable(boolean enable) {
        if (mControlManager != null && mControlManager.hasDeviceConntected()) {
            mControlManager.setControllerDragEnable(enable);
        }
    }

    public void setCustomOneTimeFont(final String abspath, final int type) {
        getBrisatoVRView().queueEvent(new Runnable() {
            @Override
            public void run() {
                nativeSetUseOneTimeFont(abspath, type);
            }
        });
    }

    public void setCustomResetTrackerListener(XBaseScene.OnResetTrackerListener listener) {
        this.mTrackerCustomListener = listener;
    }

    public void setEnableOriginalRotationMatrix(boolean isUseOriginMatrix){
        if(getBrisatoVRService() == null) {
            return;
        }

        getBrisatoVRService().setEnableOriginalRotationMatrix(isUseOriginMatrix);
    }

    public void setEnableSystemDialog(boolean enable) {
        isEnableSystemDialog = enable;
        if (getControlManager() != null) {
            getControlManager().setEnableSystemDialog(isEnableSystemDialog);
        }

        if (mReceiverUtil != null) {
            mReceiverUtil.setEnableSystemDialog(isEnableSystemDialog);
        }
    }

    public void setExternalRotateMatrix(float angle, int type) {
        if (mRunningScene != null && mRunningScene.isRunning()) {
            mRunningScene.setExternalRotate(angle, type);
        }
    }

    /**
     * Ignores non-positive distances but always logs the value in effect.
     */
    public void setGazeMaxDistance(float distance) {
        if (distance > 0) {
            mGazeDistanceMax = distance;
        }
        Log.d(XLog.TAG, "set gaze MAX distance: " + this.mGazeDistanceMax);
    }

    public void setIsEnableNativeSyncFrameCoord(boolean enable) {
        this.isEnableNativeSyncFrameCoord = enable;
    }

    /**
     * Accepts 0 < near <= 3 when it differs from the current value. For example 0.5 is applied and
     * marks the projection for rebuild, while 0, 3.5 or the same value are ignored.
     */
    public void setNear(float near) {
        if (!(near <= 0) && !(near > 3) && near != mNear) {
            mNear = near;
            mUpdateNear = true;
        }
    }

    /**
     * isLine follows the connection state as well.
     */
    public void setNineAxisConnected(boolean nineAxisConnected) {
        isNineAxisConnected = nineAxisConnected;
        isLine = nineAxisConnected;
    }

    public void setOverlayUIEnable(boolean enable) {
        brisatoVRView.getOverlayUI().setEnabled(enable);
    }

    /**
     * Only has an effect when the renderer was built with an activity; a null result sends just
     * the code.
     */
    public void setResult(int resultCode, Intent result) {
        if (this.getBrisatoVRActivity() != null) {
            if (result != null) {
                this.getBrisatoVRActivity().setResult(resultCode, result);
            } else {
                this.getBrisatoVRActivity().setResult(resultCode);
            }
        }
    }

    public void setRotZAngle(float angle) {
        setRotAngle(angle);
    }

    /**
     * When the target is the paused scene's own class, only the app-intent flag is recorded.
     * Otherwise an intent for the target class is built and stored for the next onResume.
     */
    public void setSceneOnResume(Class sceneClass, boolean useAppIntent) {
        if (mSceneManager != null && getmInternalGlobalApp() != null) {
            XLog.logInfo("[Scene] setSceneOnResume: " + sceneClass  + " use Intent: " + useAppIntent);
            if (mSceneManager.isSameResumedScene(sceneClass)) {
                XLog.logInfo("[Scene] Target resume scene is SAME with the paused scene, allocate intent: " + useAppIntent);
                mSceneManager.setResumeSceneAttachAppIntent(useAppIntent);
                return;
            }

            Intent sceneIntent = null;

            if (hasPaused && mSceneManager.getPausedScene() != null) {
                // The paused scene (when paused) or the running scene is the Intent's context; the
                // extras carry useAppIntent and a resumed-scene flag.
                sceneIntent = new Intent(mSceneManager.getPausedScene(), sceneClass);
            } else if (!hasPaused && mSceneManager.getRunningScene() != null) {
                sceneIntent = new Intent(mSceneManager.getRunningScene(), sceneClass);
            }

            if (sceneIntent != null) {
                sceneIntent.putExtra("brisato_studio_param_set_app_intent", useAppIntent);
                sceneIntent.putExtra("brisato_studio_param_resumed_scene", true);
                setSceneOnResume(sceneIntent);
            }
        } else {
            XLog.logErrorInfo("[Scene] Scene Manager is NULL or GA is NULL, abandon setSceneOnResume");
        }
    }

    public void setSystemDialogEnableShowOnGazePosition(boolean enable) {
        SystemInfoDialogUtil.getInstance().setSystemDialogEnableShowOnGazePosition(enable);
    }

    public void setUseCustomFont(final String abspath, final int type) {
        getBrisatoVRView().queueEvent(new Runnable() {
            @Override
            public void run() {
                nativeSetUseCustomFont(abspath, type);
            }
        });
    }

    /**
     * Applied on the GL thread so it takes effect between frames of that thread.
     */
    public void setWaitSceneResume(final boolean wait) {
        if (brisatoVRView != null) {
            brisatoVRView.queueEvent(new Runnable() {
                @Override
                public void run() {
                    isWaitSceneLoading = wait;
                    XLog.logInfo("=========== Set Wait Scene Loading: " + isWaitSceneLoading + " : " + isValidRotMatrix);
                }
            }, true);
        }
    }

    public void showGaze(int gazeType) {
        if (mControlManager != null) {
            mControlManager.showGaze(gazeType);
        } else {
            XLog.logErrorInfo("show gaze failed due to controller manager null");
        }
    }

    /**
     * Runs through the handler rules of dispatchMainHandlerRunnable, so it is inline before
     * onSurfaceCreated.
     */
    public void startControlService() {
        dispatchMainHandlerRunnable(new Runnable() {
            @Override
            public void run() {
                if (mControlManager != null) {
                    mControlManager.startService();
                }
            }
        });
    }

    /**
     * Sets the flag on the GL thread, and only while the renderer is running.
     */
    public void startSD() {
        if (isStartSD) {
            return;
        }

        getBrisatoVRView().queueEvent(new Runnable() {
            @Override
            public void run() {
                if (isRunning) {
                    isStartSD = true;
                    XLog.logInfo("Scene: " + "============= start SD");
                }
            }
        }, true);
    }

    /**
     * Clears the flag at once, so the next frame skips the SD checks, then clears the previous SD
     * set on the GL thread.
     */
    public void stopSD() {
        if (!isStartSD) {
            return;
        }

        isStartSD = false;

        getBrisatoVRView().queueEvent(new Runnable() {
            @Override
            public void run() {
                clearSD();
                XLog.logInfo("Scene: " + "============= stop SD");
            }
        });
    }

    /**
     * Reads the engine_fov parameter as an integer and passes it to XUI, unless the
     * GlobalApplication has turned FOV adjustment off. Parse failures are logged and leave the
     * level unchanged.
     */
    public void updateFovLevel() {
        if (brisatoVRView != null && brisatoVRView.getBrisatoVRService() != null && brisatoVRView.getBrisatoVRService().getBrisatoVRManager() != null) {
            if (mInternalGlobalApp != null && mInternalGlobalApp.isAdjustFovLevel() == false) {
                XLog.logErrorInfo("App has disable adjust fov level");
                return;
            }
            String fov = null;
            IBrisatoVRManager manager = brisatoVRView.getBrisatoVRService().getBrisatoVRManager();
            if (manager != null) {
                fov = manager.getParameters("engine_fov");
            }
            if (fov != null) {
                try {
                    XUI.getInstance().setFovLevel(Integer.valueOf(fov));
                    Log.d("setFovLevel", "success : read fov  angle-----" + fov);
                } catch (Exception e) {
                    Log.d("setFovLevel", "failed : read fov  angle-----" + fov + " exception: " + e.getMessage());
                }
            } else {
                Log.e("setFovLevel", "faild: read fov null");
            }


        } else {
            Log.e("setFovLevel", "faild: none: activity-----");
        }
    }

    /**
     * Touch drag state for updateMouse: the last pointer position and the accumulated angles in
     * degrees, used by onPreFrame when sensors are off. recenter zeroes the angles.
     */
    public float lastx;
    public float lasty;
    public float anglex;
    public float angley;
    public float anglez;

    /**
     * Returns false when both touch modes are off. On move, dx and dy are scaled by stepx and
     * stepy into the Z angle or the X/Y angles. Angles beyond ±360 wrap with Java's remainder,
     * which keeps the sign, so 370 becomes 10 and -400 becomes -40. On up, the last position is
     * reset to 0.
     */
    public boolean updateMouse(int action, float x, float y) {
        if (!enableTouch && !enableZ) return false;
        if (action == MotionEvent.ACTION_DOWN) {
            lastx = x;
            lasty = y;
        } else if (action == MotionEvent.ACTION_MOVE) {
            float dx = x - lastx;
            float dy = y - lasty;

            if (enableZ) {
                anglez += dx * stepx;
            } else if (enableTouch) {
                anglex += dx * stepx;
                angley += dy * stepy;
            }
            if (Math.abs(anglex) > 360) anglex %= 360;
            if (Math.abs(angley) > 360) angley %= 360;
            if (Math.abs(anglez) > 360) anglez %= 360;
            lastx = x;
            lasty = y;
        } else if (action == MotionEvent.ACTION_UP) {
            lastx = 0;
            lasty = 0;
        }
        return true;
    }

    /**
     * Gives the intent to the running scene, or to the paused scene when none is running.
     */
    public void updateSceneIntent(Intent intent) {
        if (mSceneManager != null) {
            if (mSceneManager.getRunningScene() != null) {
                XBaseScene scene = mSceneManager.getRunningScene();
                scene.setIntent(intent);
            } else if (mSceneManager.getPausedScene() != null) {
                XBaseScene scene = mSceneManager.getPausedScene();
                scene.setIntent(intent);
            }
        }
    }

    /**
     * Waits at most 200 ms for the icon thread, then drops the reference whether or not it
     * finished.
     */
    public void waitPreloadIconThread() {
        if (mPreloadBitmapThread != null && mPreloadBitmapThread.isAlive() == true) {
            XLog.logInfo("preload bitmap thread should be waited");
            try {
                mPreloadBitmapThread.join(200);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        mPreloadBitmapThread = null;
    }

    /**
     * Waits at most 1500 ms for the skybox thread; an interrupt is logged and ends the wait.
     */
    public void waitSkyboxInfoLoadComplete() {
        if (!isInstanceSkyBox && mSkyboxInfoLoadThread != null && mSkyboxInfoLoadThread.isAlive() == true) {
            try {
                XLog.logInfo("wait for skybox info loading completely");
                mSkyboxInfoLoadThread.join(1500);
                XLog.logInfo("skybox info has loaded completely");
            } catch (InterruptedException e) {
                XLog.logErrorInfo("wait for load skybox timeout: " + e.getMessage());
            }
        }
    }

    /**
     * Opens the settings package's context to read its assets; returns null when that package is
     * not installed.
     */
    public AssetManager getSettingsAssets(Application application) {
        try {
            return application.createPackageContext("com.android.brisato.settings.vr", Context.CONTEXT_IGNORE_SECURITY).getAssets();
        } catch (PackageManager.NameNotFoundException e) {
            XLog.logErrorInfo("getSettingsAssets : " + e.getLocalizedMessage());
            return null;
        }
    }

    public XMultiLanguageInputMethod getSystemIME(GlobalIME.LANGUAGE language) {
        return mIMEUtil.getSystemIME(language);
    }

    // eye 0: left, 1: right, anything else falls back to left
    public boolean getHMDPosition(int eye, float[] pose) {
        if (pose == null || pose.length < 3) {
            return false;
        }
        if (eye == 1) {
            if (positionMatrixRight == null) {
                return false;
            }
            System.arraycopy(positionMatrixRight, 0, pose, 0, 3);
            return true;
        }
        if (positionMatrixLeft == null) {
            return false;
        }
        System.arraycopy(positionMatrixLeft, 0, pose, 0, 3);
        return true;
    }

    /**
     * Fills the caller's array with the left rotation; false for a null or too-short array, or
     * when no matrix exists.
     */
    public boolean getHMDRotationMatrix(float[] rot) {
        if (rot == null || rot.length < 16 || rotateMatrixLeft == null) {
            return false;
        }
        System.arraycopy(rotateMatrixLeft, 0, rot, 0, 16);
        return true;
    }

    // eye 0: left, 1: right, anything else falls back to left
    public boolean getHMDRotationMatrix(int eye, float[] rot) {
        if (rot == null || rot.length < 16) {
            return false;
        }
        if (eye == 1) {
            if (rotateMatrixRight == null) {
                return false;
            }
            System.arraycopy(rotateMatrixRight, 0, rot, 0, 16);
            return true;
        }
        if (rotateMatrixLeft == null) {
            return false;
        }
        System.arraycopy(rotateMatrixLeft, 0, rot, 0, 16);
        return true;
    }

    /**
     * Ignores null; onResume starts the stored intent once and then clears it.
     */
    public void setSceneOnResume(Intent sceneIntent) {
        if (sceneIntent != null) {
            this.mResumeScene = sceneIntent;
        }
    }

    /**
     * Internal keys are always reported handled, even when no handler consumed them.
     */
    public boolean dispatchKeyEvent(int keyCode, int action) {
        boolean result = handleKeyEvent(keyCode, action);
        if (Constant.isInternalKeyEvent(keyCode, action)) {
            return true;
        }
        return result;
    }

    private XActor getActorByJniPoint(long jniPointer) {
        return null;
    }


    /**
     * The native methods below are bound from the XEngine library loaded in the static block.
     */
    public native void fixedJoyStickRotate();

    public native void fixedRotateView(final int waittime);

    public native void cancelRotateView();

    /**
     * Legacy selection query returning a new array; getSelectedActorInfo2 fills a caller buffer
     * and returns a count, and is used from native version 210.
     */
    public native long[] getSelectedActorInfo();

    public native int getSelectedActorInfo2(long[] actors);

    /**
     * The array form returns a new gaze matrix; the second form fills the caller's matrix, and
     * onPreFrame uses it from version 210.
     */
    public native float[] getGazeDistancefloatArray(int zRotation);

    public native boolean getGazeDistancefloatArray2(float[] retMatrix, int zRotation);

    public native int getStudioNativeVersion();

    public native float[] getGazefloatArray(int zRotation);

    public native int[] getShowPageState(XGridViewSimple gridView, long jniPointer);

    public native int getFadeEffectFactor();

    public native int[] getPageViewAnimationTimeStamp(long jniPointer);

    public native int getPageViewAnimationTimeStamp2(long jniPointer, int[] outAnimationTimeStamp);

    public native float getGazeDistance();

    public native float[] getUnInvGazefloatArray();

    public native int[] getAnimationTimeStamp(XGridViewSimple gridView, long jniPointer);

    public native float[] getExplorerSelectInfo(long xButtonActor);

    public native float[] getExplorerScaleSelectInfo(long xButtonActor);

    public native void InitAssertMgr(AssetManager mgr);


    public native void initPlist(String[] parm);

    public native void initPlistExt(String[] parm);

    public native void initPlistSdcard(String []parm);

    public native void loadPlist(String[] img_array);


    public native void enableMultiView();


    public native void setCameraInfo(float cx, float cy, float cz);

    public native void nativeSetUseCustomFont(String abspath, int type);

    public native void nativeSetUseOneTimeFont(String abspath, int type);

    public native void nativeClearCustomFont();

    public native void setLineMaxLength(float MaxLength);

    public native void setControllerLineShape(float[] lineShape);

    public native void initAssetsMgrExt(AssetManager mgr);

    public native void initTextService(String[] arrayFileName, int textureCacheSize);

    public native void initTextServiceNew(String[] arrayFileName, String[] arrayFileNamePrefix, int textureCacheSize);

    public native void textServicePushFont(String fontFileName, String fontFileNamePrefix, int iCurrentFontType);


    /**
     * Synchronized natives lock this instance, so projection updates and frame calls cannot
     * overlap with onDestroy, the scene snapshot, or each other.
     */
    public synchronized native void setProjection(float[] projection, int eyeType);

    public synchronized native void setProjectionConst(float[] projectionConst, int eyeType);

    @Deprecated
    public synchronized native void frame(float[] rotateMatrix, float[] positionMatrix, int eyeType);

    @Deprecated
    public synchronized native void multuViewFrame(float[] rotateMatrix, float[] rotateMatrixRight, float[] positionMatrix);

    @Deprecated
    public synchronized native void frame2(float[] rotateMatrixLeft, float[] rotateMatrixRight, float[] positionMatrix, int eyeType);

    @Deprecated
    public synchronized native void multuViewFrame2(float[] rotateMatrixLeft, float[] rotateMatrixRight, float[] positionMatrixLeft, float[] positionMatrixRight);

    public synchronized native void prepareDrawFrame(float[] rotateMatrixLeft, float[] positionMatrix);

    public synchronized native void prepareDrawFrame2(float[] headViewMatrix, float[] rotateMatrixLeft, float[] rotateMatrixRight, float[] positionMatrixLeft, float[] positionMatrixRight);

    public native void setSingleMode(boolean singleMode);


    @Deprecated
    public synchronized native void drawEyeFrame(float[] rotateMatrix, float[] positionMatrix, int eyeType);
    public synchronized native void drawEyeFrame2(int eyeType);

    public synchronized native void drawEyeFrameMultiView(float[] leftRotateMatrix, float[] leftPositionMatrix);

    public synchronized native void finishDrawFrame();


    private native long getSyncFrameCoordSelectPointer();


    /**
     * Native initialisation with the IPD in metres, called from onSurfaceCreated; separate from
     * the no-argument init() that builds the Java side.
     */
    public native void init(float ipd);

    public native void setIPD(float ipd);


    public native void onPreframeNative();

    public native void nativePause();

    public native void nativeResume();

    public native void nativeSetFixViewMatrix(float[] matrix);

    public native float[] nativeGetFixViewMatrix();

    /**
     * syncType 0 sets the matrix from the array and 1 fills the array. loadFixViewMatrix treats a
     * return of 0 as failure, and saveFixViewMatrix treats a positive return as success.
     */
    public native int nativeSyncFixViewMatrix(float[] matrix, int syncType);

    public native void nativeSetScreenSignType(int signType);

    public native void nativeOnDrawOverlay();

    public native void reSize(int width, int height);

    public native void setRotAngle(float deg);

    public native void setEnableSLAM(int mode);

    public native void setLogLevel(int logLevel);

    public native void setFadeEffect(int effect);

    public native void setFadeEffectEnable(boolean enable);

    public native void loadPlistAssets(String[] plist, String[] plistH, int size);

    public native void setNeedRot(boolean needRot);

    public native void setPerformanceLevel(int level);

    public native void setOServiceVersion(int version);

    public native void setSyncFrameCoordEvent(float x, float y, int action);
}
