/*
 * Mirrors system render windows into the VR scene as textured surface areas and keeps them in step
 * with window, app and IME state changes. initAppWindows pulls the running apps and windows from
 * SysRenderClientManager, then setOrCreateAppWindow binds each window to a cached XSurfaceArea and
 * hands the service a Surface built on that area's texture. State callbacks from RenderController
 * update the shared per-window maps. Rotation changes are funnelled through a delayed main-thread
 * message that re-enters the render thread to rotate the surface and re-lay out the surrounding
 * buttons. Nearly every lifecycle entry point returns early unless supportXRView was set in
 * onCreate.
 */
package com.brisato.creator.app;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.IBrisatoVRManager;
import android.opengl.GLES20;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Surface;

import app.text.StringUtil;

import com.brisato.creator.CreatorGlobalApplication;
import com.brisato.creator.MainActivity;
import com.brisato.creator.data.AppActorData;
import com.brisato.creator.data.manager.AnimationManager;
import com.brisato.creator.model.HotspotGroupHelper;
import com.brisato.creator.scene.CreatorNptPreviewScene;
import com.brisato.creator.scene.CreatorNpuPreviewScene;
import com.brisato.creator.utils.AppUtils;
import com.brisato.creator.utils.LogUtil;
import com.brisato.creator.utils.ProductType;
import com.brisato.creator.utils.Utils;
import com.brisato.creator.view.AppHotspotGroup;
import com.brisato.sysrender.AppInfo;
import com.brisato.sysrender.WindowInfo;
import com.brisato.sysrender.client.SysRenderClientManager;

import java.util.LinkedList;
import java.util.List;

import x.core.XBaseStereoRenderer;
import x.core.ui.XActor;
import x.core.ui.XActorGroup;
import x.core.ui.XBaseScene;
import x.core.ui.XImage;
import x.core.ui.XImageText;
import x.core.ui.XSpaceRect;
import x.core.ui.surface.XSurfaceArea;
import x.core.ui.surface.XSurfaceTexture;
import x.core.util.XUtils;
import x.core.util.XVec3;

/**
 * Base class for window render scenes.
 *
 */
public class RenderBaseScene extends XBaseScene implements RenderController.OnSysRenderStateListener {
    /**
     * Message code for the delayed rotation check; its obj is the window id as an Integer, read
     * back in the handler built in onCreate.
     */
    public static final int CHANGE_ROTATION = 1000;
    public static final String TAG = "zkk_RenderBaseScene";
    /**
     * System property key that onCreate sets to this app's package name.
     */
    public static final String MULT_TASK_APK_PKG = "nxr.multtask.app.pkg";
    public static final String APPCENTER_PKG = "com.brisato.sysrender.appcenter";

    /**
     * Created lazily by setDefaultIME on first use, so other code should not assume it is non-null
     * before onCreate has run.
     */
    public IBrisatoVRManager mBrisatoVRManger;
    public static final String DEFAULT_INPUT_METHOD_2D = "com.google.android.inputmethod.latin/com.android.inputmethod.latin.LatinIME";
    public static final String DEFAULT_INPUT_METHOD_VR = "com.brisato.doubleime/.BrisatoIMEService";
    /**
     * System property that onPause sets to "1" on VR products and resumeHandle sets back to "0".
     */
    public static final String CLOSE_SWITCH_APP_LOADING_ANIM = "nxr.switchapp.anim.enable";
    public RenderController mRenderController;
    public WindowGazeCallback mWindowCallback;
    /**
     * Window info keyed by window id. onWindowStateChanged adds and updates entries under a lock
     * on this array. initAppWindows appends to it without clearing it, so ids already present are
     * overwritten rather than duplicated.
     */
    public SparseArray<WindowInfo> mWindowList = new SparseArray<>(10);
    /**
     * Surface areas keyed by window id. Entries are only added by setOrCreateAppWindow and only
     * dropped by resetData.
     */
    public SparseArray<XSurfaceArea> mSurfaceAreaList = new SparseArray<>(10);
    /**
     * Per-window actor groups registered through addGroup; checkWindowRotationInternal uses them
     * to reposition buttons after a rotation.
     */
    public SparseArray<XActorGroup> mGroups = new SparseArray<>(10);
    public LinkedList<AppInfo> mAppRunningList = new LinkedList<>();
    /**
     * Custom rotations keyed by window id. An absent entry reads as -1, meaning the window's own
     * rotation applies. Every access is wrapped in synchronized on this array.
     */
    public SparseIntArray mWindowCustomRotationList = new SparseIntArray(10);
    /**
     * Surface area for window 100, the window onViewStateChanged treats as the IME window; created
     * lazily on the first IME show.
     */
    public XSurfaceArea mIMEPanel = null;
    /**
     * Focused window id, or -1 for none; cleared in onPause and refreshed from the top running app
     * in resumeHandle.
     */
    public int mFocusWinId = -1;
    /**
     * When false, isNeedHandleKeyEvent refuses to forward the back key to the window.
     */
    public boolean needHandle=false;



    public AppHotspotGroup appHotspotGroup;
    /**
     * Time of the last back press that onAppBack forwarded to a window; used for its one-second
     * debounce.
     */
    public long clickBackTime;
    /**
     * While true, update skips both the touch update and the base-class update.
     */
    public boolean canDrag;
    public AppInfo mCurrentApp;
    public XActor curInnerApp;
    public String curAppPackageName;
    public String curAppClassName;
    public boolean isLongPress;
    public int curFingerAction=-1;
    public boolean supportXRView;
    public LoadingAnimListener loadingAnimListener;

