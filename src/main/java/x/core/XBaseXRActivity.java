/*
 * Hosts the renderer in an activity. onCreate builds an XBaseXRView and an XBaseStereoRenderer,
 * links them and hands the view to the base activity. Later lifecycle, intent, result, permission,
 * key and motion callbacks are forwarded to the renderer and to the application object it holds.
 * The task type decides whether the renderer is paused in onPause or in onStop, and doFinish
 * together with isFinishing decides whether that pause also destroys it. The real screen size kept
 * in point turns pointer positions into fractions of the screen.
 */
package x.core;

import android.app.IBrisatoVRManager;
import android.content.Intent;
import android.graphics.Point;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.brisato.lib.vr.BrisatoVRActivity;

import java.io.File;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLDisplay;

import x.core.util.XLog;

public class XBaseXRActivity extends BrisatoVRActivity {
    public static final String TAG = XBaseXRActivity.class.getSimpleName();
    public XBaseXRView brisatoVRView;
    public XBaseStereoRenderer renderer;
    public long startTime = 0;
    /**
     * The ordinals matter: setTaskType passes SINGLE_TASK as 0 and MULT_TASK as 1 to the base
     * class.
     */
    public enum TaskType{SINGLE_TASK, MULT_TASK};
    public TaskType curTaskType = TaskType.SINGLE_TASK;
    /**
     * Set in finish; together with isFinishing it decides whether the pause handling also destroys
     * the renderer.
     */
    public boolean doFinish = false;
    /**
     * Makes the queued coordinate sync in onResume happen on the first qualifying resume only.
     */
    public boolean mIsFirstResume = true;
    public long startPauseTime = 0;
    /**
     * Real display size in pixels, filled at the end of onCreate and used as the divisor when
     * pointer positions are normalised.
     */
    public Point point;
    public boolean fixViewFlag;

    /**
     * Keeps the enum for the lifecycle checks in this class and passes its ordinal to the base
     * class's int overload.
     */
    public void setTaskType(TaskType type){
        curTaskType = type;
        setTaskType(type.ordinal());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.d(XLog.TAG, getClass().getName() + " ======================== Activity on Create: " + this);

        // When the marker file exists, the extras are added to the launching intent before
        // super.onCreate, so the base activity already sees them during its own setup.
        if (new File("/sdcard/studio_force_M").exists()) {
            Log.d(XLog.TAG, "==========[M] Run in force M mode");
            getIntent().putExtra("brisato_pkg", getPackageName());
            getIntent().putExtra("brisato_vr_sdk", getChecker(this));
        }

        super.onCreate(savedInstanceState);
        startTime = System.currentTimeMillis();
        init();
        point = new Point();
        // getRealSize does not subtract system decorations, so the divisors cover the whole panel.
        getWindowManager().getDefaultDisplay().getRealSize(point);
    }

    /**
     * Creates the view and the renderer and links them both ways: the renderer gets the view and
     * the activity, and the view gets the renderer. The view is registered with the base class
     * last, once it is fully configured.
     */
    private void init() {
        setUseVREngine(true);
        brisatoVRView = new XBaseXRView(this);

        // A null chooser means MSAA is off, and the view keeps its default config selection.
        // getEGLConfigChooser is evaluated twice here, so the service is queried and a chooser is
        // built each time.
        if (getEGLConfigChooser() != null) {
            brisatoVRView.setEGLConfigChooser(getEGLConfigChooser());
        }

        renderer = new XBaseStereoRenderer(brisatoVRView, this);
        brisatoVRView.setNVRRenderer(renderer);

        if (brisatoVRView.isSupportDirectRender()) {
            Log.v("ccc", "use direct render mode");
            brisatoVRView.setEnableDirectRender(true);
        }

        // Asks GLSurfaceView to keep the EGL context across pauses, so GL resources can survive
        // onPause and onResume.
        brisatoVRView.setPreserveEGLContextOnPause(true);
        setNVRView(brisatoVRView);
    }

