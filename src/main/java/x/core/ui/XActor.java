/*
 * Defines the abstract base for scene actors: it keeps a Java-side copy of each actor's transform
 * (center, rotation, scale, pivots, size, alpha), its selection and gaze state, and a native
 * handle in jniPointer. Most setters store a field and then push a numbered invalidate command
 * through UIManager, but work is deferred in two ways: before a handle exists, Runnables wait in
 * mPendingRunnable and mPendingRunnableFinal until setJniPointer moves the handle from zero to
 * non-zero, and while the actor is hidden, hasPending* flags hold changes that setVisible(true)
 * replays. Selection flows from handleSDFromSelf through checkDeepValue and handleSD to the
 * parent's handleChildSD, then through an SDEventRunnable to setGazeInner, which starts gaze
 * animations and calls the listener. Setting the handle back to zero reverses the creation steps:
 * listeners, selection, registrations and pending work are torn down.
 */
package x.core.ui;

import android.content.Context;
import android.util.LongSparseArray;

import app.text.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.PriorityQueue;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import x.core.GlobalApplication;
import x.core.XBaseStereoRenderer;
import x.core.action.XBaseAction;
import x.core.gaze.SelectedInfo;
import x.core.listener.IXActorEventListener;
import x.core.listener.IXActorKeyEventListener;
import x.core.listener.IXActorStateListener;
import x.core.manager.UIInvalidateCommand;
import x.core.manager.UIManager;
import x.core.ui.animation.XAlphaAnimation;
import x.core.ui.animation.XAnimation;
import x.core.ui.animation.XRotateAnimation;
import x.core.ui.animation.XScaleAnimation;
import x.core.ui.animation.XTranslateAnimation;
import x.core.ui.surface.XSurfaceArea;
import x.core.util.MatrixUtil;
import x.core.util.XActorAnimation;
import x.core.util.XEngineSceneUtil;
import x.core.util.XLog;
import x.core.util.XVec3;

/**
 * 主要用于创建Actor图片
 *
 *
 */

public abstract class XActor {
    /**
     * Log tag string for this actor type.
     */
    public static final String TAG = "XActor";
    /**
     * Render queue kept on the Java side; setRenderQueue only stores it, so nothing is pushed when
     * it changes.
     */
    public XUI.RenderQueue mRenderQueue = XUI.RenderQueue.UnSpecified;
    public float                                  alpha                      = 1.0f;
    public float                                  blackValue                 = 0.0f;
    public String                                 bornTime;
    /**
     * Stored center of the actor; notifyPositionChanged, setInfoFromNative and updateSpaceRect
     * copy it into the rotation and scale pivots, so a position change through those paths also
     * moves both pivots.
     */
    public float                                  centerX                    = 0.0f, centerY = 0.0f, centerZ = 0.0f;
    public float                                  rotationX                  = 0.0f, rotationY = 0.0f, rotationZ = 0.0f;
    public float                                  rotationCenterX            = 0.0f, rotationCenterY = 0.0f, rotationCenterZ = 0.0f;

    /**
     * 图片在x轴上的缩放
     */
    public float                                                        scaleX                         = 1.0f;
    /**
     * 图片在y轴上的缩放
     */
    public float                                                        scaleY                         = 1.0f;
    /**
     * 图片在z轴上的缩放
     */
    public float                                                        scaleZ                         = 1.0f;
    /**
     * Scale pivot; setScaleCenter and its per-axis setters store it without invalidating, so it
     * only reaches the renderer with a later command or syncActorTransform.
     */
    public float                                                        scaleCenterX                   = 0.0f;
    public float                                                        scaleCenterY                   = 0.0f;
    public float                                                        scaleCenterZ                   = 0.0f;
    /**
     * Width and height; setWidth, setHeight and setSize store them without pushing a command,
     * while setInfoFromNative overwrites them from native data.
     */
    public float                                                        width                          = 1.0f, height = 1.0f;
    /**
     * Native handle: 0 means not created (isCreated and isValid both test it), 1 is treated as a
     * virtual actor by isVirtual, and changes should go through setJniPointer so the create and
     * destroy steps run.
     */
    public long                                                         jniPointer                     = 0;
    public boolean                                                      isEnableWaveAnim               = false;
    //查看状态的平移、旋转、缩放
    public float                                                        curveSelectionMoveDistance     = 0;
    /**
     * 用于记录UI的空间矩阵信息
     */
    public XSpaceRect                                                   spaceRect                      = new XSpaceRect();
    /**
     * Set by towardOrigin and towardOrigin_Sphere and cleared by resetSpaceRect; startDragActor
     * resets the space rect first when it is set.
     */
    public boolean                                                      towardOrigin;
    //是否当前追随
    public boolean                                                      isFollowEye;
    /**
     * Event listener; its presence gates gaze triggers, self-animation updates and enter/exit
     * callbacks, and hasActorListener reports it.
     */
    public IXActorEventListener                                         actorListener;

    public IXActorKeyEventListener                                      actorKeyEventListener;
    /**
     * Stored as float but getRenderOrder truncates it to int, so a value of 7.9 reads back as 7.
     */
    public float                                                        renderOrder                    = 7;
    /**
     * Current visibility; setVisible is the only shown path that changes it and runs the show or
     * dismiss steps.
     */
    public boolean                                                      enabled                        = true;
    /**
     * The enabled value saved by pauseActor and restored by resumeActor; setEnabled also writes it
     * while paused so the newest request wins on resume.
     */
    public boolean                                                      mLastEnable                    = false;
    public boolean                                                      isPause                        = false;
    public boolean                                                      isEnableChildSelectionSynchronize   = false;
    public XActor                                                       mParent;
    public XActorGroup.LayoutParam                                      layoutParam;
    public final Object mLock = new Object();
    /**
     * Played when the actor becomes selected; cancelGazeAnimation cancels only this one.
     */
    public XAnimation innerAnimation = null;
    /**
     * Played when the actor loses selection; clearGazeAnimation uses it as its switch, doing
     * nothing when it is null.
     */
    public XAnimation outerAnimation = null;
    /**
     * Guards orgX, orgY and orgZ so only the first center set through setCenterPosition or
     * setInfoFromNative is recorded as the origin.
     */
    public boolean isSetOrgPosition = false;
    /**
     * Selection priority; handleSD lowers it whenever the parent's handleChildSD returns a
     * priority with a smaller ordinal, and never raises it.
     */
    public XUI.SD_Priority mSDPriority = XUI.SD_Priority.P1;
    /**
     * hasChildSelected reports true whenever this holds any entry; it is cleared when the handle
     * goes back to zero.
     */
    public LongSparseArray<XActor>                                      mSDStateRecorder;
    public float offsetXInListView = 0.0f;
    public float offsetYInListView = 0.0f;
    public float offsetZInListView = 0.0f;
    public float sizeXInListView = 0.2f;
    public float sizeYInListView = 0.2f;
    /**
     * Origin position captured once, see isSetOrgPosition; setCenterZ may capture orgZ alone.
     */
    public float orgX, orgY, orgZ;
    /**
     * Starts as the application from XEngineSceneUtil; attachContext replaces it with the scene.
     */
    public Context  context         = XEngineSceneUtil.getInstance().getApp();
    /**
     * 动画类型
     */
    public XAnimation.AnimationType                                     animationType                  = XAnimation.AnimationType.NULL;

    /**
     * When non-null, handleSD returns early and leaves the selection state unchanged; the handle
     * reset clears it.
     */
    public XActor                                                       mGazeEventDelegate             = null;
    public XUI.Location location               = XUI.Location.ASSETS;
    public XBaseScene                                                   attachScene;
    /**
     * Lazily allocated 20-float buffer reused by syncActorTransform on every call; only the first
     * 17 slots are written.
     */
    public float[]                                                      mTransformParam                = null;
    public boolean                                                      isEnableSelect                 = true;
    public boolean                                                      isSelected                     = false;
    public boolean isSelfSelected = false;
    public boolean                                                      mLastEnableSelect              = true;
    /**
     * Depth used by selection: checkDeepValue aims for every parent holding exactly its child's
     * value plus one, and handleSDFromSelf seeds it from the parent.
     */
    public int                                                          deepValue                      = 0;
    /**
     * Work queued before creation; onCreated drains it through XUI.queueEvent. Access is
     * synchronized on this actor.
     */
    public List<Runnable>                                               mPendingRunnable               = null;
    /**
     * Work queued for the final creation step; notifyActorCreatedFinal drains it through
     * XUI.runOnGLThread. Access is synchronized on this actor.
     */
    public List<Runnable>                                               mPendingRunnableFinal          = null;
    /**
     * Becomes true after notifyActorCreatedFinal has dispatched the final list and false again in
     * onDestroy; moveToGazePosition needs it to act at once.
     */
    public boolean                                                      mActorFinalCreated             = false;
    public FOLLOW_ADAPT_STATE                                           mFollowAdaptState              = FOLLOW_ADAPT_STATE.NONE;
    /**
     * Unique id from ActorIDGenerate, assigned only by the no-argument constructor; it drives
     * hashCode and, when both handles are zero, equals.
     */
    public long                                                         mActorID                       = -1;
    public boolean                                                      childNumChanged                = false;
    public Object                                                       userObject;
    /**
     * Children keyed by Integer; removeChild searches values by identity and localLanguageChanged
     * recurses through them.
     */
    public Map<Integer, ActorInfo>                                      child                          = new HashMap<>();
    public EyeMask                                                      eyeMask                        = EyeMask.BothEye;
    public boolean                                                      mIsEnableFovOffset             = true;
    public boolean                                                      isBeginTowardOrigin            = false;
    public boolean                                                      isEnableGazeAnimation          = true;
    /**
     * Pending flags record changes made while the actor is disabled; setVisible(true) replays each
     * as its invalidate command and clears it.
     */
    public boolean                                                      hasPendingSize                 = false;
    /**
     * Boxed copy of jniPointer cached by getJniPointerLong and rebuilt when the handle changes.
     */
    public Long                                                         jniPointerLong                 = null;
    public boolean                                                      hasPendingRotation             = false;
    public boolean                                                      hasPendingPosition             = false;
    public boolean                                                      hasPendingScale                = false;
    public boolean                                                      hasPendingAlpha                = false;
    public boolean                                                      isNeedReset                    = false;
    /**
     * Last gaze state seen by checkGazeSelfAnim, so the gaze animation manager is told only on
     * changes.
     */
    public  boolean                                                     hasGazeEnter                   = false;
    //Event
    public long                                                         gazeEnterTime;
    /**
     * Whether the actor wants act callbacks; with isEnableActAlways it also keeps them while
     * hidden.
     */
    public boolean                                                      isEnableActCallback            = false;
    public boolean                                                      isEnableActAlways              = false;
    /**
     * Run on every act call while registered; cleared in onDestroy.
     */
    public Runnable                                                     mActCallbackRunnable           = null;
    /**
     * Preload state; setPreloadResource switches between WAIT_LOADING and LOADED.
     */
    public LOAD_STATE                                                   mLoadState                     = LOAD_STATE.LOADED;
    /**
     * One-shot callback run by notifyPreLoadCompleted.
     */
    public Runnable                                                     mLoadCallbackRunnable          = null;
    public boolean                                                      mReqRemove                     = false;
    public boolean                                                      isEnableDisCompute             = true;
    public SD_TYPE                                                      mSDType                        = SD_TYPE.SD_TYPE_AUTO;
    public FollowMode                                                   followMode                     = FollowMode.SPHERE_MODE;
    public boolean                                                      hasSetFollowAdaptPos           = false;
    public boolean                                                      isEnablePosition               = true;
    public boolean                                                      isDragging                     = false;
    public boolean                                                      isLockInEye                    = false;
    /**
     * Drag distance limits; -1 is the initial value of each and is only stored and returned here.
     */
    public float                                                        mDragDistanceMin               = -1.0f;
    public float                                                        mDragDistanceMax               = -1.0f;
    public float                                                        mDragDistanceCustom            = -1.0f;
    public boolean                                                      mDragFixCenter                 = false;
    public float                                                        mDragDistanceOffset            = 0;
    public boolean                                                      mIsOverlay                     = false;
    public boolean                                                      mEnableTransformPos            = false;
    /**
     * Curve parameters; getMaxCurveSizeWidth turns radius and degrees into an arc length, and
     * setCurveConfig resets degrees to 360.
     */
    public int                                                          curveMaxSegments               = 32;
    public int                                                          curveDegrees                   = 360;
    public boolean                                                      isCurvedUI                     = false;
    public float                                                        curveRadius                    = 6;
    public String                                                       name;
    /**
     * Follow-adapt position; getFollowAdaptX, Y and Z use it only after setFollowAdaptPos has set
     * hasSetFollowAdaptPos.
     */
    public XVec3                                                        mFollowAdaptPos;
    public IXActorStateListener                                         actorLifeCycleListener;
    public Object                                                       mTag;

    /**
     * The actor starts without a handle, so every setter defers its native work until
     * setJniPointer supplies one.
     */
    public XActor() {
        this.mActorID = ActorIDGenerate.generateID();
    }

    /**
     * Wraps an existing native handle and runs the whole creation sequence at once with isInit
     * true, which skips the rotation and scale flush; mActorID stays -1 here.
     */
    public XActor(long jniPointer) {
        setJniPointer(jniPointer, true);
    }

    /**
     * Cancels only innerAnimation through the animation manager; the outer animation is left
     * alone.
     */
    private void cancelGazeAnimation() {
        if (XUI.hasInstance() && innerAnimation != null) {
            XUI.getInstance().getAnimationManager().cancelAnimation(innerAnimation);
        }
    }

