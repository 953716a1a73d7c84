/*
 * Hosts VR rendering on a GLSurfaceView. Construction picks either a cardboard path or a native
 * path and obtains a BrisatoVRService. Many public methods forward to that service and return a
 * fixed default when it is null. setNVRRenderer installs either the inner GLRenderer or a
 * service-supplied renderer. On each frame GLRenderer asks the service for a head pose and hands
 * the pose and eyes to the app's NVRRenderer, adding camera preview, a texture gaze point, VR UI
 * and optional frame capture per eye. Flags such as paused and rendererSet are written on the UI
 * thread and read on the GL thread; teardown is split between renderDestroy, which queues GL
 * texture deletion, and onDetachedFromWindow, which releases sensors and clears references.
 */
package com.brisato.lib.vr;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.SurfaceTexture;
import android.hardware.SensorEventListener;
import android.opengl.GLES20;
import android.opengl.GLES30;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;

import app.text.StringUtil;

import com.brisato.audio360.BrisatoAudio360Engine;
import com.brisato.event.BrisatoEvent;
import com.brisato.event.BrisatoEventListener;
import com.brisato.event.BrisatoEventManager;
import com.brisato.lib.vr.listener.NVRHeadRotationListener;
import com.brisato.lib.vr.listener.NVRTrackerListener;
import com.brisato.lib.vr.model.BrisatoMatrixState;
import com.brisato.lib.vr.model.BrisatoTexture2DUI;
import com.brisato.lib.vr.model.BrisatoTextureRect;
import com.brisato.lib.vr.model.BrisatoVRUILayer;
import com.brisato.lib.vr.sensor.NVRSensor;
import com.brisato.lib.vr.tracker.HeadInfo;
import com.brisato.lib.vr.unity.BrisatoUnityNotification;
import com.brisato.lib.vr.verify.BrisatoPluginManager;
import com.brisato.lib.vr.video.BrisatoVideoCapture;
import com.brisato.vrconfig.NVRConfig;

import java.nio.IntBuffer;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * <p>
 * BrisatoVRView is a GLSurfaceView that drives an NVRRenderer:
 * for each frame the head pose is fetched from the BrisatoVRService and
 * the renderer is asked to draw every eye.
 * </p>
 */
public class BrisatoVRView extends GLSurfaceView {
    public static final String TAG = "ccc";
    public static final int FADE_IN = 0;
    public static final int FADE_OUT = 1;
    /**
     * When true, drawEyes and drawMultiView skip all app and overlay drawing, but preDrawEye and
     * postDrawEye still run for each eye. onSurfaceCreated sets it from the service's getNVRTest()
     * == 1.
     */
    public boolean skipDraw = false;
    public BrisatoVRService mBrisatoVRService;
    /**
     * Written only by setDirectRenderToScreen. When true and the service reports no DTR support,
     * onDrawFrame skips the pose and eye path entirely and only an NVRStereoRenderer4 gets its own
     * onDrawFrame(gl).
     */
    public boolean directRenderToScreen = false;
    /**
     * True once a GLSurfaceView renderer is installed and cleared again on detach. While false,
     * queueEvent and queueEvent2 run tasks inline on the caller, and onResume does not forward to
     * GLSurfaceView.
     */
    public boolean rendererSet = false;
    public boolean multiViewEnabled = false;
    /**
     * paused and resumed are always flipped together by onPause and onResume, so each method can
     * ignore a repeated call. onDrawFrame reads paused on the GL thread and clears to black
     * instead of drawing.
     */
    public boolean paused = false;
    public OverlayUI overlayUI;
    /**
     * Set only on the cardboard path from EnvChecker.isDirectRender. onPause asks the service's
     * isEnableDirectRender instead and does not read this field.
     */
    public boolean directRender = false;
    public boolean detached = false;
    /**
     * Set through onRequestKillProcess and consumed once in onDetachedFromWindow, which resets it
     * before killing the process.
     */
    public boolean killProcessRequested = false;
    /**
     * Created at most once by setNVRRenderer, because GLSurfaceView accepts setRenderer only once.
     * Later renderer changes only replace the renderer field.
     */
    public GLRenderer defaultRenderer;
    /**
     * The app's renderer. GLRenderer reads this field on every callback, so replacing it takes
     * effect from the next frame.
     */
    public NVRRenderer renderer;
    public EGLConfig mConfig;
    /**
     * Advanced at the start of every onDrawFrame, paused frames included, and stamped into both
     * eyes. setTrackingMode accepts changes only while it is 10 or less.
     */
    public long frameId;
    public boolean resumed = false;
    public NVRHeadRotationListener headRotationListener;
    /**
     * Cached from the service on first use by onDrawFrame and reset to null by onPause, so it is
     * fetched again after a resume. Index 0 and 1 are used as width and height, and index 2 and 3
     * as framebuffer ids.
     */
    public int[] renderLayerParameters;
    public boolean syncBufferStarted = false;
    /**
     * Background thread that receives captured first-eye pixels. It is created on the first
     * startSyncBuffer and reused after that.
     */
    public SyncBufferThread frameSaver;
    /**
     * Filled with the current GL viewport per eye, only while syncBufferStarted is true. The
     * first-eye capture reads its width and height back from here.
     */
    public int[] viewport = new int[4];
    /**
     * Running number used to name the saved sync bitmaps.
     */
    public int index = 0;
    /**
     * Handles "e_sbr" events that carry an int array plus its width and height. It reorders the
     * channels, flips the image vertically and saves it as <index>.png under sdcard/sync_bitmap,
     * so files come out as 0.png, 1.png and so on.
     */
    public BrisatoEventListener syncBufferListener = new BrisatoEventListener() {
        @Override
        public void handleEvent(BrisatoEvent event) {
            final int[] data = (int[]) event.getObjDataMap().get("data");
            int width = (int) event.getObjDataMap().get("width");
            int height = (int) event.getObjDataMap().get("height");
            // The event's data array must hold at least width * height ints; every row and column
            // index is derived from those two values.
            int[] newData = new int[width * height];
            // changeVerticalIndex always equals the row counter i, so source row i is written to
            // row height-1-i. With height 4, row 0 lands in row 3 and row 3 in row 0.
            int changeVerticalIndex = 0;
            for (int i = 0; i < height; i++) {
                for (int j = 0; j < width; j++) {
                    int pix = data[i * width + j];
                    // Swaps the bytes at bits 0–7 and 16–23 and keeps alpha and green through the
                    // 0xff00ff00 mask. For example 0xFF112233 gives pb 0x11 and pr 0x330000, so
                    // pix1 is 0xFF332211.
                    int pb = (pix >> 16) & 0xff;
                    int pr = (pix << 16) & 0xff0000;
                    int pix1 = (pix & 0xff00ff00) | pr | pb;
                    // flip vertically
                    newData[(height - changeVerticalIndex - 1) * width + j] = pix1;
                }
                changeVerticalIndex++;
            }
            // The index is read and then advanced, so each event gets the next consecutive file
            // name.
            String fileName = getIndex(BrisatoVRView.this) + ".png";
            nextIndex(BrisatoVRView.this);
            Bitmap bitmap = Bitmap.createBitmap(newData, width, height, Bitmap.Config.ARGB_8888);
            NVRUtils.saveBitmap("sdcard/sync_bitmap/" + fileName, bitmap);
        }

        @Override
        public String[] receivedEventTypes() {
            return new String[]{"e_sbr"};
        }
    };