    /**
     * Returns a multisampled chooser only when the service exists, its channel code starts with MR
     * and the msaa parameter parses to a positive int. For example, "4" yields a chooser asking
     * for 4 samples with 8-bit colour and depth and no stencil. "0" logs Disable, and a
     * non-numeric value throws NumberFormatException, which is caught and logged; every path other
     * than the positive case returns null.
     */
    public GLSurfaceView.EGLConfigChooser getEGLConfigChooser() {
        IBrisatoVRManager nvrManager = (IBrisatoVRManager) getSystemService("nibiruvr");
        if (nvrManager == null) return null;
        String msaa = nvrManager.getParameters("nvr_studio_msaa");
        if (msaa != null && nvrManager.getChannelCode() != null && nvrManager.getChannelCode().startsWith("MR")) {
            try {
                final int num = Integer.parseInt(msaa);
                if (num > 0) {
                    Log.d(XLog.TAG, "Studio MSAA: " + num + "x");
                    return new GLSurfaceView.EGLConfigChooser() {
                        @Override
                        public EGLConfig chooseConfig(EGL10 egl, EGLDisplay display) {
                            int[] attribs = {
                                    EGL10.EGL_SURFACE_TYPE, 4,
                                    12352 /* EGL_RENDERABLE_TYPE */, 4,
                                    EGL10.EGL_RED_SIZE, 8,
                                    EGL10.EGL_GREEN_SIZE, 8,
                                    EGL10.EGL_BLUE_SIZE, 8,
                                    EGL10.EGL_DEPTH_SIZE, 8,
                                    EGL10.EGL_SAMPLE_BUFFERS, 1,
                                    EGL10.EGL_SAMPLES, num,
                                    EGL10.EGL_STENCIL_SIZE, 0,
                                    EGL10.EGL_NONE
                            };
                            EGLConfig[] configs = new EGLConfig[1];
                            int[] configCounts = new int[1];
                            // Asks for at most one matching config and returns it; if none
                            // matches, configs[0] stays null.
                            egl.eglChooseConfig(display, attribs, configs, 1, configCounts);
                            return configs[0];
                        }
                    };
                } else {
                    Log.d(XLog.TAG, "Studio MSAA: Disable");
                }
            } catch (Exception e) {
                XLog.logErrorInfo("error on nvr studio msaa: " + msaa);
            }
        }
        return null;
    }

    public boolean getFixViewFlage(){
        return fixViewFlag;
    }

    public long getStartTime() {
        return startTime;
    }

    /**
     * The application object lives on the renderer, so this returns null until init has created
     * the renderer.
     */
    public GlobalApplication getGlobalApplication() {
        if (renderer != null) {
            return renderer.getmInternalGlobalApp();
        }
        return null;
    }

    @Override
    public void finish() {
        // The flag is set before super.finish, so any pause handling during teardown treats the
        // activity as ending.
        doFinish = true;
        super.finish();
    }

    @Override
    public void onResume() {
        Log.d(XLog.TAG, getClass().getName() + " ======================== Activity on Resume: " + this);
        // The renderer and the system UI manager are resumed before the base activity's onResume
        // runs.
        if (renderer != null) {
            renderer.onResume();
            renderer.getSysUIManager().notificationOnResume();
        }

        // Only on the first resume where the app does not use the sensor, a coordinate sync is
        // queued onto the view's GL queue instead of running on this thread.
        if (getGlobalApplication() != null && !getGlobalApplication().getIsUseSensor() && mIsFirstResume) {
            mIsFirstResume = false;
            brisatoVRView.queueEvent(new Runnable() {
                @Override
                public void run() {
                    renderer.setSyncFrameCoordEvent((point.x + 1) / point.x, (point.y + 1) / point.y, 1);
                }
            });
        }

        super.onResume();
    }