    /**
     * 主要检测此处刷新属性是否会和视线动画一样
     *
     * @param command
     */
    private void checkGazeAnimation(UIInvalidateCommand command) {
        // Decides whether a pending attribute command clashes with the current gaze animation
        // type, so the animation is stopped before it overwrites the new value.
        boolean isCancel = false;
        int commandType = command.getAttrIndex();

        // Index 0, the one setAlpha pushes, clashes with ALPHA; index 2, pushed by
        // notifyPositionChanged, clashes with TRANSLATE and ROTATE; indexes 3 to 6 clash only with
        // ROTATE.
        if (commandType == 0) {
            if (animationType == XAnimation.AnimationType.ALPHA) {
                isCancel = true;
            }
        }
        if (commandType == 2) {
            if (animationType == XAnimation.AnimationType.TRANSLATE || animationType == XAnimation.AnimationType.ROTATE) {
                isCancel = true;
            }
        }
        if (commandType == 3 || commandType == 4) {
            if (animationType == XAnimation.AnimationType.ROTATE) {
                isCancel = true;
            }
        }
        if (commandType == 5 || commandType == 6) {
            if (animationType == XAnimation.AnimationType.ROTATE) {
                isCancel = true;
            }
        }

        // A clash cancels only if a gaze animation is fully configured and the native side reports
        // the animation is not in its outer position; clearGazeAnimation(true) then cancels the
        // inner animation.
        if (isCancel && isEnableGazeAnimation()) {
            if (XUI.hasInstance() && isValid()) {
                int pos = XUI.getInstance().nativeGetGazeAnimPos(getJniPointer());
                if (!XAnimation.isGazeAnimationPosOuter(pos)) { //当前状态不处于Outer
                    XLog.logInfo("do cancel gaze animation due to: " + commandType + " actor: " + this);
                    clearGazeAnimation(true);
                }
            }
        }
    }

    private void checkGazeSelfAnim(boolean isGazing) {
        // Only actors with a listener forward gaze changes, and only when the state differs from
        // hasGazeEnter, so repeated calls with the same value do nothing.
        if (actorListener != null) {
            if (hasGazeEnter != isGazing) {
                if (XUI.hasInstance() && XUI.getInstance().getGazeAnimationManager() != null) {
                    if (XUI.getInstance().getGazeAnimationManager().isEnableGazeAnim()) {
                        XUI.getInstance().getGazeAnimationManager().setGazeSelectedState(isGazing);
                    }
                }
                hasGazeEnter = isGazing;
            }
        }
    }

    private boolean isBelongCurrentScene() {
        // Returns false only when the running scene, its custom name and attachScene are all
        // non-null and the names differ; any null along the way counts as belonging, e.g. an actor
        // never attached is always treated as current.
        XBaseScene scene = XUI.getInstance().getRunningScene();
        boolean belongCurrentScene = true;
        if (scene != null) {
            String sceneName = scene.getSceneCustomName();
            if (attachScene != null) {
                if (sceneName != null) {
                    if (!sceneName.equals(attachScene.getSceneCustomName())) {
                        belongCurrentScene = false;
                    }
                }
            }
        }
        return belongCurrentScene;
    }

    private void setLayoutParamInternal(XActorGroup.LayoutParam param) {
        //将layout 参数应用到空间矩阵
        layoutParam = param;
        invalidate(9, true);
    }

    public boolean act(float delta) {
        // Runs the act callback, if any, once per call; the return value is always false.
        if (mActCallbackRunnable != null) {
            mActCallbackRunnable.run();
        }
        return false;
    }

    public void addCreatePendingRunnable(Runnable run) {
        // Null is ignored and a Runnable already queued (by equals) is not added twice; the list
        // is created lazily under the actor's lock.
        if (run == null) {
            return;
        }
        synchronized (this) {
            if (mPendingRunnable == null) {
                mPendingRunnable = new ArrayList<Runnable>();
            }
            if (!mPendingRunnable.contains(run)) {
                mPendingRunnable.add(run);
            }
        }
    }

    /**
     * create 最后一步操作
     *
     * @param run
     */
    public void addPendingFinalRunnable(Runnable run) {
        // Same rules as addCreatePendingRunnable, but the list is drained later by
        // notifyActorCreatedFinal rather than onCreated.
        if (run == null) {
            return;
        }
        synchronized (this) {
            if (mPendingRunnableFinal == null) {
                mPendingRunnableFinal = new ArrayList<Runnable>();
            }
            if (!mPendingRunnableFinal.contains(run)) {
                mPendingRunnableFinal.add(run);
            }
        }
    }

    /**
     * 添加到场景中被调用
     */
    public void attach(XBaseScene baseScene) {
        // The scene is stored before onAttach runs, so overrides of onAttach can read attachScene.
        attachContext(baseScene);
        onAttach();
    }

    public void attachContext(XBaseScene context) {
        // The scene replaces the application context set at construction, and also becomes the
        // scene that isBelongCurrentScene compares against.
        this.context = context;
        attachScene = context;
    }

    public void attachToScene() {
        // Called by setJniPointer during creation before onCreated.
        onAttachToScene();
    }

    public void cancelAnimation(XAnimation animation) {
        // No-op when XUI has no instance.
        if (XUI.hasInstance()) {
            XUI.getInstance().getAnimationManager().cancelAnimation(animation);
        }
    }

    public void checkDeepValue(XActor childActor) {
        // Makes each ancestor hold exactly one more than its child. Called with itself, it skips
        // the raise step and climbs: for child A at 0, parent P at 0 and grandparent G at 5, P
        // rises to 1, G stays 5, then P drops to 4 and A to 3.
        StringBuilder strInfo = null;
        if (childActor != this) {
            // Raising step: a child's value plus one becomes the floor for this actor's value.
            if (childActor.deepValue + 1 > deepValue) {
                if (XBaseStereoRenderer.isEnableSDLog) {
                    strInfo = StringUtil.newStringBuilder("[SD] Child add deepValue from: ")
                            .append(deepValue).append(" to ").append(childActor.deepValue + 1)
                            .append(">>>>Child: ").append(childActor.getClass().getName()).append("@").append(childActor.hashCode())
                            .append(">>>This: ").append(this.getClass().getName()).append("@").append(this.hashCode());
                    XLog.logInfo(strInfo.toString());
                }
                deepValue = childActor.deepValue + 1;
            }

            if (XBaseStereoRenderer.isEnableSDLog) {
                strInfo = StringUtil.newStringBuilder("[SD] Test Deep Value Cur>>>").append(this.getActorDesc())
                        .append(" =============== Parent>>>");
                StringUtil.logInfoAppend(strInfo, mParent != null ? mParent.getActorDesc() : "NULL");

            }
        }

        if (mParent != null) {
            // Recursing first lets the parent settle its own value against the grandparent before
            // this actor compares against it.
            mParent.checkDeepValue(this);

            int parentDeep = mParent.getDeepValue();
            if(parentDeep != (deepValue+1)) {
                // A negative parent value is only logged; the child keeps its value in that case.
                if (parentDeep < 0){
                    String  parentDesc = "NULL";
                    if (mParent != null) {
                        parentDesc = mParent.getActorDesc();
                    }
                    strInfo = StringUtil.newStringBuilder("[SD] Why Adjust Deep Value is Negative?: ")
                            .append(this.getActorDesc()).append(" ========== Parent: ");
                    StringUtil.logInfoAppend(strInfo, parentDesc);
                }else{
                    if (XBaseStereoRenderer.isEnableSDLog) {
                        strInfo = StringUtil.newStringBuilder("[SD] Need Adjust Deep Value from ")
                                .append(deepValue).append(" to ").append(parentDeep)
                                .append(" : ").append(this.getActorDesc()).append(" ========== Parent: ");
                        String  parentDesc = "NULL";
                        if (mParent != null) {
                            parentDesc = mParent.getActorDesc();
                        }
                        StringUtil.logInfoAppend(strInfo, parentDesc);
                    }
                    // Aligns this actor one below its settled parent, which can lower a value that
                    // the raising step increased.
                    deepValue = parentDeep-1;
                }
            }
        }
    }

    @Deprecated
    public void checkGazeTriggerListener(PriorityQueue<XActor> queue) {
        // Walks up the whole parent chain, adding each ancestor that has a listener and is not
        // already in the queue.
        if (queue.contains(this) == false) {
            if (this.getEventListener() != null) {
                queue.add(this);
                StringBuilder strInfo = null;
                if (XBaseStereoRenderer.isEnableSDLog) {
                    strInfo = StringUtil.newStringBuilder("[SD] Gaze Trigger Actor found: ")
                            .append(this.getActorDesc());
                    XLog.logInfo(strInfo.toString());
                }
            }
        }

        if (this.getParent() != null) {
            this.getParent().checkGazeTriggerListener(queue);
        }
    }

    public void checkGazeTriggerListener(LinkedList<XActor> list) {
        // Unlike the PriorityQueue overload, this one checks only this actor and does not climb to
        // the parent.
        if (list.contains(this) == false) {
            if (this.getEventListener() != null) {
                list.add(this);
                if (XBaseStereoRenderer.isEnableSDLog) {
                    XLog.logInfo(StringUtil.newStringBuilder("[SD] Gaze Trigger Actor found: ")
                            .append(this.getActorDesc()).toString());
                }
            }
        }
    }

    public synchronized void checkSelectedGazeAnimation() {

        // Nothing runs while towardOrigin is turning the actor, so its orientation change is not
        // disturbed.
        if (isBeginTowardOrigin) {
            return;
        }
        // When selected, the inner animation plays only if a full gaze animation is configured;
        // when not selected, only outerAnimation needs to exist.
        if (isSelected) { //被选中
            if (isEnableGazeAnimation() && innerAnimation != null) {
                if(XBaseStereoRenderer.isEnableAnimLog) {
                    XLog.logInfo("[Anim] Start IN Anim: " + getActorDesc());
                }
                startAnimation(innerAnimation);
            }
        } else {
            if (outerAnimation != null) {
                // While the renderer is paused or selection is off, the running inner animation is
                // cancelled instead of playing the outer one.
                if (XUI.getInstance().getInternalRender().hasPaused || !isEnableSelect) {
                    if(XBaseStereoRenderer.isEnableAnimLog){
                        XLog.logInfo("[Anim] Cancel Gaze Animation in Check: " + getActorDesc());
                    }
                    cancelGazeAnimation();
                } else {
                    if(XBaseStereoRenderer.isEnableAnimLog) {
                        XLog.logInfo("[Anim] Start OUT Anim: " + getActorDesc());
                    }
                    startAnimation(outerAnimation);
                }
            }
        }
    }

    public void clearAction() {
        // Removes every action the action manager holds for this actor; no-op without XUI.
        if (XUI.hasInstance()) {
            XUI.getInstance().getActionManager().clearAction(this);
        }
    }

    public synchronized void clearGazeAnimation(boolean clear) {
        // An explicit clear, or a paused renderer, cancels the inner animation; otherwise the
        // outer animation is played so the actor returns to its resting state.
        if (outerAnimation != null && (clear || XUI.getInstance().getInternalRender().hasPaused)) {
            if (XBaseStereoRenderer.isEnableAnimLog) {
                XLog.debugHelper("cancel gaze anim");
                XLog.logInfo("[Anim] Cancel Gaze Animation in Clear: " + getActorDesc());
            }
            cancelGazeAnimation();
        } else if(outerAnimation != null){
            if (XBaseStereoRenderer.isEnableAnimLog) {
                XLog.logInfo("[Anim] Clear Gaze OUT Animation in Clear: " + getActorDesc());
            }
            startAnimation(outerAnimation);
        }
    }

    public void detachFromScene() {
        // Detach hook runs before resource release so subclasses can still use resources while
        // detaching.
        onDetachFromScene();
        onPreloadResourceRelease();
    }

    public void disableGazeAnimation() {
        // Only a configured type is cleared; the animation objects stay, but isEnableGazeAnimation
        // now reports false because the type is NULL.
        if (animationType != XAnimation.AnimationType.NULL) {
            animationType = XAnimation.AnimationType.NULL;
            clearGazeAnimation(true);
        }
    }

    @Override
    public boolean equals(Object o) {
        // Exact class match is required; two uncreated actors compare by mActorID, otherwise by
        // handle, so a created and an uncreated actor are never equal.
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        XActor xActor = (XActor) o;

        if (jniPointer == 0 && xActor.jniPointer == 0) {
            return mActorID == xActor.mActorID;
        }

        return jniPointer == xActor.jniPointer;

    }

    public void forceScale(float scaleX, float scaleY, float scaleZ) {
        // Assigns and notifies without the change check setScale uses, so the scale command is
        // pushed even for identical values.
        this.scaleX = scaleX;
        this.scaleY = scaleY;
        this.scaleZ = scaleZ;
        notifyScaleChanged();
    }

    public void gazeAnim(boolean isGazing) {
        // The argument is not read; checkSelectedGazeAnimation picks the direction from
        // isSelected.
        if (!isEnableGazeAnimation())
            return;
        checkSelectedGazeAnimation();
    }

    public String getActorDesc() {
        // Diagnostic string combining class, hash, priority, depth, layer, name and selection
        // flags, used throughout the selection logs.
        return getClass().getName() + "@" + hashCode() + " P->" + mSDPriority + " D->" + deepValue + " L->" + getLayer()
                + " Name->" + getName() + " SD->" + isSelected + " ESD->" + isEnableSelect;
    }

    public boolean getActorFollowGazeNative() {
        // Returns the stored flag, not the native state; isActorFollowGaze asks the native side
        // instead.
        return isFollowEye;
    }

    public long getActorID() {
        return mActorID;
    }

    public IXActorStateListener getActorLifeCycleListener() {
        return actorLifeCycleListener;
    }

    public float getAlpha() {
        return alpha;
    }

    public float getBlackValue() {
        return blackValue;
    }

