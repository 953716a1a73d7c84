/*
 * Base class for every scene: it keeps the scene's actors in a map keyed by native pointer, or by
 * a number parsed from the birth time for virtual actors. It drives a lifecycle state machine
 * IDLE, CREATE, RUNNING, PAUSE, DESTROY through the final create, run, resume, pause and destroy
 * methods, which wrap the abstract onCreate, onResume, onPause and onDestroy hooks. Gaze,
 * controller, skybox, font and tracker requests are forwarded to the renderer and the XUI
 * singleton. Actors enter the map only after CreateActorRunnable sees them created. Each frame
 * onUpdate moves the controller battery icon, follows language changes, polls the system-UI
 * property about once a second and calls update. GL work is queued to the render thread, while
 * intent starts and delayed checks go to the renderer's main handler.
 */
package x.core.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.Matrix;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.ArrayMap;
import android.util.Log;
import android.view.KeyEvent;

import com.google.vrtoolkit.cardboard.sensors.internal.Vector3d;
import com.brisato.api.ControllerConfig;
import com.brisato.interaction.NVRAction;
import com.brisato.interaction.NVRInteractionManager;
import com.brisato.lib.vr.NVREye;
import com.brisato.lib.vr.BrisatoVR;
import com.brisato.lib.vr.BrisatoVRService;
import com.brisato.lib.vr.listener.NVRScreenShotListener;
import com.brisato.lib.vr.listener.NVRSyncFrameCoordListener;
import com.brisato.service.BrisatoOSService;
import com.brisato.service.BrisatoTask;
import com.brisato.x_engine_lib.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import x.core.GlobalApplication;
import x.core.XBaseStereoRenderer;
import x.core.XContextWrapper;
import x.core.constant.Constant;
import x.core.gaze.SelectedInfo;
import x.core.iar.XMappingRect;
import x.core.ime.GlobalIME;
import x.core.interfaces.IScene;
import x.core.listener.IResourceLoadListener;
import x.core.listener.IXBitmapTextureCreateSuccessListener;
import x.core.manager.ControlManager;
import x.core.manager.PickupSystem;
import x.core.manager.SystemUIManager;
import x.core.manager.TransitionAnimManagerNative;
import x.core.manager.UIManager;
import x.core.render.StudioRenderEngine;
import x.core.ui.animation.XAnimGIFImage;
import x.core.ui.group.XActorGridView;
import x.core.ui.group.XActorListView;
import x.core.ui.group.XActorPageView;
import x.core.ui.surface.XSurfaceArea;
import x.core.util.FileUtils;
import x.core.util.BrisatoStudioUtils;
import x.core.util.PicturesUtil;
import x.core.util.SystemInfoDialogUtil;
import x.core.util.XDialogStackUtil;
import x.core.util.XLog;
import x.core.util.XStatUtil;
import x.core.util.XUtils;
import x.core.util.XVec2;
import x.core.util.XVec3;

/**
 * This class defines a basis scene, all custom scene should inherits from this class
 */
public abstract class XBaseScene extends XContextWrapper implements IScene {
    /**
     * Used two ways: as the broadcast action that SysuiStateReceiver listens for, and as the
     * system property key polled by checkSysuiStateFromSystemProperty. In both cases the value "1"
     * force-hides the gaze and pauses selection, and "0" undoes that.
     */
    public static final String NXR_SYSUI_CONTROL_ACTION = "nxr.sysui.control";
    /**
     * Name of the int extra read from the system-UI broadcast; a missing extra reads as -1, which
     * refreshGazeState turns into "-1" and ignores.
     */
    public static final String NXR_SYSUI_CONTROL_KEY = "key_control";
    public final static String TAG = XBaseScene.class.getSimpleName();
    /**
     * Milliseconds the gaze must stay still, measured from the last detected movement, before
     * isShowResetTip enables the reposition tip.
     */
    public static final long INTERVAL_TIME = 300L;
    /**
     * Largest change in pitch and, separately, in yaw between two isShowResetTip calls that still
     * counts as "not moving"; compared as absolute differences, so a pitch going from 0.05 to 0.12
     * (delta 0.07) is still.
     */
    public static final float THRESHOLD_VALUE = 0.11f;
    /**
     * set max gaze distance value dynamic
     */
    public float mGazeMaxDistance = -1.f;
    /**
     * system ui panels
     */
    public XSurfaceArea mNotificationPanel;
    /**
     * Created on the first showStatusBar call and reused afterwards; together with
     * mNotificationPanel it decides whether isSystemUIKeyEvent reports D-pad keys as system-UI
     * keys.
     */
    public XSurfaceArea mStatusBar;
    //所有actor的一个map表，主key是jni指针。
    public ConcurrentHashMap<Long, XActor> mActorMap = new ConcurrentHashMap<Long,XActor>();
    /**
     * Walked in insertion order by cancleControlState on the render thread; the first listener
     * returning true stops the walk. setOnCancleControllStateListener refuses entries already
     * present.
     */
    public List<CancleControllStateListener> cancleControllStateListenerList = new ArrayList<CancleControllStateListener>();
    /**
     * Battery icon placement from the controller model config, filled by
     * updateControllerModelPower and updateControllerModelPowerconfig. A null array makes
     * updatePowerLabelMatrix fall back to a translation of (0, 0.003, -0.38), a -90 degree x
     * rotation, or no scale.
     */
    public float[] batteryPosition;
    public float[] batteryRotation;
    public float[] batteryScale;
    /**
     * Battery icon built in addControllerPowerLabel. Its image is picked by
     * updateControllerPowerImage in 20-point bands, and its transform is recomputed every frame by
     * updatePowerLabelMatrix.
     */
    public XImage mControllerPowerImage;// controller power
    /**
     * Changed only through setState, which also asks the renderer to refresh its current scene;
     * isRunning treats both CREATE and RUNNING as running.
     */
    public STATE state = STATE.IDLE;
    /**
     * Set true at the end of resume and false in pause and create. resume does not change state
     * itself (run does), so after a resume the state can still be PAUSE; this flag lets the next
     * pause run instead of being rejected as a repeat.
     */
    public boolean mIsWaitResume = false;
    /**
     * Read by scene management through getLaunchMode; SINGLE unless setLaunchMode changes it.
     */
    public LAUNCH_MODE launchMode = LAUNCH_MODE.SINGLE;
    /**
     * all grid views
     */
    public List<XGridViewSimple> GridViewList = new ArrayList<XGridViewSimple>();
    public List<XActor> mListAndPages = new ArrayList<XActor>();
    /**
     * Besides naming the caller, this value is the extra key that setRequestFromCode reads from
     * the intent.
     */
    public String fromSceneName;
    /**
     * -1 until setRequestFromCode finds an int extra under fromSceneName.
     */
    public int requestFromCode = -1;
    /**
     * Set by startSceneForResult before delegating and cleared by sceneResult; while true, pause
     * drops the intent through clearIntent.
     */
    public boolean isPauseForResult = false;
    /**
     * skybox name
     */
    public String mSkyBoxName = null;
    /**
     * If is need pass this scene's parameter into next scene.
     */
    public boolean isNeedAppIntent = false;
    /**
     * If start the scene from resume.
     */
    public boolean isStartFromResume = false;
    /**
     * gaze state
     */
    public int mGazeState = GAZE_USER_UNDEF;

    /**
     * indicate scene unique id
     */
    public String mUserSceneName;

    /**
     * Set by disableGlobalSkybox; while true, resume does not re-apply the skybox and
     * checkSceneSkybox does nothing.
     */
    public boolean isDisableGlobalSkybox = false;

    /**
     * Accumulated external rotation in degrees for each axis; setExternalRotate adds to these,
     * getExternalRotate reads them and resetExternalRotate zeroes them, which destroy also does.
     */
    public float mXRotateDegree;
    public float mYRotateDegree;
    public float mZRotateDegree;

    /**
     * key code handled state, -1 means reset
     */
    public int[] mKeyCodeState = new int[256];
    /**
     * Consulted by isForShowTip; setting a non-null checker through setResetPositioinChecker also
     * turns on isNeedResetPosition.
     */
    public IAreaChecker mAreaChecker;
    /**
     * Registered in create and unregistered in destroy.
     */
    public SysuiStateReceiver sysuiStateReceiver;

    /**
     * Passes a null context to the wrapper, so context-based calls need a context supplied later.
     */
    public XBaseScene() {
        super(null);
    }

    public XBaseScene(Context context) {
        super(context);
    }

    /**
     * Creates the battery icon hidden at the origin, since its transform is replaced each frame.
     * Selection, FOV offset, fixed view and positional tracking are turned off and render order
     * 200 is used. The power value is cached first when a control manager exists.
     */
    private void addControllerPowerLabel() {
        if(getControllerManager() != null){
            mControllerPower = getControllerManager().getControllerPower();
        }
        mControllerPowerImage = new XImage("controller_power1.png");
        mControllerPowerImage.setName("controller_power_image");
        mControllerPowerImage.setCenterPosition(0, -0.0f, -0.0f);
        mControllerPowerImage.setSize(0.025f, 0.025f);
        mControllerPowerImage.setRenderOrder(200);
        mControllerPowerImage.setEnableFovOffset(false);
        mControllerPowerImage.setEnableSelection(false);
        mControllerPowerImage.setEnableFixView(false);
        mControllerPowerImage.setEnableActorPositional(false);
        mControllerPowerImage.setVisible(false);
    }