    @Override
    public void onPause() {
        // In single-task mode the renderer is paused here; in MULT_TASK mode the same work waits
        // until onStop.
        if (curTaskType == TaskType.SINGLE_TASK) {
            startPauseTime = System.currentTimeMillis();
            Log.d(XLog.TAG, getClass().getName() + " ======================== Activity on Pause: " + this);
            if (renderer != null) {
                renderer.onPause();
                renderer.getSysUIManager().notificationOnPause();
            }

            // When the activity is ending, the renderer is destroyed right after it is paused;
            // onDestroy later calls renderer.onDestroy again.
            if (isFinishing() || doFinish) {
                if (renderer != null) {
                    renderer.onDestroy();
                }
            }
            // Elapsed time is measured from startPauseTime, which was set at the start of this
            // branch.
            Log.d(XLog.TAG, "[Performance] NS Pause cost time: " + (System.currentTimeMillis() - startPauseTime) + " ms");
        }
        super.onPause();

    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Storing the new intent first means getIntent already returns it when the application
        // object is notified.
        setIntent(intent);
        if (renderer != null && renderer.getmInternalGlobalApp() != null) {
            renderer.getmInternalGlobalApp().onNewIntent(intent);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        XLog.logInfo("onActivityResult: " + requestCode + " result: " + resultCode + " intent: " + data);
        if (renderer != null && renderer.getmInternalGlobalApp() != null) {
            renderer.getmInternalGlobalApp().onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Log.d(TAG, "onRequestPermissionsResult: reqCode" + requestCode);
        if (renderer != null && renderer.getmInternalGlobalApp() != null) {
            renderer.getmInternalGlobalApp().onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onDestroy() {
        Log.d(XLog.TAG, getClass().getName() + " ======================== Activity on Destroy: " + this);
        if (renderer != null) {
            renderer.onDestroy();
        }

        super.onDestroy();
    }


    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Focus changes reach the renderer only in single-task mode.
        if (curTaskType == TaskType.SINGLE_TASK){
            if(null!=renderer) {
                renderer.onWindowFocusChanged(hasFocus);
            }
        }
    }

    @Override
    public void onStop() {
        // Runs the same pause and maybe-destroy sequence as onPause, but for multi-task mode, and
        // logs no timing.
        if (curTaskType == TaskType.MULT_TASK) {
            startPauseTime = System.currentTimeMillis();
            Log.d(XLog.TAG, getClass().getName() + " ======================== Activity on Pause: " + this);
            if (renderer != null) {
                renderer.onPause();
                renderer.getSysUIManager().notificationOnPause();
            }

            if (isFinishing() || doFinish) {
                if (renderer != null) {
                    renderer.onDestroy();
                }
            }
        }
        super.onStop();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // The renderer sees the event first; only events it does not handle continue to the normal
        // dispatch.
        if (handleRenderKeyEvent(event)) {
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * Both overloads return false when there is no renderer, so the caller falls back to its
     * default handling.
     */
    public boolean handleRenderKeyEvent(int p1, int p2){
        return renderer != null && renderer.dispatchKeyEvent(p1, p2);
    }

    public boolean handleRenderKeyEvent(KeyEvent event){
        return renderer != null && renderer.dispatchKeyEvent(event);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Z selects touch-to-matrix mode 2 and A selects mode 1. Both consume the event.
        if( keyCode == KeyEvent.KEYCODE_Z ){
            if( renderer != null )
                renderer.enableTouchToMatrix(2);
            return true;
        }
        if( keyCode == KeyEvent.KEYCODE_A ){
            if( renderer != null )
                renderer.enableTouchToMatrix(1);
            return true;
        }

        if(keyCode == KeyEvent.KEYCODE_R){
            if(renderer != null) {
                renderer.recenter();
            }
        }

        // Every key-down returns true, including R after the recenter and any other key, so
        // super.onKeyDown is never reached.
        return true;
    }

    @Override
    public IBrisatoVRManager getNVRManagerService() {
        // Falls back to looking the service up directly when the base class returns none.
        if (super.getNVRManagerService() == null) {
            return (IBrisatoVRManager) getSystemService("nibiruvr");
        }
        return super.getNVRManagerService();
    }

    @Override
    public boolean isMobileEnv() {
        // The marker file is checked on each call, so creating or deleting it changes the result
        // without a restart.
        File file = new File("/sdcard/studio_force_M");
        boolean isMobile = file.exists();
        Log.d(XLog.TAG, "[M] ========== is M Env: " + isMobile);
        return isMobile;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean dispatchGenericMotionEvent(MotionEvent event) {
        // Without the sensor, generic motion is consumed here. A hover move at x 960 on a
        // 1920-wide screen is sent as 0.5 with flag 1; every other action is swallowed without
        // being forwarded.
        if (getGlobalApplication() != null && !getGlobalApplication().getIsUseSensor()) {
            if (event.getAction() == MotionEvent.ACTION_HOVER_MOVE) {
                renderer.setSyncFrameCoordEvent(event.getX() / (float) point.x, event.getY() / (float) point.y, 1);
            }
            return true;
        }

        return super.dispatchGenericMotionEvent(event);
    }

    public float downX;
    public float downY;
    public long downTime;
}