    public String getBornTime() {
        return bornTime;
    }

    public float getCenterX() {
        return centerX;
    }

    public float getCenterY() {
        return centerY;
    }

    public float getCenterZ() {
        return centerZ;
    }

    @SuppressWarnings("UnusedDeclaration")
    public XActor getChild(int index) {
        // The index is a map key, not a position; an absent key returns null.
        if (child.get(index) != null)
            return child.get(index).actor;
        else
            return null;
    }

    public float[] getCurrentPosition() {
        // Returns three zeros when XUI is missing or the actor has no handle; otherwise the array
        // comes from the native position query.
        float[] data = new float[3];
        if (XUI.hasInstance() && isValid()) {
            data = XUI.getInstance().nativeGetRealPosition(jniPointer);
        }
        return data;
    }

    public float[] getCurrentRotation() {
        // Same fallback as getCurrentPosition, for the native rotation.
        float[] data = new float[3];
        if (XUI.hasInstance() && isValid()) {
            data = XUI.getInstance().nativeGetRealRotation(jniPointer);
        }
        return data;
    }

    public XSpaceRect getCurrentSpaceRect() {
        // Mode 0 asks the native side to fill the 12-float array; the rect is parsed only if at
        // least 12 values are reported, otherwise a default rect is returned.
        XSpaceRect spaceRect = new XSpaceRect();
        float[] data = new float[12];
        if (XUI.hasInstance()) {
            if (XUI.getInstance().nativeCtrlActorSpaceRect(getJniPointerLong(), data, 0) >= 12) {
                spaceRect.parseData(data);
            }
        }
        return spaceRect;
    }

    public int getCurveDegrees() {
        return curveDegrees;
    }

    public int getCurveMaxSegments() {
        return curveMaxSegments;
    }

    public void setCurveMaxSegments(int curveMaxSegments) {
        this.curveMaxSegments = curveMaxSegments;
    }

    /**
     * Native query for the curved quad's vertices, given a handle.
     */
    public native float[] getCurveRectVertexs(long jniPointer);

    public float getCurveRadius() {
        return curveRadius;
    }

    public float getCurveSelectionMoveDistance() {
        return curveSelectionMoveDistance;
    }

    public void setCurveSelectionMoveDistance(float curveSelectionMoveDistance) {
        this.curveSelectionMoveDistance = curveSelectionMoveDistance;
    }

    public int getDeepValue() {
        return deepValue;
    }

    public float getDragDistanceCustom() {
        return mDragDistanceCustom;
    }

    public void setDragDistanceCustom(float val) {
        mDragDistanceCustom = val;
    }

    public float getDragDistanceMax() {
        return mDragDistanceMax;
    }

    public void setDragDistanceMax(float val) {
        mDragDistanceMax = val;
    }

    public float getDragDistanceMin() {
        return mDragDistanceMin;
    }

    public void setDragDistanceMin(float val) {
        mDragDistanceMin = val;
    }

    public float getDragDistanceOffset() {
        return mDragDistanceOffset;
    }

    public void setDragDistanceOffset(float val) {
        // Ignored unless a drag is in progress, so the offset cannot be set ahead of
        // startDragActor.
        if (isDraggingActor()) {
            mDragDistanceOffset = val;
            invalidate(19);
        }
    }

    public void setDragDistanceRange(float min, float max) {
        // Stores both limits without validating that min is below max.
        mDragDistanceMin = min;
        mDragDistanceMax = max;
    }

    public void setDragFixCenter(boolean fixCenter) {
        mDragFixCenter = fixCenter;
    }

    public int getEnableDistanceCompute() {
        // Encodes the flag as 1 or -1 rather than 1 or 0.
        return isEnableDisCompute ? 1 : -1;
    }

    public boolean getEnableFovOffset() {
        return mIsEnableFovOffset;
    }

    public IXActorEventListener getEventListener() {
        return actorListener;
    }

    public EyeMask getEyeMask() {
        return eyeMask;
    }

    public int getEyeMaskInt() {
        // Ordinal encodings like this one depend on the enum's declaration order, so reordering
        // EyeMask constants changes the integer handed out.
        return eyeMask.ordinal();
    }

    public int getFollowAdaptInt() {
        // Ordinal of the follow-adapt state; NONE is 0, START 1, PAUSE 2.
        return mFollowAdaptState.ordinal();
    }

    public FOLLOW_ADAPT_STATE getFollowAdaptState() {
        return mFollowAdaptState;
    }

    public float getFollowAdaptX() {
        // Falls back to the stored center until setFollowAdaptPos has been called; the Y and Z
        // getters follow the same rule.
        if (hasSetFollowAdaptPos) {
            return mFollowAdaptPos.m_X;
        }
        return centerX;
    }

    public float getFollowAdaptY() {
        if (hasSetFollowAdaptPos) {
            return mFollowAdaptPos.m_Y;
        }
        return centerY;
    }

    public float getFollowAdaptZ() {
        if (hasSetFollowAdaptPos) {
            return mFollowAdaptPos.m_Z;
        }
        return centerZ;
    }

    public int getFollowModeInt() {
        // Ordinal of the follow mode; SPHERE_MODE is 0 and CYLINDER_MODE 1.
        return followMode.ordinal();
    }

    public long getGazeEnterTime() {
        return gazeEnterTime;
    }

    public XActor getGazeEventDelegateActor() {
        return mGazeEventDelegate;
    }

    public float getHeight() {
        return height;
    }

    public boolean getIsEnableGazeAnimation() {
        return isEnableGazeAnimation;
    }

    /**
     * 获取图片的id
     *
     * @return 图片的id
     */
    public long getJniPointer() {
        return jniPointer;
    }

    public Long getJniPointerLong() {
        // Reuses the boxed value while it matches the handle, so repeated calls with an unchanged
        // handle return the same object.
        if (jniPointerLong == null || jniPointerLong.longValue() != jniPointer) {
            jniPointerLong = new Long(jniPointer);
        }
        return jniPointerLong;
    }

    public IXActorKeyEventListener getKeyEventListener() {
        return actorKeyEventListener;
    }

    public int getLayer() {
        // -1 marks a missing layout param here, whereas nativeGetLayoutLayer returns 0 for the
        // same case.
        if (layoutParam != null) {
            return layoutParam.getLayer();
        }
        return -1;
    }

    public XActorGroup.LayoutParam getLayoutParam() {
        return layoutParam;
    }

    public XUI.Location getLocation() {
        return location;
    }

    public int getLocationInt() {
        return location.ordinal();
    }

    public float getMaxCurveSizeWidth(){
        // Arc length of the curve: radius 6 at 360 degrees gives 2·π·6 ≈ 37.70, and 180 degrees
        // gives ≈ 18.85.
        return (float)(curveRadius * 2 * Math.PI * curveDegrees / 360);
    }

    public String getName() {
        // A missing or empty name is replaced once by class name, UI type and born time, then
        // cached; a null born time becomes the text "null" in it.
        if (name == null || name.length() == 0) {
            name = getClass().getSimpleName() + "_type_" + getUIType()
                    + "_" + getBornTime();
        }
        return name;
    }

    public boolean getNeedReset() {
        return isNeedReset;
    }

    public XActor getParent() {
        return mParent;
    }

    public void setParent(XActor actor) {
        mParent = actor;
    }

    public abstract int getUIType();

    public LOAD_STATE getPreLoadState() {
        return mLoadState;
    }

    public int getRenderOrder() {
        // Truncates toward zero, so fractional orders set directly on the field are lost.
        return (int) renderOrder;
    }

    public XUI.RenderQueue getRenderQueue() {
        return mRenderQueue;
    }

    public float getRotationCenterX() {
        return rotationCenterX;
    }

    public float getRotationCenterY() {
        return rotationCenterY;
    }

    public float getRotationCenterZ() {
        return rotationCenterZ;
    }

    public float getRotationX() {
        return rotationX;
    }

    public float getRotationY() {
        return rotationY;
    }

    public float getRotationZ() {
        return rotationZ;
    }

    public int getSDModeInt() {
        return mSDType.ordinal();
    }

    public XUI.SD_Priority getSDPriority() {
        return mSDPriority;
    }

    public float getScaleCenterX() {
        return scaleCenterX;
    }

    public float getScaleCenterY() {
        return scaleCenterY;
    }

    public float getScaleCenterZ() {
        return scaleCenterZ;
    }

    public float getScaleX() {
        return scaleX;
    }

    public float getScaleY() {
        return scaleY;
    }

    public float getScaleZ() {
        return scaleZ;
    }

    public SD_TYPE getSelectionType() {
        return mSDType;
    }

    public XSpaceRect getSpaceRect() {
        return spaceRect;
    }
    public float getSpaceRectFrontX() {
        return spaceRect.getFrontX();
    }

    public float getSpaceRectFrontY() {
        return spaceRect.getFrontY();
    }

    public float getSpaceRectFrontZ() {
        return spaceRect.getFrontZ();
    }

    public float getSpaceRectUpX() {
        return spaceRect.getUpX();
    }

    public float getSpaceRectUpY() {
        return spaceRect.getUpY();
    }

    public float getSpaceRectUpZ() {
        return spaceRect.getUpZ();
    }

    public Object getTag() {
        return mTag;
    }

    public float getWidth() {
        return width;
    }

    /**
     * Default hook returns this actor's own priority; handleSD keeps whichever of that and its own
     * priority has the smaller ordinal.
     */
    public XUI.SD_Priority handleChildSD(XActor childActor, boolean childHasSD) {

        //子Actor 选中状态

        return mSDPriority;
    }

    public void handleGazeEventParam(float data) {

    }

    public void handleGazeEventState(SelectedInfo info) {
        // Only an info whose handle matches this actor counts as gaze inside; null or any other
        // actor sets the gaze state to outside.
        if (info != null && info.getJniPointer() == getJniPointer()) {
            handleGazeEventParam(info.getParam());
            setGazeInner(true);
        } else {
            setGazeInner(false);
        }
    }

    /**
     * Gaze点击事件Handle
     * @return 监听器是否接管Trigger事件
     */
    public boolean handleGazeTrigger() {
        // Requires both a listener and current selection; the listener's return value says whether
        // it consumed the trigger.
        if (actorListener != null && isGazeInner()) {
            return actorListener.onGazeTrigger(this);
        }
        return false;
    }

    public XUI.SD_Priority handleSD(boolean selected) {
        // A repeated state returns early, so listeners and the SD event queue see each change
        // once.
        if (isSelected == selected) {
            if (XBaseStereoRenderer.isEnableSDLog) {
                XLog.logInfo(StringUtil.newStringBuilder("[SD] == REPEAT handle SD state: ").append(this.getActorDesc()).append(" SD: ").append(selected).toString());
            }
            return mSDPriority;
        }

        // With a delegate set, this actor's own selection state is never changed.
        if (this.getGazeEventDelegateActor() != null) {
            //存在选中代理
            if (XBaseStereoRenderer.isEnableSDLog) {
                XLog.logInfo("[SD-Delegate]  use gaze event delegate mode, abandon self handle");
            }
            return mSDPriority;
        }

        setSDState(selected);
        XActor parent = getParent();
        if (parent != null) {
            if (XBaseStereoRenderer.isEnableSDLog) {
                XLog.logInfo(StringUtil.newStringBuilder("[SD] handle SD: ").append(this.getActorDesc()).append(" PARENT: ").append(parent.getActorDesc()).toString());
            }
            XUI.SD_Priority priority = parent.handleChildSD(this, selected);
            // Lower ordinal wins: if this actor is P1 and the parent answers with a lower-ordinal
            // value, that value is kept and reported.
            if (priority.ordinal() < mSDPriority.ordinal()) {
                mSDPriority = priority;
            }
        }
        if (XUI.hasInstance()) {
            // The SD event is queued rather than run here; SDEventRunnable later calls
            // setGazeInner with the selection state captured now.
            XUI.getInstance().addSDEventRunnable(XUI.getInstance().acquireSDEventRunnable(this, isSelected));
        }
        return mSDPriority;
    }

    public XUI.SD_Priority handleSDFromSelf(boolean value) {
        // Seeds depth from the parent minus one, clamped at zero, before checkDeepValue aligns the
        // whole ancestor chain.
        isSelfSelected = value;
        if (getParent() != null) {
            deepValue = getParent().getDeepValue() - 1;
            if(deepValue < 0){
                deepValue = 0;
            }
        }
        if (value) {
            if (XBaseStereoRenderer.isEnableSDLog) {
                XLog.logInfo(StringUtil.newStringBuilder("================= Start Check Deep Value: ").append(this.getActorDesc()).toString());
            }

            // Depth is recomputed only when gaining selection; losing selection keeps the current
            // values.
            checkDeepValue(this);
            if (XBaseStereoRenderer.isEnableSDLog) {
                XLog.logInfo(StringUtil.newStringBuilder("================= End Check Deep Value: ").append(this.getActorDesc()).toString());
            }
        }
        return handleSD(value);
    }