    /**
     * Returns true only when the gaze is inside both the follow background and its "icon" child;
     * CheckFollowGazeRunnable uses this to decide when the gaze has fully returned and following
     * can stop.
     */
    private boolean checkStopFollowGaze() {
        if (gazeFollowBackground == null)
            return false;
        if (gazeFollowBackground.isGazeInner()) {
            XActor icon = gazeFollowBackground.getChild("icon");
            if (icon != null) {
                if (icon.isGazeInner()) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * clear intent
     */
    private void clearIntent() {
        // Only a scene paused for a result drops its intent; other pauses keep it.
        if (isPauseForResult) {
            this.intent = null;
        }
    }

    /**
     * destroy all actors
     */
    private void clearActors() {
        // Snapshot of the values, so the loop runs over a fixed list while removeActor deletes
        // entries from the live map.
        ArrayList<XActor> list = new ArrayList<XActor>(mActorMap.values());
        for (XActor v : list) {
            if (v != null) {
                removeActor(v);
            }
        }
        // Clears entries the loop left behind, for example actors whose removal key did not match
        // or that were never created.
        mActorMap.clear();

    }

    /**
     * rotation of the controller around the x axis in degrees
     */
    private float getControllerXRotation(float[] matrix) {
        // Takes the x-axis Euler angle from a column-major 4x4 rotation. sy is the length of the
        // first column's x/y part; when it is near zero (gimbal lock) the angle uses atan2(-m[6],
        // m[5]) instead. Identity gives sy = 1, atan2(0, 1) = 0, so 0 degrees.
        float sy = (float) Math.sqrt(matrix[4] * matrix[4] + matrix[0] * matrix[0]);
        double angle = sy < 1e-06 ? Math.atan2(-matrix[6], matrix[5]) : Math.atan2(matrix[9], matrix[10]);
        return (float) ((float) angle * 180.0F / Math.PI);
    }

    /**
     * set current scene state
     *
     * @param s
     */
    private final void setState(STATE s) {
        // Renderer refresh is skipped when the scene has no renderer, for example before attach or
        // after destroy.
        state = s;
        if (renderer != null)
            renderer.refreshCurrentScene();
    }

    /**
     * set current request code value
     */
    public final void setRequestFromCode() {
        // Reads the int extra whose key is fromSceneName, defaulting to -1; needs a non-null
        // intent.
        this.requestFromCode = this.intent.getIntExtra(fromSceneName, -1);
    }

    /**
     * update dialog list
     */
    public final void updateDialog() {
    }

    public boolean isDialogShow() {
        // Delegates to the shared dialog stack, so this reports dialogs pushed by any scene, not
        // only this one.
        return XDialogStackUtil.isDialogShow();
    }

    /**
     * Builds the reposition tip 4 units ahead of the viewer, centred, single row and disabled with
     * selection off. create adds it to the scene after onCreate, unless its native pointer is
     * already set.
     */
    public void createTipAndAddToScene() {
        rePostionTip = new XLabel(R.string.ns_repos_tip);
        rePostionTip.setTextColor(0xFFFFFFFF);
        rePostionTip.setCenterPosition(0.f, 0.f, -4f);
        rePostionTip.setSize(2.4f, 0.2f);
        rePostionTip.setAlignment(XLabel.XAlign.Center);
        rePostionTip.setTag("brisato-fix-view-tip-internal");
        rePostionTip.setArrangementMode(XLabel.XArrangementMode.SingleRowNotMove);
        rePostionTip.setEnabled(false);
        rePostionTip.setEnableSelection(false);

        XLog.logInfo("add fixview tip");
    }

    /**
     * @return the current skbybox
     */
    public XSkyBox getCurrentSkybox() {
        // Null when the scene has no renderer; otherwise whatever the skybox manager currently
        // shows, which may be a global skybox not owned by this scene.
        if (renderer == null) {
            return null;
        } else {
            return renderer.getSkyboxManager().getCurrentSkybox();
        }
    }

    /**
     * Null without a renderer; otherwise the renderer's internal global application, which the
     * intent and task starters below also use.
     */
    public GlobalApplication getGlobalApplication() {
        if (renderer == null) {
            return null;
        } else {
            return renderer.getmInternalGlobalApp();
        }
    }

    public void hideSkybox() {
        // Pauses rather than removes the skybox, so resumeSkybox can bring it back.
        if (getCurrentSkybox() != null)
            getCurrentSkybox().pauseActor();
    }

    public void resumeSkybox() {
        if (getCurrentSkybox() != null)
            getCurrentSkybox().resumeActor();
    }

    /**
     * 获取当前app内所有的Actors
     */
    public Collection<? extends XActor> getActorList() {
        // Live view of the map values, so callers see actors added or removed while they iterate.
        return mActorMap.values();
    }

    /**
     * 创建场景，需要在场景中实例化场景中需要的物体
     */
    @Override
    public abstract void onCreate();

    public final void UIAct(float deltaTime) {

    }

    /**
     * Per-frame placement of the battery icon. It hides the icon when the user hid the gaze, the
     * model line is off or no controller is connected. Otherwise it refreshes the power value and
     * builds offset × scale × (controller rotation × battery translation) × battery rotation.
     */
    private void updatePowerLabelMatrix() {
        if(!isRunning()) return;

        // isEnableJoystickModelLine is only changed by setEnableJoystickModelLine, so turning the
        // line off also hides this icon every frame.
        if (mGazeState == GAZE_USER_HIDE || !isEnableJoystickModelLine) {
            mControllerPowerImage.setVisible(false);
            return;
        }
        ControlManager currentControlManager = getControllerManager();
        if(currentControlManager == null || !currentControlManager.hasDeviceConntected() || mControllerPowerImage == null) {
            mControllerPowerImage.setVisible(false);
            return;
        }

        // Without a rotation matrix the icon keeps its previous transform and visibility.
        float[] rotationMatrix = currentControlManager.getControllerRotationMatrix();
        if (rotationMatrix != null) {
            int controllerPower = currentControlManager.getControllerPower();
            setControllerPower(controllerPower);
            // Zero or negative power hides the icon; -1 is the value used for 6DOF controllers.
            if (mControllerPower > 0) {
                mControllerPowerImage.setVisible(true);
                // Refreshes the power at most about once per second and records when.
                if (System.currentTimeMillis() - getControllerPowerTime > 1000) {
                    setControllerPower(controllerPower);
                    getControllerPowerTime = System.currentTimeMillis();
                }
            } else {
                mControllerPowerImage.setVisible(false);
            }
            // Native controller offset; its first three values become the final translation
            // applied after rotation and scale.
            float[] result = XUI.getInstance().nativeGetControllerOffset();
            float[] translate = new float[16];
            Matrix.setIdentityM(translate, 0);
            if(batteryPosition != null){
                Matrix.translateM(translate,0,batteryPosition[0],batteryPosition[1],batteryPosition[2]);
            }else{
                Matrix.translateM(translate, 0, 0, 0.003f, -0.38f);
            }
            // Moves the icon into the controller's local frame, e.g. 0.38 units along -z with the
            // default translation.
            Matrix.multiplyMM(rotationMatrix, 0, rotationMatrix, 0, translate, 0);

            float[] rotateMatrix = new float[16];
            float[] scaleMatrix = new float[16];
            float[] translateMatrix = new float[16];
            float[] temp = new float[16];
            Matrix.setIdentityM(rotateMatrix, 0);
            Matrix.setIdentityM(scaleMatrix, 0);
            Matrix.setIdentityM(translateMatrix, 0);
            Matrix.setIdentityM(temp, 0);
            // Each non-zero config angle adds a rotation about its own axis in x, y, z order; zero
            // angles are skipped.
            if(batteryRotation != null){
                if (batteryRotation[0] != 0.0f) {
                    // rotate around x axis
                    Matrix.rotateM(rotateMatrix, 0, batteryRotation[0], 1, 0, 0);
                }
                if (batteryRotation[1] != 0.0f) {
                    // rotate around y axis
                    Matrix.rotateM(rotateMatrix, 0, batteryRotation[1], 0, 1, 0);
                }
                if (batteryRotation[2] != 0.0f) {
                    // rotate around z axis
                    Matrix.rotateM(rotateMatrix, 0, batteryRotation[2], 0, 0, 1);
                }
            }else{
                // Default orientation when no config rotation is present.
                Matrix.rotateM(rotateMatrix, 0, -90, 1, 0, 0);
            }
            if(batteryScale != null){
                // Uniform scale taken from the first config entry only.
                Matrix.scaleM(scaleMatrix, 0, batteryScale[0], batteryScale[0], batteryScale[0]);
            }
            Matrix.translateM(translateMatrix, 0, result[0], result[1], result[2]);// from getControllerOffset
            //rotate * scale * translation
            Matrix.multiplyMM(temp, 0, rotationMatrix, 0, rotateMatrix, 0);
            Matrix.multiplyMM(temp, 0, scaleMatrix, 0, temp, 0);
            Matrix.multiplyMM(temp, 0, translateMatrix, 0, temp, 0);
            mControllerPowerImage.setXActorTransformMatrix(temp);
        }
    }

    /**
     * Acts only when the joystick type reported by XUI differs from the cached one, so the config
     * reload happens once per controller change. It reloads battery placement when model support
     * and a connected device exist. In 6DOF mode it sets the power to -1 and hides the icon.
     */
    private void updateControllerModelPower() {
        if(!isRunning()) return;

        if(hasNineAxisConnectioned()) {
            if(joyStickType!= XUI.getInstance().getJoyStickType()){
                joyStickType = XUI.getInstance().getJoyStickType();

                boolean shouldUseModel = NVRInteractionManager.getInstance().isSupportControllerModel();
                if (getControllerManager() != null && getControllerManager().hasDeviceConntected()) {
                    if (shouldUseModel) {
                        ControllerConfig config = NVRInteractionManager.getInstance().getControllerModelConfig(ControllerConfig.CONFIG_TYPE_STUDIO);
                        if(config != null){
                            batteryScale = config.batteryScale;

                            batteryPosition = config.batteryPosition;

                            batteryRotation = config.batteryRotation;
                        }
                    }
                }


                if (mControllerPowerImage != null && mControllerPowerImage.isEnabled()) {
                    boolean is6dof = getControllerManager() != null && getControllerManager().getNineAxisController() != null &&
                            getControllerManager().getNineAxisController().getControllerMode() == NVRAction.NACTION_CONTROLLER_TYPE.CONTROL_6DOF;
                    if (is6dof) {
                        mControllerPower = -1;
                        mControllerPowerImage.setVisible(false);
                    }
                }
            }
        }
    }

    /**
     * @param target
     */
    public void changeHandleLineImage(final String target, final XUI.Location location) {
        // Queued to the render thread; the location enum is passed to native code by its ordinal.
        runOnRenderThread(new Runnable() {
            @Override
            public void run() {
                if (XUI.getInstance() != null)
                    XUI.getInstance().changeHandleLineImage(target, location.ordinal());
            }
        });
    }

    /**
     * @param pictureName
     * @param location
     */
    public void setRayPointImg(final String pictureName, final XUI.Location location) {
        // Empty names and a missing XUI instance are ignored, so nothing is queued.
        if (XUI.hasInstance() && !TextUtils.isEmpty(pictureName)) {
            runOnRenderThread(new Runnable() {
                @Override
                public void run() {
                    XUI.getInstance().setRayPoionImg(pictureName, location);
                }
            });
        }
    }

    /**
     * cancel control
     */
    public void cancleControlState() {
        // Undoes createBezierLine on the render thread: it hides the bezier line, restores the
        // default handle line image and ray point, then notifies cancel listeners.
        runOnRenderThread(new Runnable() {
            @Override
            public void run() {
                if (line != null && line.isEnabled()) {
                    line.setEnabled(false);
                    bezierLineIsShow = false;
                }

                changeHandleLineImage("enginenineaixsline.png",XUI.Location.ASSETS);
                resetRayPointImg();
                if(cancleControllStateListenerList.size()>0){
                    // Stops at the first listener that returns true, so later listeners are not
                    // told.
                    for(Iterator iterator = cancleControllStateListenerList.iterator();iterator.hasNext();){
                        boolean res = ((CancleControllStateListener) iterator.next()).onCancleControlled();
                        if(res)
                            break;
                    }
                }
            }
        });

    }

    /**
     * @param size
     */
    public void setRayPointSize(float size) {
        if (XUI.hasInstance())
            XUI.getInstance().setRayPointSize(size);
    }

    /**
     * @param scale
     */
    public void setRayPointScale(float scale) {
        if (XUI.hasInstance())
            XUI.getInstance().setRayPointScale(scale);
    }

    public void resetRayPointImg() {
        if (XUI.hasInstance())
            XUI.getInstance().resetRayPointImg();
    }

    /**
     * @param r
     * @param g
     * @param b
     */
    public void setGazeColor(float r, float g, float b) {
        // Colour components go straight to the gaze; without XUI the call is dropped.
        if (XUI.hasInstance())
            XUI.getInstance().getVRView().getGaze().setColor(r, g, b);
    }

    /**
     * Get Gaze Image color
     *
     * @return
     */
    public float[] getGazeColor() {
        // Falls back to white (1, 1, 1) when XUI is missing.
        if (XUI.hasInstance()) {
            return XUI.getInstance().getVRView().getGaze().getColor();
        } else {
            return new float[]{1, 1, 1};
        }
    }

    /**
     * @param imagePath image path
     * @param location  image resource location
     */
    public void setGazeImage(String imagePath, XUI.Location location) {
        // Decodes the image from assets or from the SD card, turns it into a texture named "dot_"
        // plus the path, and applies it to the gaze when the texture callback fires. Empty paths
        // and other locations are ignored. SD-card files that do not exist are only logged.
        if (!TextUtils.isEmpty(imagePath)) {
            if (location == XUI.Location.ASSETS) {
                try {
                    InputStream in = getResources().getAssets().open(imagePath);
                    Bitmap bm = BitmapFactory.decodeStream(in);
                    PicturesUtil.createBitmapTexture(bm, "dot_" + imagePath, new IXBitmapTextureCreateSuccessListener() {
                        @Override
                        public void onCreateSuccess(String textureName, boolean isActor) {
                            setGazeImageTexture(textureName);
                        }
                    });

                    // The stream is closed right after texture creation is requested; the texture
                    // itself arrives through the callback.
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                    XLog.logErrorInfo("set Gaze Picture failed: file not existed! " + imagePath);
                }
            } else if (location == XUI.Location.SDCARD) {
                if (!FileUtils.isExistSdCardFile(imagePath)) {
                    XLog.logErrorInfo("set Gaze Picture failed: file not existed! " + imagePath);
                } else {
                    try {
                        FileInputStream in = new FileInputStream(new File(imagePath));
                        Bitmap bm = BitmapFactory.decodeStream(in);
                        PicturesUtil.createBitmapTexture(bm, "dot_" + imagePath, new IXBitmapTextureCreateSuccessListener() {
                            @Override
                            public void onCreateSuccess(String textureName, boolean isActor) {
                                setGazeImageTexture(textureName);
                            }
                        });

                        in.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }


    /**
     * set gaze image texture from current texture
     *
     * @param textureName texture resource name
     */
    private void setGazeImageTexture(String textureName) {
        // Applies the texture only if XUI reports it created, looking up its native handle by
        // name.
        if (!TextUtils.isEmpty(textureName) && XUI.hasInstance() && XUI.getInstance().getHasTextureCreate(textureName)) {
            int nativeTex = XUI.getInstance().hasTexture(textureName);
            XUI.getInstance().getVRView().getGaze().setGazeImageTexture(nativeTex);
        }
    }

    /**
     * @return
     */
    public boolean isEnableSetGazeImage() {
        if (XUI.hasInstance())
            return XUI.getInstance().getVRView().getGaze().isEnableSetGazePic();
        else
            return false;
    }

    /**
     * gaze scale value
     *
     * @param value
     */
    public void setGazeScale(float value) {
        if (XUI.hasInstance())
            XUI.getInstance().getVRView().getGaze().setScale(value);
    }

    /**
     * Set gaze size(system defined).
     *
     * @param gazeSize
     */
    public void setGazeSize(int gazeSize) {
        if (XUI.hasInstance())
            XUI.getInstance().getVRView().getGaze().setSize(gazeSize);
    }

    public int getGazeSize() {
        // Returns 3 when XUI is missing.
        if (XUI.hasInstance())
            return (int) XUI.getInstance().getVRView().getGaze().getSize();
        else return 3;
    }

    /**
     * reset gaze animation frame by frame as original
     */
    public void resetGazeWhitePoint() {
        if (XUI.hasInstance())
            XUI.getInstance().getVRView().getGaze().resetGazeWhitePoint();
    }

    /**
     * set gaze max distance, this method is used for changing distance in range (min, max) dynamic
     *
     * @param maxDistance
     */
    public void setGazeMaxDistance(float maxDistance) {
        // Zero and negative distances are ignored, so the previous limit stays.
        if (maxDistance > 0) {
            mGazeMaxDistance = maxDistance;
        }
    }

    public float getGazeMaxDistance() {
        return mGazeMaxDistance;
    }

    /**
     * Draws a bezier line from the start point to the end point, bent along the controller ray.
     */
    public void createBezierLine(float[] quatarion, float[] offset, int color, int segment) {
        // Draws a quadratic bezier from the first three values of quatarion (start) to the first
        // three of offset (end), bent toward the controller ray. getWorldSpaceLine supplies the
        // ray origin in [0..2] and direction in [3..5]. It returns early with no controller or
        // null input.
        float[] controlMatrix = getWorldSpaceLine();
        if (quatarion == null || offset == null || controlMatrix == null) {
            return;
        }

        Vector3d start = new Vector3d(quatarion[0], quatarion[1], quatarion[2]);
        Vector3d end = new Vector3d(offset[0], offset[1], offset[2]);
        Vector3d controllerStartPos = new Vector3d(controlMatrix[0], controlMatrix[1], controlMatrix[2]);
        Vector3d controllerAxisVec = new Vector3d(controlMatrix[3], controlMatrix[4], controlMatrix[5]);
        Vector3d tmp = new Vector3d();
        Vector3d.sub(end, start, tmp);
        double distance = tmp.length();
        tmp.normalize();
        // the target is too far behind the controller ray
        double degree = Math.toDegrees(Math.acos(Vector3d.dot(controllerAxisVec, tmp)));
        if(degree > 150.0){
            cancleControlState();
            return;
        }

        //控制点长度
        double sep_control_len = distance * 0.3f;

        // The control point sits along the ray at 0.3 × distance; a start at (0,0,0) and end at
        // (0,0,-10) give distance 10 and a control point 3 units out from the controller origin.
        controllerAxisVec.scale(sep_control_len);

        Vector3d control = new Vector3d();
        Vector3d.add(controllerStartPos, controllerAxisVec, control);

        // Segment points come back as flat xyz triples.
        float[] result = XUtils.Bezier(start, control, end, segment);
        int len = result.length / 3;
        // Line-list indices pair each point with the next: 5 points give pairs
        // (0,1),(1,2),(2,3),(3,4), i.e. 8 indices.
        int[] index = new int[((len - 1) * 2)];
        int pos = 0;
        for (int i = 0; i < len - 1; i++) {
            index[pos++] = i;
            index[pos++] = i + 1;
        }
        // The first call creates and adds the line actor; later calls only replace its data, and
        // re-enable it on the GL thread if cancleControlState disabled it.
        if (line == null) {
            line = new XGeometryActor(XGeometryActor.DrawType.TYPE_LINES);
            line.setDataArray(result, index);
            line.setGeometryColor(color);
            line.setEnableSelection(false);
            line.setName("ControlLine");
            line.setCenterPosition(0, 0, 0);
            addActor(line);
        } else {
            // The line is kept out of eye lock even when the scene locks its actors.
            line.setLockInEye(false);
            line.setDataArray(result, index);
            if (!line.isEnabled()) {
                XUI.getInstance().runOnGLThread(new Runnable() {

                    @Override
                    public void run() {
                        line.setEnabled(true);
                    }

                }, true);
            }
        }
        bezierLineIsShow = true;
        // Hides the normal handle line and ray point with a transparent image while the bezier is
        // shown; cancleControlState restores them.
        changeHandleLineImage("trans.png", XUI.Location.ASSETS);
        setRayPointImg("trans.png", XUI.Location.ASSETS);
    }

    public boolean isBezierLineShow() {
        return bezierLineIsShow;
    }

    /**
     * @return
     */
    public boolean getHandlePitchYaw(float[] pitchYaw, int index) {
        // Needs room for at least two values; otherwise, or without XUI, returns false and leaves
        // the array unchanged.
        if (pitchYaw != null && pitchYaw.length >= 2) {
            if (XUI.hasInstance()) {
                return XUI.getInstance().getHandlePitchYaw(pitchYaw, index);
            }
        }
        return false;
    }


    /**
     * cancel the Follow gaze
     */
    public void cancelFollowGaze() {
        // Queued on the XUI event queue and synchronized on the scene, so native follow-gaze calls
        // do not interleave with CheckFollowGazeRunnable or isFollowGaze, which hold the same
        // lock.
        if (XUI.hasInstance()) {
            XUI.getInstance().queueEvent(new Runnable() {
                @Override
                public void run() {
                    synchronized (XBaseScene.this) {
                        XLog.logInfo("cancel follow gaze");
                        XUI.getInstance().nativeCancelFollowGazeAll();
                    }
                }
            });
        }
    }

    /**
     * disable the Follow gaze
     */
    public void disableFollowGaze() {
        if (XUI.hasInstance()) {
            XUI.getInstance().queueEvent(new Runnable() {
                @Override
                public void run() {
                    synchronized (XBaseScene.this) {
                        XLog.logInfo("disable follow gaze");
                        // Disabling passes a zero offset, which only matters when enabling.
                        XUI.getInstance().nativeFollowGazeAll(false, 0, 0, 0);
                    }
                }
            });
        }
    }

    /**
     * enable the follow gaze
     */
    public void enableFollowGaze(final float x, final float y, final float z) {
        if (XUI.hasInstance()) {
            XUI.getInstance().queueEvent(new Runnable() {
                @Override
                public void run() {
                    synchronized (XBaseScene.this) {
                        XLog.logInfo("enable follow gaze all: " + x + ", " + y + "," + z);
                        // Enabling passes the offset, typically the follow background's z as used
                        // by setEnableGazeFollow and CheckFollowGazeRunnable.
                        XUI.getInstance().nativeFollowGazeAll(true, x, y, z);
                    }
                }
            });
        }
    }

    /**
     * @return
     */
    public boolean isFollowGaze() {
        // Queries native state under the scene lock; XUI must exist, as there is no instance check
        // here.
        synchronized (this) {
            return XUI.getInstance().nativeIsFollowGazeAll();
        }
    }

    /**
     * Listener for cancleControlState; returning true stops later listeners.
     */
    public interface CancleControllStateListener {
        /**
         * @return true if need break
         */
        boolean onCancleControlled();
    }

    /**
     * get joystick handle position
     */

    public float[] getHandlePosition(int index) {
        // Null when XUI is missing or no controller connection is reported.
        if (XUI.getInstance() != null && hasNineAxisConnectioned()) {
            return XUI.getInstance().getHandlePosition(index);
        }
        return null;
    }

    public float[] getLatestHeadPose(float timeOffset) {
        // Without the VR service this returns a new array of 16 zeros, not an identity matrix.
        if (getBrisatoVRService() != null) {
            return getBrisatoVRService().getNativeFBOHeadView(timeOffset);
        } else {
            return new float[16];
        }
    }

    public ControlManager getControllerManager() {
        // Null without a renderer; many controller checks below go through this.
        return renderer != null ? renderer.getControlManager() : null;
    }

    public void setFramePose(float[] data) {
        if (getBrisatoVRService() != null) {
            getBrisatoVRService().UpdateFBOHeadView(data);
        }
    }

    /**
     * Null without a renderer; several methods below call into the result without checking it.
     */
    public BrisatoVRService getBrisatoVRService() {
        if (renderer == null) {
            return null;
        } else {
            return renderer.getBrisatoVRService();
        }
    }

    /**
     * @param index
     * @return
     */
    public float[] getHandleQuat(int index) {
        if (XUI.getInstance() != null && hasNineAxisConnectioned()) {
            return XUI.getInstance().getHandleQuat(index);
        }
        return null;
    }

    /**
     * @param translation
     * @return
     */
    public boolean getHMDPosition(float[] translation) {
        // False without a renderer; the array is filled only on success.
        if (renderer == null)
            return false;
        return renderer.getHMDPosition(translation);
    }

    public boolean getHMDPosition(int params, float[] translation) {
        if (renderer == null)
            return false;
        return renderer.getHMDPosition(params, translation);
    }

    /**
     * @return the hmd rotation matrix
     */
    @Deprecated
    public float[] getHMDRotationMatrix() {
        if (renderer == null)
            return null;
        return renderer.getHMDRotationMatrix();
    }


    public boolean getHMDRotationMatrix(float[] array) {
        if (renderer == null)
            return false;
        return renderer.getHMDRotationMatrix(array);
    }


    public boolean getHMDRotationMatrix(int eulerAngles, float[] array) {
        if (renderer == null)
            return false;
        return renderer.getHMDRotationMatrix(eulerAngles, array);
    }

    public boolean getOriginalRotationMatrix(float[] result) {
        if (renderer != null)
            return renderer.getOriginalRotationMatrix(result);
        else return false;

    }

    public BrisatoStudioUtils getBrisatoStudioUtils() {
        // Helper bound to this scene as its context.
        return BrisatoStudioUtils.getInstance(this);
    }

    public void setCameraPosition(float x, float y, float z) {
        if (getRenderer() != null) {
            getRenderer().setCameraPosition(x, y, z);
        }
    }

    public BrisatoOSService getBrisatoOService() {
        return BrisatoStudioUtils.getInstance(this).getBrisatoOService();
    }

    /**
     * @param position
     * @param size
     */
    public XSurfaceArea showStatusBar(XVec3 position, XVec2 size, boolean shareUI) {
        // The first call creates the status bar through the system UI manager; later calls return
        // the existing one and ignore the new position, size and sharing flag.
        if (mStatusBar != null) {
            return mStatusBar;
        }
        mStatusBar = XUI.getInstance().getInternalRender().getSysUIManager()
                .createSystemUI(SystemUIManager.SYS_UI_TYPE.STATUS, this, position, size, shareUI);
        return mStatusBar;
    }

    public XSurfaceArea showNotificationPanel(XVec3 position, XVec2 size, boolean shareUI) {
        if (mNotificationPanel != null) {
            return mNotificationPanel;
        }
        // Same create-once rule as the status bar, for the notification panel.
        mNotificationPanel = XUI.getInstance().getInternalRender().getSysUIManager()
                .createSystemUI(SystemUIManager.SYS_UI_TYPE.NOTIFICATION, this, position, size, shareUI);
        return mNotificationPanel;
    }

    public void showActors() {

        // Resumes every actor on scene resume. If the OS language differs from the cached one,
        // each actor and the reposition tip get localLanguageChanged and the cache is updated. The
        // language stays unchanged when no font manager is available.
        String newLanguage = mLanguage;
        if (renderer != null && renderer.getFontManager() != null) {
            newLanguage = renderer.getFontManager().getCurrentOSLanguage();
        }
        boolean shouldUpdate = true;
        if (TextUtils.equals(newLanguage, mLanguage)) {
            shouldUpdate = false;
        } else {
            XLog.logInfo("Update Scene Language: " + mLanguage + " -> " + newLanguage);
            mLanguage = newLanguage;
        }

        for (XActor actor : mActorMap.values()) {
            if (actor != null) {
                actor.resumeActor();

                if (shouldUpdate) {
                    actor.localLanguageChanged();
                }
            }
        }

        if (shouldUpdate && rePostionTip != null) {
            rePostionTip.localLanguageChanged();
        }
    }

    // we need check all added actors enable
    public void dismissActors() {
        // Copy of the values, so removing toasts does not disturb the loop.
        List<XActor> dismiss = new ArrayList<XActor>();
        dismiss.addAll(mActorMap.values());

        for (XActor actor : dismiss) {
            // Only created, non-virtual actors are acted on: toasts are removed and the rest
            // paused.
            if (actor != null && actor.isCreated() && !actor.isVirtual()) {
                if (actor instanceof XToast) {
                    // all toast will be removed when scene pauses
                    removeActor(actor);
                } else {
                    actor.pauseActor();
                }
            } else {
                if (!actor.isVirtual())
                    XLog.logErrorInfo(actor.getName() + " actor is not valid , jnipointer is 0 !");
            }
        }
    }

    public Handler getMainHandler() {
        // Needs a renderer; there is no null check here.
        return renderer.getMainHandler();
    }

    @Override
    public String toString() {
        // Scene name, state and identity hash, so two instances of one scene class can be told
        // apart in logs.
        final StringBuilder sb = new StringBuilder("XBaseScene{");
        sb.append("sceneName='").append(sceneName).append('\'');
        sb.append(", state: ").append(state).append('}');
        sb.append(" @").append(hashCode());
        return sb.toString();
    }

    public void relocateCameraByMarker(float[] result) {
        // No-op when the render engine has no instance.
        if (StudioRenderEngine.getInstance() != null)
            StudioRenderEngine.getInstance().relocateCameraByMarker(result);
    }

    /**
     * Hook called by run right after the state becomes RUNNING.
     */
    public void onSceneRun() {
    }

    /**
     * 生命周期方法，创建时会调用
     */
    public final void create() {

        // Lifecycle entry. onCreate runs only from IDLE, with the reposition tip built first and
        // the battery icon created after. setState(CREATE) is reached whichever branch ran. It
        // also resets gaze animation, applies the system-UI property and registers the receiver.
        XLog.logInfo("Scene create: " + getSceneCustomName());
        mIsWaitResume = false;
        // -1 marks every key as reset, which hasPreviousHandled counts as handled.
        Arrays.fill(mKeyCodeState, -1);
        if (getRenderer() != null) {
            mLanguage = getRenderer().getFontManager().getCurrentOSLanguage();
        }

        if (state == STATE.IDLE) {
            hasReqDestroy = false;
            createTipAndAddToScene();

            // onCreate is timed; the message is logged when it passes the given limit of 200.
            XStatUtil.getInstance().beginPerformanceStatis();
            this.onCreate();
            XStatUtil.getInstance().endPerformanceStatis("Scene: " + getSceneCustomName() + " onCreate cost too much time: ", 200);
            // The tip is added only if onCreate did not already add it, which would throw in
            // addActor as a repeat add.
            if(rePostionTip.getJniPointer() == 0){
                addActor(rePostionTip);
            }
            addControllerPowerLabel();
        } else {
            XLog.logErrorInfo("Scene create " + getSceneCustomName() + " failed due to state error: " + state);
        }

        if (XUI.hasInstance() && XUI.getInstance().getGazeAnimationManager() != null &&
                XUI.getInstance().getGazeAnimationManager().isEnableGazeAnim()) {
            XUI.getInstance().getGazeAnimationManager().resetAnimation();
        }

        setState(STATE.CREATE);

        // The persisted property "1" turns system dialogs off for this scene; any other value
        // leaves them as they are.
        String sysuiEnable = XUtils.getSystemProperty("persist.nsr.sysui.enable","0");
        if(!TextUtils.isEmpty(sysuiEnable)) {
            if(sysuiEnable.equals("1")) {
                setEnableSystemDialog(false);
            }
        }

        // A new receiver is registered on each create; destroy unregisters the latest one.
        sysuiStateReceiver = new SysuiStateReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(NXR_SYSUI_CONTROL_ACTION);
        registerReceiver(sysuiStateReceiver, filter);
    }

    /**
     * 生命周期方法，销毁时会调用
     */
    @Override
    public final void destroy() {

        // Rotation and key states are reset before the repeat check, so even a repeated destroy
        // clears them.
        resetExternalRotate();
        Arrays.fill(mKeyCodeState, -1);
        if (state == STATE.DESTROY) {
            XLog.logErrorInfo("repeat set scene destroy: " + getSceneCustomName());
            return;
        }
        XLog.logInfo("Scene destroy: " + this.getClass().getName() + " scene id: " + getSceneId());
        disableVideoMode();

        XStatUtil.getInstance().beginPerformanceStatis();
        // onDestroy runs before clearActors, while the subclass can still find its actors in the
        // map.
        onDestroy();
        XStatUtil.getInstance().endPerformanceStatis("Scene: " + getSceneCustomName() + " onDestroy cost too much time: ", 100);

        XStatUtil.getInstance().beginPerformanceStatis();
        clearActors();
        destroyContextWrapper();
        XStatUtil.getInstance().endPerformanceStatis("Scene: " + getSceneCustomName() + " onDestroy clear actors cost: ", 50);

        if (UIManager.hasInstance()) {
            if (XStatUtil.isEnablePerformanceStatis()) {
                XStatUtil.logPerformanceMsg("[UICommandUnit] " + UIManager.getInstance().getStateDesc());
            }
            // Drops UI commands still queued for execution.
            UIManager.getInstance().clearPendingCommandUnit();
        }
        // Follow gaze is turned off before the state changes to DESTROY.
        disableFollowGaze();
        setState(STATE.DESTROY);
        if (XUI.getInstance().countdown != null) {
            XUI.getInstance().countdown.cancel();
        }

        if (XUI.hasInstance()) {
            // Clears XUI's selection event pool and priorities so no events target this scene's
            // removed actors.
            XUI.getInstance().getSDEventPool().clear();
            XUI.getInstance().getActorSDPriority().clear();
        }

        if (sysuiStateReceiver != null) {
            unregisterReceiver(sysuiStateReceiver);
        }

    }

    /**
     * 在有resume/onResult等事件来的时候，会先调用该接口
     */
    @Override
    public void onSceneResult(int requestCode, int resultCode, Intent data) {
    }

    /**
     * Dispatch Voice Msg to Scene
     */
    public void dispatchVoiceMsg(String voiceMsg) {

    }

    /**
     * onSceneResult is called only when the code matches the one set through setRequestCode;
     * isPauseForResult is cleared in every case.
     */
    public final void sceneResult(int requestCode, int resultCode, Intent data) {

        if (this.requestCode == requestCode) {
            onSceneResult(requestCode, resultCode, data);
        }
        isPauseForResult = false;
    }

    @Override
    public void onGetGlobalMessage(int message, Bundle arg1) {
    }

    /**
     * 生命周期方法，重新显示的时候调用
     */
    public final void resume() {

        // Lifecycle resume. It returns early when the renderer is gone or the state is already
        // RUNNING. Otherwise it reloads fonts, re-applies the skybox, shows actors, calls
        // onResume, polls the system-UI property and updates the battery icon. It does not set
        // RUNNING itself; run does.
        mIsMobileEnv = getActivity().isMobileEnv();
        Arrays.fill(mKeyCodeState, -1);
        if (renderer == null) {
            XLog.logErrorInfo("current scene " + getSceneCustomName() + " has been destroyed");
            return;
        }
        if (state == STATE.RUNNING) {
            XLog.logErrorInfo("repeat set scene resume: " + getSceneCustomName());
            return;
        }

        if(renderer != null && renderer.getFontManager() != null){
            renderer.getFontManager().loadSysLanguageFont();
        }

        XLog.logInfo("Scene resume: " + getSceneCustomName());
        // Coming back from PAUSE with a stored name and global skyboxes allowed, the global
        // skybox's name replaces the stored one before it is applied.
        if(state == STATE.PAUSE && mSkyBoxName != null && !isDisableGlobalSkybox) {
            XActor globalBox = renderer.getSkyboxManager().getGlobalSkybox();
            if(globalBox != null){
                if(!TextUtils.equals(globalBox.getName(), mSkyBoxName)){
                    mSkyBoxName = globalBox.getName();
                    XLog.logInfo("force global skybox name: " + mSkyBoxName);
                }
            }
            XLog.logInfo("resume check skybox name: " + mSkyBoxName);
            renderer.getSkyboxManager().setCurrentSkybox(mSkyBoxName);
        }
        XStatUtil.getInstance().beginPerformanceStatis();
        showActors();
        XStatUtil.getInstance().endPerformanceStatis("Scene: " + getSceneCustomName() + " onResume show actors cost:", 5);

        XStatUtil.getInstance().beginPerformanceStatis();
        this.onResume();
        // Restarts the once-a-second poll in onUpdate and checks the property immediately.
        checkSysuiStateTime = System.currentTimeMillis();
        checkSysuiStateFromSystemProperty();
        XStatUtil.getInstance().endPerformanceStatis("Scene: " + getSceneCustomName() + " onResume show actors cost:", 50);

        updateHandModelBtnlineLanguage();
        // With a connected controller, battery config and power are reloaded and the icon image
        // chosen; otherwise an enabled icon is hidden.
        if(getControllerManager() != null && getControllerManager().hasDeviceConntected() && mControllerPowerImage != null) {
            updateControllerModelPowerconfig();
            mControllerPower = getControllerManager().getControllerPower();
            updateControllerPowerImage();
        } else {
            if(mControllerPowerImage != null && mControllerPowerImage.isEnabled()) {
                mControllerPowerImage.setVisible(false);
            }

        }

        // Both panels redraw their Android views after resume.
        if(mStatusBar != null) {
            mStatusBar.invalidateAndroidView();
        }

        if(mNotificationPanel != null) {
            mNotificationPanel.invalidateAndroidView();
        }
        mIsWaitResume = true;
    }

    /**
     * tell to scene we need start the activity
     */
    public void setNeedAppIntent(boolean need) {
        isNeedAppIntent = need;
    }

    /**
     * Lifecycle pause. A repeat is detected only when the state is PAUSE and no resume happened
     * since. onPause runs first, then the battery icon is hidden and actors dismissed. After the
     * state becomes PAUSE, follow gaze and gaze-trigger bookkeeping are reset.
     */
    public final void pause() {
        Arrays.fill(mKeyCodeState, -1);
        if (state == STATE.PAUSE && !mIsWaitResume) {
            XLog.logErrorInfo("repeat set scene pause: " + getSceneCustomName());
            return;
        }
        XLog.logInfo("Scene pause: " + getSceneCustomName());
        XStatUtil.getInstance().beginPerformanceStatis();
        this.onPause();
        XStatUtil.getInstance().endPerformanceStatis("Scene: " + getSceneCustomName() + " onPause cost too much time: ", 100);

        XStatUtil.getInstance().beginPerformanceStatis();
        if (mControllerPowerImage != null) {
            mControllerPowerImage.setVisible(false);
        }
        dismissActors();
        // Drops the intent only when paused for a result.
        clearIntent();
        XStatUtil.getInstance().endPerformanceStatis("Scene: " + getSceneCustomName() + " onPause dismiss actors: ", 50);

        setState(STATE.PAUSE);

        // Forgets any pending follow-gaze check, so the next checkGazeFollow schedules a new one.
        mCheckFollowRunnable = null;
        // disable follow gaze
        disableFollowGaze();

        mIsWaitResume = false;

        if(XUI.hasInstance()) {
            // Clears XUI's list of actors already handled for a gaze trigger.
            XUI.getInstance().getHandledGazeTriggerdActors().clear();
        }
    }

    /**
     * Called when the scene is visible
     */
    @Override
    public abstract void onResume();


    /**
     * Called when the scene is in pause status
     */
    @Override
    public abstract void onPause();


    /**
     * Called when the scene is destroy
     */
    @Override
    public abstract void onDestroy();

    public void onSubmitFrame() {

    }

    public void onPreFrame(float[] viewMatrix, float[] projectionMatrix) {

    }

    /**
     * 进行绘制
     */
    public boolean onDrawEye(NVREye eye) {
        // In IAR mapping mode it builds a 3.2 × 1.8 mapping rect from three images on first use,
        // draws it for this eye and returns true. In other modes it returns false.
        if (renderer.getIARMapping()) {
            if (xMappingRect == null) {
                ArrayList<String> list = new ArrayList<>();
                list.add("iar_mapping1.png");
                list.add("iar_mapping2.png");
                list.add("iar_mapping3.png");
                xMappingRect = new XMappingRect(this, 3.20f, 1.8f, 1, 1, list);
            }
            // Passes true for every eye whose type is not 0.
            xMappingRect.drawSelf(eye.getType() != 0);
            return true;
        }

        return false;
    }

    public boolean onDrawMultiView(NVREye[] eyes) {
        return false;
    }

    /**
     * @return
     */
    public boolean onGazeTrigger() {
        // Fallback for dispatchGazeTrigger when no dialog or actor handled the trigger.
        return false;
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissons, int[] results) {
    }

    public final void run() {
        // Marks the scene RUNNING before the hook, so onSceneRun sees isRunning() true.
        this.setState(STATE.RUNNING);
        onSceneRun();
    }

    public boolean dispatchMainThreadRunnale(Runnable runnale) {
        // False when the scene is not running or has no renderer; true only when the runnable was
        // handed to the main handler.
        if (!isRunning())
            return false;
        if (renderer != null) {
            renderer.dispatchMainHandlerRunnable(runnale);
            return true;
        }
        return false;
    }

    /**
     * render thread call
     *
     * @param eyePitchYaw 2 floats
     * @return
     */
    public boolean getPointPitchYaw(float[] point, float[] eyePitchYaw) {
        // Needs an output of at least two values and an XUI instance.
        if (eyePitchYaw != null && eyePitchYaw.length >= 2) {
            if (XUI.hasInstance()) {
                return XUI.getInstance().getPointPitchYaw(point, eyePitchYaw);
            }
        }
        return false;
    }

    /**
     * render thread call
     *
     * @param eyePitchYaw 2 floats
     * @return
     */
    public boolean getGazePitchYaw(float[] eyePitchYaw) {

        // From native version 218, XUI fills the array directly. Older versions return a new array
        // whose first two values are copied over, and a shorter result returns false.
        if (eyePitchYaw != null && eyePitchYaw.length >= 2) {
            if (XUI.hasInstance()) {
                if (XBaseStereoRenderer.STUDIO_NATIVE_VERSION >= 218) {
                    return XUI.getInstance().getGazePitchYaw2(eyePitchYaw);
                } else {
                    float[] result = XUI.getInstance().getGazePitchYaw();
                    if (result != null && result.length >= 2) {
                        System.arraycopy(result, 0, eyePitchYaw, 0, 2);
                        return true;
                    } else {
                        return false;
                    }
                }
            }
        }
        return false;
    }

    public LAUNCH_MODE getLaunchMode() {
        return launchMode;
    }

    /**
     * Sets the launch mode of the scene.
     *
     * @param launchMode
     */
    public void setLaunchMode(LAUNCH_MODE launchMode) {
        this.launchMode = launchMode;
    }

    /**
     * end all rotateview tween actions
     */
    public void cancelRotateView() {
        // Needs a renderer; there is no null check.
        renderer.cancelRotateView();
    }

    public void fixedRotateView() {
        // Re-centres using the tracker's current z rotation.
        renderer.fixedRotateView(renderer.getTrackerZRotation());
    }

    public void resetHeadTracker() {
        if (getBrisatoVRService() != null) {
            getBrisatoVRService().resetHeadTracker();
        }
    }

    public void unlockTracker() {
        isLockTracker = false;
        // Needs the VR view; the flag is updated first either way.
        brisatoVRView.unlockTracker();
    }

    public void lockTracker() {
        isLockTracker = true;
        brisatoVRView.lockTracker();
    }

    public void lockTrackerToFront() {
        // Follow gaze is cancelled first so it does not move content after the lock to front.
        isLockTracker = true;
        cancelFollowGaze();
        brisatoVRView.lockTrackerToFront();
    }

    public boolean isLockTracker() {
        return isLockTracker;
    }

    /**
     * set current scene name(unique)
     *
     * @param name
     */
    public void setUserSceneName(String name) {
        mUserSceneName = name;
    }

    /**
     * get current scene name
     *
     * @return name
     */
    public String getUserSceneName() {
        return mUserSceneName;
    }

    /**
     * get current scene name
     *
     * @return name
     */
    public String getSceneId() {
        // Returns the inherited sceneName, the same value setSceneId writes.
        return sceneName;
    }

    /**
     * set current scene name
     *
     * @param sceneName
     */
    public void setSceneId(String sceneName) {
        this.sceneName = sceneName;
    }

    /**
     * set from scene name
     */
    public void setFromSceneName(String fromSceneName) {
        this.fromSceneName = fromSceneName;
    }

    /**
     * reset gaze tip state
     */
    public void resetGazeFollowSDState() {
        // Consumed on the next CheckFollowGazeRunnable run, which resets the background's
        // selection state once.
        isNeedResetSDState = true;
    }

    public void setIsKeepScreenOn(boolean keepScreen) {
        getActivity().setIsKeepScreenOn(keepScreen);
    }

    public void startScreenShot(String savePath, NVRScreenShotListener listener) {
        // Zero region values request the capture with no explicit region.
        getBrisatoVRService().startScreenShot(savePath, 0, 0, 0, 0, listener);
    }

    public void startScreenShot(String savePath, int x, int y, int width, int height, NVRScreenShotListener listener) {
        getBrisatoVRService().startScreenShot(savePath, x, y, width, height, listener);
    }

    /**
     * Handle the key up event. If it has handled the key up event, then return true, other false.
     *
     * @return handle or not
     */
    public boolean onKeyUp(int keyCode) {
        // Centre/enter first dismisses the IME when it, or its enabled attached XEditText, hides
        // on outside input. Otherwise, with reset positioning on, a renderer and fixed view
        // enabled, it re-centres when isForShowTip(false) is false. Both cases return true;
        // anything else returns false.
        if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER) {
            if (getIME() != null && getIME().isEnabled()) {
                XActor actor = getIME().getAttachActor();
                if (getIME().isHideIMEOutside() || (actor instanceof XEditText && actor.isEnabled() && ((XEditText) actor).isHideIMEOutside())) {
                    getIME().dismiss();
                    return true;
                }
            }
            if (isNeedResetPosition && renderer != null && renderer.isEnableFixview()) {
                // Without an area checker isForShowTip(false) returns false, so the key always
                // re-centres.
                if (!isForShowTip(false)) {
                    fixedRotateView();
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Will call when key event callback
     *
     * @param keyCode
     * @return true if the back key was handled
     */
    public boolean onKeyDown(int keyCode) {
        XLog.logInfo(this.getClass().toString() + " XBaseScene onKeyDown keyCode = " + keyCode);
        // Back is always consumed; the scene only finishes when isEnableBackFinish is true.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (isEnableBackFinish) {
                XLog.logInfo("finish event");
                finish();
            }
            return true;
        }
        return false;
    }

    /**
     * Per-frame entry. It places the battery icon first, then handles a language change, polls the
     * system-UI property once a second, and finally calls the overridable update.
     */
    public final void onUpdate(float deltaTime) {
        updatePowerLabelMatrix();
        // showActors also updates mLanguage on resume, so this branch only fires for changes seen
        // while running.
        if (!getLanguage().equalsIgnoreCase(mLanguage)) {
            mLanguage = getLanguage();
            updateHandModelBtnlineLanguage();
        }
        // Polls the property only once more than 1000 ms have passed, e.g. at 1001 ms after the
        // last poll.
        if (System.currentTimeMillis() - checkSysuiStateTime > 1000) {
            checkSysuiStateTime = System.currentTimeMillis();
            checkSysuiStateFromSystemProperty();
        }
        update(deltaTime);
    }

    public String getSceneCustomName() {
        return this.getClass().getName();
    }

    /**
     * set skybox name
     *
     * @param name
     */
    public void setSkyboxName(final String name) {
        // Stores the name at once and applies it on the render thread; the renderer is checked
        // again there because it may be gone by the time the event runs.
        mSkyBoxName = name;
        XLog.logInfo("set current skybox name in scene: " + mSkyBoxName + " scene: " + sceneName);
        renderer.getBrisatoVRView().queueEvent(new Runnable() {
            @Override
            public void run() {
                if(renderer != null)
                    renderer.getSkyboxManager().setCurrentSkybox(name);
            }
        });
    }

    /**
     * set skybox name
     */
    public void setSkyboxSystemTheme() {
        // Stores the theme name and applies the system theme skybox on the render thread.
        mSkyBoxName = "system_theme";
        renderer.getBrisatoVRView().queueEvent(new Runnable() {
            @Override
            public void run() {
                renderer.getSkyboxManager().setCurrentSkybox("system_theme");
            }
        });
    }

    public void setSkyboxDefault() {
        // Only stores the default name; resume or checkSceneSkybox applies it later.
        mSkyBoxName = renderer.getSkyboxManager().getDefaultSkyboxName();
    }

    public void disableGlobalSkybox() {
        // Marks the scene as owning its skybox, which turns off the global skybox handling in
        // resume and checkSceneSkybox.
        mSkyBoxName = "brisato-disable-global";
        isDisableGlobalSkybox = true;
        renderer.getSkyboxManager().enableCustomSkybox();
    }

    public void enableGlobalSkybox() {
        isDisableGlobalSkybox = false;
        // Clearing the name lets checkSceneSkybox adopt the global or current skybox again.
        mSkyBoxName = null;
        renderer.getSkyboxManager().resetSkyboxName();
    }

    public void setGlobalSkyboxName(final String name) {
        mSkyBoxName = name;
        renderer.getBrisatoVRView().queueEvent(new Runnable() {
            @Override
            public void run() {
                renderer.getSkyboxManager().setGlobalSkyboxName(name);
            }
        });
    }

    /**
     * get skyBoxName
     *
     * @return
     */
    public String getSkyBoxName() {
        return mSkyBoxName;
    }

    public void updateSettingTheme() {
        if (renderer == null) {
            return;
        }
        // Needs a renderer; returns quietly without one.
        renderer.getSkyboxManager().updateSettingsTheme(true, null);
    }

    /**
     * 关闭当前场景
     */
    @Override
    public final void finish() {
        // Chooses how to finish based on the running scene's blend modes, not this scene's.
        // Without a running scene, or with no exit and no enter animation, it finishes at once.
        // With only an enter animation it finishes after two nested GL-thread posts. With an exit
        // animation it starts the exit animation first, then posts the finish.
        if (renderer != null) {
            if (renderer.getSceneManager() != null && renderer.getSceneManager().getRunningScene() != null) {

                final TransitionAnimManagerNative.BlendMode exitanim = renderer.getSceneManager().getRunningScene().getExitAnim();
                final TransitionAnimManagerNative.BlendMode enteranim = renderer.getSceneManager().getRunningScene().getEnterAnim();

                if(exitanim == TransitionAnimManagerNative.BlendMode.no_blending){
                    if(enteranim == TransitionAnimManagerNative.BlendMode.no_blending){
                        renderer.getSceneManager().finishScene(this);
                    }else {
                        XUI.getInstance().runOnGLThread(new Runnable() {
                            @Override
                            public void run() {
                                XUI.getInstance().runOnGLThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (renderer != null) {
                                            renderer.getSceneManager().finishScene(XBaseScene.this);
                                        }
                                    }

                                }, true);
                            }

                        }, true);
                    }
                }else {
                    XUI.getInstance().runOnGLThread(new Runnable() {
                        @Override
                        public void run() {
                            // Starts the exit animation on the GL thread, then sets its blend mode
                            // from whichever scene is running at that moment.
                            getTransitionAnimManager().doExitSceneAnim();

                            if (renderer != null && renderer.getSceneManager() != null && renderer.getSceneManager().getRunningScene() != null) {
                                final TransitionAnimManagerNative.BlendMode animMode = renderer.getSceneManager().getRunningScene().getExitAnim();
                                getTransitionAnimManager().setTransitionAnim(animMode);
                            }

                            XUI.getInstance().runOnGLThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (renderer != null && renderer.getSceneManager() != null) {
                                        renderer.getSceneManager().finishScene(XBaseScene.this);
                                    }
                                }

                            }, true);

                        }

                    }, true);
                }
            } else {
                renderer.getSceneManager().finishScene(this);
            }
        } else {
            // Without a renderer nothing happens apart from the log entry.
            XLog.logErrorInfo("finish scene failed due to render is null");
        }
    }

    public final void finishAll() {
        if (renderer != null) {
            // Finishes every scene through the scene manager; needs a renderer.
            renderer.getSceneManager().finishAll();
        } else {
            XLog.logErrorInfo("finish all scene failed due to render is null");
        }
    }

    public boolean isSceneFinishing() {
        if (renderer != null && renderer.getSceneManager() != null) {
            return renderer.getSceneManager().isFinishingScene();
        }
        return false;
    }

    public boolean isSceneSwitching() {
        if (renderer != null && renderer.getSceneManager() != null) {
            return renderer.getSceneManager().isSwitchingScene();
        }
        return false;
    }

    /**
     * @param distance distance along the view ray
     * @return the position on the view ray
     */
    public XVec3 getViewRayPosition(float distance) {
        // Null when XUI is missing or the native call fails; otherwise the point at the given
        // distance along the view ray.
        float[] worldPoint = new float[]{0, 0, 0};
        if (XUI.hasInstance())
            if (XUI.getInstance().nativeGetViewRayPosition(distance, worldPoint, 3)) {
                return new XVec3(worldPoint[0], worldPoint[1], worldPoint[2]);
            }
        return null;
    }

    public float[] getGazeFloatArray() {
        // Uses the tracker's current z rotation, like fixedRotateView.
        return renderer.getGazefloatArray(renderer.getTrackerZRotation());
    }

    public float[] getGazeUnInvFloatArray() {
        return renderer.getUnInvGazefloatArray();
    }

    /**
     * get gaze distance
     *
     * @return float array gaze position
     */
    public float[] getGazeFloatPosition() {
        return renderer.getGazeDistancefloatArray(renderer.getTrackerZRotation());
    }

    public float[] getGazeMatrix() {
        // Cached gaze transform from the renderer; isShowResetTip uses it to place the reposition
        // tip.
        return renderer.getCachedGazeDistance();
    }

    /**
     * Out-of-range codes give false. Reset (-1) and down (1) both count as handled, so after
     * create every code reads true. setHandleKeyDownState(23, false) makes code 23 read false.
     */
    public boolean hasPreviousHandled(int keyCode) {
        if (keyCode < 0 || keyCode >= 256) {
            return false;
        }
        return mKeyCodeState[keyCode] == -1 || mKeyCodeState[keyCode] == 1;
    }

    public void enableVideoMode() {
        // Needs a renderer and VR service; destroy also calls disableVideoMode.
        getRenderer().getBrisatoVRService().startVideoMode();
    }

    public void disableVideoMode() {
        getRenderer().getBrisatoVRService().stopVideoMode();
    }

    public void switchOnlyShowGaze(boolean enable) {
        if (XUI.getInstance() != null) {
            XUI.getInstance().switchOnlyShowGaze(enable);
        }
    }

    public void switchHandleFollowHead(boolean enable) {
        if (XUI.hasInstance()) {
            XUI.getInstance().switchHandleFollowHead(enable);
        }
    }

    /**
     * On the render thread, and only while running, it starts the enter animation with a temporary
     * blend mode. It then runs enterRunnable after two nested GL-thread posts; a null runnable
     * stops after the animation starts.
     */
    public void startSceneTextureUpdateAnim(final TransitionAnimManagerNative.BlendMode animMode, final Runnable enterRunnable) {
        runOnRenderThread(new Runnable() {
            @Override
            public void run() {
                if (renderer != null && isRunning()) {
                    getTransitionAnimManager().doEnterSceneAnim();
                    getTransitionAnimManager().setTempTransitionAnim(animMode);
                    if (enterRunnable == null)
                        return;
                    XUI.getInstance().runOnGLThread(new Runnable() {
                        @Override
                        public void run() {
                            XUI.getInstance().runOnGLThread(new Runnable() {
                                @Override
                                public void run() {
                                    enterRunnable.run();
                                }

                            }, true);
                        }

                    }, true);
                } else {
                    XLog.logErrorInfo("Render or Scene is stop!");
                }
            }
        });
    }

    public void setSceneEnterEffect(final Constant.Effect effect, final int duration) {
        // Only stored; getSceneEnterEffect returns NONE while no effect is set.
        mEnterEffect = effect;
        mEnterEffectDuration = duration;

    }

    public void setSceneExitEffect(final Constant.Effect effect, final int duration) {
        mExitEffect = effect;
        mExitEffectDuration = duration;
    }

    public List<XGridViewSimple> getGridViewList() {
        return GridViewList;
    }

    /**
     * @return 获得当前屏幕上方法选中物体
     */
    public int getSelectedSortActors(LinkedList<XActor> gazeActorList) {
        // The renderer fills pointerList, which holds 32 entries, with native pointers of selected
        // actors. Each is looked up in the map, unknown pointers are skipped, and the count of
        // actors found is returned. A null list gives 0.
        if (gazeActorList == null)
            return 0;
        int size = getRenderer().getSelectedActors(pointerList);
        gazeActorList.clear();
        for (int i = 0; i < size; ++i) {
            XActor nativeActor = mActorMap.get(pointerList[i]);
            if (nativeActor != null) {
                gazeActorList.addLast(nativeActor);
            }
        }
        return gazeActorList.size();
    }

    public void removeDialog() {
        XDialogStackUtil.pullDialog();
    }

    /**
     * @return 获得gaze相交的实际第一个选中物体，包括layout与代码创建物体。
     */
    public XActor getSelectActorFirst() {
        // XUI's selection info comes in pairs, so the loop steps by two and uses the first of each
        // pair as the actor id. Valid actors add themselves through checkGazeTriggerListener, and
        // peek returns the first or null.
        LinkedList<XActor> actorList = new LinkedList<XActor>();
        for (int i = 0; i < XUI.getInstance().currentSelectionLength; i += 2) {
            XActor actor = XUI.getInstance().findSDActor(XUI.getInstance().currentSelectionInfo[i]);
            if (actor != null && XUI.getInstance().isSDActorValid(actor)) {
                actor.checkGazeTriggerListener(actorList);
            }
        }
        return actorList.peek();
    }

    /**
     * @return 获得gaze相交的所有选中物体的数量
     */
    public int getSelectActorList(List<XActor> actorList) {
        // Same pair layout as above; duplicates are skipped, so the count is of distinct actors.
        // The list is cleared first, and a null list gives 0.
        if (actorList != null) {
            actorList.clear();
            long[] gaze = getRenderer().getSelectedActorInfo();
            if (gaze != null && gaze.length > 0) {
                for (int i = 0; i < gaze.length; i += 2) {
                    XActor actor = XUI.getInstance().findSDActor(gaze[i]);
                    if (actor == null || actorList.contains(actor)) {
                        continue;
                    }
                    actorList.add(actor);
                }
            }
            return actorList.size();
        } else {
            return 0;
        }
    }


    /**
     * active and set the screenshot showing
     */
    public void setOverLayUI(boolean enableImage) {
        // The overlay's FBO mode uses a 200 × 200 size whenever it is enabled.
        getBrisatoVRView().getOverlayUI().setEnabled(enableImage);
        getBrisatoVRView().getOverlayUI().setUseFBOMode(enableImage, 200, 200);
    }

    public boolean loadFont(String fontFileDir, XUI.Location fontFileLocation) {
        // Location code 0 means assets and 1 any other location; this always returns true.
        XUI.getInstance().getInternalRender().setUseCustomFont(fontFileDir, (fontFileLocation == XUI.Location.ASSETS ? 0 : 1));
        return true;
    }

    public void loadOneTimeFont(String fontFileDir, XUI.Location fontFileLocation) {
        XUI.getInstance().getInternalRender().setCustomOneTimeFont(fontFileDir, (fontFileLocation == XUI.Location.ASSETS ? 0 : 1));
    }

    public void clearFont() {
        XUI.getInstance().getInternalRender().clearCustomFont();
    }

    /**
     *
     * @param plistFile
     * @param location
     * @param callback
     */
    public void loadPlist(String[] plistFile,XUI.Location location,Runnable callback){
        // Assets map to 0 and the SD card to 2; any other location stays 0. Null or empty lists
        // and a missing renderer do nothing.
        if(renderer !=  null &&plistFile != null && plistFile.length > 0){
            int loc = 0;
            if(location == XUI.Location.ASSETS)
                loc = 0;
            else if(location == XUI.Location.SDCARD)
                loc = 2;
            renderer.getPlistUtils().startLoading(plistFile,loc,callback, true);
        }
    }

    public String[] getScenePlist() {
        return null;
    }

    public String[] getScenePlistExternal() {
        return null;
    }

    /**
     * @deprecated use plist with multithread instead
     * @param fontType
     */
    @Deprecated
    public void loadFont(GlobalIME.LANGUAGE fontType) {
        if (XUI.hasInstance() && XUI.getInstance().getInternalRender() != null)
            XUI.getInstance().getInternalRender().getFontManager().loadFont(fontType);
    }

    /**
     * @deprecated use plist with multithread instead
     */
    @Deprecated
    public void loadFontsAll() {
        if (XUI.hasInstance() && XUI.getInstance().getInternalRender() != null)
            XUI.getInstance().getInternalRender().getFontManager().loadFontsAll();
    }

    public boolean isEnableGlobalPositional() {
        // Reports true when XUI is missing.
        if (!XUI.hasInstance())
            return true;
        return XUI.getInstance().isEnableGlobalPositional();
    }

    /**
     * set global position
     *
     * @param enablePositional true if enable global positional
     */
    public void setEnableGlobalPositional(boolean enablePositional) {
        if (XUI.hasInstance()) {
            XUI.getInstance().setEnableGlobalPositional(enablePositional);
        }
    }

    public void setMipmapDefaultEnable(boolean enableMipmap) {
        if (XUI.getInstance() != null) {
            XUI.getInstance().setMipmapDefaultEnable(enableMipmap);
        }
    }

    public void setMipmapFontDefaultEnable(boolean enableMipmap) {
        if (XUI.getInstance() != null) {
            XUI.getInstance().setMipmapFontDefaultEnable(enableMipmap);
        }
    }

    public void setMipmapModelDefaultEnable(boolean enableMipmap) {
        if (XUI.getInstance() != null) {
            XUI.getInstance().setMipmapModelDefaultEnable(enableMipmap);
        }
    }

    public int getRequestFromCode() {
        return requestFromCode;
    }

    public void setRequestCode(int code) {
        requestCode = code;
    }

    @Override
    public void startSceneForResult(Intent intent, int requestCode) {
        // The flag is set before delegating so the pause caused by starting the next scene clears
        // the intent.
        isPauseForResult = true;
        super.startSceneForResult(intent, requestCode);
    }

    /**
     * post runnable to the ui thread
     */
    public void runOnUIThread(Runnable runnale) {
        // Dropped silently without a renderer or activity.
        if (renderer == null || renderer.getBrisatoVRActivity() == null)
            return;
        renderer.getBrisatoVRActivity().runOnUiThread(runnale);
    }

    public void runOnMainThread(Runnable runnale) {
        if (renderer != null)
            renderer.dispatchMainHandlerRunnable(runnale);
    }

    public void runOnMainThreadDelayed(Runnable runnale, long delayMillis) {
        if (renderer != null)
            renderer.dispatchMainHandlerRunnableDelayed(runnale, delayMillis);
    }


    /**
     * Dropped silently without a renderer or view; the skybox helpers below queue on the same
     * view.
     */
    public void runOnRenderThread(Runnable runnale) {
        if (renderer == null || renderer.getBrisatoVRView() == null)
            return;
        renderer.getBrisatoVRView().queueEvent(runnale);
    }

    /**
     * set gravity to toast
     *
     * @param text
     * @param x
     * @param y
     * @param duration
     */
    public void showToast(String text, float x, float y, float z, long duration) {
        if (isRunning()) {
            // Only while running; the duration is cast to int and the toast is placed at the given
            // x, y, z.
            XToast toast = XToast.makeToast(this, text, (int) duration);
            toast.setGravity(x, y, z);
            toast.show();
        }
    }

    /**
     * @param text
     * @param duration
     */
    public void showToast(String text, long duration) {
        if (isRunning()) {
            // Same running check, but shown with the default placement through show(true).
            XToast.makeToast(this, text, (int) duration).show(true);
        }
    }

    /**
     * set true if  enable nibiiru wifi display mode
     * @param enable
     */
    public void setEnableBrisatoWifiDisplay(final boolean enable) {
        // Queued on the render thread; needs the VR view and service.
        getBrisatoVRView().queueEvent(new Runnable() {
            @Override
            public void run() {
                getBrisatoVRService().setEnableWifiDisplay(enable);
            }
        });
    }

    /**
     * post message in runnale with delay
     *
     * @return true if post successfully
     */
    public boolean dispatchMainThreadRunnaleDelayed(Runnable runnale, long delayTime) {
        // Same rules as dispatchMainThreadRunnale, with a delay.
        if (!isRunning())
            return false;
        if (renderer != null) {
            renderer.dispatchMainHandlerRunnableDelayed(runnale, delayTime);
            return true;
        }
        return false;
    }

    public void setControllerModel(String imgPath,
                                   XUI.Location location, float x, float y, float z) {
        // Location passed by ordinal; no-op without XUI.
        if (XUI.hasInstance())
            XUI.getInstance().setControllerModel(imgPath, location.ordinal(), x, y, z);
    }

    public void updateControllerModel(String imgPath,
                                   XUI.Location location, float [] translations, float [] rotations, float [] scales) {
        // Uses the model path only when interaction support reports controller models and a studio
        // config exists; otherwise it logs a pointer to setControllerModel.
        if (NVRInteractionManager.getInstance().isSupportControllerModel()) {
            boolean shouldUseModel = true;
            if (NVRInteractionManager.getInstance().getControllerModelConfig(ControllerConfig.CONFIG_TYPE_STUDIO) == null) {
                shouldUseModel = false;
                Log.e(TAG, "configuration not supported,please try setControllerModel() method");
            }
            if (shouldUseModel) {
                if (XUI.hasInstance())
                    XUI.getInstance().updateControllerModel(imgPath, location.ordinal(), translations,rotations,scales);
            }
        } else {
            Log.e(TAG, "configuration not supported,please try setControllerModel() method");
        }
    }

    public void setControllerInitPosition(float x, float y, float z) {
        if (XUI.hasInstance())
            XUI.getInstance().setControllerInitPosition(x, y, z);
    }

    /**
     * set renderer ipd value
     * @deprecated Use {@link #setIPD(float)} instead
     *@param value
     */
    @Deprecated
    public void setIPDValue(float value){
        // Re-initialises the renderer with the new value rather than calling setIPD.
        getBrisatoVRService().setIpd(value);
        getRenderer().init(value);
    }

    /**
     * set renderer ipd value
     *
     * @param value
     */
    public void setIPD(float value){
        // Updates the service and the renderer, then copies each eye's perspective matrix into
        // both projection slots for that eye index.
        getBrisatoVRService().setIpd(value);
        getRenderer().setIPD(value);
        //再通知视图矩阵，更新投影矩阵
        NVREye[] eyes = getBrisatoVRService().getRenderEyes();
        eyes[0].getPerspectiveMatrix();

        for (int i = 0; i < eyes.length; i++){
            getRenderer().setProjection(eyes[i].getPerspectiveMatrix(), i);
            getRenderer().setProjectionConst(eyes[i].getPerspectiveMatrix(), i);
        }
    }

    public void setNear(float near) {
        if (renderer != null) {
            renderer.setNear(near);
        }
    }

    /**
     * get fps and logic time.
     *
     * @return
     */
    public float[] getFPS() {
        return getBrisatoVRService().getFPS();
    }

    public void setEnableFPS(boolean enable) {
        getBrisatoVRService().setEnableFPS(enable);
    }

    /**
     * set the gaze picture
     *
     * @param gazePicture :animation folder
     */
    @Deprecated
    public boolean setGazePicture(String gazePicture) {
        // Needs an existing SD-card folder; on failure it logs and returns false without touching
        // the reticle.
        if (!FileUtils.isExistSdCardFile(gazePicture)) {
            XLog.logErrorInfo("set Gaze Picture failed: file not existed! " + gazePicture);
            return false;
        }
        getBrisatoVRService().updateReticleAnimationPath(gazePicture);
        return true;
    }

    /**
     * set and enable the gaze picture
     *
     * @param gazePicture :animation folder
     */
    @Deprecated
    public boolean enableGazePicture(String gazePicture) {
        if (!FileUtils.isExistSdCardFile(gazePicture)) {
            XLog.logErrorInfo("enable Gaze Picture failed: file not existed! " + gazePicture);
            return false;
        }
        getBrisatoVRService().updateReticleAnimationPath(gazePicture);
        getBrisatoVRService().changeReticleStyle(4);
        return true;
    }

    /**
     * reset gaze picute
     */
    @Deprecated
    public void disableGazePicture() {
        getBrisatoVRService().changeReticleStyle(-1);
    }

    /**
     * get enable local get pitch and yaw
     *
     * @return pitchAndYaw[0] = pitch or pitchAndYaw[1] = yaw
     */
    @Deprecated
    public float[] getGazePitchYaw() {
        // Null when XUI is missing.
        float[] pitchAndYaw = null;
        if (XUI.hasInstance()) {
            pitchAndYaw = XUI.getInstance().getGazePitchYaw();
        }
        return pitchAndYaw;
    }

    public void startGazeAnimation(List<String> list, XUI.Location location) {
        // Needs XUI and its gaze animation manager.
        XUI.getInstance().getGazeAnimationManager().setGazeAnimationResource(list, location);
    }

    /**
     * close the scene
     */
    public void setHasReqDestroy(boolean has) {
        hasReqDestroy = has;
    }

    /**
     * check scene is destroy
     *
     * @return
     */
    public boolean hasReqDestroy() {
        return hasReqDestroy;
    }

    public void setAllActorEnableSelect(boolean enable) {
        // true pauses selection for every actor plus an enabled IME, saving each actor's previous
        // selection flag; actors already saved are not overwritten. false resumes only actors
        // whose saved flag was true, then clears the saved set. refreshGazeState uses it for
        // system-UI force hiding.
        if (XUI.getInstance() == null)
            return;
        if (enable) {

            XUI.getInstance().runOnGLThread(new Runnable() {

                @Override
                public void run() {

                    List<XActor> compares = new ArrayList<XActor>();
                    compares.addAll(getActorList());
                    XActor ime = getIME();
                    if (ime != null && ime.isEnabled()) {
                        compares.add(ime);
                    }
                    if(compares.size()>0) {

                        for (XActor actor : compares) {
                            // A second "pause" keeps the flag saved by the first, so a later
                            // restore brings back the original state.
                            if (!mRunnableSceneActors.containsKey(actor)) {

                                mRunnableSceneActors.put(actor, actor.isEnableSelection());
                                actor.pauseSD();
                            }
                        }
                    }
                }
            }, false);
        } else {

            XUI.getInstance().runOnGLThread(new Runnable() {

                @Override
                public void run() {
                    // Restoring goes through the GL thread and then XUI's event queue.
                    XUI.getInstance().queueEvent(new Runnable() {

                        @Override
                        public void run() {
                            if (mRunnableSceneActors != null
                                    && mRunnableSceneActors.size() > 0) {

                                for (Map.Entry<XActor, Boolean> key : mRunnableSceneActors
                                        .entrySet()) {
                                    XActor actor = key.getKey();
                                    boolean selet = key.getValue();
                                    if (selet) {
                                        actor.resumeSD();
                                    }
                                }
                                mRunnableSceneActors.clear();
                            }
                        }
                    });
                }
            }, false);

        }
    }

    /**
     * set the next scene resume runnable, you can refresh your resource by this method.
     *
     * @param nextResumeRunnable
     */
    public void setNextResumeRunnable(Runnable nextResumeRunnable) {
        // Only stored here; read back through getNextResumeRunnable.
        mResumeNextSceneRunnable = nextResumeRunnable;
    }

    public Runnable getNextResumeRunnable() {
        return mResumeNextSceneRunnable;
    }

    public void setStartFromResume(boolean isStartFromResume) {
        this.isStartFromResume = isStartFromResume;
    }

    public boolean isStartFromResume() {
        return isStartFromResume;
    }

    public boolean isNeedAppIntent() {
        return isNeedAppIntent;
    }

    public boolean isLockView() {
        return mIsLockView;
    }

    /**
     * all local actor will be locked  in eye ,with setting true value
     *
     * @param isLockView
     */
    public void setLockView(boolean isLockView) {
        // Applies the lock to current actors; addActor and CreateActorRunnable apply it to actors
        // added later.
        mIsLockView = isLockView;
        List<XActor> compares = new ArrayList<XActor>();
        compares.addAll(mActorMap.values());
        for (XActor actor : compares) {
            actor.setLockInEye(mIsLockView);
        }
    }

    /**
     * fix tip position
     */
    public void setResetPositioinChecker(IAreaChecker checker) {
        // A non-null checker turns reset positioning on, so handleResetTip and onKeyUp start
        // acting; null turns it off.
        if (checker != null) {
            isNeedResetPosition = true;
        } else {
            isNeedResetPosition = false;
        }
        mAreaChecker = checker;
    }

    /**
     * check is need show tip
     */
    public boolean isForShowTip(boolean checkOutArea) {
        // Without a checker the argument is returned, so isShowResetTip(true) always hides the tip
        // and onKeyUp's call with false always re-centres.
        if (mAreaChecker != null) {
            return mAreaChecker.isGazeInArea(checkOutArea);
        }
        return checkOutArea;
    }

    public boolean isGazeInArea(float x, float y, float width, float height) {
        if (XUI.hasInstance()) {
            return XUI.getInstance().isGazeInArea(x, y, width, height);
        }
        return false;
    }

    public boolean isFixViewTip(long jniPointer) {
        // True only for the reposition tip's native pointer; false when the tip was never built.
        return rePostionTip != null && rePostionTip.getJniPointer() == jniPointer;
    }

    /**
     * shows the reset tip when the gaze keeps still for a while
     */
    public void isShowResetTip() {
        // Shows the reposition tip when the gaze stays still. Pitch 10.00 to 10.05 and yaw 5.0 to
        // 5.1 give deltas 0.05 and 0.1, both at or under 0.11. If more than 300 ms passed since
        // the last movement, the tip is placed at the gaze, and without a controller the gaze is
        // hidden. Movement resets the timer, hides the tip and shows the gaze.
        if (!isForShowTip(true)) {
            // Without gaze pitch and yaw the check is skipped this call and the previous values
            // stay.
            if (!getGazePitchYaw(pitchYowArray)) {
                return;
            }
            float pitch = pitchYowArray[0];
            float yaw = pitchYowArray[1];
            float deltaPitch = pitch - mPreviousPitch;
            float deltaYaw = yaw - mPreviousYow;
            if (Math.abs(deltaPitch) <= THRESHOLD_VALUE && Math.abs(deltaYaw) <= THRESHOLD_VALUE && isEnableFixView) {
                if (System.currentTimeMillis() - mPreviousTime > INTERVAL_TIME) {
                    if (rePostionTip != null) {
                        rePostionTip.setEnabled(true);
                        rePostionTip.setXActorTransformMatrix(getGazeMatrix());
                    }
                    if (!hasNineAxisConnectioned() && renderer != null) {
                        renderer.hideGaze(0);
                    }
                }
            } else {
                mPreviousTime = System.currentTimeMillis();
                if (rePostionTip != null) {
                    rePostionTip.setEnabled(false);
                }
                if (renderer != null) {
                    renderer.showGaze(0);
                }
            }
            // Previous angles are updated every call, so the threshold compares consecutive calls,
            // not the start of the still period.
            mPreviousPitch = pitch;
            mPreviousYow = yaw;
        } else {
            // When the checker says not to show the tip, the timer restarts so the tip cannot
            // appear straight away later.
            mPreviousTime = System.currentTimeMillis();
            if (rePostionTip != null) {
                rePostionTip.setEnabled(false);
            }
            if (renderer != null) {
                renderer.showGaze(0);
            }
        }
    }

    /**
     *
     */
    public void handleGazeFollow(){
        if(isEnableGazeFollow) {
            // Only schedules when follow gaze is on; checkGazeFollow keeps at most one check
            // pending.
            checkGazeFollow();
        }
    }

    /**
     *
     */
    public void handleResetTip() {
        if(isNeedResetPosition) {
            // Only when a reset-position checker was set.
            isShowResetTip();
        }
    }

    public boolean getEnableFixViewTip() {
        return isEnableFixView;
    }

    /**
     * set enable the fix view tip
     */
    public void setEnableFixViewTip(boolean isEnable) {
        // Read by isShowResetTip; false keeps the tip hidden.
        isEnableFixView = isEnable;
    }

    public boolean isEnableGazeFollow() {
        return isEnableGazeFollow;
    }

    /**
     *
     * @param open true for enable follow gaze
     */
    public void setEnableGazeFollow(boolean open) {
        // Enabling shows the background and starts following at its z when the gaze is outside it.
        // Disabling hides the background and stops following.
        isEnableGazeFollow = open;
        if(isEnableGazeFollow) {
            if(gazeFollowBackground != null) {
                gazeFollowBackground.setEnabled(true);
                if(!gazeFollowBackground.isGazeInner()) {
                    enableFollowGaze(0, 0, gazeFollowBackground.getCenterZ());
                }
            }
        } else {
            if(gazeFollowBackground != null) {
                gazeFollowBackground.setEnabled(false);
            }
            disableFollowGaze();
        }
    }

    public void setGazeFollowAreaBackGround(String imageName) {
        if (gazeFollowBackground != null) {
            // Same image for both states; ignored until a background exists.
            gazeFollowBackground.setImgName(imageName, imageName);
        }
    }

    public void setGazeFollowPanelSpace(float x, float y, float z, float width, float height, int order) {
        setGazeFollowPanelSpaceInner(x, y, z, width, height, order);
    }

    public void setGazeFollowPanelSpace(float x, float y, float z, float width, float height) {
        // Uses render order 0.
        setGazeFollowPanelSpaceInner(x, y, z, width, height, 0);
    }

    /**
     * check follow gaze and set true to gaze follow sd runnable
     */
    public void checkGazeFollow() {
        // Schedules one check FOLLOW_GAZE_DELAY ms later on the main handler, under the scene
        // lock. A check already pending blocks a new one. When not running the runnable is dropped
        // so the next call can try again.
        synchronized (this) {
            if(mCheckFollowRunnable == null) {
                mCheckFollowRunnable = new CheckFollowGazeRunnable();
                if(isRunning()) {
                    runOnMainThreadDelayed(mCheckFollowRunnable, FOLLOW_GAZE_DELAY);
                } else {
                    mCheckFollowRunnable = null;
                }
            }
        }
    }

    /**
     * set fov all actor in current scene
     *
     * @param isFov
     */
    public void setFovEnable(boolean isFov) {
        FovEnable = isFov;
        // Needs XUI; the flag is stored first.
        XUI.getInstance().FovEnable(isFov);
    }

    /**
     * get  fov state for all actor
     *
     * @return
     */
    public boolean isFovEnable() {
        return FovEnable;
    }

    /**
     * Delayed follow-gaze check, run under the scene lock. It stops if the background is missing,
     * not created or the scene is not running. Otherwise it applies a pending selection reset and
     * compares the desired follow state with the native one. Gaze outside starts following at the
     * background's z. Gaze back inside stops it only once the gaze is also on the icon. It always
     * clears mCheckFollowRunnable.
     */
    public class CheckFollowGazeRunnable implements Runnable {

        @Override
        public void run() {
            synchronized (XBaseScene.this) {
                if (gazeFollowBackground == null || !gazeFollowBackground.isCreated() ||  !XBaseScene.this.isRunning()) {

                    mCheckFollowRunnable = null;
                    return;
                }

                if (isNeedResetSDState) {

                    gazeFollowBackground.setSDState(true);
                    isNeedResetSDState = false;
                }

                boolean inner = gazeFollowBackground.isGazeInner();
                boolean needOpen = !inner;
                if (isEnableGazeFollow) {
                    // Acts only when the native state differs from what the gaze position calls
                    // for.
                    if (isFollowGaze() != needOpen) {
                        if (needOpen) {
                            enableFollowGaze(0, 0, gazeFollowBackground.getCenterZ());
                        } else {

                            if (checkStopFollowGaze()) {
                                // 完全离开之后
                                disableFollowGaze();
                            }
                        }
                    }
                }
                mCheckFollowRunnable = null;
            }
        }
    }

    /**
     * normal state
     */
    public static final int GAZE_USER_UNDEF = 0;
    /**
     * user define show gaze
     */
    public static final int GAZE_USER_SHOW = 1;
    /**
     * user define hide gaze
     */
    public static final int GAZE_USER_HIDE = 2;

    /**
     * Records the user's choice so updatePowerLabelMatrix hides the battery icon and
     * refreshGazeState knows not to reshow the gaze.
     */
    public void hideGaze() {
        if (renderer != null) {
            mGazeState = GAZE_USER_HIDE;
            renderer.hideGaze(GAZE_USER_SHOW);
        }
    }

    public void showGaze() {
        // While system UI force-hides the gaze this only logs, so refreshGazeState clears
        // isForceHideGaze before calling it.
        if (renderer != null && !isForceHideGaze) {
            mGazeState = GAZE_USER_SHOW;
            renderer.showGaze(GAZE_USER_SHOW);
        } else {
            XLog.logErrorInfo("show gaze failed due to render is null!");
        }
    }

    public int getGazeState() {
        return mGazeState;
    }

    @Deprecated
    public void setImageTextsCalled(boolean isLister) {

    }

    /**
     * Out-of-range codes are ignored; a down event stores 1 and an up event stores 0.
     */
    public void setHandleKeyDownState(int keyCode, boolean isDown) {
        if (keyCode < 0 || keyCode >= 256) {
            return;
        }
        mKeyCodeState[keyCode] = isDown ? 1 : 0;
    }

    /**
     * open custom ime state, if open ,will use custom ime, otherwise use system ime
     *
     * @param open
     */
    public boolean setCustomIME(boolean open) {
        // False when the renderer or IME manager is missing; true once the choice is passed on.
        if (renderer == null || renderer.getIMEManager() == null) {
            return false;
        }
        renderer.getIMEManager().setCustomIME(open);
        return true;
    }

    public void startAppActivity(Intent intent, boolean animation) {
        // Needs the renderer's internal global application.
        if (getRenderer() != null) {
            getRenderer().getmInternalGlobalApp().startAppActivity(intent, animation);
        }
    }

    public boolean startBrisatoTask(BrisatoTask task) {
        // False without a renderer; otherwise the application's own result.
        if (getRenderer() != null) {
            return getRenderer().getmInternalGlobalApp().startBrisatoTask(task);
        }
        return false;
    }

    /**
     * Only records the intent and delay, with negative delays clamped to 0; handleDispatchKeyUp
     * starts it later.
     */
    public void startIntentOnKeyUp(Intent intent, long delayTimeMS) {
        synchronized (this) {
            mReadyStartIntent = intent;
            if (delayTimeMS < 0) {
                mReadyStartIntentDelay = 0;
            } else {
                mReadyStartIntentDelay = delayTimeMS;
            }
        }
    }

    /**
     * On key up, schedules the pending intent on the main handler after the stored delay. A new
     * request within 1000 ms of the last one returns true but schedules nothing, leaving the
     * intent pending. When posting fails, the intent, runnable and timestamp are cleared so the
     * next request is not throttled. It returns false when there is nothing to do or a dispatch is
     * already pending.
     */
    public boolean handleDispatchKeyUp() {
        synchronized (this) {
            if (mReadyStartIntent != null) {
                if (mDispatchKeyUpRunnable == null) {
                    if (mReadyStartIntent != null) {
                        if (System.currentTimeMillis() - lastRequestTime < 1000) {
                            XLog.logErrorInfo("TOO FREQUENTLY START INTENT ON KEY UP! SHOULD MORE THAN 1s");
                            return true;
                        }
                        lastRequestTime = System.currentTimeMillis();
                    }
                    mDispatchKeyUpRunnable = new Runnable() {
                        @Override
                        public void run() {

                            // The intent starts only if the scene is still running when the
                            // runnable fires; it is cleared either way.
                            if (isRunning()) {
                                synchronized (XBaseScene.this) {
                                    if (renderer != null && renderer.getmInternalGlobalApp() != null) {
                                        if (mReadyStartIntent != null) {
                                            renderer.getmInternalGlobalApp().startAppActivity(mReadyStartIntent, false);
                                            XLog.logInfo("dispatch running start app intent on key up: " + mReadyStartIntent);
                                        }
                                    }
                                    mReadyStartIntent = null;
                                }
                            } else {
                                synchronized (XBaseScene.this) {
                                    mReadyStartIntent = null;
                                }
                            }
                            // Clearing the runnable lets the next key up schedule again.
                            synchronized (XBaseScene.this) {
                                mDispatchKeyUpRunnable = null;
                            }

                        }
                    };
                    if (dispatchMainThreadRunnaleDelayed(mDispatchKeyUpRunnable, mReadyStartIntentDelay)) {
                        XLog.logInfo("dispatch start app intent on key up: " + mReadyStartIntent);
                        return true;
                    } else {
                        mReadyStartIntent = null;
                        mDispatchKeyUpRunnable = null;
                        lastRequestTime = 0;
                    }
                }
            }
            return false;
        }
    }

    /**
     * get current ime instance
     *
     * @return
     */
    public XMultiLanguageInputMethod getIME() {
        // Null when the renderer or IME manager is missing; onKeyUp checks this.
        if (renderer == null || renderer.getIMEManager() == null) {
            return null;
        }
        return renderer.getIMEManager().getCurrentIME();
    }

    public XMultiLanguageInputMethod getSystemIME() {
        // Needs a renderer; there is no null check.
        return renderer.getSystemIME();
    }

    public XMultiLanguageInputMethod getSystemIME(GlobalIME.LANGUAGE language) {
        return renderer.getSystemIME(language);
    }

    /**
     * set exit animation mode.
     *
     * @param mode
     */
    public void setExitTransitionAnimMode(TransitionAnimManagerNative.BlendMode mode) {
        // finish reads this from the running scene to pick its path.
        if(exitAnim != mode) {
            exitAnim = mode;
        }
    }

    /**
     * set enter animation mode.
     *
     * @param mode
     */
    public void setEnterTransitionAnimMode(TransitionAnimManagerNative.BlendMode mode) {
        if(enterAnim != mode) {
            enterAnim = mode;
        }
    }

    public TransitionAnimManagerNative.BlendMode getEnterAnim() {

        return enterAnim;
    }

    public TransitionAnimManagerNative.BlendMode getExitAnim() {

        return exitAnim;
    }

    public TransitionAnimManagerNative getTransitionAnimManager() {
        // Null without a renderer; finish and startSceneTextureUpdateAnim call it without
        // checking.
        if (renderer != null) {
            return renderer.transitionAnimManager;
        } else {
            return null;
        }
    }

    public void setTransitionAnimDuring(float during) {
        // Zero or negative durations are ignored, as is a missing renderer or manager.
        if (during > 0) {
            if (renderer != null && renderer.transitionAnimManager != null) {
                renderer.transitionAnimManager.setAnimDuring(during);
            }
        }
    }

    @Override
    public final void addActor(XActor actor) {
        addActor(actor, null);
    }

    /**
     * Rejects null and throws on actors already created. Android view actors, matched by class
     * name, throw unless the control manager enables them. Type 15 is recorded as a grid view.
     * Dialogs go onto the shared dialog stack instead of being created here, and toasts first
     * remove enabled toasts. Others are created through XUI; map registration and the callback
     * happen in CreateActorRunnable.
     */
    public final void addActor(XActor actor, final Runnable callback) {
        if (actor == null)
            return;

        if (mIsLockView) {
            actor.setLockInEye(mIsLockView);
        }

        if (actor.isCreated()) {
            XLog.logErrorInfo("Actor " + actor + " has been added in the scene, DO NOT REPEAT ADD");
            throw new IllegalAccessError("Actor " + actor + " has been added in the scene, DO NOT REPEAT ADD");
        }
        if(actor.getClass().getName().contains("XAndroidUI") || actor.getClass().getName().contains("XSurfaceUI")) {
            if(!getRenderer().getControlManager().isAndroidViewEnable()) {
                XLog.logErrorInfo("Basis service has not been verified!");
                throw new IllegalAccessError("Basis service has not been verified!");
            }
        }
        // 15: grid view container
        if (actor.getUIType() == 15)
            GridViewList.add((XGridViewSimple) actor);

        // Dialogs are pushed and returned from here, so they are not registered in the map or
        // created by this method.
        if (actor instanceof XDialog) {
            XDialogStackUtil.pushDialog((XDialog) actor);
            return;
        } else if (actor instanceof XToast) {
            checkCurrentToast();
        }

        // Without XUI nothing is created, and the callback does not run.
        if (!XUI.hasInstance())
            return;
        XUI.getInstance().addActor(actor, new CreateActorRunnable(actor, callback));
    }

    public void addGridViewItem(final XGridView gridView, final XOldImageText imageText, final float horizontalAngle, final float verticalAngle) {
        // The item is enabled on the calling thread; the add and map registration run on the
        // render thread, once its native pointer exists.
        imageText.setEnabled(true);
        brisatoVRView.queueEvent(new Runnable() {
            @Override
            public void run() {
                XUI.getInstance().addGridViewItem(gridView, imageText, horizontalAngle, verticalAngle);
                mActorMap.put(imageText.getJniPointer(), imageText);
            }
        });
    }

    /**
     * @param actor
     * @return true if remvoe successfully
     */
    @Override
    public boolean removeActor(XActor actor) {
        // Asks the actor to remove itself, deletes it from the map while it still reports created,
        // has XUI remove it and drops a grid view from the list. It returns false only when the
        // native pointer is 0 afterwards; a null actor returns true.
        if (actor != null) {
            actor.requestRemove();

            removeActorFromMap(actor);

            XUI.getInstance().removeActor(actor);

            if (actor.getUIType() == 15)
                GridViewList.remove(actor);

            if (actor.getJniPointer() == 0)
                return false;
        }

        return true;
    }

    /**
     * remove the shown toasts
     */
    public void checkCurrentToast() {
        // Removes every enabled toast; the concurrent map tolerates removal during this loop.
        for (XActor v : mActorMap.values()) {
            if (v instanceof XToast && v.isEnabled()) {
                removeActor(v);
            }
        }
    }

    /**
     *
     * @param actor
     */
    public void removeActorFromMap(XActor actor) {
        // Under the map lock it removes only created actors, computing the key the same way
        // CreateActorRunnable stores it. For virtual actors the birth time minus its first
        // character is parsed as a long, so a non-numeric remainder throws NumberFormatException.
        if (actor == null)
            return;
        synchronized (mActorMap) {
            if (actor.isCreated()) {
                mActorMap.remove(actor.isVirtual() ? Long.parseLong(actor.getBornTime().substring(1)) : actor.getJniPointer());
            }
        }
    }

    /**
     * @param x
     * @param y
     * @param z
     * @param width
     * @param height
     */
    private void setGazeFollowPanelSpaceInner(float x, float y, float z, float width, float height, int order) {
        // Builds a transparent, title-less gaze-only background, adds it, attaches a 0.25-square
        // "icon" child with a -0.01 z layout offset, and turns follow gaze on. Each call builds a
        // new background and keeps only the latest in the field.
        gazeFollowBackground = new XImageText("trans.png", "trans.png");
        gazeFollowBackground.setSize(width, height);
        gazeFollowBackground.setSizeOfImage(width, height);
        gazeFollowBackground.setCenterPosition(x, y, z);
        gazeFollowBackground.setName("gazeFollow");
        gazeFollowBackground.setTitle("", "");
        gazeFollowBackground.setSizeOfTitle(0, 0);
        gazeFollowBackground.setTitlePosition(0, 0);
        gazeFollowBackground.setRenderOrder(order);
        gazeFollowBackground.setSelectionType(XActor.SD_TYPE.SD_TYPE_GAZE);
        addActor(gazeFollowBackground);

        XImage icon = new XImage("trans.png");
        icon.setSize(0.25f, 0.25f);
        icon.setRenderOrder(order);
        icon.setName("icon");
        icon.setSelectionType(XActor.SD_TYPE.SD_TYPE_GAZE);
        XActorGroup.LayoutParam param = new XActorGroup.LayoutParam(0, 0, -0.01f);
        icon.setLayoutParam(param);
        gazeFollowBackground.addChild(icon);
        setEnableGazeFollow(true);

    }

    /**
     * destroy custom skybox
     *
     * @param name
     */
    public void destroyCustomSkybox(final String name) {
        // On the render thread; the stored name is cleared only when the destroyed skybox was this
        // scene's current one.
        renderer.getBrisatoVRView().queueEvent(new Runnable() {
            @Override
            public void run() {
                boolean res = renderer.getSkyboxManager().destroyCustomSkybox(name);

                XLog.logInfo("destroy custom skybox: " + name + " res: " + res + " current: " + mSkyBoxName);
                if (res && TextUtils.equals(name, mSkyBoxName)) {
                    mSkyBoxName = null;
                }
            }
        });
    }

    /**
     * Like the other custom skybox setters below, it stores the key at once, so resume and
     * checkSceneSkybox use it, and loads on the render thread, reporting to loadListener.
     */
    public void setCustomSkybox3DSdcard(final String key, final String pos, final String neg, final IResourceLoadListener loadListener) {
        mSkyBoxName = key;
        renderer.getBrisatoVRView().queueEvent(new Runnable() {
            @Override
            public void run() {
                renderer.getSkyboxManager().setCustomSkybox3DSdcard(key, pos, neg, loadListener);
            }
        });
    }

    public void setCustomSkybox3DAssets(final String key, final String pos, final String neg, final IResourceLoadListener loadListener) {
        mSkyBoxName = key;
        renderer.getBrisatoVRView().queueEvent(new Runnable() {
            @Override
            public void run() {
                renderer.getSkyboxManager().setCustomSkybox3DAssets(key, pos, neg, loadListener);
            }
        });
    }

    public void setCustomSkybox3DBitmap(final String key, final Bitmap pos, final Bitmap neg, final IResourceLoadListener loadListener) {
        mSkyBoxName = key;
        renderer.getBrisatoVRView().queueEvent(new Runnable() {
            @Override
            public void run() {
                renderer.getSkyboxManager().setCustomSkybox3DBitmap(key, pos, neg, loadListener);
            }
        });
    }

    public void setCustomSkybox3DTex(final String key, final int pos, final int neg, final IResourceLoadListener loadListener) {
        mSkyBoxName = key;
        renderer.getBrisatoVRView().queueEvent(new Runnable() {
            @Override
            public void run() {
                renderer.getSkyboxManager().setCustomSkybox3DTex(key, pos, neg, loadListener);
            }
        });
    }

    public void setCustomSkyboxMesh(int type, int meshID) {
        // Unlike its neighbours this runs on the calling thread and leaves the stored skybox name
        // as it is.
        if (renderer == null || renderer.getSkyboxManager() == null)
            return;
        renderer.getSkyboxManager().setCustomSkyboxMesh(type, meshID);
    }

    public void setCustomSkyboxAssets(final String key, final String pos, final IResourceLoadListener loadListener) {
        mSkyBoxName = key;
        renderer.getBrisatoVRView().queueEvent(new Runnable() {
            @Override
            public void run() {
                // This variant also checks the renderer and skybox manager inside the queued
                // event.
                if (renderer != null && renderer.getSkyboxManager() != null)
                    renderer.getSkyboxManager().setCustomSkyboxAssets(key, pos, loadListener);
            }
        });
    }

    public void setCustomSkyboxCubeAssets(final String key, final ArrayMap<String, String> pathMap, final IResourceLoadListener loadListener) {
        mSkyBoxName = key;
        renderer.getBrisatoVRView().queueEvent(new Runnable() {
            @Override
            public void run() {
                renderer.getSkyboxManager().setCustomSkyboxCubeAssets(key, pathMap, loadListener);
            }
        });
    }

    public void setCustomSkyboxSdcard(final String key, final String pos, final IResourceLoadListener loadListener) {
        mSkyBoxName = key;
        renderer.getBrisatoVRView().queueEvent(new Runnable() {
            @Override
            public void run() {
                renderer.getSkyboxManager().setCustomSkyboxSdcard(key, pos, loadListener);
            }
        });
    }

    public void setCustomSkyboxCubeSdcard(final String key, final ArrayMap<String, String> pathMap, final IResourceLoadListener loadListener) {
        mSkyBoxName = key;
        renderer.getBrisatoVRView().queueEvent(new Runnable() {
            @Override
            public void run() {
                renderer.getSkyboxManager().setCustomSkyboxCubeSdcard(key, pathMap, loadListener);
            }
        });
    }

    public void setCustomSkyboxBitmap(final String key, final Bitmap bm, final IResourceLoadListener loadListener) {
        mSkyBoxName = key;
        renderer.getBrisatoVRView().queueEvent(new Runnable() {
            @Override
            public void run() {
                renderer.getSkyboxManager().setCustomSkyboxBitmap(key, bm, loadListener);
            }
        });
    }

    public void setCustomSkyboxCubeBitmap(final String key, final ArrayMap<String, Bitmap> pathMap, final IResourceLoadListener loadListener) {
        mSkyBoxName = key;
        renderer.getBrisatoVRView().queueEvent(new Runnable() {
            @Override
            public void run() {
                renderer.getSkyboxManager().setCustomSkyboxCubeBitmap(key, pathMap, loadListener);
            }
        });
    }

    public void setCustomSkyboxTex(final String key, final int pos, final IResourceLoadListener loadListener) {
        mSkyBoxName = key;
        renderer.getBrisatoVRView().queueEvent(new Runnable() {
            @Override
            public void run() {
                renderer.getSkyboxManager().setCustomSkyboxTex(key, pos, loadListener);
            }
        });
    }

    /**
     * @return the scene enter effect
     */
    public Constant.Effect getSceneEnterEffect() {
        // NONE until an effect is set.
        return mEnterEffect == null ? Constant.Effect.NONE : mEnterEffect;
    }

    /**
     * @return
     */
    public Constant.Effect getSceneExitEffect() {
        return mExitEffect == null ? Constant.Effect.NONE : mExitEffect;
    }

    /**
     * get user interface entern duration
     *
     * @return
     */
    public int getSceneEnterEffectDuration() {
        return 500;
    }

    /**
     * @return
     */
    public int getSceneExitEffectDuration() {

        // 300 unless setSceneExitEffect changed it.
        return mExitEffectDuration;
    }

    public void setEnableJoystickModelLine(boolean enable) {
        // Nothing changes, not even the flag, when XUI is missing.
        if (XUI.hasInstance()) {
            isEnableJoystickModelLine = enable;
            XUI.getInstance().setEnableJoystickModelLine(enable);
        }
    }

    public void setEnableSystemDialog(boolean enable) {
        // Called by create when the persisted property asks for system dialogs off.
        if (getRenderer() != null) {
            getRenderer().setEnableSystemDialog(enable);
        }
    }

    /**
     * 设置是否在手柄指向处显示系统弹窗
     */
    public void setSystemDialogEnableShowOnGazePosition(boolean enable) {
        if (renderer != null) {
            renderer.setSystemDialogEnableShowOnGazePosition(enable);
        }
    }

    public void onSystemDialogDismiss(String name) {
    }

    /**
     * you can refresh
     *
     * @param name
     */
    public void onSystemDialogShow(String name) {
        // The long-press power dialog resumes selection for the follow background; other names do
        // nothing.
        if ("longPressPowerDialog".equals(name)) {
            if(gazeFollowBackground != null)
                gazeFollowBackground.resumeSD();
        }

    }

    public String getSyncFrameUrl() {
        // The sync-frame calls here need the VR service; there are no null checks.
        return getBrisatoVRService().getSyncFrameUrl();
    }

    public boolean isSyncFrameSupported() {
        return getBrisatoVRService().isSyncFrameSupported();
    }

    public boolean isSyncFrameEnabled() {
        return getBrisatoVRService().isSyncFrameEnabled();
    }

    public void setEnableSyncFrame(boolean enable) {
        getBrisatoVRService().setEnableSyncFrame(enable);
    }

    /**
     * 设置同步帧回调监听器
     *
     * @param listener
     */
    public void setSyncFrameCoordListener(NVRSyncFrameCoordListener listener) {
        // Needs a renderer.
        renderer.addSyncFrameCoordListener(listener);
    }

    /**
     * 移除同步帧回调监听器
     *
     * @param listener
     */
    public void removeSyncFrameCoordListener(NVRSyncFrameCoordListener listener) {
        renderer.removeSyncFrameCoordListener(listener);
    }

    /**
     * @return 当前手柄是否已连接
     */
    public boolean getNineAxisConnection() {
        // Asks the renderer and is false without one; hasNineAxisConnectioned asks XUI instead.
        return renderer != null ? renderer.getNineAxisConnection() : false;
    }

    /**
     *
     * @return
     */
    public boolean hasNineAxisConnectioned(){
        // Gates handle position, quaternion, world-space line and the battery icon's model reload.
        return XUI.getInstance() != null ? XUI.getInstance().getNineAxisConnection() : false;
    }

    public void setEnableOriginalRotationMatrix(boolean enable) {
        if (renderer != null) {
            renderer.setEnableOriginalRotationMatrix(enable);
        }
    }

    public boolean hasInited() {
        // True from the first create onward, including after destroy.
        return state != STATE.IDLE;
    }


    public boolean hasCreated() {
        return state == STATE.CREATE;
    }

    public boolean hasPaused() {
        return state == STATE.PAUSE;
    }

    public boolean hasDestroy() {
        return state == STATE.DESTROY;
    }

    public boolean isSystemUIKeyEvent(int keyEventCode) {
        // True only for D-pad direction or centre keys, and only while at least one of the two
        // panels exists and is enabled.
        if(mNotificationPanel == null || !mNotificationPanel.isEnabled()) {
            if(mStatusBar == null || !mStatusBar.isEnabled()) {
                return false;
            }
        }

        return keyEventCode == KeyEvent.KEYCODE_DPAD_RIGHT || keyEventCode == KeyEvent.KEYCODE_DPAD_LEFT
                || keyEventCode == KeyEvent.KEYCODE_DPAD_DOWN || keyEventCode == KeyEvent.KEYCODE_DPAD_UP
                || keyEventCode == KeyEvent.KEYCODE_DPAD_CENTER;
    }

    public boolean checkSystemUIKeyEvent(int keyCode) {
        // The notification panel gets the key first; the status bar only sees it when the panel
        // does not handle it.
        if(mNotificationPanel != null) {
            if(mNotificationPanel.handleAndroidViewKeyCode(keyCode))
                return true;
        }

        if(mStatusBar != null) {
            if(mStatusBar.handleAndroidViewKeyCode(keyCode)) {
                return true;
            }
        }

        return false;
    }

    public void setResetTrackerListener(OnResetTrackerListener l) {
        if (renderer != null) {
            renderer.setCustomResetTrackerListener(l);
        }
    }

    public float[] getWorldSpaceLine() {
        // Null without a controller; createBezierLine reads the origin from [0..2] and the
        // direction from [3..5].
        if (XUI.getInstance() != null && hasNineAxisConnectioned()) {
            return XUI.getInstance().getWorldSpaceLine();
        }
        return null;
    }

    public boolean isRunInRenderThread() {
        return XBaseStereoRenderer.isGLThread();
    }

    public boolean getIsUseSensor() {
        // Needs the renderer's global application; getGlobalApplication returns null without a
        // renderer.
        return getGlobalApplication().getIsUseSensor();
    }

    public void setIsUseSensor(boolean useSensor) {
        getGlobalApplication().setIsUseSensor(useSensor);
    }

    public void setContentLayout(String layoutPath, XUI.Location location, XUI.LoadContentLayoutListener listener) {
        // Needs XUI; loading goes through it with this scene as owner.
        XUI.getInstance().setContentLayout(this, layoutPath, location, listener);
    }

    public interface OnResetTrackerListener {
        public boolean onResetTriggered();
    }

    @Override
    public boolean isRunning() {
        // CREATE counts as running, so toasts and posted runnables work during onCreate and before
        // run.
        return state == STATE.RUNNING || state == STATE.CREATE;
    }

    public enum STATE {
        IDLE, CREATE, RUNNING, PAUSE, DESTROY
    }

    public enum LAUNCH_MODE {
        STANDARD,
        SINGLE,
    }

    /**
     * The argument comes from isForShowTip: true from isShowResetTip, false from onKeyUp.
     */
    public interface IAreaChecker {
        public boolean isGazeInArea(boolean noGazeInArea);
    }

    /**
     * Passed to XUI when an actor is created. Once the actor reports created it is put in the map
     * under the same key rule as removeActorFromMap, attached, given the current eye lock, and
     * then the caller's callback runs. An actor not yet created is only logged and the callback is
     * skipped.
     */
    public class CreateActorRunnable implements Runnable {
        public XActor mActor = null;
        public Runnable mCallback = null;

        public CreateActorRunnable(XActor actor, Runnable callback) {
            mActor = actor;
            mCallback = callback;
        }

        @Override
        public void run() {
            if (mActor != null) {
                if (mActor.isCreated()) {
                    mActorMap.put(mActor.isVirtual() ? Long.parseLong(mActor.getBornTime().substring(1)) : mActor.getJniPointer(), mActor);
                    mActor.attach(XBaseScene.this);
                    // The lock may have changed since addActor, so it is applied again here.
                    if (mIsLockView)
                        mActor.setLockInEye(mIsLockView);
                    if (mCallback != null) {
                        mCallback.run();
                    }
                } else {
                    XLog.logErrorInfo("why add actor callback runnable but actor is not created");
                }
            }
        }

    }

    /**
     * Forwards the broadcast's state as a string, so a missing extra becomes "-1" and is ignored.
     */
    public class SysuiStateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (NXR_SYSUI_CONTROL_ACTION.equals(intent.getAction())) {
                int state = intent.getIntExtra(NXR_SYSUI_CONTROL_KEY, -1);
                refreshGazeState("" + state);
            }
        }
    }