    public Handler handler;


    /**
     * Callbacks for the app-switch loading animation. getAnimDurring gives the delay in
     * milliseconds before endLoadingAnim is called; a negative value is treated as zero.
     */
    public interface LoadingAnimListener{
        public void startLoadingAnim();
        public void endLoadingAnim();
        public long getAnimDurring();
    }

    /**
     * Makes sure the system's default input method parameter holds DEFAULT_INPUT_METHOD_2D. It
     * reads the current value and writes it only when that value is empty or different, so
     * repeated calls on an already-set device write nothing.
     */
    private void setDefaultIME(){
        if(mBrisatoVRManger == null){
           mBrisatoVRManger =(IBrisatoVRManager) getSystemService("nibiruvr");
        }

        String default_input_method = mBrisatoVRManger.getParameters("default_input_method");
        Log.e(TAG, StringUtil.joinStrings("setDefaultIME: default_input_method:",default_input_method) != null ? default_input_method : "null");
        if (TextUtils.isEmpty(default_input_method)||!default_input_method.equals(DEFAULT_INPUT_METHOD_2D)) {
            mBrisatoVRManger.setParameters("set_default_ime",DEFAULT_INPUT_METHOD_2D);
        }
    }


    /**
     * Must run on the GL thread, because setOrCreateAppWindow creates textures and calls GLES20.
     * Off-thread callers are re-posted to the render thread, and the current call returns.
     */
    public void initAppWindows() {
        if (!XBaseStereoRenderer.isGLThread()) {
            runOnRenderThread(new Runnable() {
                @Override
                public void run() {
                    initAppWindows();
                }
            });
            return;
        }

        if (SysRenderClientManager.getInstance() != null) {
            // The running-app list is rebuilt from scratch on each call, unlike mWindowList, which
            // is appended into.
            mAppRunningList.clear();
            AppInfo[] appInfo = SysRenderClientManager.getInstance().getAppRunningList();
            if (appInfo != null) {
                for (AppInfo info : appInfo) {
                    mAppRunningList.add(info);
                    Log.d(TAG, "AppRunningList->app: " + info);
                }
            }

            WindowInfo[] display = SysRenderClientManager.getInstance().getWindowList();
            if (display != null) {
                for (WindowInfo info : display) {
                    mWindowList.append(info.getWindowId(), info);
                    Log.d(TAG, "DisplayList->display: " + info);
                }
            }
        }

        int count = 0;
        for (int i = 0; i < mWindowList.size(); i++) {
            WindowInfo info = mWindowList.valueAt(i);
            // Window 100 is skipped here; it is created on demand by onViewStateChanged when the
            // IME shows.
            if (info.getWindowId() == 100) {
                continue;
            }
            XSurfaceArea area = setOrCreateAppWindow(info);
            if (null == area) {
                continue;
            }

            // Counts windows that already have a top app. A count of zero means the service has no
            // app attached yet.
            if(SysRenderClientManager.getInstance().getWindowTopApp(info.getWindowId())!=null){
                count++;
            }
        }
        // Retries every 500 ms through the main thread for as long as no window reports a top app
        // and a controller exists; the retried call then hops back to the render thread.
        if(mRenderController!=null && count ==0){//还无法取到
            runOnMainThreadDelayed(()-> initAppWindows(), 500);

        }
    }

    /**
     * Detaches every tagged surface area from its window by passing a null Surface to the service,
     * then clears all cached window state through resetData. Areas with no surface or no window-id
     * tag are skipped.
     */
    public void releaseAppWindows() {
        Log.e(TAG, "releaseAppWindows");
        for (int i = 0; i < mSurfaceAreaList.size(); i++) {
            XSurfaceArea area = mSurfaceAreaList.valueAt(i);
            if (null == area || null == area.getLeftSurface()) {
                continue;
            }

            Object obj = area.getLeftSurface().getTag();
            if (null == obj) {
                continue;
            }

            // The tag is the Integer window id that setOrCreateAppWindow stored on the left
            // surface.
            int winId = ((Integer) obj).intValue();
            SysRenderClientManager.getInstance().setWindowSurface(winId, null);
        }
        resetData();
    }

    /**
     * Returns null for a window that has no area yet.
     */
    public XSurfaceArea getSurfaceArea(int windowId) {
        return mSurfaceAreaList.get(windowId);
    }

    public WindowGazeCallback getWindowCallback() {
        return mWindowCallback;
    }

    /**
     * Only toggles areas whose left surface carries a window-id tag, meaning areas already bound
     * by setOrCreateAppWindow.
     */
    public void hideOrShowSurfaceArea(boolean enabled) {
        for (int i = 0; i < mSurfaceAreaList.size(); i++) {
            XSurfaceArea area = mSurfaceAreaList.valueAt(i);
            if (area != null && area.getLeftSurface() != null && area.getLeftSurface().getTag() != null) {
                area.setEnabled(enabled);
            }
        }
    }