    public boolean handleSDGazeTrigger() {
        StringBuilder strInfo = null;
        if (XUI.hasInstance()) {
            // The actor is recorded with XUI before any checks, so a parent can later tell it was
            // already visited through isExistSDGazeTrigger.
            XUI.getInstance().addSDGazeTriggerActor(this);
        }
        if (actorListener != null) {

            // While the scene shows its bezier line the trigger is refused, returning false
            // without bubbling to the parent.
            if (attachScene != null && attachScene.isBezierLineShow()) {
                //当前有贝塞尔曲线显示，不去触发点击
                return false;
            }

            if (isEnableWaveAnim) {

                XActor node = null;
                // The wave animation runs on the image child of an XImageText, or on the actor
                // itself when its UI type is 1.
                if (this instanceof XImageText) {
                    node = ((XImageText) this).getImage();
                    if (node != null)
                        nativeStartWaveAnim(node.getJniPointer());
                } else if (getUIType() == 1) {
                    nativeStartWaveAnim(getJniPointer());
                }
            }
            // If the listener consumes the trigger, the parent is not asked.
            if (actorListener.onGazeTrigger(this)) {
                return true;
            }

            XActor parent = getParent();
            // The trigger bubbles only to a parent that XUI still accepts for selection and that
            // has not already been visited in this trigger.
            if (parent != null && XUI.hasInstance() && XUI.getInstance().isSDActorValid(parent)) {
                if (XUI.getInstance().isExistSDGazeTrigger(parent) == false) {
                    if (XBaseStereoRenderer.isEnableSDLog) {
                        strInfo = StringUtil.newStringBuilder("[SD] Gaze Trigger Cur: ")
                                .append(this.getActorDesc()).append(" Parent: ").append(parent.getActorDesc());
                        XLog.logInfo(strInfo.toString());
                    }
                    if (parent.handleSDGazeTrigger()) {
                        if (XBaseStereoRenderer.isEnableSDLog) {
                            strInfo = StringUtil.newStringBuilder("[SD] Gaze Trigger Parent TRUE: ")
                                    .append(parent.getActorDesc());
                            XLog.logInfo(strInfo.toString());
                        }
                        return true;
                    }
                }
            }
            return false;
        } else {
            if (XBaseStereoRenderer.isEnableSDLog) {
                strInfo = StringUtil.newStringBuilder("Gaze Trigger: Actor listener is null!: ")
                        .append(this.getActorDesc());
                XLog.logInfo(strInfo.toString());
            }
            return false;
        }
    }

    public boolean handleScreenTrigger() {
        // Unlike handleSDGazeTrigger, this bubbles even when there is no listener, stopping at the
        // first ancestor whose listener consumes it.
        if (actorListener != null) {
            if (actorListener.onGazeTrigger(this)) {
                return true;
            }
        }
        XActor parent = getParent();
        if (parent != null) {
            return parent.handleScreenTrigger();
        }
        return false;
    }

    public boolean hasActorListener() {
        return actorListener == null ? false : true;
    }

    public boolean hasChildSelected() {
        // True whenever the recorder holds any entry; a null recorder means no child is selected.
        if (mSDStateRecorder == null) {
            return false;
        }
        return mSDStateRecorder.size() > 0 ? true : false;
    }

    public boolean hasImageLoaded() {
        return false;
    }

    public boolean hasPaused() {
        return isPause;
    }

    public boolean hasReqRemove() {
        return mReqRemove;
    }

    @Override
    public int hashCode() {
        return (int) (mActorID ^ (mActorID >>> 32));
    }

    /**
     * 按属性索引提交刷新命令
     */
    public void invalidate(int type) {
        // Each invalidate overload fills the missing arguments with null or false and ends in
        // invalidateInternal with the force-command flag off.
        invalidate(type, null, false, false, null);
    }

    public void invalidate(int type, boolean sync) {
        // Here the boolean is the sync flag and isForce is left to the four-argument overload.
        invalidate(type, null, sync, null);
    }

    public void invalidate(int type, boolean sync, boolean isForce, float[] data) {
        invalidate(type, null, sync, isForce, data);
    }

    public void invalidate(int type, boolean sync, float[] data) {
        invalidate(type, null, sync, data);
    }

    public void invalidate(int type, Runnable callback, boolean isForce) {
        invalidate(type, callback, false, isForce, null);
    }

    public void invalidate(int type, Runnable callback, boolean hasSync, boolean isForce) {
        invalidate(type, callback, hasSync, isForce, null);
    }

    public void invalidate(int type, Runnable callback, boolean isForce, float[] data) {
        invalidate(type, callback, false, isForce, data);
    }

    public void invalidate(int type, Runnable callback, boolean hasSync, boolean isForce, float[] data) {
        invalidateInternal(type, callback, hasSync, isForce, data, false);
    }

    public void invalidateForce(int type, Runnable callback, boolean sync) {
        // The third argument lands in the isForce slot while the sync slot is false, and the
        // command itself is marked forced.
        invalidateInternal(type, callback, false, sync, null, true);
    }

    public UIInvalidateCommand invalidateInternal(int type, Runnable callback, boolean hasSync,
                                                  boolean isForce, float[] data, boolean isForceCommand) {
        // Returns null and pushes nothing when UIManager has no instance.
        if (UIManager.hasInstance()) {
            UIInvalidateCommand command = UIManager.getInstance().
                    acquireInvalidateCommand(type, this, callback, hasSync, isForce, data);
            command.setForce(isForceCommand);

            // The gaze-animation clash check runs before the push, so a conflicting animation is
            // cancelled before the new value is applied.
            checkGazeAnimation(command);

            if (UIManager.hasInstance()) {
                UIManager.getInstance().pushCommand(command);
            }
            return command;
        } else {
            return null;
        }
    }

    public boolean isActorFollowGaze() {
        // Asks the native side only for created actors; uncreated actors report false.
        if (isCreated() == true) {
            return XUI.getInstance().nativeIsFollowGaze(jniPointer);
        }
        return false;
    }

    public boolean isCreated() {
        // A virtual actor (handle 1) also counts as created.
        return jniPointer != 0L ? true : false;
    }

    public boolean isCurvedUI() {
        return isCurvedUI;
    }

    public boolean isDragFixCenter() {
        return mDragFixCenter;
    }

    public boolean isDraggingActor() {
        return isDragging;
    }

    public boolean isEnableActorPositional() {
        return isEnablePosition;
    }

    public boolean isEnableChildSelectionSynchronize() {
        return isEnableChildSelectionSynchronize;
    }

    public boolean isEnableGazeAnimation() {
        return !(animationType == XAnimation.AnimationType.NULL
                || innerAnimation == null
                || outerAnimation == null);
    }

    public boolean isEnableSelection() {
        return isEnableSelect;
    }

    public boolean isEnableTransformPosition() {
        return mEnableTransformPos;
    }

    public boolean isEnabled() {
        return enabled;
    }

    /**
     * 获取每一个Actor是否需要在创建的时候刷新旋转与缩放信息
     *
     * @return 是否需要刷新
     */
    public boolean isFlushRotationScaleOnCreate() {
        // Actors of UI types 30, 20, 8 and 29 skip the rotation and scale flush that setJniPointer
        // performs on creation.
        return getUIType() != 30
                && getUIType() != 20
                && getUIType() != 8
                && getUIType() != 29;
    }

    public boolean isGazeInner() {
        // Gaze inside is the same state as selection.
        return isSelected;
    }

    public boolean isLockEyeActor() {
        return isLockInEye;
    }

    public boolean isOverLay() {
        return mIsOverlay;
    }

    public boolean isTowardOrigin() {
        return towardOrigin;
    }

    public boolean isValid() {
        return jniPointer != 0L;
    }

    public boolean isVirtual() {
        // Virtual actors are skipped by setVisible and startAnimation even though isCreated and
        // isValid report true for them.
        return getJniPointer() == 1L ? true : false;
    }

    public void localLanguageChanged() {

        // Recurses depth-first through the child map so every descendant receives the language
        // change.
        for (Integer key : child.keySet()) {
            ActorInfo info = child.get(key);
            if (info != null && info.actor != null) {
                info.actor.localLanguageChanged();
            }
        }
    }

    public void moveBy(final float x, final float y, final float z) {
        // Shifts the stored center and rotation pivot, but not the scale pivot, then asks XUI to
        // move by the same delta.
        if (isCreated()) {
            centerX += x;
            centerY += y;
            centerZ += z;
            rotationCenterX = centerX;
            rotationCenterY = centerY;
            rotationCenterZ = centerZ;
            XUI.getInstance().positionMoveBy(this, x, y, z);
        } else {
            // Before creation the shift is deferred as a whole, so several calls add up when the
            // queued Runnables run in order.
            addCreatePendingRunnable(new Runnable() {

                @SuppressWarnings({"synthetic-access", "SyntheticAccessor"})
                @Override
                public void run() {
                    centerX += x;
                    centerY += y;
                    centerZ += z;
                    rotationCenterX = centerX;
                    rotationCenterY = centerY;
                    rotationCenterZ = centerZ;
                    XUI.getInstance().positionMoveBy(XActor.this, x, y, z);
                }
            });
        }
    }

    public void moveToGazePosition() {
        moveToGazePosition(false);
    }

    public void moveToGazePosition(boolean force) {
        // Acts at once only after the final creation step; otherwise the command is queued in the
        // final list and pushed synchronously then.
        if (isCreated() && mActorFinalCreated) {
            invalidate(25);
        } else {
            addPendingFinalRunnable(new Runnable() {

                @SuppressWarnings("synthetic-access")
                @Override
                public void run() {
                    invalidate(25, true);
                }
            });
        }
    }

    public int nativeGetLayoutLayer(){
        // Layout getters return 0 for every field when no layout param is set.
        if(layoutParam == null){
            return 0;
        }
        return layoutParam.layer;
    }

    public float nativeGetLayoutParamX(){
        if(layoutParam == null){
            return 0;
        }
        return layoutParam.x;
    }

    public float nativeGetLayoutParamY(){
        if(layoutParam == null){
            return 0;
        }
        return layoutParam.y;
    }

    public float nativeGetLayoutParamZ(){
        if(layoutParam == null){
            return 0;
        }
        return layoutParam.z;
    }

    public long nativeGetParentJNI(){
        // Parent handle, or 0 without a parent.
        if(mParent == null) return 0;
        return mParent.getJniPointer();
    }

    public void notifyActorCreatedFinal() {
        // Does nothing without a handle, so mActorFinalCreated stays false until one exists.
        if (jniPointer != 0) {
            List<Runnable> list = null;
            if (mPendingRunnableFinal != null) {
                synchronized (this) {
                    // The list is copied and cleared under the lock, so Runnables added while
                    // dispatching wait for the next drain instead of being lost or run twice.
                    list = new ArrayList<Runnable>(mPendingRunnableFinal);
                    mPendingRunnableFinal.clear();
                }
            }
            if (list != null) {
                for (Runnable run : list) {
                    if (XUI.hasInstance()) {
                        XUI.getInstance()
                                .runOnGLThread(run, !(run instanceof XBaseScene.CreateActorRunnable));
                    }
                }
            }
            // Set even when no final work was queued.
            mActorFinalCreated = true;
        }
    }

    public void notifyBatchRotSclChanged() {
        // While disabled both flags are raised so setVisible(true) replays them together with
        // index 23; enabled actors push index 24 at once.
        if (!isEnabled()) {
            hasPendingRotation = true;
            hasPendingScale = true;
        } else {
            invalidate(24);
        }
    }

    public void notifyPositionChanged() {
        notifyPositionChanged(null);
    }

    public void notifyPositionChanged(Runnable callback) {
        // Both pivots follow the new center, so a position change also resets where later
        // rotations and scales are centered.
        rotationCenterX = centerX;
        rotationCenterY = centerY;
        rotationCenterZ = centerZ;
        scaleCenterX = centerX;
        scaleCenterY = centerY;
        scaleCenterZ = centerZ;
        // Disabled actors only mark the position pending, and the callback is dropped in that
        // case.
        if (!isEnabled()) {
            hasPendingPosition = true;
        } else {
            invalidate(2, callback, false);
        }
    }

    public void notifyPreLoadCompleted() {
        // One-shot: the field is cleared before running, so a second completion or a re-entrant
        // call does not run the callback again.
        if (mLoadCallbackRunnable != null) {
            Runnable run = mLoadCallbackRunnable;
            mLoadCallbackRunnable = null;
            run.run();
        }
    }

    public void notifyPreLoadFailed() {

    }

    public void notifyRotationChanged() {
        // Disabled actors mark rotation pending; enabled ones push index 3.
        if (!isEnabled()) {
            hasPendingRotation = true;
        } else {
            invalidate(3);
        }
    }

    public void notifyScaleChanged() {
        // Disabled actors mark scale pending; enabled ones push index 5.
        if (!isEnabled()) {
            hasPendingScale = true;
        } else {
            invalidate(5);
        }
    }

    /**
     * 子类和父类可重写,在Actor创建后执行
     */
    public void onCreated() {
        // Snapshots and clears the pending list under the lock, then queues each Runnable on XUI;
        // an override that skips super leaves the queued work unrun.
        List<Runnable> list = null;
        if (mPendingRunnable != null) {
            synchronized (this) {
                //将待执行的任务执行
                list = new ArrayList<Runnable>(mPendingRunnable);
                mPendingRunnable.clear();
            }
        }
        if (list != null) {
            for (Runnable run : list) {
                if (XUI.hasInstance()) {
                    XUI.getInstance().queueEvent(run);
                }
            }
        }
    }

    /**
     * 子类和父类可重写,在Actor销毁时执行
     */
    public void onDestroy() {
        // Drops the act callback and all pending work, and resets the final-created flag so a
        // later creation runs the full sequence again.
        mActCallbackRunnable = null;
        if (mPendingRunnable != null) {
            mPendingRunnable.clear();
        }
        if (mPendingRunnableFinal != null) {
            mPendingRunnableFinal.clear();
        }
        mActorFinalCreated = false;
    }

    public void onAttach() {

    }

    public void onAttachToScene() {

    }

    public void onDetachFromScene() {

    }

    @Deprecated
    public void onDetached() {

    }

    public void onDismiss() {
        // The act registration survives hiding only when isEnableActAlways is set.
        if (XUI.hasInstance() && !isEnableActAlways) {
            XUI.getInstance().getActionManager().unregisterActorAct(this);
        }
    }

    public void onGazeEnter() {
        if (actorListener != null) {
            actorListener.onGazeEnter(this);
        }
    }