    private void checkSysuiStateFromSystemProperty() {
        // Defaults to "-1", which refreshGazeState ignores.
        String sysuistate = XUtils.getSystemProperty(NXR_SYSUI_CONTROL_ACTION, "-1");
        refreshGazeState(sysuistate);
    }

    /**
     * "1" force-hides once: selection is paused, the current gaze state remembered and the gaze
     * hidden. "0" undoes it once: selection is restored and the gaze shown again unless the user
     * had hidden it. Other values are ignored. With user state SHOW, "1" then "0" shows the gaze
     * again.
     */
    private void refreshGazeState(String s) {
        if (!TextUtils.isEmpty(s)) {
            if (TextUtils.equals(s, "1")) {
                if (!isForceHideGaze) {
                    isForceHideGaze = true;
                    setAllActorEnableSelect(true);
                    originalGazeState = mGazeState;
                    hideGaze();
                }
            } else if (TextUtils.equals(s, "0")) {
                if (isForceHideGaze) {
                    // Cleared before showGaze because showGaze refuses while this flag is set.
                    isForceHideGaze = false;
                    setAllActorEnableSelect(false);

                    if (originalGazeState == GAZE_USER_SHOW || originalGazeState == GAZE_USER_UNDEF) {
                        showGaze();
                    }
                }
            }
        }
    }