    /**
     * The back key is refused when needHandle is off or when the current app is down to its first
     * activity. For any other key, and for back when allowed, it is forwarded only if a window is
     * selected with an id above 0. Example: KEYCODE_BACK with needHandle false returns false even
     * when a window is selected.
     */
    public boolean isNeedHandleKeyEvent(int code) {
        if (code == KeyEvent.KEYCODE_BACK&&(!needHandle||isFirstActivity())) {
            return false;
        }
        return null != mWindowCallback && mWindowCallback.getSelectedWindowId() > 0;
    }

    /**
     * Silently ignored if onCreate returned before creating the callback.
     */
    public void setTouchMoveAllowThreshold(float thresholdPixel) {
        if (null != mWindowCallback) {
            mWindowCallback.mMoveAllowPixelThreshold = thresholdPixel;
        }
    }

    public void setTouchMoveMinThreshold(float minThresholdPixel) {
        if (null != mWindowCallback) {
            mWindowCallback.mMoveMinPixelThreshold = minThresholdPixel;
        }
    }

    /**
     * All setup is skipped when the device lacks XR view support or the scene subclass does not
     * need it. Later lifecycle methods check the same flag, so the fields created below are only
     * touched when it is true.
     */
    @Override
    public void onCreate() {

        supportXRView=AppUtils.isSupportXRView()&&getNeedXRView();
        if (!supportXRView){
            return;
        }
        mWindowCallback = new WindowGazeCallback(this);
        mRenderController = ((CreatorGlobalApplication)getGlobalApplication()).mRenderController;

        setDefaultIME();
        //set multTask apk
        XUtils.setSystemProperty(MULT_TASK_APK_PKG, getApplicationInfo().packageName);
        // Runs on the main looper and bounces the rotation check to the render thread. The window
        // is looked up again at run time, so a window removed by resetData in the meantime is
        // skipped.
        handler = new Handler(getMainLooper()){
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (msg.what == CHANGE_ROTATION) {
                    final int winId = (Integer) msg.obj;
                    runOnRenderThread(new Runnable() {
                        @Override
                        public void run() {
                            WindowInfo winInfo = mWindowList.get(winId);
                            if(null != winInfo) {
                                checkWindowRotationInternal(winInfo);
                            }
                        }
                    });

                }
            }
        };
    }


    /**
     * The handler exists only when supportXRView was true in onCreate, which is why the same guard
     * comes first here.
     */
    @Override
    public void onDestroy() {
        if (!supportXRView){
            return;
        }
        releaseAppWindows();
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onResume() {
    }

    /**
     * Detaches this scene from state callbacks; resumeHandle re-registers it. Any running loading
     * animation is also ended.
     */
    @Override
    public void onPause() {
        if (!supportXRView){
            return;
        }
        mFocusWinId = -1;
        if(mRenderController!=null){
            mRenderController.removeSysRenderStateListener(this);
        }
        if(ProductType.isVr()){
            XUtils.setSystemProperty(CLOSE_SWITCH_APP_LOADING_ANIM,"1");
        }
        if(loadingAnimListener!=null){
            loadingAnimListener.endLoadingAnim();
        }

    }

    /**
     * Does nothing while the scene is not running or lacks XR support. While canDrag is true, both
     * the touch update and the base-class update are held back.
     */
    @Override
    public void update(float delta) {
        if (!isRunning()) {
            return;
        }
        if(supportXRView){
            if(!canDrag){
                if (null != mWindowCallback) {
                    mWindowCallback.updateTouchEvent();
                }
                super.update(delta);
            }
        }
    }

    /**
     * Binds one system window to a surface area, creating the area through createAppWindow only
     * the first time the id is seen. Each call re-applies the buffer size, event listener, id tag
     * and render order, then hands the service a fresh Surface on the area's texture. Returns null
     * for a null info or when no area can be created. Must run on the GL thread.
     */
    @SuppressLint("NewApi")
    public XSurfaceArea setOrCreateAppWindow(WindowInfo info) {
        if (null == info) {
            return null;
        }

        Log.d(TAG, "setOrCreateAppWindow: info: "+info+", winId: "+info.getWindowId());
        XSurfaceArea area = mSurfaceAreaList.get(info.getWindowId());
        if (null == area) {
            area = createAppWindow(info);
            if (null == area) {
                return null;
            }
            mSurfaceAreaList.append(info.getWindowId(), area);
        }

        XSurfaceTexture texture = area.getSurfaceTexture();
        // The texture buffer uses the window's physical pixel size, so the service renders at full
        // resolution.
        texture.setDefaultBufferSize(info.getPhyWidth(), info.getPhyHeight());
        area.getLeftSurface().setEventListener(mWindowCallback);
        // releaseAppWindows and hideOrShowSurfaceArea later read this id tag to map the area back
        // to its window.
        area.getLeftSurface().setTag(new Integer(info.getWindowId()));
        area.setEnabled(true);
        // Window 100 gets render order 1000 and is not registered as the gaze actor; every other
        // window uses order 100 and becomes the callback's actor.
        if (info.getWindowId() == 100) {
            area.setRenderOrder(1000);
        } else {
            mWindowCallback.setActor(area.getLeftSurface());
            area.setRenderOrder(100);
        }
        // These validity checks only log; binding continues even when a check fails.
        if (!area.isCreated()) {
            Log.e(TAG, "setOrCreateAppWindow: SURFACE AREA IS NOT VALID");
        }
        if (texture.isReleased()) {
            Log.e(TAG, "setOrCreateAppWindow: TEXTURE HAS RELEASED");
        }
        if (!GLES20.glIsTexture(texture.getTexId())) {
            Log.e(TAG, StringUtil.newStringBuilder("setOrCreateAppWindow: WINDOW TEXTURE IS NOT VALID!").append(texture.getTexId()).toString());
        }

        Log.d(TAG, StringUtil.newStringBuilder("setOrCreateAppWindow: SET WINDOW SURFACE: ").append(info.getWindowId()).toString());
        SysRenderClientManager.getInstance().setWindowSurface(info.getWindowId(), new Surface(texture));
        // Latches the newest frame right away, before the rotation check is scheduled.
        texture.updateTexImage();
        checkWindowRotation(info);
        return area;
    }

    /**
     * Returns null here, so unless a subclass overrides it, setOrCreateAppWindow cannot create
     * areas for new windows.
     */
    public XSurfaceArea createAppWindow(WindowInfo info) {
        return null;
    }

    /**
     * SparseArray.append replaces the existing group when the id is already present.
     */
    public void addGroup(int winId, XActorGroup group) {
        mGroups.append(winId, group);
    }

    /**
     * check window current rotation and change window surface position.
     *
     * @param info the window info.
     */
    public void checkWindowRotation(WindowInfo info) {
        // Only one rotation message is ever pending. While one is queued, further calls are
        // dropped even for a different window id, so the check runs once, 500 ms after the first
        // request.
        if(!handler.hasMessages(CHANGE_ROTATION)){
            Message message = Message.obtain();
            message.what = CHANGE_ROTATION;
            message.obj =info.getWindowId();
            handler.sendMessageDelayed(message,500);
        }
    }

    /**
     * Applies the effective rotation of one window to its surface area and controls. A custom
     * rotation takes precedence over the window's own rotation. Layout work only happens when the
     * area carries AppActorData whose current orientation differs from the new one and whose
     * origin orientation is not -1.
     */
    private void checkWindowRotationInternal(WindowInfo info) {
        // Window 100 is never rotated, and this early return also skips the touch cancel at the
        // end.
        if(info.getWindowId()==100){
            return;
        }
        int rot;
        synchronized (mWindowCustomRotationList) {
            rot = mWindowCustomRotationList.get(info.getWindowId(), -1);
        }

        XSurfaceArea area = mSurfaceAreaList.get(info.getWindowId());
        if (null == area) {
            Log.e(TAG, "checkWindowRotation: CANNOT FIND WINDOW SURFACE: " + info.getWindowId());
            return;
        }
        if (rot < 0) {
            rot = info.getRotation();
            Log.d(TAG, "checkWindowRotation: USE WINDOW " + info.getWindowId() + " ORIENTATION: " + rot);
        } else {
            Log.d(TAG, "checkWindowRotation: USE WINDOW " + info.getWindowId() + " CUSTOM ORIENTATION: " + rot);
        }
        Log.d(TAG, "surfaceArea rot = "+rot);
        // On VR products, while the top running app is APPCENTER_PKG, any non-zero rotation is
        // forced back to 0, both in the service and in the local value.
        if (ProductType.isVr()) {
            AppInfo topApp=SysRenderClientManager.getInstance().getTopRunningApp();
            if(topApp!=null&&topApp.getPkgName().equals(APPCENTER_PKG)&&rot!=0){
                SysRenderClientManager.getInstance().setWindowRotation(0, info.getWindowId());
                rot=0;
            }
        }

        XActorGroup group = mGroups.get(info.getWindowId());
        if (null != group) {
            int orderId = 0;
            try{
                // The order id is parsed from the digits in the group name. A parse failure leaves
                // it at 0, which later skips the animation manager update.
                orderId = Integer.parseInt(Utils.getNumber(group.getName()));
            }catch (NumberFormatException e){
                e.printStackTrace();
            }
            HotspotGroupHelper.AppTag tag = (HotspotGroupHelper.AppTag) group.getTag();
            AppActorData data = null;
            if(area.getTag()!=null){
                if (area.getTag()instanceof AppActorData){
                    data = (AppActorData) area.getTag();
                }
            }


            XSpaceRect spaceRect = group.getSpaceRect();
            XVec3 oldFront = new XVec3(spaceRect.getFrontX(),spaceRect.getFrontY(),spaceRect.getFrontZ());
            XVec3 position = new XVec3(group.getCurrentPosition()[0],group.getCurrentPosition()[1],group.getCurrentPosition()[2]);
            XActor scaleUp=null,scaleDown=null,closeBtn=null,resetBtn=null,backBtn=null,dragBtn=null;
            // Comparing against the stored current orientation makes a repeated call with the same
            // rotation a no-op, because data.setCurOrientation(rot) records the new value at the
            // end.
            if(data!=null&&data.getCurOrientation()!=rot&&data.getOriginOrientation()!=-1){
                XActorGroup parentGroup = (XActorGroup) group.getParent();
                if(parentGroup!=null){
                    // The scale buttons live on the parent group. The close button is looked up on
                    // the group first and falls back to the parent.
                    scaleUp  = (XImageText)parentGroup.getChild("scaleUp");
                    scaleDown = (XImageText)parentGroup.getChild("scaleDown");
                }
                closeBtn = (XImage) group.getChild("closeBtn");
                if(closeBtn==null&&parentGroup!=null){
                    closeBtn = (XImage) parentGroup.getChild("closeBtn");
                }
                resetBtn = (XImage) group.getChild("resetBtn");
                backBtn = (XImage) group.getChild("backBtn");
                dragBtn = (XImage) group.getChild("dragBtn");
                //旋转时处理大小问题
                float appWidth = tag.getAppSize().getWidth();
                float appHeight = tag.getAppSize().getHeight();
                float groupWidth = data.getOriginHeight();
                float groupHeight= data.getOriginWidth();
                tag.setRealOrientation(rot);
                // For rotation 0, a taller-than-wide app size is swapped. Example: an app size of
                // 0.9 x 1.6 becomes appWidth 1.6 and appHeight 0.9, and the group is resized from
                // the origin width and height. The surface is then turned +90 degrees about its
                // current position and front vector.
                if(rot==0){
                    if(appHeight>appWidth){
                        //切换后 app宽高交换

                        appHeight = tag.getAppSize().getWidth();
                        appWidth = tag.getAppSize().getHeight();
                        groupWidth = data.getOriginWidth();
                        groupHeight = data.getOriginHeight();

                        HotspotGroupHelper.Common2DSize realSize = new HotspotGroupHelper.Common2DSize(appWidth,appHeight);
                        tag.setRealAppSize(realSize);
                        group.setSize(groupHeight,groupWidth);
                    }
                    LogUtil.d(TAG, "rotTest land appWidth = "+appWidth+" appHeight = "+appHeight);
                    //处理窗口旋转
                    area.getLeftSurface().setRotationBy(position,oldFront, 90);

                    //在窗口旋转对应的时候刷新动画旋转值
                    if(orderId!=0&&getAnimationManager()!=null){
                        getAnimationManager().initAppOrientation(orderId, 90);
                    }
                    //处理其他icon位置
                    if(resetBtn!=null){
                        XActorGroup.LayoutParam layoutParam = resetBtn.getLayoutParam();
                        // Places the button just beyond the app's right edge: half of the button
                        // width plus the app width, plus a quarter of the button width. Example:
                        // button width 0.2 and appWidth 1.6 give 0.9 + 0.05 = 0.95.
                        float layParamX = (resetBtn.getWidth()+appWidth)/2.0f;
                        layoutParam.x=layParamX+resetBtn.getWidth()/4.0f;
                        resetBtn.refreshLayoutParam();
                    }
                    if(backBtn!=null){
                        XActorGroup.LayoutParam layoutParam = backBtn.getLayoutParam();
                        float layParamX = (backBtn.getWidth()+appWidth)/2.0f;
                        layoutParam.x=layParamX+backBtn.getWidth()/4.0f;
                        backBtn.refreshLayoutParam();
                    }
                    if(dragBtn!=null){
                        XActorGroup.LayoutParam layoutParam = dragBtn.getLayoutParam();
                        float layParamX = (dragBtn.getWidth()+appWidth)/2.0f;
                        layoutParam.x=layParamX+dragBtn.getWidth()/4.0f;
                        dragBtn .refreshLayoutParam();
                    }
                    if(scaleUp!=null&&scaleDown!=null){
                        // Puts both scale buttons below the group by half of the button height
                        // plus groupWidth, plus a quarter of the button height. Example: height
                        // 0.2 and groupWidth 1.0 give y = -0.6 - 0.05 = -0.65.
                        float layParamY = (scaleUp.getHeight()+groupWidth)/2.0f;

                        scaleUp.getLayoutParam().y=-layParamY-scaleUp.getHeight()/4.0f;
                        scaleDown.getLayoutParam().y=-layParamY-scaleUp.getHeight()/4.0f;
                        scaleUp.refreshLayoutParam();
                        scaleDown.refreshLayoutParam();

                    }
                    if(closeBtn!=null){
                        // The close button goes to half of each app dimension, so it follows the
                        // swapped size.
                        closeBtn.getLayoutParam().x = appWidth/2.0f;
                        closeBtn.getLayoutParam().y = appHeight/2.0f;
                        closeBtn.refreshLayoutParam();
                    }


                }else if(data.getCurOrientation()!=-1){
                    appWidth = tag.getAppSize().getWidth();
                     appHeight = tag.getAppSize().getHeight();
                     groupWidth = data.getOriginHeight();
                     groupHeight= data.getOriginWidth();
                    HotspotGroupHelper.Common2DSize realSize = new HotspotGroupHelper.Common2DSize(appWidth,appHeight);
                    tag.setRealAppSize(realSize);
                    group.setSize(groupHeight,groupWidth);
                    LogUtil.d(TAG, "rotTest por appWidth = "+appWidth+" appHeight = "+appHeight);
                    //处理窗口旋转
                    area.getLeftSurface().setRotationBy(position,oldFront, -90);


                    //在窗口旋转对应的时候刷新动画旋转值
                    if(orderId!=0&&getAnimationManager()!=null){
                        getAnimationManager().initAppOrientation(orderId, -90);
                    }
                    //处理其他icon位置
                    if(resetBtn!=null){
                        XActorGroup.LayoutParam layoutParam = resetBtn.getLayoutParam();
                        float layParamX = (resetBtn.getWidth()+appWidth)/2.0f;
                        layoutParam.x=layParamX+resetBtn.getWidth()/4.0f;
                        resetBtn.refreshLayoutParam();
                    }
                    if(backBtn!=null){
                        XActorGroup.LayoutParam layoutParam = backBtn.getLayoutParam();
                        float layParamX = (backBtn.getWidth()+appWidth)/2.0f;
                        layoutParam.x=layParamX+backBtn.getWidth()/4.0f;
                        backBtn.refreshLayoutParam();
                    }
                    if(dragBtn!=null){
                        XActorGroup.LayoutParam layoutParam = dragBtn.getLayoutParam();
                        float layParamX = (dragBtn.getWidth()+appWidth)/2.0f;
                        layoutParam.x=layParamX+dragBtn.getWidth()/4.0f;
                        dragBtn .refreshLayoutParam();
                    }
                    if(scaleUp!=null&&scaleDown!=null){
                        float layParamY = (scaleUp.getHeight()+groupWidth)/2.0f;

                        scaleUp.getLayoutParam().y=-layParamY-scaleUp.getHeight()/4.0f;
                        scaleDown.getLayoutParam().y=-layParamY-scaleUp.getHeight()/4.0f;
                        scaleUp.refreshLayoutParam();
                        scaleDown.refreshLayoutParam();
                    }
                    if(closeBtn!=null){
                        closeBtn.getLayoutParam().x = appWidth/2.0f;
                        closeBtn.getLayoutParam().y = appHeight/2.0f;
                        closeBtn.refreshLayoutParam();
                    }
                }
                data.setCurOrientation(rot);
            }
        }

        // Queues a touch cancel so that a touch in progress does not carry over into the rotated
        // surface.
        runOnRenderThread(() -> {
            mWindowCallback.cancelTouchEvent();
        });
    }

    /**
     * Requests a rotation for one window and records it as a custom rotation. A call that matches
     * the current effective rotation returns at once. If the system window already has that
     * rotation, only the surface check is scheduled; otherwise the service is asked to rotate the
     * window.
     */
    public void setCustomOrientation(WindowInfo info, int rot) {
        Log.e(TAG, StringUtil.newStringBuilder("setCustomOrientation: =========").append(info.toString()).toString());
        if (getCurrentWindowRotation(info) == rot) {
            Log.e(TAG, StringUtil.newStringBuilder("setCustomOrientation: DO NOT REPEAT CALL ROTATION")
                    .append(info.getWindowId()).append(", rot: ").append(rot).toString());
            return;
        }

        synchronized (mWindowCustomRotationList) {
            mWindowCustomRotationList.append(info.getWindowId(), rot);
        }

        if (info.getRotation() != rot) {
            Log.d(TAG, StringUtil.buildString("setCustomOrientation: REQUEST WINDOW ROTATION: ", rot, ", WIN： ")
                    .append(info.getRotation()).toString());
            SysRenderClientManager.getInstance().setWindowRotation(rot, info.getWindowId());
        } else {
            runOnRenderThread(() -> {
                checkWindowRotation(info);
            });

        }

    }

    /**
     * Returns the custom rotation if one is stored, otherwise the window's own rotation. Example:
     * a stored 90 returns 90, while no entry reads -1 and falls back to info.getRotation().
     */
    public int getCurrentWindowRotation(WindowInfo info) {
        int rot;
        synchronized (mWindowCustomRotationList) {
            rot = mWindowCustomRotationList.get(info.getWindowId(), -1);
        }

        if (rot < 0) {
            rot = info.getRotation();
        }

        return rot;
    }

    @Override
    public boolean onKeyDown(int keyCode) {
        LogUtil.d(TAG, "onKeyTest onKeyDown");
        if (isNeedHandleKeyEvent(keyCode)) {
            // The key is consumed only when the window callback reports it handled; otherwise the
            // base scene sees it.
            if (mWindowCallback.handleKeyEvent(MotionEvent.ACTION_DOWN, keyCode)) {
                return true;
            }
        }

        return super.onKeyDown(keyCode);
    }

    public boolean onKeyUp(int keyCode, boolean isLongPress) {
        LogUtil.d(TAG, "onKeyTest onKeyUp");
        if (isNeedHandleKeyEvent(keyCode)) {
            // A long press cancels the touch in progress and is always consumed, without sending
            // an up event.
            if (isLongPress) {
                mWindowCallback.actionCancelTouchEvent();
                return true;
            }
            if (mWindowCallback.handleKeyEvent(MotionEvent.ACTION_UP, keyCode)) {
                return true;
            }
        }

        return super.onKeyUp(keyCode);
    }

    @Override
    public void onRevEvent(int event, int data, int[] values) {
        // Only event 10004 with data 100 and at least two values is handled. values[0] is the
        // window id and values[1] the resulting rotation.
        if (event == 10004) {
            if (data == 100) {
                if (values != null && values.length > 1) {
                    int winId = values[0];
                    int resRot = values[1];
                    Log.d(TAG, "onRevEvent: setWindowRotation: " + winId + ", RES ROT: " + resRot);

                    WindowInfo info = mWindowList.get(winId);
                    if (info == null) {
                        return;
                    }

                    // The current rotation is read before a -2 result deletes the custom entry, so
                    // the comparison below still sees the custom value.
                    int curRot = getCurrentWindowRotation(info);
                    if (resRot == -2) {
                        synchronized (mWindowCustomRotationList) {
                            mWindowCustomRotationList.delete(winId);
                        }
                    }

                    // A rotation check is scheduled only on VR products and only when the result
                    // differs from the effective rotation.
                    if (curRot != resRot) {
                        if (ProductType.isVr()) {
                            runOnRenderThread(() -> {
                                checkWindowRotation(info);
                            });
                        }
                    }
                }
            }
        }
    }

    /**
     * For a known window, copies the new rotation, size, state and stack id into the stored
     * WindowInfo and schedules a rotation check. The delayed check looks the window up by id, so
     * it sees the updated stored object. An unknown window with non-zero state is stored and bound
     * on the render thread; an unknown window with state 0 is ignored.
     */
    @Override
    public void onWindowStateChanged(WindowInfo info) {
        Log.d(TAG, "zkk_onWindowStateChanged: info: " + info);
        synchronized (mWindowList) {
            WindowInfo originInfo = mWindowList.get(info.getWindowId());
            if (null != originInfo) {
                originInfo.setRotation(info.getRotation());
                originInfo.setWidth(info.getWidth());
                originInfo.setHeight(info.getHeight());
                originInfo.setState(info.getState());
                originInfo.setStackId(info.getStackId());
                runOnRenderThread(() -> {
                    checkWindowRotation(info);
                });


            } else {
                if (info.getState() != 0) {
                    Log.e(TAG, "zkk_onWindowStateChanged: FOUND NEW WINDOW: " + info);
                    mWindowList.append(info.getWindowId(), info);
                    runOnRenderThread(() -> {
                        setOrCreateAppWindow(info);
                    });
                }
            }
        }
    }

    @Override
    public void onAppStateChanged(AppInfo info) {
        Log.e("zdd","zkk_onAppStateChanged: info: " + info);

        // State 1 moves focus to the window allocated to this app.
        if (info.getState()==1) {
            mFocusWinId = info.getAllocWindowId();
            onWindowFocusChanged(mFocusWinId);
        }
        if(info.isAppRunning()&&!info.isXRApp()&&!CreatorGlobalApplication.mAppInfoMap.containsKey(info.getPkgName())){
            CreatorGlobalApplication.mAppInfoMap.put(info.getPkgName(),info);
        }
        // isAppSwitch is tested before mCurrentApp is replaced below, so it compares against the
        // previously running app.
        if(isAppSwitch(info)){
            loadingAnim();
        }

        if(info.isAppRunning()){
            mCurrentApp = info;
        }
    }

    private void loadingAnim() {
        if(loadingAnimListener!=null){
            loadingAnimListener.startLoadingAnim();
            long animDurring = loadingAnimListener.getAnimDurring();
            // The end callback fires after getAnimDurring milliseconds on the main thread, with
            // negative durations clamped to 0.
            runOnMainThreadDelayed(new Runnable() {
                @Override
                public void run() {
                    loadingAnimListener.endLoadingAnim();
                }
            },(animDurring<0)?0:animDurring);
        }
    }

    public void onWindowFocusChanged(int nextWinId) {
    }

    /**
     * Ignores presses that come within one second of the last one forwarded. If the app is on its
     * first activity, the gaze is entered and left without sending any key. Otherwise a back
     * down/up pair goes to the window and the time is recorded. Example: a press forwarded at
     * t=5000 ms blocks presses until after t=6000.
     */
    public void onAppBack() {
        if (System.currentTimeMillis() - clickBackTime > 1000) {
            if (mWindowCallback != null) {
                mWindowCallback.onGazeEnter(mWindowCallback.getActor());
                // On phone products, window focus is moved to the selected window before the back
                // key is sent.
                if(ProductType.isPhone()&&mRenderController!=null){
                    int selectedWindowId = mWindowCallback.getSelectedWindowId();
                    mRenderController.setWindowFocus(selectedWindowId);
                }
            } else {
                return;
            }
            if(isFirstActivity()){
                mWindowCallback.onGazeExit(mWindowCallback.getActor());
            }else{
                mWindowCallback.handleKeyEvent(MotionEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
                mWindowCallback.handleKeyEvent(MotionEvent.ACTION_UP, KeyEvent.KEYCODE_BACK);
                mWindowCallback.onGazeExit(mWindowCallback.getActor());
                clickBackTime = System.currentTimeMillis();
            }


        }
    }

    /**
     * True when the top one of up to five running tasks has its top activity in curAppPackageName
     * and holds exactly one activity. It is false when no ActivityManager or no tasks are
     * available.
     */
    public boolean isFirstActivity() {
        ActivityManager activityManager = (ActivityManager) getSystemService("activity");
        List<ActivityManager.RunningTaskInfo> info = null;
        if (activityManager != null) {
            info = activityManager.getRunningTasks(5);
            LogUtil.d(TAG, "runningTaskInfo curAppPackageName = " + curAppPackageName);
            if (info != null && info.size() > 0) {
                LogUtil.d(TAG, "runningTaskInfo runningTasks size = " + info.size());
                ActivityManager.RunningTaskInfo runningTaskInfo = info.get(0);
                if (runningTaskInfo != null && runningTaskInfo.topActivity != null) {
                    LogUtil.d(TAG, "runningTaskInfo packageName = " + runningTaskInfo.topActivity.getPackageName() + " numActivities = "
                            + runningTaskInfo.numActivities);
                    if (TextUtils.equals(curAppPackageName, runningTaskInfo.topActivity.getPackageName())
                            && runningTaskInfo.numActivities == 1) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /*------------------------------------
     *   IME handle
     ------------------------------------*/

    public void onIMEShown(AppInfo info) {
    }

    public void onIMEHide(AppInfo info) {

    }

    public boolean isIMEShown() {
        // Only true when the IME panel exists and currently reports gaze inside it.
        return null != mIMEPanel && mIMEPanel.isGazeInner();
    }

    /**
     * Clears cached windows before resumeHandle, so initAppWindows rebuilds every area from fresh
     * service data.
     */
    public void handleAppSwitchScene() {

        resetData();
        resumeHandle();
    }

    /**
     * Re-registers this scene for state callbacks and rebuilds the windows. It then restores focus
     * to the top app's window and replays the current IME state so the panel matches. Returns
     * early without XR view support.
     */
    public void resumeHandle() {
        if (!supportXRView){
            return;
        }
        XUtils.setSystemProperty(CLOSE_SWITCH_APP_LOADING_ANIM,"0");
        if(mRenderController!=null){
            mRenderController.addSysRenderStateListener(this);
        }
        initAppWindows();
        if(SysRenderClientManager.getInstance()!=null){
            AppInfo topApp=SysRenderClientManager.getInstance().getTopRunningApp();
            if(null!=topApp) {
                mFocusWinId = topApp.getAllocWindowId();
            }
        }

        if(null!=mRenderController) {
            AppInfo imeViewInfo = mRenderController.getIMEViewInfo();
            if(null!=imeViewInfo) {
                onViewStateChanged(imeViewInfo);
            }
        }
        setDefaultIME();
        if(loadingAnimListener!=null){
            loadingAnimListener.endLoadingAnim();
        }

    }

    /**
     * Drops every cached window, area, group and custom rotation without telling the service.
     * releaseAppWindows detaches the surfaces before calling this.
     */
    public void resetData() {
        mWindowList.clear();
        mSurfaceAreaList.clear();
        mGroups.clear();
        mWindowCustomRotationList.clear();
        mIMEPanel = null;
        appHotspotGroup=null;
        canDrag = false;
    }


    @Override
    public void onViewStateChanged(AppInfo info) {
        Log.d(TAG, "zkk_onViewStateChanged: info: " + info);

        if(!isRunning()){
            return;
        }

        // Only views of type 2011 are handled, on the render thread. States 0 and 1 show the IME
        // panel, creating it from window 100 on first use; states 2 and 3 disable it. Other states
        // are ignored.
        if (info.getType() == 2011) {
            runOnRenderThread(() -> {
                        if (info.getState() == 0 || info.getState() == 1) {
                            WindowInfo imeInfo = mWindowList.get(100);
                            if (null != imeInfo) {
                                if (null == mIMEPanel) {
                                    mIMEPanel = setOrCreateAppWindow(imeInfo);
                                } else if (null != mIMEPanel && !mIMEPanel.isEnabled()) {
                                    mIMEPanel.setEnabled(true);
                                }
                                onIMEShown(info);
                                Log.d(TAG, "onViewStateChanged: IME SHOWN");
                            } else {
                                Log.d(TAG, "onViewStateChanged: CANNOF FIND IME WINDOW");
                            }
                        } else if (info.getState() == 3 || info.getState() == 2) {
                            if (null != mIMEPanel) {
                                mIMEPanel.setEnabled(false);
                            }
                            onIMEHide(info);
                            Log.d(TAG, "onViewStateChanged: IME HIDE");
                        }
                    }
                            );
        }
    }

    @Override
    public void onSysRenderStateChanged(int i) {
        StringUtil.logIntMessage("onSysRenderStateChanged: state: ", i, TAG);
    }

    /**
     * Returns null here, which makes checkWindowRotationInternal skip its animation updates.
     */
    public AnimationManager getAnimationManager(){
        return null;
    }

    public void cancelTouchDown() {
        if(mWindowCallback!=null){
            mWindowCallback.actionCancelTouchEvent();
        }
    }

    /**
     * True only when the hosting activity is a MainActivity with isPadMouse set.
     */
    public boolean isMouseEvent() {
        if(getActivity()!=null&&getActivity() instanceof MainActivity){
            return ((MainActivity) getActivity()).isPadMouse;
        }
        return false;
    }


    /**
     * A null current app counts as a switch. Otherwise a switch needs a different package name and
     * a state of -1, 0 or 1. Example: the same package in any state returns false.
     */
    public boolean isAppSwitch(AppInfo info) {
        if (mCurrentApp == null) {
            return true;
        }
        if (!mCurrentApp.getPkgName().equals(info.getPkgName())) {//切应用
            if(info.getState() ==-1||info.getState() ==0||info.getState() ==1){
                return true;
            }
        }
        return false;
    }



    public void resetAppState(boolean isTopApp) {

    }

    public void setCurInnerApp(XActor actor) {
        this.curInnerApp = actor;
    }

    public XActor getCurInnerApp() {
        return curInnerApp;
    }

    public void setNeedHandle(boolean needHandle) {
        this.needHandle = needHandle;
    }

    public void setLoadingAnimListener(LoadingAnimListener loadingAnimListener) {
        this.loadingAnimListener = loadingAnimListener;
    }

    /**
     * Refuses focus for window 100 and allows it for every other window.
     */
    public boolean onWindowFocusRequest(int i, int targetWinId) {
        return targetWinId != 100;
    }

    /**
     * Only the two preview scene subclasses return true; onCreate combines this with the device's
     * XR view support.
     */
    public boolean getNeedXRView() {
        return this instanceof CreatorNptPreviewScene||this instanceof CreatorNpuPreviewScene;
    }
}