    public void onGazeExit() {
        if (actorListener != null) {
            actorListener.onGazeExit(this);
        }
    }

    public void onPreLoading() {

    }

    public void onActorPause(){

    }

    public void onPreloadResourceRelease() {

    }

    public void onShow() {
        // Registration for act callbacks happens on each show while the callback flag is on.
        if (isEnableActCallback) {
            if (XUI.hasInstance()) {
                XUI.getInstance().getActionManager().registerActorAct(this);
            }
        }
    }

    /**
     * 暂停
     */
    public void pauseActor() {
        // Repeated pauses are ignored so the saved visibility is not overwritten by the hidden
        // state.
        if (isPause) {
            return;
        }
        isPause = true;
        mLastEnable = enabled;
        setVisible(false);
    }

    public void pauseSD() {
        // Saves the selection flag and disables selection without unregistering from XUI, since
        // the sync flag is false.
        mLastEnableSelect = isEnableSelect;
        setEnableSelectionInternal(false, false);
    }

    public void refresh() {

    }
    /**
     * layout 计算
     */
    public void refreshLayoutParam(){
        // Pushes the same index 9 command as setLayoutParamInternal, synchronously.
        invalidate(9, true);
    }

    public void removeChild(XActor actor) {
        ActorInfo info = null;
        Integer foundKey = null;
        // Matches by reference; if no entry holds this actor, the map is unchanged and XUI is not
        // told.
        for (Integer key : child.keySet()) {
            info = child.get(key);
            if (info.actor == actor) {
                foundKey = key;
                break;
            }
            info = null;
        }
        if (info != null) {
            child.remove(foundKey);
            XUI.getInstance().removeXActorChild(this, actor);
        }
    }

    public void requestLayout() {
        // Pushes index 9 only when this actor is created and the parent has a positive handle.
        if (!isCreated()) {
            return;
        }
        if (mParent != null) {
            if (mParent.getJniPointer() > 0L) {
                invalidate(9);
            }
        }
    }

    public void requestRemove() {
        mReqRemove = true;
    }

    public void resetDragCenterPosition(float x, float y, float z) {
        // The center is always stored, but index 21 is pushed only for created actors; the pivots
        // are not touched.
        this.centerX = x;
        this.centerY = y;
        this.centerZ = z;
        if (this.isCreated()) {
            invalidate(21);
        }
    }

    public void resetSpaceRect() {
        // Restores identity axes (front 0,0,1; up 0,1,0; right 1,0,0) and hands them to
        // imageTowardOrigin.
        this.towardOrigin = false;
        spaceRect.setFront(0, 0, 1f);
        spaceRect.setUp(0, 1f, 0);
        spaceRect.setRight(1f, 0, 0);
        XUI.getInstance().imageTowardOrigin(getJniPointer(), spaceRect);
    }

    public void resetTransformMatrix() {
        // Index 20 is pushed only for created actors.
        if (!isCreated()) {
            return;
        }
        invalidate(20);
    }

    public void resetTranslateMatrix() {
        if (isCreated()) {
            XUI.getInstance().resetTranslateMatrix(this);
        }
    }

    public void resetTranslateMatrix2() {
        if (isCreated()) {
            XUI.getInstance().resetTranslateMatrix2(this);
        }
    }

    /**
     * 恢复
     */
    public void resumeActor() {
        // Only a paused actor resumes, restoring the visibility saved by pauseActor or set by
        // setEnabled while paused.
        if (!isPause) {
            return;
        }
        isPause = false;
        setVisible(mLastEnable);
    }

    public void resumeSD() {
        // Re-applies the selection flag saved by pauseSD, again without the sync step.
        setEnableSelectionInternal(mLastEnableSelect, false);
    }

    public void rotateBy(final float x, final float y, final float z) {
        // Adds the delta to the stored rotation and asks XUI to rotate by it; before creation the
        // whole step is deferred.
        if (isCreated()) {
            rotationX += x;
            rotationY += y;
            rotationZ += z;
            XUI.getInstance().rotationBy(this, x, y, z);
        } else {
            addCreatePendingRunnable(new Runnable() {

                @SuppressWarnings("synthetic-access")
                @Override
                public void run() {
                    rotationX += x;
                    rotationY += y;
                    rotationZ += z;
                    XUI.getInstance().rotationBy(XActor.this, x, y, z);
                }
            });
        }

    }

    @Deprecated
    public void runAction(XBaseAction action) {
        // Actions for uncreated actors are dropped, not queued.
        if (!isCreated()) { //Actor已销毁或者还未创建
            return;
        }
        action.setActor(this);
        if (XUI.hasInstance()) {
            XUI.getInstance().getActionManager().addAction(action);
        }
    }

    public void setActorFollowGaze(boolean isFollowEye) {
        // The flag is stored even before creation, but the native follow call happens only for
        // created actors.
        if (isCreated()) {
            XUI.getInstance().followGaze(this, isFollowEye, false);
        }
        this.isFollowEye = isFollowEye;
    }

    public void setActorFollowGaze2(boolean isFollowEye) {
        // Same as setActorFollowGaze, but passes the overlay flag when XUI supports overlays.
        if (isCreated()) {
            if (XUI.getInstance().isSupportOverLay()) {
                XUI.getInstance().followGaze(this, isFollowEye, true);
            } else {
                XUI.getInstance().followGaze(this, isFollowEye, false);
            }
        }
        this.isFollowEye = isFollowEye;
    }

    /**
     * 设置图片的透明度
     * alpha代表透明度的值:0-1，0代表完全透明，1代表完全不透明(参数自由设置)
     *
     * @param alpha 透明度值
     */
    public void setAlpha(float alpha) {
        // Equal values do nothing. A disabled actor still pushes or queues index 0 and also marks
        // alpha pending, so the command is pushed again when shown.
        if (this.alpha != alpha) {
            if (!isEnabled()) {
                hasPendingAlpha = true;
            }
            this.alpha = alpha;
            if (isCreated()) {
                invalidate(0);
            } else {
                addCreatePendingRunnable(new Runnable() {
                    @Override
                    public void run() {
                        invalidate(0);
                    }
                });
            }
        }

    }

    /**
     * 设置图片的透明度
     * alpha代表透明度的值:0-1，0代表完全透明，1代表完全不透明(参数自由设置)
     *
     * @param alpha 透明度值
     */
    public void setAlpha(float blackValue, float alpha) {
        // Unlike the one-argument form, this never marks alpha pending, even for a disabled actor.
        if (this.alpha != alpha || this.blackValue != blackValue) {
            this.alpha = alpha;
            this.blackValue = blackValue;
            if (isCreated()) {
                invalidate(0);
            } else {
                addCreatePendingRunnable(new Runnable() {
                    @Override
                    public void run() {
                        invalidate(0);
                    }
                });
            }
        }
    }

    public void setBlackValue(float blackValue) {
        // Pushes index 0 on any change without checking creation or visibility.
        if (this.blackValue != blackValue) {
            this.blackValue = blackValue;
            invalidate(0);
        }
    }

    public void setBornTime(String bornTime) {
        this.bornTime = bornTime;
    }

    /**
     * 设置X，Y，Z坐标的值
     *
     * @param x
     * @param y
     * @param z
     */
    public void setCenterPosition(float x, float y, float z) {
        // Same as the four-argument form without a callback.
        setCenterPosition(x, y, z, null);
    }

    public void setCenterPosition(float x, float y, float z, Runnable callback) {
        // The command is skipped when the center is unchanged, but the origin is still captured on
        // the first call.
        if (this.centerX != x || this.centerY != y || this.centerZ != z) {
            this.centerX = x;
            this.centerY = y;
            this.centerZ = z;
            notifyPositionChanged(callback);
        }
        if (isSetOrgPosition == false) {
            orgX = centerX;
            orgY = centerY;
            orgZ = centerZ;
            isSetOrgPosition = true;
        }
    }

    /**
     * 此方法不应该手动调用
     *
     * @param x
     * @param y
     * @param z
     */
    public void setCenterPositionForNative(float x, float y, float z) {
        // Stores the center without pushing a command or moving the pivots.
        this.centerX = x;
        this.centerY = y;
        this.centerZ = z;
    }

    public void setCenterValue(float x, float y, float z) {
        // Plain field update like setCenterPositionForNative: no command and no pivot change.
        centerX = x;
        centerY = y;
        centerZ = z;
    }

    /**
     * 设置x坐标的值
     *
     * @param x x坐标值
     */
    public void setCenterX(float x) {
        // Changing one axis goes through notifyPositionChanged, which also resets both pivots.
        if (this.centerX != x) {
            this.centerX = x;
            notifyPositionChanged();
        }
    }

    /**
     * 设置y坐标的值
     *
     * @param y y坐标值
     */
    public void setCenterY(float y) {
        if (this.centerY != y) {
            this.centerY = y;
            notifyPositionChanged();
        }
    }

    /**
     * 设置z坐标的值
     *
     * @param z z坐标值
     */
    public void setCenterZ(float z) {
        if (this.centerZ != z) {
            this.centerZ = z;
            // Only orgZ is captured here, yet the flag is set, so later calls will not capture
            // orgX or orgY.
            if (!isSetOrgPosition) {
                orgZ = centerZ;
                isSetOrgPosition = true;
            }
            notifyPositionChanged();
        }

    }

    /**
     * Actor创建完成后执行的回调
     *
     * @param run
     */
    public void setCreateCallback(Runnable run) {
        // Runs when notifyActorCreatedFinal next drains the final list, which setJniPointer does
        // when the handle goes from zero to non-zero.
        addPendingFinalRunnable(run);
    }

    /**
     * 需要设置曲面的相关参数，触发时需要调用此接口进行设置
     *
     * @param curvedUI
     * @param radius
     */
    public void setCurveConfig(boolean curvedUI, float radius) {
        // Degrees are forced back to 360 each time, so getMaxCurveSizeWidth reflects a full circle
        // of the given radius.
        isCurvedUI = curvedUI;
        curveDegrees = 360;
        curveRadius = radius;
        XLog.logInfo(StringUtil.newStringBuilder("Curve Config : Degree ").append(curveDegrees).append(", R ").append(radius).
                append(", Width ").append(getMaxCurveSizeWidth()).append(", ").append(getName()).toString());
    }

    @Deprecated
    public void setEnableActEvent(boolean enabled) {
        // Equivalent to setEnableActCallback(enabled, false).
        setEnableActCallback(enabled);
    }

    public void setEnableActCallback(boolean enabled) {
        // Turns off the always flag, so act stops while hidden.
        setEnableActCallback(enabled, false);
    }

    public void setEnableActCallback(boolean enabled, Runnable callback) {
        // The callback is stored before registration so act sees it on the first call.
        mActCallbackRunnable = callback;
        setEnableActCallback(enabled);
    }

    /**
     * 设置是否启用Act回调，一般情况用于绑定Actor，设置为可见的时候才调用act
     * isEnableAlways，此标识代表即使Actor隐藏了，依然执行act
     * 如果强行设置enabled参数为false时，则停止执行act
     *
     * @param enabled
     */
    public void setEnableActCallback(final boolean enabled, final boolean isEnableAlways) {
        // Fields are set now, but the Runnable rereads them when it runs, so if several calls
        // queue before creation, each queued run acts on the latest settings.
        isEnableActCallback = enabled;
        isEnableActAlways = isEnableAlways;
        Runnable run = new Runnable() {

            @SuppressWarnings("synthetic-access")
            @Override
            public void run() {
                XLog.logInfo("set enable act callback: " + getActorDesc() +" " + isEnableActCallback + " " + isEnabled() + " " + isEnableActAlways);
                // Registration needs the flag and either visibility or the always mode; clearing
                // the flag unregisters.
                if (isEnableActCallback) {
                    boolean canReg = isEnabled();
                    if (isEnableActAlways || canReg) {
                        if (XUI.hasInstance() ) {
                            XUI.getInstance().getActionManager().registerActorAct(XActor.this);
                        }
                    }
                } else {
                    if (XUI.hasInstance()) {
                        XUI.getInstance().getActionManager().unregisterActorAct(XActor.this);
                    }
                }
            }
        };
        // Created actors register at once; otherwise the registration waits in the pending list
        // until onCreated.
        if (isCreated()) { //已创建，直接运行
            run.run();
        } else {
            addCreatePendingRunnable(run);
        }
    }

    public void setEnableActorPositional(boolean isEnable) {
        // Pushes index 15 synchronously after storing the flag.
        this.isEnablePosition = isEnable;
        invalidate(15, true);
    }

    public void setEnableChildSelectionSynchronize(boolean isEnableChildSelectionSynchronize) {
        this.isEnableChildSelectionSynchronize = isEnableChildSelectionSynchronize;
    }

    public void setEnableDistanceCompute(boolean isEnable) {
        // Pushes index 12 synchronously; getEnableDistanceCompute reports the flag as 1 or -1.
        this.isEnableDisCompute = isEnable;
        invalidate(12, true);
    }

    public void setEnableFovOffset(boolean isEnableFovOffset) {
        // Sent straight to XUI rather than through an invalidate command.
        this.mIsEnableFovOffset = isEnableFovOffset;
        XUI.getInstance().setActorEnableFovOffset(this, isEnableFovOffset);
    }

    public void setEnableGazeAnimation(boolean isEnableGazeAnimation) {
        // Enabling installs the default translate animation, replacing any custom pair; disabling
        // clears the animation type.
        this.isEnableGazeAnimation = isEnableGazeAnimation;
        if (isEnableGazeAnimation) {
            setGazeDefaultTransformAnimation();
        } else {
            disableGazeAnimation();
        }
    }

    public void setEnableSelection(boolean isEnable) {
        setEnableSelection(isEnable, true);
    }