    /**
     * Bezier line actor built by createBezierLine and hidden by cancleControlState.
     */
    public XGeometryActor line;
    public boolean bezierLineIsShow;

    /**
     * Buffer for getSelectedSortActors; the renderer writes at most this many pointers.
     */
    public long[] pointerList = new long[32];

    /**
     * Time of the last draw-call log; update logs at most every 2000 ms.
     */
    public long lastPrintDrawCallTimeMS = 0;

    public void setIsEnableNativeSyncFrameCoord(boolean isEnable) {
        // Needs a renderer.
        renderer.setIsEnableNativeSyncFrameCoord(isEnable);
    }

    /**
     * Does nothing while the scene disables global skyboxes. With no stored name it adopts the
     * global skybox, or else the current one, enables it and records its name. With a stored name
     * a global skybox still wins over the named loaded one, which is only enabled if disabled.
     * Paused skyboxes are not re-enabled.
     */
    public void checkSceneSkybox() {
        if (!isDisableGlobalSkybox) {

            if (XLog.isEnableLog()) {
                XLog.logInfo("================== check scene skybox: " + mSkyBoxName);
            }

            if (mSkyBoxName == null) {

                XActor skybox = null;
                if (renderer.getSkyboxManager().getGlobalSkybox() != null) {
                    skybox = renderer.getSkyboxManager().getGlobalSkybox();
                } else {
                    skybox = renderer.getSkyboxManager().getCurrentSkybox();
                }

                if (skybox != null) {

                    if (!skybox.hasPaused()) {
                        // 由于外部设置onPause在set初始化skybox后面， 所以需要加判断
                        skybox.setEnabled(true);
                    }

                    mSkyBoxName = skybox.getName();
                    XLog.logInfo("set enable skybox in scene: " + sceneName + " skybox: " + mSkyBoxName);
                } else {
                    XLog.logErrorInfo("================== check scene skybox: " + mSkyBoxName + " box is null!!!");
                }
            } else {
                XActor skybox = null;
                if (renderer.getSkyboxManager().getGlobalSkybox() != null) {
                    skybox = renderer.getSkyboxManager().getGlobalSkybox();
                } else {
                    skybox = renderer.getSkyboxManager().getLoadedSkybox(mSkyBoxName);
                }

                if (skybox != null) {
                    if (!skybox.isEnabled()) {

                        if (!skybox.hasPaused()) {
                            // 由于外部设置onPause在set初始化skybox后面， 所以需要加判断
                            skybox.setEnabled(true);
                        }

                        XLog.logInfo(new StringBuilder("set enable skybox in scene: ").append(sceneName)
                                .append(" skybox: ").append(mSkyBoxName).append(" box: ").append(skybox).toString());

                    }
                } else {
                    XLog.logErrorInfo("cannot find setted skybox: " + mSkyBoxName);
                }
            }
        }
    }