    /**
     * All three constructors defer to initVRNew, so the service, overlay and gaze exist before any
     * public method is called.
     */
    public BrisatoVRView(Context context, Activity activity) {
        super(context);
        initVRNew(context);
    }

    public BrisatoVRView(Context context) {
        super(context);
        initVRNew(context);
    }

    public BrisatoVRView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initVRNew(context);
    }

    /**
     * Runs SDK init, logs the host package's version, picks the cardboard or native service path,
     * and finally binds video capture and OverlayUI to the service that path produced. A failed
     * package lookup is only logged, so construction continues.
     */
    private void initVRNew(Context context) {
        BrisatoVR.initSdk(context);
        try {
            PackageInfo pinfo = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0);
            BrisatoVR.logDebug("App Ver [" + pinfo.versionName + " Base "
                    + pinfo.versionCode + "]" + pinfo.packageName);
        } catch (PackageManager.NameNotFoundException e) {
            BrisatoVR.logDebug("NameNotFoundException: "
                    + e.getLocalizedMessage());
        }

        // Cardboard mode and the native service path are exclusive; each obtains mBrisatoVRService
        // before the video capture and OverlayUI are bound to it.
        if (EnvChecker.useCardboardSDK) {
            initCardboard(context);
        } else {
            init(context);
        }

        BrisatoVideoCapture.getInstance().setBrisatoVRService(mBrisatoVRService);
        overlayUI = new OverlayUI(mBrisatoVRService);
    }

    /**
     * Throws IllegalArgumentException when the NVR category check fails, which stops construction
     * when the manifest entry is absent. Unlike init, this path sets no EGL config chooser and
     * does not attach gaze to the service.
     */
    private void initCardboard(Context context) {

        if (!EnvChecker.hasNvrCategory(context)) {
            throw new IllegalArgumentException(
                    "Context is Activity -> " + (context instanceof Activity)
                            + "\nTHE CATEGORY CHECK FAILED:  com.brisato.intent.category.NVR is not declared as category in activity tag. Do you forget to register it in AndroidManifest.xml?\n"
            );
        }

        // determine directRender.
        directRender = EnvChecker.isDirectRender(context);
        mBrisatoVRService = BrisatoVR.getBrisatoVRServiceForCardboard(context, this);
        // The VR state is turned off on the service only when EnvChecker reports no direct render.
        if (!directRender) mBrisatoVRService.setVRState(false);
        mBrisatoVRService.setSurfaceView(this);
        if (context instanceof Activity) {
            mBrisatoVRService.setActivity((Activity) context);
        }
        gaze = new Gaze();
        this.setEGLContextClientVersion(2);
        // setPreserveEGLContextOnPause asks GLSurfaceView to keep the EGL context through onPause,
        // so GL objects can survive a pause.
        if (NVRUtils.getAndroidVersion() >= 11) {
            setPreserveEGLContextOnPause(true);
        }
    }

    /**
     * Native path. getEGLConfigList must return exactly six values (r, g, b, a, depth, stencil);
     * any other length or null falls back to 8, 8, 8, 8, 16, 0. The chooser is set here, before
     * any setRenderer, as GLSurfaceView requires.
     */
    private void init(Context context) {
        BrisatoVR.logDebug("BrisatoVRView.init." + this.hashCode());
        this.setEGLContextClientVersion(2);
        int[] eglCfg = getEGLConfigList();
        int r = 8, g = 8, b = 8, a = 8, depth = 16, stencil = 0;
        if (eglCfg != null && eglCfg.length == 6) {
            r = eglCfg[0];
            g = eglCfg[1];
            b = eglCfg[2];
            a = eglCfg[3];
            depth = eglCfg[4];
            stencil = eglCfg[5];
        }
        setEGLConfigChooser(r, g, b, a, depth, stencil);
        mBrisatoVRService = BrisatoVR.getBrisatoVRService(context);

        mBrisatoVRService.setSurfaceView(this);
        if (context instanceof Activity) {
            mBrisatoVRService.setActivity((Activity) context);
        }
        gaze = new Gaze();
        // Only this path attaches the gaze to the service.
        gaze.attachService(mBrisatoVRService);
    }

    public BrisatoVRService getBrisatoVRService() {
        return mBrisatoVRService;
    }

    public BrisatoVRUILayer getBrisatoVRUILayer() {
        return uiLayer;
    }

    public OverlayUI getOverlayUI() {
        return overlayUI;
    }

    /**
     * 当前是否视频模式.
     */
    public boolean isVideoMode() {
        return mBrisatoVRService != null ? mBrisatoVRService.isVideoMode() : false;
    }

    /**
     * 开启视频播放模式.
     */
    public void startVideoMode() {
        if (null != mBrisatoVRService) {
            mBrisatoVRService.startVideoMode();
        }
    }

    /**
     * 关闭视频播放模式.
     */
    public void stopVideoMode() {
        if (null != mBrisatoVRService) {
            mBrisatoVRService.stopVideoMode();
        }
    }

    /**
     * 通知视频帧已更新.
     */
    public void notifyVideoFrameUpdate() {
        if (null != mBrisatoVRService) {
            mBrisatoVRService.notifyVideoFrameUpdate();
        }
    }

    /**
     * Reports level 1 when no service exists.
     */
    public int getAPILevel() {
        if (mBrisatoVRService == null) return 1;
        return mBrisatoVRService.getAPILevel();
    }

    public String getChannel() {
        if (mBrisatoVRService != null) {
            return mBrisatoVRService.getChannel();
        }
        return "";
    }

    /**
     * Routes the mode to the service rather than to GLSurfaceView's own render mode.
     */
    @Override
    public void setRenderMode(int renderMode) {
        if (mBrisatoVRService != null) {
            mBrisatoVRService.setRenderMode(renderMode);
        }
    }

    /**
     * Returns the service's mode, or 1 when there is no service.
     */
    public int getRenderMode(int mode) {
        if (mBrisatoVRService != null) {
            return mBrisatoVRService.getRenderMode();
        }
        return 1;
    }

    /**
     * Render requests go to the service rather than straight to GLSurfaceView.
     */
    @Override
    public void requestRender() {
        if (mBrisatoVRService != null) {
            mBrisatoVRService.requestRender();
        }
    }

    public void setNVRGLStateListener(NVRGLStateListener mNVRGLStateListener) {
        if (mBrisatoVRService != null) {
            mBrisatoVRService.setNVRGLStateListener(mNVRGLStateListener);
        }
    }

    /**
     * onPause sets paused and clears resumed, onResume does the opposite;
     * a repeated call is ignored.
     */
    @Override
    public void onPause() {
        // This local shadows the directRender field and comes from the service. It is computed
        // before the repeat check so the log line always shows it.
        boolean directRender = mBrisatoVRService != null
                ? mBrisatoVRService.isEnableDirectRender()
                : false;
        StringUtil.logBoolean(new StringBuilder("onPause_").append(directRender).append(",").append(frameId)
                .append(", paused ").append(paused).append(", resumed "), resumed, TAG);
        // A second onPause without an onResume in between returns here, so the service is not
        // paused twice.
        if (paused) {
            Log.w(TAG, "onPause has executed!!!");
            return;
        }
        paused = true;
        resumed = false;
        // Dropping the cached render layer parameters makes onDrawFrame fetch them again after
        // resume.
        renderLayerParameters = null;
        if (EnvChecker.useCardboardSDK) {
            mBrisatoVRService.stopTracker();
        }
        if (mBrisatoVRService != null) {
            mBrisatoVRService.setIntKeyValue(BrisatoVRService.NVR_APP_PAUSED, 1);
        }
        // With direct render the service is paused before GLSurfaceView stops its GL thread.
        // Otherwise GLSurfaceView pauses first and the service follows.
        if (directRender) {
            if (mBrisatoVRService != null) {
                mBrisatoVRService.onPause();
                if (mBrisatoVRService.isEnableFPS()) {
                    mBrisatoVRService.enableFPS(false);
                }
            }
            super.onPause();
        } else {
            super.onPause();
            if (mBrisatoVRService != null) {
                mBrisatoVRService.onPause();
                if (mBrisatoVRService.isEnableFPS()) {
                    mBrisatoVRService.enableFPS(false);
                }
            }
        }
        Log.d(TAG, "onPause_finish");
    }

    public boolean isDetached() {
        return detached;
    }

    @Override
    public void onResume() {
        StringUtil.logBoolean(new StringBuilder("onResume,").append(frameId).append(", paused ").append(paused)
                .append(", resumed "), resumed, TAG);
        // A repeated onResume returns before touching the service.
        if (resumed) {
            Log.w(TAG, "onResume has executed!!!");
            return;
        }
        if (mBrisatoVRService != null) {
            mBrisatoVRService.setIntKeyValue(BrisatoVRService.NVR_APP_RESUME, 1);
        }
        resumed = true;
        paused = false;
        // GLSurfaceView creates its GL thread in setRenderer, so resuming before a renderer exists
        // would have no thread to resume.
        if (rendererSet) {
            super.onResume();
        }
        if (mBrisatoVRService != null) {
            mBrisatoVRService.onResume();
            if (mBrisatoVRService.isEnableFPS()) {
                mBrisatoVRService.enableFPS(true);
            }
        }
    }

    /**
     * Before a renderer is set there is no GL thread, so the task runs at once on the caller's
     * thread. After that it is queued for the GL thread.
     */
    @Override
    public void queueEvent(Runnable r) {
        if (!rendererSet) {
            r.run();
        } else {
            super.queueEvent(r);
        }
    }

    /**
     * Same inline-or-queue rule as queueEvent, used by renderDestroy and surfaceDestroyed.
     */
    public void queueEvent2(Runnable r) {
        if (!rendererSet) {
            r.run();
        } else {
            super.queueEvent(r);
        }
    }

    public void lockTracker() {
        if (mBrisatoVRService != null) {
            mBrisatoVRService.lockTracker();
        }
    }

    public void lockTrackerToFront() {
        if (mBrisatoVRService != null) {
            mBrisatoVRService.lockTrackerToFront();
        }
    }

    public void unlockTracker() {
        if (mBrisatoVRService != null) {
            mBrisatoVRService.unlockTracker();
        }
    }

    public void setGameMode(boolean bGameMode) {
        if (mBrisatoVRService != null) {
            mBrisatoVRService.setGameMode(bGameMode);
        }
    }

    /**
     * Without a service on the cardboard path, the choice is stored in EnvChecker.useVREngine.
     */
    public void setUseVREngine(boolean use) {
        if (mBrisatoVRService != null) {
            mBrisatoVRService.setUseVREngine(use);
        } else {
            if (EnvChecker.useCardboardSDK) {
                EnvChecker.useVREngine = use;
            }
        }
    }

    public int getInputKey(final int objId) {
        if (mBrisatoVRService != null) {
            return mBrisatoVRService.getInputKey(objId);
        }
        return -1;
    }

    /**
     * Returns an empty array without a service; drawEyes checks the length before reading index
     * 16.
     */
    public float[] getNVRConfigArray() {
        if (mBrisatoVRService != null) {
            return mBrisatoVRService.getNVRConfigArray();
        }
        return new float[0];
    }

    /**
     * 将NibiruVR的参数放入
     */
    public void setNVRConfig(NVRConfig config) {
        if (mBrisatoVRService != null) {
            mBrisatoVRService.setNVRConfig(config);
        }
    }

    public void setNVRTrackerListener(NVRTrackerListener listener) {
        if (mBrisatoVRService != null) {
            mBrisatoVRService.setNVRTrackerListener(listener);
        }
    }

    /**
     * 设置校正线是否可见<br/>
     */
    public void setAlignLine(boolean isShow) {
        if (mBrisatoVRService == null) {
            return;
        }
        mBrisatoVRService.setAlignLine(isShow);
    }

    /**
     * 当前是否在显示校正线<br/>
     */
    public boolean isAlignLine() {
        if (mBrisatoVRService == null) {
            return false;
        }
        return mBrisatoVRService.isAlignLine();
    }

    /**
     * 获取当前Gaze对象
     */
    public Gaze getGaze() {
        return gaze;
    }

    public Gaze gaze;

    /**
     * 显示跟随视角方向注视点.
     */
    public boolean showGaze() {
        // On the native path with texture points enabled, the service's gaze is hidden and
        // showingGaze lets drawEyes draw its own textured gaze, returning true. Otherwise the
        // service decides the result. With no service it returns false.
        if (mBrisatoVRService != null) {
            if (!EnvChecker.useCardboardSDK && useTexturePoint) {
                showingGaze = true;
                if (mBrisatoVRService != null) {
                    mBrisatoVRService.hideGaze();
                }
                return true;
            }
            return mBrisatoVRService.showGaze();
        }
        return false;
    }

    /**
     * 隐藏跟随视角方向的注视点.
     */
    public void hideGaze() {
        // In texture-point mode only the local flag is cleared, and the service is not called.
        if (!EnvChecker.useCardboardSDK && useTexturePoint) {
            showingGaze = false;
            return;
        }

        if (mBrisatoVRService != null) {
            mBrisatoVRService.hideGaze();
        }
    }

    /**
     * 关闭(true)或恢复(false) Tracker Rev 快速左右点头机制
     */
    public void interceptTrackerReset(boolean enable) {
        // true intercepts the tracker reset and false resumes it; both need a service.
        if (mBrisatoVRService == null) return;
        if (enable) {
            mBrisatoVRService.interceptTrackerResetRev();
        } else {
            mBrisatoVRService.resumeTrackerResetRev();
        }
    }

    /**
     * 当View从window中detach时结束当前进程<br/>
     */
    public void onRequestKillProcess(boolean processKilled) {
        // The value is only recorded here and acted on in onDetachedFromWindow.
        killProcessRequested = processKilled;
    }

    /**
     * cameraPreviewReady is set by the "e_cspm" listener, and drawEyes draws the preview only
     * after that. cameraPreviewReleased is set by renderDestroy so drawEyes stops calling
     * updateTexImage on a released texture.
     */
    public boolean cameraPreviewReady = false;
    public boolean cameraPreviewReleased = false;
    public BrisatoTexture2DUI cameraPreviewDrawer;
    public int cameraPreviewTextureId = -1;
    public SurfaceTexture cameraPreViewSurfaceTexture;
    /**
     * Receives the SurfaceTexture transform matrix each time a preview frame is drawn.
     */
    public float[] textureMatArray = new float[16];
    /**
     * Width divided by height of the camera video, set by getCameraPreViewSurfaceTexture.
     */
    public float cameraAspect = 1;
    /**
     * Set in onSurfaceCreated when the system property nvr.xr.type equals "2". When false,
     * drawEyes letterboxes the camera preview.
     */
    public boolean viewportAdaptive = false;

    /**
     * Marks the preview ready on the first "e_cspm" event. renderDestroy unregisters it.
     */
    public BrisatoEventListener cameraPreviewFrameListener = new BrisatoEventListener() {
        @Override
        public void handleEvent(BrisatoEvent event) {
            cameraPreviewReady = true;
        }

        @Override
        public String[] receivedEventTypes() {
            return new String[]{"e_cspm"};
        }
    };

    /**
     * Creates an OES texture and wraps it in a SurfaceTexture, so it must run with a GL context
     * current; onSurfaceCreated calls it on the GL thread. Both flags are reset first, so a
     * recreated surface starts not ready. The "e_cpsr" event is dispatched and the frame listener
     * registered afterwards.
     */
    public static void createCameraPreviewTexture(BrisatoVRView view) {
        view.cameraPreviewReleased = false;
        view.cameraPreviewReady = false;
        view.cameraPreviewDrawer = new BrisatoTexture2DUI(view);
        view.cameraPreviewTextureId = NVRUtils.createOESTextureID();
        view.cameraPreViewSurfaceTexture = new SurfaceTexture(view.cameraPreviewTextureId);
        BrisatoEventManager.getInstance().dispatchEvent(new BrisatoEvent("e_cpsr"));
        BrisatoEventManager.getInstance().registerEventListener(view.cameraPreviewFrameListener);
        BrisatoVR.logVerbose("createCameraPreviewSurfaceTexture");
    }

    public static boolean markCameraPreviewReady(BrisatoVRView view, boolean ready) {
        view.cameraPreviewReady = true;
        return true;
    }

    /**
     * Records the video aspect before handing out the texture; 1920 by 1080 gives about 1.78.
     */
    public SurfaceTexture getCameraPreViewSurfaceTexture(int vw, int vh) {
        cameraAspect = (float) vw / (float) vh;
        return cameraPreViewSurfaceTexture;
    }

    /**
     * GLSurfaceView.Renderer installed by setNVRRenderer on the native path. It runs on the GL
     * thread and forwards each callback first to the service and then to the app's NVRRenderer.
     */
    public final class GLRenderer implements Renderer {
        public BrisatoVRView vrView = BrisatoVRView.this;
        /**
         * A single HeadInfo is created on the first frame and then overwritten with copyFrom, so
         * onPreFrame always receives the same object.
         */
        public HeadInfo headInfo = null;

        public GLRenderer() {

        }

        @Override
        public void onSurfaceCreated(GL10 gl, EGLConfig config) {
            BrisatoVR.logVerbose("GLRenderer.onSurfaceCreated");
            // Kept so onSurfaceChanged can pass it to video capture through getEglConfig.
            mConfig = config;
            String ver = BrisatoVR.getSystemProperty("nvr.xr.type", "-1");
            viewportAdaptive = ver.equals("2");
            // The camera preview texture is created only when the marker plugin id is declared;
            // otherwise drawEyes never draws a preview.
            if (BrisatoPluginManager.getInstance().isDeclaredPluginId(BrisatoPluginManager.getInstance().getMarkerPluginId())) {
                Log.d(TAG, "Marker Plugin Declared.");
                BrisatoVRView.createCameraPreviewTexture(vrView);
            }
            // The parsed major, minor and release numbers are used only for the log line.
            int[] glv = NVRUtils.parseGLVersion(gl.glGetString(GL10.GL_VERSION));
            Log.v(TAG, "======== surface created , gl ver : major=" + glv[0] + ",minor=" + glv[1] + ",rel=" + glv[2]);
            if (mBrisatoVRService != null) {
                mBrisatoVRService.onSurfaceCreated();
            }
            if (renderer != null) {
                // An NVRStereoRenderer4 receives the GL10 object before its onSurfaceCreated.
                if (renderer instanceof NVRStereoRenderer4) {
                    ((NVRStereoRenderer4) renderer).onGL10(gl);
                }
                renderer.onSurfaceCreated(config);
            }

            BrisatoVRView.this.skipDraw = mBrisatoVRService != null && mBrisatoVRService.getNVRTest() == 1;
            // The VR UI layer exists only when the native parameter NVR_ENABLE_VRUI is 1; every
            // later use checks it for null.
            if (mBrisatoVRService != null && mBrisatoVRService.getParameterIFromJni(BrisatoVRService.NVR_ENABLE_VRUI) == 1) {
                uiLayer = new BrisatoVRUILayer();
                uiLayer.init(getContext());
            }
        }

        @Override
        public void onSurfaceChanged(GL10 gl, int width, int height) {
            Log.v(NVRLog.LOG_TAG, vrView.getContext().getPackageName()
                    + "=================== surface changed: " + width + ", "
                    + height);
            // Video capture is resized first, then the service, then the app renderer.
            BrisatoVideoCapture.getInstance().onSurfaceChanged(BrisatoVRView.getEglConfig(vrView), width, height);
            if (mBrisatoVRService != null) {
                mBrisatoVRService.onSurfaceChanged(width, height);
            }

            if (renderer != null) {
                renderer.onSurfaceChanged(width, height);
            }
        }

        @Override
        public void onDrawFrame(GL10 gl) {
            // The frame counter advances before the paused check, so paused frames are counted
            // too.
            BrisatoVRView.nextFrame(vrView);
            if (paused) {
                Log.i(TAG, "when paused not need to do onDrawFrame");
                GLES20.glClearColor(0f, 0f, 0f, 1.0f);
                GLES20.glClear(GLES20.GL_DEPTH_BUFFER_BIT | GLES20.GL_COLOR_BUFFER_BIT);
                return;
            }

            if (mBrisatoVRService != null) {
                // Direct render to screen without DTR support hands the whole frame to an
                // NVRStereoRenderer4. No pose is fetched and postDraw is not called.
                if (BrisatoVRView.isDirectRenderToScreen(vrView) && !vrView.mBrisatoVRService.isSupportDTR()) {
                    //has directRender, but no dtr supported.
                    if (renderer != null && renderer instanceof NVRStereoRenderer4) {
                        ((NVRStereoRenderer4) renderer).onDrawFrame(gl);
                    }
                    return;
                }
            }

            //begin draw
            BrisatoVideoCapture.getInstance().onBeginDrawFrame();
            HeadInfo info = vrView.mBrisatoVRService.preDraw();
            // A null pose aborts the frame, skipping postDraw, onFinFrame and the video capture
            // finish.
            if (info == null) return;
            if (BrisatoVRView.getUiLayer(vrView) != null) {
                BrisatoVRView.getUiLayer(vrView).onHeadInfo(info);
            }
            if (renderer != null) {
                if (headInfo == null) {
                    headInfo = new HeadInfo(info);
                } else {
                    headInfo.copyFrom(info);
                }
                // The listener is reached through the getter, which drops it unless the audio 360
                // engine is enabled.
                if (vrView.getHeadRotationListener() != null) {
                    vrView.getHeadRotationListener().onHeadRotation(info);
                }
                renderer.onPreFrame(headInfo);
            }
            if (renderer != null) {
                // Both eyes get the counter value after the increment, so the first frame is
                // stamped 1. At least two eyes are assumed.
                NVREye[] eyes = vrView.mBrisatoVRService.getRenderEyes();
                eyes[0].frameId = BrisatoVRView.getFrameId(vrView);
                eyes[1].frameId = BrisatoVRView.getFrameId(vrView);
                if (vrView.multiViewEnabled) {
                    BrisatoVRView.drawMultiView(vrView, eyes);
                } else {
                    BrisatoVRView.drawEyes(vrView, eyes);
                }
            }
            // An NVRStereoRenderer6 may return a submitted pose; only a 16-element array is passed
            // on as the FBO head view.
            if (renderer != null && renderer instanceof NVRStereoRenderer6) {
                //update headView here.
                float[] updated = ((NVRStereoRenderer6) renderer).onSubmitFramePose();
                if (updated != null && updated.length == 16) {
                    vrView.mBrisatoVRService.UpdateFBOHeadView(updated);
                }
            }

            // Runs only for StereoRendererBase renderers while render layers are enabled and not
            // in use.
            if (renderer != null
                    && renderer instanceof StereoRendererBase
                    && vrView.mBrisatoVRService.isRenderLayerEnabled()
                    && !vrView.mBrisatoVRService.isRenderLayerUsing()) {
                if (vrView.renderLayerParameters == null) {
                    vrView.renderLayerParameters = vrView.mBrisatoVRService.getRenderLayerParameters();
                }
                if (vrView.renderLayerParameters != null) {
                    // Both framebuffers must have positive ids. Each is cleared to transparent and
                    // given a viewport and scissor of width index 0 by height index 1.
                    if (vrView.renderLayerParameters[2] > 0 && vrView.renderLayerParameters[3] > 0) {
                        GLES30.glBindFramebuffer(GLES30.GL_FRAMEBUFFER, vrView.renderLayerParameters[2]);
                        GLES30.glClearColor(0f, 0f, 0f, 0.0f);
                        GLES30.glClear(GLES30.GL_DEPTH_BUFFER_BIT | GLES30.GL_COLOR_BUFFER_BIT);
                        GLES30.glViewport(0, 0, vrView.renderLayerParameters[0], vrView.renderLayerParameters[1]);
                        GLES30.glScissor(0, 0, vrView.renderLayerParameters[0], vrView.renderLayerParameters[1]);
                        GLES30.glBindFramebuffer(GLES30.GL_FRAMEBUFFER, vrView.renderLayerParameters[3]);
                        GLES30.glClearColor(0f, 0f, 0f, 0.0f);
                        GLES30.glClear(GLES30.GL_DEPTH_BUFFER_BIT | GLES30.GL_COLOR_BUFFER_BIT);
                        GLES30.glViewport(0, 0, vrView.renderLayerParameters[0], vrView.renderLayerParameters[1]);
                        GLES30.glScissor(0, 0, vrView.renderLayerParameters[0], vrView.renderLayerParameters[1]);
                        // The clear colour is restored to opaque black after the transparent
                        // clears, so later clears in the frame are black.
                        GLES30.glClearColor(0f, 0f, 0f, 1.0f);
                    }
                }
            }

            // The service finishes the frame before the renderer's onFinFrame, and video capture
            // is told last with the current frame id.
            vrView.mBrisatoVRService.postDraw();
            if (renderer != null) renderer.onFinFrame();
            BrisatoVideoCapture.getInstance().onFinishDrawFrame(BrisatoVRView.getFrameId(vrView));

            // In FBO mode the overlay framebuffer is cleared to transparent and sized to the
            // overlay. Only an NVRStereoRenderer5 draws into it.
            if (BrisatoVRView.getOverlay(vrView) != null
                    && BrisatoVRView.getOverlay(vrView).isEnabled()
                    && BrisatoVRView.getOverlay(vrView).isUseFBOMode()) {
                GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, BrisatoVRView.getOverlay(vrView).getFrameBufferId());
                GLES20.glClearColor(0f, 0f, 0f, 0.0f);
                GLES20.glClear(GLES20.GL_DEPTH_BUFFER_BIT | GLES20.GL_COLOR_BUFFER_BIT);
                GLES20.glViewport(0, 0, BrisatoVRView.getOverlay(vrView).getFBOWidth(), BrisatoVRView.getOverlay(vrView).getFBOHeight());
                if (renderer != null && renderer instanceof NVRStereoRenderer5) {
                    ((NVRStereoRenderer5) renderer).onDrawOverlayUI();
                }
                GLES20.glClearColor(0f, 0f, 0f, 1.0f);
            }
        }
    }

    /**
     * The cardboard path lets the service wrap the renderer and installs the result once; a null
     * wrapper leaves rendererSet false. The native path rejects null, then enforces the multiview
     * rules. If multiview is enabled while unsupported, an NVRStereoRenderer2 is rejected, and if
     * multiview is enabled at all, only an NVRStereoRenderer2 is accepted.
     */
    public void setNVRRenderer(NVRRenderer nvrRenderer) {
        if (EnvChecker.useCardboardSDK) {
            if (rendererSet) { // renderer already set
                Log.d(TAG, "useCardboardSDK && hasRender seted");
                return;
            }
            if (mBrisatoVRService == null) return;
            mBrisatoVRService.setVRView(this);
            Renderer renderer = mBrisatoVRService.setRenderer(nvrRenderer);
            if (renderer == null) {
                return;
            }
            super.setRenderer(renderer);
            rendererSet = true;
        } else {
            if (null == nvrRenderer) return;
            if (!isSupportMultiView() && !isSupportMultiView2()) {
                if (nvrRenderer instanceof NVRStereoRenderer2 && isEnableMultiView())
                    throw new IllegalArgumentException("\nNVR RENDERER CHECK FAILED: MultiView is NOT SUPPORT but SET A MultiView Renderer!!\n");
            }
            if (isEnableMultiView() && !(nvrRenderer instanceof NVRStereoRenderer2)) {
                throw new IllegalArgumentException("\nNVR RENDERER CHECK FAILED: MultiView is ONLY supported by NVRStereoRenderer2 !!\n");
            }
            this.renderer = nvrRenderer;
            if (mBrisatoVRService != null) {
                mBrisatoVRService.setVRView(this);
            }
            // GLSurfaceView.setRenderer may be called only once, so later calls just swap the
            // renderer field that GLRenderer reads.
            if (defaultRenderer == null) {
                defaultRenderer = new GLRenderer();
                setRenderer(defaultRenderer);
            }
            rendererSet = true;
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (mBrisatoVRService != null) {
            mBrisatoVRService.onDetachWindow();
        }
        rendererSet = false;
        if (uiLayer != null) {
            uiLayer.dispose();
        }
        detached = true;
        // The sensor is fetched only if it was already initialised, so detaching does not create
        // one just to destroy it.
        NVRSensor sensor = BrisatoVR.isNVRSensorInited() ? BrisatoVR.getBrisatoSensor(getContext()) : null;
        if (sensor != null) sensor.destroy();
        BrisatoVR.destroyNVRSensor();
        destroySyncBuffer();
        onDestroy();
        Log.v(TAG, "=================== detached from window." + Thread.currentThread().toString());
        if (killProcessRequested) {
            killProcessRequested = false;
            BrisatoVR.logDebug("App Request Kill Process");
            android.os.Process.killProcess(android.os.Process.myPid());
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (mBrisatoVRService != null) {
            mBrisatoVRService.onAttachWindow();
        }
        detached = false;
    }

    /**
     * Clears references to gaze, overlay, UI layer, listeners and EGL config. After this, getters
     * such as getGaze and getOverlayUI return null.
     */
    public void onDestroy() {
        if (gaze != null) {
            gaze.onDestroy();
        }
        cameraPreviewDrawer = null;
        cameraPreviewFrameListener = null;
        cameraPreViewSurfaceTexture = null;
        gazeTextureRect = null;
        headRotationListener = null;
        uiLayer = null;
        overlayUI = null;
        defaultRenderer = null;
        gaze = null;
        mConfig = null;
    }

    /**
     * The static accessors below read or write single fields of the given view; each setter
     * returns the value it stored.
     */
    public static EGLConfig getEglConfig(BrisatoVRView view) {
        return view.mConfig;
    }

    public static EGLConfig setEglConfig(BrisatoVRView view, EGLConfig config) {
        view.mConfig = config;
        return config;
    }

    public static boolean setViewportAdaptive(BrisatoVRView view, boolean adaptive) {
        view.viewportAdaptive = adaptive;
        return adaptive;
    }

    public static boolean setSkipDraw(BrisatoVRView view, boolean skip) {
        view.skipDraw = skip;
        return skip;
    }

    /**
     * User override.
     */
    public int[] getEGLConfigList() {
        return new int[]{8, 8, 8, 8, 16, 0};
    }

    /**
     * Texture gaze state. gazeTextureRect and gazeTexureId are created lazily in drawEyes and
     * released in surfaceDestroyInGL. gazeTextureRectSize holds one scale per gaze size from 0 to
     * 4.
     */
    public BrisatoTextureRect gazeTextureRect;
    public int gazeTexureId;
    public boolean showingGaze = false;
    public boolean useTexturePoint = false;
    public float[] gazeTextureRectSize = new float[]{0.025f, 0.066f, 0.042f, 0.01f, 0.006f};
    /**
     * Eye separation used to shift the gaze point per eye. drawEyes replaces it with config index
     * 16 when that value lies between 0.055 and 0.07.
     */
    public float ipd = 0.064f;

    /**
     * If the audio 360 engine is not enabled, a set listener is discarded and stays null until
     * setHeadRotationListener is called again.
     */
    public NVRHeadRotationListener getHeadRotationListener() {
        if (headRotationListener != null && !BrisatoAudio360Engine.isFBEngineEnabled()) {
            headRotationListener = null;
        }
        return headRotationListener;
    }

    /**
     * Returns the value before the increment; GLRenderer ignores the return and reads getFrameId
     * afterwards.
     */
    public static long nextFrame(BrisatoVRView view) {
        return view.frameId++;
    }

    public static long getFrameId(BrisatoVRView view) {
        return view.frameId;
    }

    public static boolean isDirectRenderToScreen(BrisatoVRView view) {
        return view.directRenderToScreen;
    }

    public static OverlayUI getOverlay(BrisatoVRView view) {
        return view.overlayUI;
    }

    public BrisatoVRUILayer uiLayer;

    public static BrisatoVRUILayer getUiLayer(BrisatoVRView view) {
        return view.uiLayer;
    }

    public static BrisatoVRUILayer setUiLayer(BrisatoVRView view, BrisatoVRUILayer uiLayer) {
        view.uiLayer = uiLayer;
        return uiLayer;
    }

    /**
     * For each eye, the service's preDrawEye returns a code, and the app renderer, cast to
     * NVRStereoRenderer, draws only when that code is 0 or more. Camera preview, texture gaze and
     * VR UI are drawn around it unless skipDraw is set, and postDrawEye always closes the eye.
     */
    public static void drawEyes(BrisatoVRView view, NVREye[] eyes) {
        int eyeType = 0;
        for (int i = 0, s = eyes.length; i < s; i++) {
            eyeType = eyes[i].getType();

            int sc = view.mBrisatoVRService.preDrawEye(eyeType);

            if (view.syncBufferStarted) {
                GLES20.glGetIntegerv(GLES20.GL_VIEWPORT, view.viewport, 0);
            }

            if (!view.skipDraw) {
                NVREye eye = eyes[i];
                //camera preview frame
                if (BrisatoVR.DEBUG_CAMERA_PREVIEW
                        && view.cameraPreviewDrawer != null
                        && view.cameraPreViewSurfaceTexture != null
                        && view.cameraPreviewReady) {
                    // Letterboxes the preview to the camera aspect. For a 1000 by 1000 viewport
                    // and aspect 16/9, height is 562.5 and y is 218.75, giving glViewport(0, 218,
                    // 1000, 562).
                    if (BrisatoVR.DEBUG_CAMERA_PREVIEW_VIEWPORT_ADAPTIVED && !view.viewportAdaptive) {
                        int[] vp = new int[4];
                        GLES20.glGetIntegerv(GLES20.GL_VIEWPORT, vp, 0);
                        float height = (float) vp[2] / view.cameraAspect;
                        float x = 0.5f * (vp[3] - height);
                        GLES20.glViewport(vp[0], (int) x, vp[2], (int) height);
                    }
                    // After renderDestroy marks the texture released, this block is skipped. A
                    // failing updateTexImage is only logged and the last frame is drawn again.
                    if (!view.cameraPreviewReleased) {
                        try {
                            view.cameraPreViewSurfaceTexture.updateTexImage();
                        } catch (Exception e) {
                            Log.e(TAG, "\n\n cameraPreViewSurfaceTexture.updateTexImage error, " + e.getLocalizedMessage());
                        }
                        GLES20.glClearColor(0, 0, 0, 0);
                        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
                        view.cameraPreViewSurfaceTexture.getTransformMatrix(view.textureMatArray);
                        view.cameraPreviewDrawer.drawExtTexture(eye.getType(), view.cameraPreviewTextureId, view.textureMatArray);
                    }
                }

                if (view.renderer != null && sc >= 0) {
                    ((NVRStereoRenderer) view.renderer).onDrawEye(eyes[i]);
                }
                if (view.useTexturePoint && view.showingGaze) {
                    NVREye gazeEye = eyes[i];
                    // On the first texture-gaze draw the matrix stack and camera are initialised,
                    // any old texture is deleted, and the rect and texture are created. The IPD is
                    // then taken from config index 16 if it is in range.
                    if (view.useTexturePoint && view.gazeTextureRect == null) {
                        if (view.useTexturePoint) {
                            //init gaze
                            BrisatoMatrixState.setInitStack();
                            BrisatoMatrixState.setCamera(0, 0, 0,
                                    0, 0, -1,
                                    0, 1, 0);
                            if (view.gazeTexureId > 0) {
                                GLES20.glDeleteTextures(1, new int[]{view.gazeTexureId}, 0);
                            }
                            view.gazeTextureRect = new BrisatoTextureRect(1, 1);
                            view.gazeTexureId = NVRUtils.initTexture(NVRUtils.getGazeBmp(1, 1, 1), true);
                            float[] config = view.getNVRConfigArray();
                            if (config != null && config.length > 16 && config[16] > 0.055 && config[16] < 0.07) {
                                view.ipd = config[16];
                            }
                        }
                    }

                    Gaze gaze = view.getGaze();
                    // A colour change deletes the current gaze texture and builds a new one from
                    // the gaze colour; the flag is cleared so this happens once per change.
                    if (gaze.colorChanged) {
                        float r = gaze.colorR, g = gaze.colorG, b = gaze.colorB;
                        if (view.useTexturePoint) {
                            if (view.gazeTexureId > 0) {
                                GLES20.glDeleteTextures(1, new int[]{view.gazeTexureId}, 0);
                            }
                            view.gazeTexureId = NVRUtils.initTexture(NVRUtils.getGazeBmp(r, g, b), true);
                        }
                        //处理完成
                        gaze.colorChanged = false;
                    }

                    BrisatoMatrixState.setProjectFrustum(gazeEye.getPerspectiveMatrix());
                    BrisatoMatrixState.pushMatrix();
                    {
                        // Sizes above 4 fall back to index 0, the 0.025 scale.
                        float scale = view.gazeTextureRectSize[gaze.size <= 4 ? gaze.size : 0];
                        BrisatoMatrixState.scale(scale, scale, 1);
                        // Eye type 0 shifts right by half the IPD and the other eye left. With the
                        // default 0.064 that is plus or minus 0.032, at the gaze distance along z.
                        BrisatoMatrixState.translate((gazeEye.getType() == 0 ? view.ipd / 2 : -view.ipd / 2), 0, gaze.getDistance());
                        if (view.useTexturePoint) {
                            if (view.gazeTextureRect != null) {
                                GLES20.glEnable(GLES20.GL_BLEND);
                                GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
                                view.gazeTextureRect.drawSelf(view.gazeTexureId, false, true);
                                GLES20.glDisable(GLES20.GL_BLEND);
                            }
                        }
                    }
                    BrisatoMatrixState.popMatrix();
                }
                if (getUiLayer(view) != null) {
                    getUiLayer(view).onDrawVRUI(eyes[i]);
                }
            }

            // Only the first eye is captured. With a 1280 by 1440 viewport it reads 1270 by 1430
            // pixels starting at (10, 10) and pushes them to the saver.
            if (i == 0 && view.syncBufferStarted && view.frameSaver != null) {
                int width = view.viewport[2];
                int height = view.viewport[3];
                int[] out = new int[width * height];
                IntBuffer intBuffer = IntBuffer.wrap(out);
                intBuffer.position(0);
                int inset = 10;
                width -= inset;
                height -= inset;
                GLES20.glReadPixels(inset, inset, width, height, GLES20.GL_RGBA,
                        GLES20.GL_UNSIGNED_BYTE, intBuffer);
                view.frameSaver.push(width, height, out);
            }

            view.mBrisatoVRService.postDrawEye(eyeType);
        }
    }

    /**
     * Multiview draws both eyes in one call and requires the renderer to be an NVRStereoRenderer2,
     * which setNVRRenderer enforces when multiview is enabled.
     */
    public static void drawMultiView(BrisatoVRView view, NVREye[] eyes) {
        if (!view.skipDraw && view.renderer != null) {
            ((NVRStereoRenderer2) view.renderer).onDrawMultiView(eyes);
        }
    }

    /**
     * surface destroyed.
     */
    public void renderDestroy() {
        BrisatoVR.logVerbose("renderDestroy");
        BrisatoEventManager.getInstance().unregisterEventListener(cameraPreviewFrameListener);
        if (cameraPreViewSurfaceTexture != null) {
            cameraPreviewReleased = true;
            try {
                Log.d(TAG, "release.camera.preview.texture.start");
                cameraPreViewSurfaceTexture.release();
                Log.d(TAG, "release.camera.preview.texture.end");
            } catch (Exception e) {
                Log.e(TAG, "cameraPreViewSurfaceTexture release error, " + e.getLocalizedMessage());
            }
            cameraPreViewSurfaceTexture = null;
        }
        queueEvent2(new Runnable() {
            @Override
            public void run() {
                BrisatoVRView.this.surfaceDestroyInGL();
            }
        });
    }

    /**
     * GL Thread.
     */
    public void surfaceDestroyInGL() {
        Log.d(TAG, ">>> surfaceDestroyInGL." + Thread.currentThread().toString());
        if (renderer != null) {
            renderer.onRendererShutdown();
        }
        BrisatoVideoCapture.getInstance().destroy();
        if (gazeTextureRect != null) {
            gazeTextureRect.unBind();
        }
        if (cameraPreviewDrawer != null) {
            this.cameraPreviewDrawer.unBind();
        }
        //release textures.
        int glBindTextureId = 0;
        // A set ensures an id shared by several owners is deleted only once. Each owner's stored
        // id is reset so nothing deletes it again.
        HashSet<Integer> mTextureIdCollect = new HashSet<Integer>();
        if (overlayUI != null) {
            glBindTextureId = overlayUI.getTextureId();
            if (glBindTextureId > 0) {
                mTextureIdCollect.add(glBindTextureId);
                overlayUI.setTextureId(0);
            }
        }
        if (gazeTexureId > 0) {
            mTextureIdCollect.add(gazeTexureId);
            gazeTexureId = 0;
        }
        if (BrisatoVRApi.gridTextureId > 0) {
            mTextureIdCollect.add(BrisatoVRApi.gridTextureId);
            // The grid texture id is reset to -1, while the other owners are reset to 0.
            BrisatoVRApi.gridTextureId = -1;
        }

        if (cameraPreviewTextureId > 0) {
            mTextureIdCollect.add(cameraPreviewTextureId);
            cameraPreviewTextureId = 0;
        }

        if (mTextureIdCollect.size() > 0) {
            // The set is copied into an int array so every texture is deleted in a single
            // glDeleteTextures call.
            int[] ddt = new int[mTextureIdCollect.size()];
            Iterator<Integer> d = mTextureIdCollect.iterator();
            int o = 0;
            while (d.hasNext()) {
                ddt[o] = d.next();
                o++;
            }
            GLES20.glDeleteTextures(mTextureIdCollect.size(), ddt, 0);
            BrisatoVR.logDebug("glDeleteTextures :" + Arrays.toString(ddt));
        }

        mTextureIdCollect.clear();

        BrisatoUnityNotification.getInstance().sendCmd(6);
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // The log task is queued before GLSurfaceView tears the surface down, so it runs on the GL
        // thread while that thread still exists.
        queueEvent2(new Runnable() {
            @Override
            public void run() {
                BrisatoVR.logDebug("GLSurfaceView.surfaceDestroyed." + Thread.currentThread().toString());
            }
        });
        super.surfaceDestroyed(holder);
    }

    // 切换系统VR模式
    public void switchSystemVRMode() {
        if (mBrisatoVRService != null) {
            mBrisatoVRService.switchSystemVRMode();
        }
    }

    /**
     * Guarded by the flag, so a second stop does not unregister the listener again.
     */
    public void stopSyncBuffer() {
        if (syncBufferStarted) {
            syncBufferStarted = false;
            BrisatoEventManager.getInstance().unregisterEventListener(syncBufferListener);
            if (frameSaver != null) {
                frameSaver.setPaused(false);
            }
        }
    }

    /**
     * A Java Thread can be started only once, so the first call creates and starts the saver, and
     * later calls reuse the existing thread.
     */
    public void startSyncBuffer() {
        syncBufferStarted = true;
        BrisatoEventManager.getInstance().registerEventListener(syncBufferListener);
        if (frameSaver == null) {
            frameSaver = new SyncBufferThread();
            frameSaver.start();
        } else {
            frameSaver.setPaused(true);
        }
    }

    public static int getIndex(BrisatoVRView view) {
        return view.index;
    }

    public static int nextIndex(BrisatoVRView view) {
        return view.index++;
    }

    /**
     * Stops capture and then destroys the saver thread; onDetachedFromWindow calls this.
     */
    public void destroySyncBuffer() {
        stopSyncBuffer();
        if (frameSaver != null) {
            frameSaver.onDestroy();
        }
    }

    public boolean isEnableDTRPolicy() {
        return mBrisatoVRService != null ? mBrisatoVRService.isEnableDTRPolicy() : false;
    }

    /**
     * GLSurfaceView requires setZOrderOnTop before its window is attached, so this must be called
     * before the view is added.
     */
    public void enableTranslucent() {
        getHolder().setFormat(PixelFormat.TRANSLUCENT);
        setZOrderOnTop(true);
        if (mBrisatoVRService != null) mBrisatoVRService.setTranslucentEnable(true);
    }

    public void setOptMode(boolean mode) {
        if (mBrisatoVRService == null) return;
        mBrisatoVRService.setOptMode(mode);
    }

    public void regHandleNKey(int code) {
        if (mBrisatoVRService != null) {
            mBrisatoVRService.regHandleNKey(code);
        } else {
            Log.e(TAG, "regHandleNKey failed, mBrisatoVRService is null ," + code);
        }
    }

    public void setHeadRotationListener(NVRHeadRotationListener h) {
        headRotationListener = h;
    }

    public void setGazeDistance(float distance) {
        gaze.setDistance(distance);
    }

    public boolean isEnableDirectRender() {
        return mBrisatoVRService != null
                ? mBrisatoVRService.isEnableDirectRender()
                : false;
    }

    public boolean isSupportDirectRender() {
        return mBrisatoVRService != null
                ? mBrisatoVRService.isSupportDirectRender()
                : false;
    }

    public boolean isSupportDTR() {
        return mBrisatoVRService != null
                ? mBrisatoVRService.isSupportDTR()
                : false;
    }

    public boolean isEnableMultiView() {
        return mBrisatoVRService != null
                ? mBrisatoVRService.isEnableMultiView()
                : false;
    }

    public void setEnableDirectRender(boolean enable) {
        if (mBrisatoVRService != null) {
            mBrisatoVRService.setEnableDirectRender(enable);
        }
    }

    public void setEnableDTRPolicy(boolean enable) {
        if (mBrisatoVRService != null) {
            mBrisatoVRService.setEnableDTRPolicy(enable);
        }
    }

    public boolean isShowTexturePoint() {
        return showingGaze;
    }

    public boolean isUseTexturePoint() {
        return useTexturePoint;
    }

    public void setUseTexturePoint(boolean textureDraw) {
        useTexturePoint = textureDraw;
    }

    public boolean startIntent(Intent intent) {
        if (mBrisatoVRService != null) {
            return mBrisatoVRService.startIntent(intent);
        }
        return false;
    }

    public boolean startIntent(String action) {
        if (mBrisatoVRService != null) {
            return mBrisatoVRService.startIntent(action);
        }
        return false;
    }

    public boolean isSupportMultiView() {
        return mBrisatoVRService != null
                ? mBrisatoVRService.isSupportMultiView()
                : false;
    }
    public boolean isSupportMultiView2() {
        return mBrisatoVRService != null
                ? mBrisatoVRService.isSupportMultiView2()
                : false;
    }

    /**
     * multiViewEnabled, which onDrawFrame uses to choose drawMultiView, changes only when a
     * service exists.
     */
    public void setEnableMultiView(boolean enable) {
        if (mBrisatoVRService != null) {
            mBrisatoVRService.setEnableMultiView(enable);
            this.multiViewEnabled = enable;
        }
    }

    public void setDirectRenderToScreen(boolean drs) {
        this.directRenderToScreen = drs;
    }

    public void registerSensorEventListener(SensorEventListener sensorEventListener) {
        if (mBrisatoVRService == null) return;
        mBrisatoVRService.registerSensorEventListener(sensorEventListener);
    }

    public void unRegisterSensorEventListener(SensorEventListener sensorEventListener) {
        if (mBrisatoVRService == null) return;
        mBrisatoVRService.unRegisterSensorEventListener(sensorEventListener);
    }

    public void setDistortionEnable(boolean disort) {
        if (mBrisatoVRService == null) return;
        mBrisatoVRService.setDistortionEnable(disort);
    }

    /**
     * Reports distortion as enabled when there is no service.
     */
    public boolean isDistortionEnabled() {
        return mBrisatoVRService == null
                ? true
                : mBrisatoVRService.isDistortionEnabled();
    }

    public void startFadeEffects(int fadeType, int duration) {
    }

    public void startFadeEffects(int fadeType, int duration, boolean report) {
    }

    public boolean isFadeEffectsRunning() {
        return false;
    }

    public int getFadeEffectsFactor() {
        return -1;
    }

    public void selfControllFadeEffects(boolean enable) {
    }

    public void updateFadeEffectsFactor(int factor) {
    }

    public void clearFadeEffects() {
    }

    public boolean isSupportFadeEffects() {
        return false;
    }

    public boolean isSupport6Dof() {
        return mBrisatoVRService != null ? mBrisatoVRService.isSupport6Dof() : false;
    }

    /**
     * Changes are accepted only while frameId is 10 or less, that is, within about the first ten
     * drawn frames. POSITION mode also requires 6DoF support; otherwise the change is only logged.
     */
    public void setTrackingMode(TrackerMode trackerMode) {
        if (frameId <= 10) {
            if (mBrisatoVRService == null) {
                return;
            }
            if (mBrisatoVRService.isSupport6Dof() || trackerMode != TrackerMode.POSITION) {
                mBrisatoVRService.setTrackingMode(trackerMode);
                return;
            }
            Log.e(TAG, "Not support 6dof ,but TrackerMode is POSITION!!! ");
        } else {
            Log.e(TAG, "setTrackingMode failed: tracking mode can only be changed when Frame is not Draw !!! ");
        }
    }

    public void setDisplayQuality(int size) {
        if (mBrisatoVRService != null) {
            mBrisatoVRService.setDisplayQuality(size);
        }
    }

    public void setLowPowerMode(boolean use) {
        if (mBrisatoVRService != null) {
            mBrisatoVRService.setLowPowerMode(use);
        }
    }

    public void setSystemVRMode(int mode) {
        if (mBrisatoVRService != null) {
            mBrisatoVRService.setSystemVRMode(mode);
        }
    }

    public void setEnableFPS(boolean enable) {
        if (mBrisatoVRService != null) {
            mBrisatoVRService.setEnableFPS(enable);
        }
    }
}