    public void setEnableSelection(boolean isEnable, boolean sync) {
        // Always uses the syncing path.
        setEnableSelectionInternal(isEnable, true);
    }

    public void setEnableSelectionInternal(boolean isEnable, boolean isSync) {
        // Only real changes act. Enabling registers with XUI; disabling unregisters only when
        // isSync is true.
        if (isEnableSelect != isEnable) {
            isEnableSelect = isEnable;
            if (isEnableSelect) {
                if (XUI.hasInstance()) {
                    XUI.getInstance().registerSDActor(this);
                }
            } else {
                if (XUI.hasInstance() && isSync) {
                    XUI.getInstance().unregisterSDActor(this);
                }
                // A selected actor losing selection is deselected later on the main handler,
                // through handleSD and setGazeInner.
                if (isSelected) {
                    XUI.getInstance().getInternalRender().dispatchMainHandlerRunnable(new Runnable() {

                        @SuppressWarnings("synthetic-access")
                        @Override
                        public void run() {
                            handleSD(false);
                            setGazeInner(false);
                        }
                    });
                }
            }
            // Index 10 is pushed on every change, in either direction.
            invalidate(10);
        }
    }

    public void setEnableTransformPosition(boolean isEnable) {
        mEnableTransformPos = isEnable;
    }

    /**
     * 设置Actor是否显示并可触碰
     *
     * @param enabled
     */
    public void setEnabled(final boolean enabled) {
        // The visibility change runs later on the VR view's event queue; while paused the request
        // is also saved so resumeActor applies it.
        XUI.getInstance().getVRView().queueEvent(new Runnable() {

            @SuppressWarnings("synthetic-access")
            @Override
            public void run() {
                setVisible(enabled);
            }
        });
        if (isPause) {
            mLastEnable = enabled;
        }
    }

    public void setEventListener(IXActorEventListener listener) {
        // Storing the listener takes effect for the next gaze or trigger event.
        actorListener = listener;
    }

    public void setEyeMask(EyeMask mask) {
        // The mask is stored and its ordinal sent to XUI at once.
        eyeMask = mask;
        XUI.getInstance().setEyeMask(this, mask.ordinal());
    }

    public void setFollowAdaptPos(float x, float y, float z) {
        // The vector is created once and then reused.
        if (mFollowAdaptPos == null) {
            mFollowAdaptPos = new XVec3(x, y, z);
        } else {
            mFollowAdaptPos.m_X = x;
            mFollowAdaptPos.m_Y = y;
            mFollowAdaptPos.m_Z = z;
        }

        hasSetFollowAdaptPos = true;
    }

    public void setFollowAdaptState(final FOLLOW_ADAPT_STATE state) {
        // An unchanged state returns early; in the two-argument form the mode is then also left
        // unchanged.
        if (mFollowAdaptState == state) {
            return;
        }
        // Pushes index 14 synchronously after a change.
        mFollowAdaptState = state;
        invalidate(14, true);
    }

    public void setFollowAdaptState(final FOLLOW_ADAPT_STATE state, final FollowMode mode) {
        if (mFollowAdaptState == state) {
            return;
        }
        followMode = mode;
        mFollowAdaptState = state;
        invalidate(14, true);
    }

    /**
     * 设置视线选中动画
     * 主要用于设置选中动画
     *
     * @param type
     * @param s
     * @param e
     * @param animDuration
     */
    public void setGazeAnimation(XAnimation.AnimationType type, float s, float e, long animDuration) {
        // An existing pair is cleared first, so the new animations start from scratch.
        if (innerAnimation != null && outerAnimation != null) {
            clearGazeAnimation(true);
            innerAnimation = null;
            outerAnimation = null;
        }

        // A NULL type stores the type and stops here, which leaves gaze animation disabled.
        animationType = type;

        if (animationType == XAnimation.AnimationType.NULL) {
            return;
        }

        if (innerAnimation == null) {
            // Translate and rotate receive the span e - s; scale and alpha receive both ends. The
            // outer animation copies the inner and reverses it.
            if (animationType == XAnimation.AnimationType.TRANSLATE) {
                innerAnimation = new XTranslateAnimation(e - s, animDuration);
                if (outerAnimation == null) {
                    outerAnimation = new XTranslateAnimation((XTranslateAnimation) innerAnimation);
                    outerAnimation.reverseValue();
                }
            } else if (animationType == XAnimation.AnimationType.SCALE) {
                innerAnimation = new XScaleAnimation(s, e, animDuration);
                if (outerAnimation == null) {
                    outerAnimation = new XScaleAnimation((XScaleAnimation) innerAnimation);
                    outerAnimation.reverseValue();
                }
            } else if (animationType == XAnimation.AnimationType.ROTATE) {
                innerAnimation = new XRotateAnimation(e - s, animDuration);
                if (outerAnimation == null) {
                    outerAnimation = new XRotateAnimation((XRotateAnimation) innerAnimation);
                    outerAnimation.reverseValue();
                }
            } else if (animationType == XAnimation.AnimationType.ALPHA) {
                innerAnimation = new XAlphaAnimation(s, e, animDuration);
                if (outerAnimation == null) {
                    outerAnimation = new XAlphaAnimation((XAlphaAnimation) innerAnimation);
                    outerAnimation.reverseValue();
                }
            }
        }
        // Contexts tag which side of the gaze cycle each animation belongs to.
        if (innerAnimation != null) {
            innerAnimation.setAnimationContext(XAnimation.AnimationContext.GAZE_INNER);
        }
        if (outerAnimation != null) {
            outerAnimation.setAnimationContext(XAnimation.AnimationContext.GAZE_OUTER);
        }
        // If selection tracking is already running, the state is re-evaluated at once, so an actor
        // already under gaze starts its inner animation.
        if (XUI.hasInstance() && XUI.getInstance().getInternalRender().isStartSD()) {
            checkSelectedGazeAnimation();
        }
    }

    /**
     * 设置视线选中动画
     * value,作用值 Translate: 移动到多少， Alpha 透明度的值 0-1,Scale 放大到多少倍
     */
    @Deprecated
    public void setGazeAnimation(XActorAnimation.AnimationType type, float value, long animDuration) {
        // Converts by ordinal, which relies on both enums declaring their constants in the same
        // order.
        this.setGazeAnimation(XAnimation.AnimationType.values()[type.ordinal()], value, animDuration);
    }

    /**
     * 设置视线选中动画,起始值为1，结束值为value + 1
     *
     * @param type
     * @param value
     * @param animDuration
     */
    public void setGazeAnimation(XAnimation.AnimationType type, float value, long animDuration) {

        // Starts at 1 and ends at value + 1: value 0.3 gives s = 1 and e = 1.3, so a translate
        // span of about 0.3.
        this.setGazeAnimation(type, 1, value + 1, animDuration);
    }

    /**
     * 设置视线选中动画,不建议使用该设置
     *
     * @param type
     * @param s
     * @param e
     * @param animDuration
     */
    @Deprecated
    public void setGazeAnimation(XActorAnimation.AnimationType type, float s, float e, long animDuration) {
        // Same ordinal conversion as the deprecated three-argument form.
        this.setGazeAnimation(XAnimation.AnimationType.values()[type.ordinal()], s, e, animDuration);
    }

    /**
     * 设置视线选中动画
     *
     * @param innerAnim
     * @param outerAnim
     */
    public void setGazeAnimation(XAnimation innerAnim, XAnimation outerAnim) {
        // Both animations must be given; otherwise nothing changes.
        if (innerAnim == null || outerAnim == null) {
            return;
        }
        if (innerAnimation != null && outerAnimation != null) {
            clearGazeAnimation(true);
            innerAnimation = null;
            outerAnimation = null;
        }
        // The type comes from the inner animation, and NULL leaves gaze animation disabled.
        animationType = innerAnim.getAnimationType();

        if (animationType == XAnimation.AnimationType.NULL) {
            return;
        }

        innerAnimation = innerAnim;
        outerAnimation = outerAnim;
        if (innerAnimation != null) {
            innerAnimation.setAnimationContext(XAnimation.AnimationContext.GAZE_INNER);
        }
        if (outerAnimation != null) {
            outerAnimation.setAnimationContext(XAnimation.AnimationContext.GAZE_OUTER);
        }
        if (XUI.hasInstance() && XUI.getInstance().getInternalRender().isStartSD()) {
            checkSelectedGazeAnimation();
        }
    }

    /**
     * 设置默认动画
     */
    public void setGazeDefaultTransformAnimation() {
        // Default translate distance is 0.02 when isMR is set and 0.3 otherwise, both with
        // duration 200.
        if (GlobalApplication.isMR) {
            setGazeAnimation(XAnimation.AnimationType.TRANSLATE, 0.02f, 200);
        } else {
            setGazeAnimation(XAnimation.AnimationType.TRANSLATE, 0.3f, 200);
        }
    }

    public void setGazeEnterTime(long time) {
        gazeEnterTime = time;
    }

    public void setGazeEventDelegateActor(XActor actor) {
        mGazeEventDelegate = actor;
    }

    /**
     * 选中
     *
     * @param isInner
     * @see #handleSDFromSelf(boolean)
     */
    public synchronized void setGazeInner(boolean isInner) {
        // Order matters: listener animation callback, gaze animation, self-animation state, then
        // enter or exit.
        if (actorListener != null) {
            actorListener.onAnimation(this, isInner);
        }

        // The gaze animation direction comes from isSelected, not from isInner.
        gazeAnim(isInner);//设置动画
        checkGazeSelfAnim(isInner);//检查自有动画
        if (isInner) {
            onGazeEnter();//触发Enter函数
        } else {
            onGazeExit();//触发Exit函数
        }
    }

    public void setHeight(float height) {
        this.height = height;
    }

    /**
     * 根据Native传入的JSON信息设置位置、尺寸、旋转和缩放
     *
     * @param info
     */
    public void setInfoFromNative(final String info, int index, String key1, boolean sync) {

        // Parsing runs through XUI.runOnGLThread with the sync flag; values are read from a
        // SceneObject JSON object.
        XUI.getInstance().runOnGLThread(new Runnable() {

            @SuppressWarnings({"synthetic-access", "SyntheticAccessor"})
            @Override
            public void run() {
                try {
                    JSONObject js = new JSONObject(info);
                    js = js.getJSONObject("SceneObject");

                    if (js != null) {
                        JSONArray pos = js.getJSONArray("CenterPosition");
                        // Center and both pivots take the position; the origin is recorded once,
                        // as in setCenterPosition.
                        centerX = (float) pos.getDouble(0);
                        centerY = (float) pos.getDouble(1);
                        centerZ = (float) pos.getDouble(2);
                        rotationCenterX = centerX;
                        rotationCenterY = centerY;
                        rotationCenterZ = centerZ;
                        scaleCenterX = centerX;
                        scaleCenterY = centerY;
                        scaleCenterZ = centerZ;

                        if (!isSetOrgPosition) {
                            orgX = centerX;
                            orgY = centerY;
                            orgZ = centerZ;
                            isSetOrgPosition = true;
                        }

                        // Size is read for every object type except ActorGroup.
                        if (js.getString("Type").equals("ActorGroup") == false) {
                            JSONArray size = js.getJSONArray("Size");

                            if (size != null) {
                                width = (float) size.getDouble(0);
                                height = (float) size.getDouble(1);
                            }

                        }
                        // LocalRotation is preferred; Rotation is the fallback key.
                        String localRotationName = "LocalRotation";
                        if (!js.has(localRotationName)) {
                            localRotationName = "Rotation";
                        }

                        JSONArray rotation = js.getJSONArray(localRotationName);
                        // The four values become an angle-axis: index 0 is converted from radians
                        // to degrees and multiplied into each axis component, e.g. π/2 around
                        // (0,1,0) yields rotationY 90 and 0 for the others.
                        float[] rotationData = MatrixUtil
                                .toAngleAxis((float)rotation.getDouble(0), (float)rotation.getDouble(1), (float)rotation.getDouble(2), (float)rotation.getDouble(3));
                        rotationX = (float)((rotationData[0]/Math.PI)*180) * rotationData[1];
                        rotationY = (float)((rotationData[0]/Math.PI)*180) * rotationData[2];
                        rotationZ = (float)((rotationData[0]/Math.PI)*180) * rotationData[3];

                        // LocalScale is preferred, with Scale as the fallback.
                        String localScaleName = "LocalScale";
                        if (!js.has(localScaleName)) {
                            localScaleName = "Scale";
                        }
                        JSONArray scale = js.getJSONArray(localScaleName);
                        scaleX = (float) scale.getDouble(0);
                        scaleY = (float) scale.getDouble(1);
                        scaleZ = (float) scale.getDouble(2);
                    }

                } catch (JSONException e) {
                    // A parse error is only printed; fields assigned before the failing key keep
                    // their new values.
                    e.printStackTrace();
                }
            }
        }, sync);
    }

    public void setJniPointer(long jniPointer) {
        // Public path passes isInit false, so the rotation and scale flush can run on creation.
        setJniPointer(jniPointer, false);
    }

    public void setKeyEventListener(IXActorKeyEventListener listener) {
        // Registration happens now only for created actors; otherwise setJniPointer registers the
        // listener on creation.
        actorKeyEventListener = listener;
        if (isCreated() && XUI.hasInstance()) {
            XUI.getInstance().getActorKeyDispatcher().registerActorKeyEventListener(this);
        }
    }