    @Override
    public XActor findActor(String actorName) {
        XActor ret = null;
        for (Map.Entry<Long, XActor> entry : mActorMap.entrySet()) {
            XActor actor = entry.getValue();
            if (actor != null && actor.getName()!=null && actor.getName().equals(actorName)) {
                ret = actor;
                break;
            } else if (actor instanceof XGridViewSimple) {
                XGridViewSimple gridView = (XGridViewSimple)
                        actor;
                ret = gridView.findXActor(actorName);
                if (ret != null)
                    break;
            } else if (actor != null && actor instanceof XOldDialog) {
                ret = ((XOldDialog) actor).findXActor(actorName);
                if (ret != null)
                    break;
            } else  if (actor != null && actor instanceof XListView) {
                ret = ((XListView) actor).findXActor(actorName);
                if (ret != null)
                    break;
            }
            else if (actor != null && actor instanceof XAreaOldImageText) {
                ret = ((XAreaOldImageText) actor).findXActor(actorName);
                if (ret != null)
                    break;
            }
        }
        return ret;
    }

    @Override
    public XActor findActor(long actorpointer) {
        // Direct lookup by the map key; virtual actors are stored under their parsed birth time
        // instead.
        return mActorMap.get(actorpointer);
    }

    public XActor findActorByLayoutID(String layoutId) {
        // Layout ids are matched as actor names.
        return findActor(layoutId);
    }