    public void setLayoutParam(final XActorGroup.LayoutParam param) {
        // Classes whose names contain XAndroidUI or XSurfaceUI store the param directly; type 28
        // is cast to XSurfaceArea and forwards the param to its left and right surfaces without
        // storing its own.
        if (getClass().getName().contains("XAndroidUI") || getClass().getName().contains("XSurfaceUI")) {
            setLayoutParamInternal(param);
        } else if (getUIType() == 28) {
            XSurfaceArea face = (XSurfaceArea) this;
            XActor left = face.getLeftSurface();
            XActor right = face.getRightSurface();

            if (left != null) {
                left.setLayoutParam(param);
            }
            if (right != null) {
                right.setLayoutParam(param);
            }
        } else {
            setLayoutParamInternal(param);
        }
    }

    public void setLocation(XUI.Location location) {
        this.location = location;
    }

    public void setLockInEye(boolean lockInEye) {
        // Index 26 is pushed synchronously only on a change.
        if(isLockInEye != lockInEye) {
            isLockInEye = lockInEye;
            invalidate(26, true);
        }
    }

    public void setName(String name) {
        // The name is pushed to XUI at once, so the node name follows immediately.
        this.name = name;
        XUI.getInstance().setNodeName(this);

    }

    public void setNeedReset(boolean reset) {
        isNeedReset = reset;
    }

    public void setOffsetInListView(float offsetX, float offsetY) {
        // Offsets are stored only; no command is pushed.
        offsetXInListView = offsetX;
        offsetYInListView = offsetY;
    }

    public void setOffsetInListView(float offsetX, float offsetY, float offsetZ) {
        offsetXInListView = offsetX;
        offsetYInListView = offsetY;
        offsetZInListView = offsetZ;
    }

    public void setOverLay(boolean overlay) {
        // Index 29 is pushed synchronously even when the value is unchanged.
        mIsOverlay = overlay;
        invalidate(29, true);
    }

    public void setPreLoadCallback(Runnable run) {
        // Runs once, through notifyPreLoadCompleted.
        mLoadCallbackRunnable = run;
    }

    public void setPreloadResource(boolean preLoad) {
        // Only two states are set here: true means WAIT_LOADING and false means LOADED.
        if (preLoad) {
            mLoadState = LOAD_STATE.WAIT_LOADING;
        } else {
            mLoadState = LOAD_STATE.LOADED;
        }
    }

    /**
     * 指定渲染队列里面的渲染顺序
     */
    public void setRenderOrder(int renderOrder) {
        // The int is stored in the float field; getRenderOrder truncates it back.
        this.renderOrder = renderOrder;
    }

    /**
     * 设置渲染队列
     *
     * @param mRenderQueue
     */
    public void setRenderQueue(XUI.RenderQueue mRenderQueue) {
        this.mRenderQueue = mRenderQueue;
    }

    /**
     * 设置X，Y，Z坐标轴的角度
     *
     * @param x
     * @param y
     * @param z
     */
    public void setRotation(float x, float y, float z) {
        // Pushes nothing when all three angles are unchanged; otherwise notifyRotationChanged
        // applies or defers the update.
        if (this.rotationX != x || this.rotationY != y || this.rotationZ != z) {
            this.rotationX = x;
            this.rotationY = y;
            this.rotationZ = z;

            notifyRotationChanged();
        }

    }

    public void setRotationBy(XVec3 position, XVec3 right, float angleD) {
        // Packs pivot (3), axis (3) and angle into seven floats for index 17, sync and force both
        // true; the stored rotation fields are not updated.
        invalidate(17, true, true, new float[]{position.m_X, position.m_Y,
                position.m_Z, right.m_X, right.m_Y, right.m_Z, angleD});
    }

    public void setRotationByAxis(float angle, float x, float y, float z) {
        // Sent to XUI directly, without changing the stored rotation fields.
        XUI.getInstance().actorRotataAxis(this, angle, x, y, z);
    }

    public void setRotationByLocalAxis(float angle, AXIS axis) {
        // Angle and axis ordinal packed as floats for index 18, forced; the stored rotation is
        // untouched.
        invalidate(18, false, true, new float[]{angle, axis.ordinal()});
    }

    @Deprecated
    public void setRotationCenter(float x, float y, float z) {
        // Only stores the pivot; notifyPositionChanged overwrites it with the center on the next
        // position change.
        this.rotationCenterX = x;
        this.rotationCenterY = y;
        this.rotationCenterZ = z;
    }

    /**
     * 当Rotation为组合时再使用
     *
     * @param x
     */
    @Deprecated
    public void setRotationCenterX(float x) {
        this.rotationCenterX = x;
    }

    /**
     * 当Rotation为组合时再使用
     *
     * @param y
     */
    @Deprecated
    public void setRotationCenterY(float y) {
        this.rotationCenterY = y;
    }

    /**
     * 当Rotation为组合时再使用
     *
     * @param z
     */
    @Deprecated
    public void setRotationCenterZ(float z) {
        this.rotationCenterZ = z;
    }

    public void setRotationToLocalAxis(float angle, AXIS axis) {
        // Same packing as setRotationByLocalAxis, but for index 22.
        invalidate(22, false, true, new float[]{angle, axis.ordinal()});
    }

    /**
     * 设置x坐标轴的角度
     */
    @Deprecated
    public void setRotationX(float x) {
        // The notify call runs even when the value is unchanged, unlike setRotationY and
        // setRotationZ.
        if (this.rotationX != x) {
            this.rotationX = x;
        }
        notifyRotationChanged();

    }

    /**
     * 设置y坐标轴的角度
     */
    @Deprecated
    public void setRotationY(float y) {
        if (this.rotationY != y) {
            this.rotationY = y;

            notifyRotationChanged();
        }
    }

    /**
     * 设置z坐标轴的角度
     */
    @Deprecated
    public void setRotationZ(float z) {
        if (this.rotationZ != z) {
            this.rotationZ = z;

            notifyRotationChanged();
        }
    }

    public void setSDState(boolean selected) {
        // Flag only; handleSD is the path that also informs the parent and queues the SD event.
        isSelected = selected;
    }

    public void setScale(float x, float y, float z) {
        // Unchanged scales push nothing; otherwise notifyScaleChanged applies or defers.
        if (this.scaleX != x || this.scaleY != y || this.scaleZ != z) {
            this.scaleX = x;
            this.scaleY = y;
            this.scaleZ = z;

            notifyScaleChanged();
        }
    }

    //绕着固定点和轴向进行缩放
    public void setScaleBy(XVec3 position, float x, float y, float z) {
        // Packs the fixed point and three factors into six floats for index 27, sync and force
        // both true.
        invalidate(27, true, true,
                new float[]{position.m_X, position.m_Y, position.m_Z, x, y, z});
    }

    /**
     * 当Scale为组合时再使用
     *
     * @param x
     */
    public void setScaleCenter(float x, float y, float z) {
        // Stores the pivot only; a later position change resets it to the center.
        this.scaleCenterX = x;
        this.scaleCenterY = y;
        this.scaleCenterZ = z;
    }

    /**
     * 当Scale为组合时再使用
     *
     * @param x
     */
    public void setScaleCenterX(float x) {
        this.scaleCenterX = x;
    }

    /**
     * 当Scale为组合时再使用
     *
     * @param y
     */
    public void setScaleCenterY(float y) {
        this.scaleCenterY = y;
    }

    /**
     * 当Scale为组合时再使用
     *
     * @param z
     */
    public void setScaleCenterZ(float z) {
        this.scaleCenterZ = z;
    }

    /**
     * 设置图片在X，Y，Z上的缩放率
     *
     * @param x
     */
    public void setScaleX(float x) {
        // Per-axis scale setters push through notifyScaleChanged only on change.
        if (this.scaleX != x) {
            this.scaleX = x;

            notifyScaleChanged();
        }
    }

    /**
     * 设置图片在X，Y，Z上的缩放率
     *
     * @param y
     */
    public void setScaleY(float y) {
        if (this.scaleY != y) {
            this.scaleY = y;
            notifyScaleChanged();
        }
    }

    /**
     * 设置图片在X，Y，Z上的缩放率
     *
     * @param z
     */
    public void setScaleZ(float z) {
        if (this.scaleZ != z) {
            this.scaleZ = z;
            notifyScaleChanged();
        }
    }

    public void setSelectionType(SD_TYPE type) {
        // Index 13 is pushed synchronously only on a change.
        if(mSDType == type) {
            return;
        }
        mSDType = type;
        invalidate(13, true);
    }

    public void setSize(float w, float h) {
        // Stores width and height without pushing a command.
        setWidth(w);
        setHeight(h);
    }

    public void setSizeInListView(float listWidth, float listHeight) {
        // List-view sizes are stored only.
        sizeXInListView = listWidth;
        sizeYInListView = listHeight;
    }

    /**
     * 谨慎使用
     *
     * @param spaceRect
     */
    @Deprecated
    public void setSpaceRect(XSpaceRect spaceRect) {
        // Replaces the rect reference without informing the native side; updateSpaceRect also
        // pushes it.
        this.spaceRect = spaceRect;
    }

    public void setSpaceRectFront(float x, float y, float z) {
        // Changes the front vector of the current rect in place; nothing is sent.
        spaceRect.setFront(x, y, z);
    }

    public void setStateListener(IXActorStateListener listener) {
        // Lifecycle listener for create, show, dismiss and destroy.
        actorLifeCycleListener = listener;
    }

    public void setTag(Object mTag) {
        this.mTag = mTag;
    }

    public void setVisible(boolean enabled) {
        // Actors outside the running scene and virtual actors ignore visibility changes entirely.
        if (!isBelongCurrentScene()) {
            return;
        }

        if (isVirtual()) {
            return;
        }
        boolean lastEnabled = this.enabled;
        // Only a real change runs the show or dismiss steps and pushes index 8.
        if (this.enabled != enabled) {
            this.enabled = enabled;



            if (enabled) {
                onShow();
            } else {
                onDismiss();
            }

            invalidate(8);

            if (enabled) {
                // Showing re-registers for selection; the replay below runs only for created
                // actors coming back from hidden.
                if (XUI.hasInstance() && isCreated()) {
                    XUI.getInstance().registerSDActor(this);
                }
                if (!lastEnabled && isCreated()) {
                    XLog.logInfo("resume actor state on set enable: parent" + getParent());
                    if (hasPendingPosition) {
                        XLog.logInfo("invalidate pending position update");
                        invalidate(2);
                        hasPendingPosition = false;
                    }
                    // Pending rotation and scale together collapse into one index 23 command;
                    // alone they use indexes 3 and 5.
                    if (hasPendingRotation && hasPendingScale) {
                        XLog.logInfo("invalidate pending rotation/scale update");
                        invalidate(23);
                        hasPendingRotation = false;
                        hasPendingScale = false;
                    } else {
                        if (hasPendingRotation) {
                            XLog.logInfo("invalidate pending rotation update");
                            invalidate(3);
                            hasPendingRotation = false;
                        }

                        if (hasPendingScale) {
                            XLog.logInfo("invalidate pending scale update");
                            invalidate(5);
                            hasPendingScale = false;
                        }
                    }
                    if (hasPendingSize) {
                        XLog.logInfo("invalidate pending scale update");
                        invalidate(7);
                        hasPendingSize = false;
                    }
                    if (hasPendingAlpha) {
                        XLog.logInfo("invalidate pending alpha update");
                        invalidate(0);
                        hasPendingAlpha = false;
                    }
                }
                if (actorLifeCycleListener != null) {
                    actorLifeCycleListener.onActorShow(this);
                }
            } else {
                // handleSD(false) clears isSelected, so the gaze state is read first to know
                // whether an exit still has to be sent.
                boolean needRemove = isGazeInner(); //避免setGaze触发两次
                handleSD(false);
                if (needRemove) {
                    setGazeInner(false);
                }
                // Hiding cancels the inner gaze animation and unregisters from selection for
                // created actors.
                cancelGazeAnimation();
                if (actorLifeCycleListener != null) {
                    actorLifeCycleListener.onActorDismiss(this);
                }
                if (XUI.hasInstance() && isCreated()) {
                    XUI.getInstance().unregisterSDActor(this);
                }
            }
        }

    }

    public void setWidth(float width) {
        // Stores the width without pushing a command.
        this.width = width;
    }

    /**
     * 设置矩阵数据
     *
     * @param data
     */
    public void setXActorTransformMatrix(float[] data){
        // Only 16-element arrays are accepted; any other length or null is ignored silently. This
        // overload always syncs.
        if(data != null && data.length == 16) {
            XUI.getInstance().setNodeTransformMatrix(this, data, true);
        }
    }

    public void setXActorTransformMatrixAfterMove(float[] data){
        // Same length rule; forwarded to the after-move variant in XUI.
        if(data != null && data.length == 16) {
            XUI.getInstance().setNodeTransformMatrixAfterMove(this, data);
        }
    }

    public void setXActorTransformMatrix(float[] data, boolean sync){
        // Same as the one-argument form, with the sync flag passed through.
        if(data != null && data.length == 16) {
            XUI.getInstance().setNodeTransformMatrix(this, data, sync);
        }
    }

    /**
     * 启动动画
     *
     * @param animation
     */
    public void startAnimation(XAnimation animation) {
        // Hidden, uncreated and virtual actors do not start animations; the animation is bound to
        // this actor before the manager runs it.
        if (XUI.hasInstance() && isEnabled() && isValid() && !isVirtual()) {
            animation.setActor(this);
            XUI.getInstance().getAnimationManager().startAnimation(animation);
        }
    }

    public void startDragActor() {
        // A drag in progress is not restarted. An actor turned toward the origin first gets
        // identity axes, then index 16 is pushed.
        if (isDragging) {
            return;
        }
        if (towardOrigin) {
            resetSpaceRect();
        }
        isDragging = true;
        invalidate(16, true);
    }

    public void startDragActorNew() {
        // Same guard as startDragActor but pushes index 28 and leaves the space rect as it is.
        if (isDragging) {
            return;
        }
        isDragging = true;
        invalidate(28, true);
    }