    public boolean dispatchGazeTrigger() {
        // The top dialog takes the trigger exclusively. Otherwise the first actor reporting it
        // handled returns true, and if none does, onGazeTrigger decides the result.
        if (XDialogStackUtil.getCurrentDialog() != null) {
            return XDialogStackUtil.getCurrentDialog().handleGazeTrigger();
        }
        boolean handled = false;
        for (Map.Entry<Long, XActor> entry : mActorMap.entrySet()) {
            handled = entry.getValue().handleGazeTrigger();
            if (handled) {
                return true;
            }
        }
        return handled || onGazeTrigger();
    }

    @Override
    public void dispatchSelectedActorInfos(Map<Long, SelectedInfo> infos) {
        // The top dialog receives all infos exclusively. Otherwise container types pass them on to
        // their children, and other actors get only the entry under their own native pointer,
        // which may be null.
        if (XDialogStackUtil.getCurrentDialog() != null) {
            XDialogStackUtil.getCurrentDialog().dispatchSelectedActorInfos(infos);
            return;
        }
        for (Map.Entry<Long, XActor> entry : mActorMap.entrySet()) {
            XActor actor = entry.getValue();
            if (actor instanceof XActorGroup) {
                ((XActorGroup) actor).dispatchSelectedActorInfos(infos);
            } else if (actor instanceof XOldDialog) {
                ((XOldDialog) actor).dispatchSelectedActorInfos(infos);
            } else if (actor instanceof XListView) {
                ((XListView) actor).dispatchSelectedActorInfos(infos);
            } else if (actor instanceof XGridViewSimple) {
                ((XGridViewSimple) actor).dispatchSelectedActorInfos(infos);
            } else {
                actor.handleGazeEventState(infos.get(actor.getJniPointer()));
            }
        }
    }

    public XActor addLayoutActor(String nativeActor, long jniPointer, int uiType) {
        // Wraps a native layout actor in the Java class for its type code, e.g. 1 gives XImage and
        // 41 XActorGridView. Unknown codes return null and register nothing; known ones are named,
        // mapped under the pointer and attached.
        XActor actor = null;
        if (uiType == 1)
            actor = new XImage(jniPointer);
        else if (uiType == 2)
            actor = new XLabel(jniPointer);
        else if (uiType == 4)
            actor = new XSkyBox(jniPointer);
        else if (uiType == 30)
            actor = new XSkeletonActor(jniPointer);
        else if (uiType == 34)
            actor = new XAnimGIFImage(jniPointer);
        else if (uiType == 29)
            actor = new XStaticModelActor(jniPointer);
        else if (uiType == 12)
            actor = new XProgressBar(jniPointer);
        else if (uiType == 17)
            actor = new XCircleProgressBar(jniPointer);
        else if (uiType == 32)
            actor = new XActorPageView(jniPointer);
        else if (uiType == 41)
            actor = new XActorGridView(jniPointer);
        if (actor != null) {
            actor.setName(nativeActor);
            mActorMap.put(jniPointer, actor);
            actor.attach(XBaseScene.this);
        }

        return actor;
    }