    /**
     * 停止拖动
     */
    public void stopDragActor() {
        // Stopping pushes the same index 16 as starting; the flag tells the two apart.
        if (!isDragging) {
            return;
        }
        isDragging = false;
        invalidate(16, true);
    }

    public void stopDragActorNew() {
        // Pairs with startDragActorNew through index 28.
        if (!isDragging) {
            return;
        }
        isDragging = false;
        invalidate(28, true);
    }

    public void syncActorTransform(){
        // Slots: 0–2 center, 3–4 size, 5–7 rotation pivot, 8–10 rotation, 11–13 scale pivot, 14–16
        // scale; 17–19 remain at their previous values, zero on first use.
        if(mTransformParam == null){
            mTransformParam = new float[20];
        }

        mTransformParam[0] = centerX;
        mTransformParam[1] = centerY;
        mTransformParam[2] = centerZ;

        mTransformParam[3] = width;
        mTransformParam[4] = height;

        mTransformParam[5] = rotationCenterX;
        mTransformParam[6] = rotationCenterY;
        mTransformParam[7] = rotationCenterZ;
        mTransformParam[8] = rotationX;
        mTransformParam[9] = rotationY;
        mTransformParam[10] = rotationZ;


        mTransformParam[11] = scaleCenterX;
        mTransformParam[12] = scaleCenterY;
        mTransformParam[13] = scaleCenterZ;
        mTransformParam[14] = scaleX;
        mTransformParam[15] = scaleY;
        mTransformParam[16] = scaleZ;

        nativeSyncActorTransform(jniPointer, getUIType(), mTransformParam);
    }

    @Override
    public String toString() {
        // The handle is printed in hex, so 0 means not created.
        final StringBuilder sb = new StringBuilder("XActor{");
        sb.append("class = ");
        sb.append(getClass().getSimpleName());
        sb.append(", name='");
        sb.append(name);
        sb.append('\'');
        sb.append(", jniPointer=");
        sb.append(Long.toHexString(jniPointer));
        sb.append(", mTag=");
        sb.append(mTag);
        sb.append(", hasReqRemove=");
        sb.append(mReqRemove);
        sb.append('}');
        return sb.toString();
    }

    //朝向视角
    public void towardOrigin() {
        // The flag is set even for a selected actor, but a selected actor is not turned.
        towardOrigin = true;
        if (isSelected) {
            return;
        }

        // Gaze animation is turned off for the turn and its previous setting saved; restoring with
        // true installs the default translate animation.
        isBeginTowardOrigin = true;
        cancelGazeAnimation();
        final boolean isEnable = getIsEnableGazeAnimation();
        setEnableGazeAnimation(false);
        final Runnable toCallback = new Runnable() {

            @SuppressWarnings("synthetic-access")
            @Override
            public void run() {
                isBeginTowardOrigin = false;
                setEnableGazeAnimation(isEnable);
            }
        };
        if (getNeedReset()) {
            // When a reset is needed, index 11 is pushed with the callback, which restores the
            // gaze setting after the turn.
            invalidate(11, toCallback, false);
        } else {
            if (layoutParam != null) {
                // With a layout param the native position is used instead of the stored center;
                // the front vector then points from the actor to the origin.
                float[] data = getCurrentPosition();
                spaceRect.setFront(-data[0], -data[1], -data[2]);
            } else {
                spaceRect.setFront(-centerX, -centerY, -centerZ);
            }
            XUI.getInstance().imageTowardOrigin(getJniPointer(), spaceRect);
            // On this path the flag is cleared right away, while the saved gaze setting is not
            // restored.
            isBeginTowardOrigin = false;
        }
    }

    public void towardOrigin_Sphere() {
        // Uses the stored center and fixes the up vector, without touching gaze animation.
        towardOrigin = true;
        spaceRect.setFront(-centerX, -centerY, -centerZ);
        spaceRect.fixUP();
        XUI.getInstance().imageTowardOrigin(getJniPointer(), spaceRect);
    }

    public void translateBy(final float x, final float y, final float z) {
        // Unlike moveBy, the stored center and pivots are not changed; only XUI moves the node.
        if (isCreated()) {
            XUI.getInstance().positionMoveBy(this, x, y, z);
        } else {
            addCreatePendingRunnable(new Runnable() {

                @SuppressWarnings("synthetic-access")
                @Override
                public void run() {
                    XUI.getInstance().positionMoveBy(XActor.this, x, y, z);
                }
            });
        }
    }

    public void translateFirstBy(final float x, final float y, final float z) {
        // Same deferral rules as translateBy, using the translate-first move.
        if (isCreated()) {
            XUI.getInstance().positionMoveByTranslateFirst(this, x, y, z);
        } else {
            addCreatePendingRunnable(new Runnable() {

                @SuppressWarnings("synthetic-access")
                @Override
                public void run() {
                    XUI.getInstance().positionMoveByTranslateFirst(XActor.this, x, y, z);
                }
            });
        }
    }

    public void unDoFollowGazeMove() {
        // Uncreated actors are ignored; the undo runs later through XUI.queueEvent.
        if (XUI.hasInstance()) {
            if (isValid() == false) {
                return;
            }
            XUI.getInstance().queueEvent(new Runnable() {

                @SuppressWarnings("synthetic-access")
                @Override
                public void run() {
                    XUI.getInstance().nativeUndo(jniPointer);
                }
            });
        }
    }

    public void updateSpaceRect(XSpaceRect rect) {
        // The new rect is kept even for uncreated actors. Created actors send it with mode 1, and
        // only a native result of 1 updates the center and both pivots.
        this.spaceRect = rect;

        if (isCreated()) {
            XUI.getInstance().queueEvent(new Runnable() {

                @SuppressWarnings("synthetic-access")
                @Override
                public void run() {
                    float[] data = new float[12];
                    spaceRect.getDataArray(data);
                    if (XUI.getInstance().nativeCtrlActorSpaceRect(getJniPointerLong(), data, 1) == 1) {
                        centerX = spaceRect.getCenterPositionX();
                        centerY = spaceRect.getCenterPositionY();
                        centerZ = spaceRect.getCenterPositionZ();

                        rotationCenterX = centerX;
                        rotationCenterY = centerY;
                        rotationCenterZ = centerZ;
                        scaleCenterX = centerX;
                        scaleCenterY = centerY;
                        scaleCenterZ = centerZ;
                    }
                }
            });
        }
    }

    private void setJniPointer(long pointer, boolean isInit) {
        // A zero handle unregisters from selection first, even if the handle was already zero.
        if (pointer == 0) {
            XUI.getInstance().unregisterSDActor(this);
        }

        long oldValue = jniPointer;
        jniPointer = pointer;

        // Zero to non-zero runs creation; non-zero to zero runs teardown; other changes only
        // replace the handle.
        if (oldValue == 0 && pointer != 0) {
            if (XUI.hasInstance()) {
                if (getKeyEventListener() != null) {
                    XUI.getInstance().getActorKeyDispatcher()
                            .registerActorKeyEventListener(this);
                }
            }

            // The handle is stored before these steps, so pending Runnables drained by onCreated
            // see a created actor and can push commands.
            attachToScene();
            onCreated();
            if (actorLifeCycleListener != null) {
                actorLifeCycleListener.onActorCreate(this);
            }

            if (enabled) {
                onShow();
                if (actorLifeCycleListener != null) {
                    actorLifeCycleListener.onActorShow(this);
                }
            }

            UIManager.getInstance().registerActor(this);
            if (!isInit) {
                // Handles set through the constructor skip the rotation and scale flush; public
                // setJniPointer calls flush unless the UI type is excluded.
                if (isFlushRotationScaleOnCreate()) {
                    notifyBatchRotSclChanged();
                }
            }
            // Final work runs last, after registration with UIManager.
            notifyActorCreatedFinal();
        } else if (oldValue != 0 && pointer == 0) {

            if (XUI.hasInstance()) {
                if (getKeyEventListener() != null) {
                    XUI.getInstance().getActorKeyDispatcher()
                            .unregisterActorKeyEventListener(this);
                }

            }

            // Teardown mirrors creation: dismiss if visible, clear selection and delegate,
            // destroy, unregister, then detach.
            if (enabled) {
                onDismiss();
                if (actorLifeCycleListener != null) {
                    actorLifeCycleListener.onActorDismiss(this);
                }
            }
            if (mSDStateRecorder != null)
                mSDStateRecorder.clear();

            setGazeEventDelegateActor(null);
            setSDState(false);
            isSelfSelected = false;

            onDestroy();
            if (actorLifeCycleListener != null) {
                actorLifeCycleListener.onActorDestroy(this);
            }

            UIManager.getInstance().unregisterActor(this);
            if (XUI.hasInstance()) {
                XUI.getInstance().getActionManager().unregisterActorAct(this);
            }

            detachFromScene();
        }

    }

    /**
     * Empty hook for subclasses; checkDeepValue does not call it.
     */
    public void adjustChildDeepValue(XActor childActor) {

    }

    public void beforeAdd() {

    }

    /**
     * Default returns 0 and ignores its argument.
     */
    public float changeSign(boolean isChange) {
        return 0f;
    }

    /**
     * Follow-adapt states; getFollowAdaptInt hands out their ordinals.
     */
    public enum FOLLOW_ADAPT_STATE {
        NONE,
        START,
        PAUSE,
    }

    /**
     * Selection modes; getSDModeInt hands out their ordinals and setSelectionType pushes index 13
     * on change.
     */
    public enum SD_TYPE {
        SD_TYPE_AUTO,
        SD_TYPE_GAZE,
        SD_TYPE_CTRL_LINE,
    }

    /**
     * Axes whose ordinals are packed as floats by the local-axis rotation setters.
     */
    public enum AXIS {
        AXIS_X,
        AXIS_Y,
        AXIS_Z
    }

    public enum LOAD_STATE {
        WAIT_LOADING,//当它开始准备加载前
        LOADING,//当它开始加载时
        LOADED,//当它加载完毕
        FAILED,//当它加载失败时
    }

    /**
     * Follow modes; getFollowModeInt hands out their ordinals.
     */
    public enum FollowMode {
        SPHERE_MODE, //球形
        CYLINDER_MODE, //圆柱形
    }

    /**
     * Process-wide id counter; both methods are synchronized so concurrent actors get distinct
     * ids.
     */
    public static class ActorIDGenerate {

        /**
         * First id handed out is 1000.
         */
        public static long currentID = 1000l;

        public static synchronized long generateID() {
            // Post-increment: the first call returns 1000 and leaves 1001.
            return currentID++;
        }

        public static synchronized void reset() {
            // The log reports ids handed out since the last reset (counter minus 1000); after a
            // reset, ids repeat from 1000.
            XLog.logInfo("Reset Actor ID Gen, last all count: " + (currentID - 1000));
            currentID = 1000l;
        }
    }

    /**
     * Child entry pairing an actor with an applied flag.
     */
    public static class ActorInfo {
        public XActor actor;
        public boolean isApplied;

        public ActorInfo(XActor actor2, boolean apply) {
            super();
            actor = actor2;
            isApplied = apply;
        }
    }

    /**
     * Queued selection event; equality and hash come from the actor alone, so two events for the
     * same actor compare equal whatever their flags.
     */
    public static class SDEventRunnable implements Runnable {

        public XActor mActor;
        public boolean isGroup = false;
        public boolean isSD = false;

        /**
         * The update method refills the same fields, letting one instance be reused for another
         * actor or state.
         */
        public SDEventRunnable(XActor xActor, boolean SD, boolean group) {
            mActor = xActor;
            isGroup = group;
            isSD = SD;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || SDEventRunnable.class != o.getClass()) return false;

            SDEventRunnable that = (SDEventRunnable) o;

            return mActor.equals(that.mActor);
        }

        @Override
        public int hashCode() {
            return mActor.hashCode();
        }

        @Override
        public void run() {
            // Events for actors that lost their handle or selection are dropped; otherwise
            // setGazeInner receives the captured state.
            if (mActor != null && mActor.isCreated() && mActor.isEnableSelect) {
                StringBuilder strInfo = null;
                if (XBaseStereoRenderer.isEnableSDLog) {
                    if (isSD) {
                        strInfo = StringUtil.newStringBuilder("[SD] Actor SDEvent Selected: ").append(mActor.getActorDesc());
                        XLog.logInfo(strInfo.toString());
                    } else {
                        strInfo = StringUtil.newStringBuilder("[SD] Actor SDEvent UNSelected: ").append(mActor.getActorDesc());
                        XLog.logInfo(strInfo.toString());
                    }

                }
                mActor.setGazeInner(isSD);
            }
        }

        @Override
        public String toString() {
            final StringBuilder sb = new StringBuilder("SDEventRunnable{");
            sb.append("mActor=").append(mActor.getActorDesc());
            sb.append(", isGroup=").append(isGroup);
            sb.append(", isSD=").append(isSD);
            sb.append('}');
            return sb.toString();
        }

        public void update(XActor xActor, boolean SD, boolean group) {
            // Overwrites actor and flags in place.
            mActor = xActor;
            isGroup = group;
            isSD = SD;
        }
    }

    /**
     * Static native calls taking an actor handle: a wave animation start and a transform sync of
     * the packed array.
     */
    public native static void nativeStartWaveAnim(long jniActorP);

    public native static void nativeSyncActorTransform(long jniActorP, int uiType, float[] data);

    /**
     * Eye masks; the default is BothEye, and setEyeMask sends the ordinal, so LeftEye is 0,
     * RightEye 1 and BothEye 2.
     */
    public enum EyeMask {

        LeftEye,
        RightEye,
        BothEye,
    }

    /**
     * Native query for the model offset on a curve node, given a handle.
     */
    public native float[] getModelOffsetOnCurveNode(long jniActorP);

}