    public XActor assembleGroupActor(String nativeActor, int uiType, long jniPointer, long[] jniPointers, long[] params, String[] namePaths) {
        // Like addLayoutActor for composite types, whose child pointers, params and name paths go
        // to the constructor. For type 28 the incoming pointer becomes the surface's texture id,
        // and the map key becomes 1.
        XActor actor = null;
        if (uiType == 3) {
            actor = new XImageText(jniPointer, jniPointers, params, namePaths, true);
        } else if (uiType == 9) {
            actor = new XEditText(jniPointer, jniPointers, params, namePaths, true);
        } else if (uiType == 8 || uiType == 38) {
            actor = new XPanel(jniPointer, jniPointers, params, namePaths, true);
        } else if (uiType == 25) {
            actor = new XActorGroup(jniPointer, jniPointers, params, namePaths, true);
        } else if (uiType == 28) {
            actor = new XSurfaceArea(this, 1, params, namePaths, true);
            ((XSurfaceArea) actor).updateTextureId((int) jniPointer);
            jniPointer = 1;
        } else if (uiType == 33) {
            actor = new XActorListView(jniPointer, jniPointers, params, namePaths, true);
        } else if (uiType == 39) {
            actor = new XButton(jniPointer, jniPointers, params, namePaths, true);
        } else if (uiType == 40) {
            actor = new XVirtualActor(jniPointer, jniPointers, params, namePaths, true);
        }

        if (actor != null) {
            actor.setName(nativeActor);
            mActorMap.put(jniPointer, actor);
            actor.attach(XBaseScene.this);
        }

        return actor;
    }

    /**
     * Overridable per-frame step. Overrides that skip super lose the draw-call logging and the
     * pickup switching. It logs draw calls at most every 2000 ms when enabled.
     */
    public void update(float deltaTime) {

        if(XUI.getInstance().isEnablePrintDrawCall() && System.currentTimeMillis() - lastPrintDrawCallTimeMS > 2000) {
            int drawCallCount =XUI.getInstance().getDrawCalls();
            BrisatoVR.logDebug("Performance Tip : " + this.getClass().getSimpleName() + " has [" + drawCallCount + "] DrawCalls");
            lastPrintDrawCallTimeMS = System.currentTimeMillis();
        }

        // On mobile, a connected controller switches picking to the default type and shows the
        // gaze; without one it switches to touch and hides the gaze. Each switch happens only on a
        // change, and the field starts at touch, so the first frame without a controller does
        // nothing.
        if (getActivity() != null && mIsMobileEnv) {

            if (getRenderer().getControlManager() != null && getRenderer().getControlManager().hasDeviceConntected()) {
                if (mCurrentPickType != PickupSystem.PICKUP_TYPE.PICKUP_DEFAULT) {
                    PickupSystem.getInstance().setPickupType(PickupSystem.PICKUP_TYPE.PICKUP_DEFAULT);
                    mCurrentPickType = PickupSystem.PICKUP_TYPE.PICKUP_DEFAULT;
                    showGaze();
                }
            } else {
                if (mCurrentPickType != PickupSystem.PICKUP_TYPE.PICKUP_TOUCH) {
                    PickupSystem.getInstance().setPickupType(PickupSystem.PICKUP_TYPE.PICKUP_TOUCH);
                    mCurrentPickType = PickupSystem.PICKUP_TYPE.PICKUP_TOUCH;
                    hideGaze();
                }
            }
        }
    }

    /**
     * Same reload as updateControllerModelPower but unconditional: it caches the joystick type,
     * loads battery placement when model support exists, and hides the icon with power -1 in 6DOF
     * mode.
     */
    public void updateControllerModelPowerconfig() {
        if(!isRunning()) return;
        joyStickType = XUI.getInstance().getJoyStickType();
        boolean shouldUseModel = NVRInteractionManager.getInstance().isSupportControllerModel();
        if (getControllerManager() != null && shouldUseModel) {
            ControllerConfig config = NVRInteractionManager.getInstance().getControllerModelConfig(ControllerConfig.CONFIG_TYPE_STUDIO);
            if(config != null){
                batteryScale = config.batteryScale;

                batteryPosition = config.batteryPosition;

                batteryRotation = config.batteryRotation;
            }
        }


        if (mControllerPowerImage != null && mControllerPowerImage.isEnabled()) {
            boolean is6dof = getControllerManager() != null && getControllerManager().getNineAxisController() != null &&
                    getControllerManager().getNineAxisController().getControllerMode() == NVRAction.NACTION_CONTROLLER_TYPE.CONTROL_6DOF;
            if (is6dof) {
                mControllerPower = -1;
                mControllerPowerImage.setVisible(false);
            }
        }
    }

    /**
     * Picks one of five images in 20-point bands: 35 gives power2, 80 or more gives power5, and 0
     * or -1 gives power1.
     */
    public void updateControllerPowerImage() {
        if (mControllerPowerImage != null) {
            if (mControllerPower < 20) {
                mControllerPowerImage.setImageName("controller_power1.png");
            } else if (mControllerPower < 40) {
                mControllerPowerImage.setImageName("controller_power2.png");
            } else if (mControllerPower < 60) {
                mControllerPowerImage.setImageName("controller_power3.png");
            } else if (mControllerPower < 80) {
                mControllerPowerImage.setImageName("controller_power4.png");
            } else {
                mControllerPowerImage.setImageName("controller_power5.png");
            }
        }
    }

    /**
     * refresh the button lines of the controller model in the current language
     */
    public void updateHandModelBtnlineLanguage() {
        // With a connected controller and model support, types 108 and 109 refresh the 6DOF button
        // lines and 26 the 3DOF ones in the cached language; other types do nothing.
        if (getControllerManager() != null && getControllerManager().hasDeviceConntected()) {
            joyStickType = XUI.getInstance().getJoyStickType();
            if (NVRInteractionManager.getInstance().isSupportControllerModel()) {
                if (joyStickType == 108 || joyStickType == 109) {
                    XUI.getInstance().refresh6dofBtnLine(mLanguage);
                } else if (joyStickType == 26) {
                    XUI.getInstance().refresh3dofBtnLine(mLanguage);
                }
            }
        }
    }

    /**
     * update the controller power and the low power dialog
     */
    public void setControllerPower(int controllerPower) {
        // Only a changed value with a connected device is applied. 1 to 14 shows the low-battery
        // dialog; 15 and above, 0 or -1 remove it. The icon image is then updated.
        if (mControllerPower != controllerPower && getControllerManager().hasDeviceConntected()) {
            mControllerPower = controllerPower;

            if(mControllerPower < 15 && mControllerPower > 0) {
                showControllerPowerLowDialog();
            }else {
                hideControllerPowerLowDialog();
            }

            updateControllerPowerImage();
        }
    }

    public void setControllerLineMaxDistance(float distance){
        // Zero or negative distances and a missing renderer are ignored.
        if(distance>0 && getRenderer() != null){
            getRenderer().setLineMaxLength(distance);
        }
    }

    /**
     * 低于15显示系统提示框
     */
    private void showControllerPowerLowDialog() {
        // Shown only when the renderer allows system dialogs; the same dialog name is used for
        // removal.
        if(getRenderer() != null && getRenderer().isEnableSystemDialog) {

                SystemInfoDialogUtil.getInstance().runSystemInfoDialog("dialog_message", getApplicationContext().getString(R.string.dialog_on_gamepad_lowbattery));
        }
    }

    private void hideControllerPowerLowDialog() {
        SystemInfoDialogUtil.getInstance().removeSystemInfoDialog("dialog_message");
    }

    public boolean isEnableBackFinish() {
        return isEnableBackFinish;
    }

    public void setEnableBackFinish(boolean backMissonRoot) {
        // Read by onKeyDown; false keeps back consumed without finishing.
        this.isEnableBackFinish = backMissonRoot;
    }

    public void setNeedShowAdjustDialog(boolean isNeedShowAdjustDialog) {
        // Without a renderer or control manager the request is only logged.
        if (renderer != null && renderer.getControlManager() != null)
            renderer.getControlManager().setNeedShowAdjustDialog(isNeedShowAdjustDialog);
        else
            XLog.logInfo("renderer==null or renderer.getControlManager()==null");
    }

    /**
     * @param listener
     */
    public void setOnCancleControllStateListener(CancleControllStateListener listener) {
        // Duplicates, judged by equals, are ignored, so a listener is called at most once per
        // cancel.
        if (cancleControllStateListenerList.contains(listener))
            return;
        cancleControllStateListenerList.add(listener);
    }

    /**
     * 全局使用的语言
     */
    public String mLanguage = "";

    public String getLanguage() {
        // Falls back to "zh" when there is no renderer or font manager.
        if(renderer != null && renderer.getFontManager() != null)
            return renderer.getFontManager().getCurrentOSLanguage();
        return "zh";
    }

    public void resetFov()
    {
        if(renderer != null)
            renderer.resetFov();
    }

    /**
     * if you want to change fov
     */
    public void changeFov(float fov){
        if(renderer != null)
            renderer.changeFov(fov);
    }

    /**
     * 0 is x, 1 y, 2 z; any other axis reads 0.
     */
    public float getExternalRotate(int axis) {
        if (axis == 0) {
            return mXRotateDegree;
        } else if (axis == 1) {
            return mYRotateDegree;
        } else if (axis == 2) {
            return mZRotateDegree;
        }
        return 0.0f;
    }

    /**
     * Adds rather than sets: 15 then 30 on axis 1 leaves 45; other axis values are ignored.
     */
    public void setExternalRotate(float degree, int axis) {
        if (axis == 0) {
            mXRotateDegree += degree;
        } else if (axis == 1) {
            mYRotateDegree += degree;
        } else if (axis == 2) {
            mZRotateDegree += degree;
        }
    }

    public void resetExternalRotate() {
        mXRotateDegree = 0.0f;
        mYRotateDegree = 0.0f;
        mZRotateDegree = 0.0f;
    }

    /**
     * Turning the flag off also drops the stored matrix.
     */
    public void fixCurrentCameraRotate(boolean fixedCurrentRotate) {
        mFixedCurrentRotateFlag = fixedCurrentRotate;
        if(!mFixedCurrentRotateFlag) {
            mCurrentCameraRotate = null;
        }
    }

    public void setFixedCurrentCameraRotate(float[] mat) {
        // Copies the first 16 values so later changes to the caller's array do not leak in;
        // shorter or null arrays are ignored.
        if(mat != null && mat.length >= 16) {
            mCurrentCameraRotate = new float[16];
            System.arraycopy(mat, 0, mCurrentCameraRotate, 0, 16);
        }
    }

    public boolean isFixedCurrentRotate() {
        return mFixedCurrentRotateFlag;
    }

    public float[] getFixedCurrentCameraRotate() {
        return mCurrentCameraRotate;
    }

    public String getFromSceneName() {
        return fromSceneName;
    }

    /**
     * Last applied power value; -1 marks 6DOF mode and hides the icon.
     */
    public int mControllerPower = 0;
    /**
     * Time of the last throttled power refresh in updatePowerLabelMatrix.
     */
    public long getControllerPowerTime = 0;
    /**
     * -1 until a type is read, so the first updateControllerModelPower call acts whenever XUI
     * reports any other type.
     */
    public int joyStickType = -1;
    public boolean mFixedCurrentRotateFlag = false;
    public float[] mCurrentCameraRotate;
    public TransitionAnimManagerNative.BlendMode enterAnim = TransitionAnimManagerNative.BlendMode.no_blending;
    public TransitionAnimManagerNative.BlendMode exitAnim = TransitionAnimManagerNative.BlendMode.no_blending;
    public boolean isEnableGazeFollow = false;
    /**
     * Delay in milliseconds before each follow-gaze check.
     */
    public long FOLLOW_GAZE_DELAY = 300;
    /**
     * is need fix or reset tip
     */
    public boolean isNeedResetPosition = false;
    /**
     * Built in create before onCreate; null only before the first create.
     */
    public XLabel rePostionTip = null;
    public boolean isEnableFixView = true;
    public boolean mIsLockView = false;
    /**
     * Reset to false at each create from IDLE.
     */
    public boolean hasReqDestroy = false;
    /**
     * gaze follow background
     */
    public XImageText gazeFollowBackground;
    /**
     * follow gazerunnable
     */
    public Runnable mCheckFollowRunnable;
    /**
     * Set by resetGazeFollowSDState and cleared by the next follow-gaze check after applying it.
     */
    public boolean isNeedResetSDState = false;
    public boolean isEnableJoystickModelLine = true;
    /**
     * Starts at touch, so update only switches when a controller first appears.
     */
    public PickupSystem.PICKUP_TYPE mCurrentPickType = PickupSystem.PICKUP_TYPE.PICKUP_TOUCH;
    public boolean mIsMobileEnv = false;
    /**
     * Time of the last system-UI property poll.
     */
    public long checkSysuiStateTime = 0;
    public boolean FovEnable = true;
    /**
     * @see XMappingRect
     */
    public XMappingRect xMappingRect;
    /**
     * True while system UI force-hides the gaze; showGaze refuses during that time.
     */
    public boolean isForceHideGaze = false;
    /**
     * Gaze state saved when force hiding begins, used to decide whether to show the gaze again.
     */
    public int originalGazeState = 0;
    /**
     * runnable actor map
     */
    public Map<XActor, Boolean> mRunnableSceneActors = new ArrayMap<XActor, Boolean>();
    /**
     * Stored by setNextResumeRunnable and returned by getNextResumeRunnable.
     */
    public Runnable mResumeNextSceneRunnable = null;
    /**
     *  detect previous check time
     */
    public float mPreviousPitch;
    public float mPreviousYow;
    /**
     * Reused buffer for getGazePitchYaw in isShowResetTip, avoiding an allocation per call.
     */
    public float[] pitchYowArray = new float[2];
    /**
     * Mirrors the last lock or unlock call; isLockTracker reports it.
     */
    public boolean isLockTracker = false;
    public Constant.Effect mExitEffect = null;
    public int mExitEffectDuration = 300;
    public Constant.Effect mEnterEffect = null;
    public int mEnterEffectDuration = 500;
    public boolean isEnableBackFinish = true;
    /**
     * Pending key-up runnable; non-null blocks a new dispatch until it runs.
     */
    public Runnable mDispatchKeyUpRunnable = null;
    /**
     * Time of the last scheduled key-up start; requests within 1000 ms of it are throttled.
     */
    public long lastRequestTime = 0;
    public Intent mReadyStartIntent = null;
    public long mReadyStartIntentDelay = 0;
    /**
     * Time of the last detected gaze movement in isShowResetTip.
     */
    public long mPreviousTime;

}
