/*
 * Keeps a registry of draggable scene elements and turns controller key events into drags and
 * distance changes for them. A confirm press picks the first element that is gazed at,
 * top-selected and draggable, and whose content buttons are not gazed at. After 500 ms a polling
 * task on a background handler either starts a 3D drag or feeds the pick point into the scene's 2D
 * drag; for a model element under a 6DOF right-hand controller, the 3D case first moves the model
 * relative to the controller. Releasing confirm stops the drag, restores the saved model matrix,
 * asks the scene about trigger areas and snaps the element back when its area demands it. Holding
 * D-pad up or down with a 6DOF right controller in render mode 2 steps a model element along the
 * controller line every 50 ms until release. onKeyDown must precede the matching onKeyUp, since
 * only onKeyDown computes mControllerType.
 */
package com.brisato.creator.model;

import android.opengl.Matrix;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.ArrayMap;
import android.util.Log;
import android.view.KeyEvent;

import com.google.vrtoolkit.cardboard.sensors.internal.Vector3d;
import com.brisato.creator.data.BaseDragInfo;
import com.brisato.creator.data.HotPotData;
import com.brisato.creator.data.ModelData;
import com.brisato.creator.data.TriggerAreaInfo;
import com.brisato.creator.data.TriggerData;
import com.brisato.creator.listener.NewNormalActorListener;
import com.brisato.creator.report.ReportManager;
import com.brisato.creator.scene.CreatorAllBaseScene;
import com.brisato.creator.scene.CreatorBaseScene;
import com.brisato.creator.utils.Constants;
import com.brisato.creator.utils.LogUtil;
import com.brisato.creator.utils.MatrixUtils;
import com.brisato.creator.utils.ProductType;
import com.brisato.creator.utils.Utils;

import java.util.HashMap;
import java.util.List;
import java.util.Objects;

import x.core.manager.PickupSystem;
import x.core.ui.XActor;
import x.core.ui.XActorGroup;
import x.core.ui.XBaseScene;
import x.core.ui.XPanel;
import x.core.ui.XStaticModelActor;
import x.core.ui.XUI;
import x.core.ui.surface.XSurfaceArea;
import x.core.util.XScenesMapUtil;
import x.core.util.XVec3;

/**
 * The owning scene registers elements through addToMap and passes key events to onKeyDown and
 * onKeyUp. It must call quit to end the background thread the constructor may start.
 */
public class ComponentController {

    public static final String TAG = "ComponentController";

    /**
     * Compared with the value from Utils.getControllerType. Only HAND_3DOF and HAND_6DOF_RIGHT
     * change behaviour here: 3DOF is promoted to 6DOF right on 6DOF products, and 6DOF right
     * enables model moving, the D-pad distance steps and the select-button confirm.
     */
    public static class ControllerType {
        public static final int GAZE = 0;
        public static final int HAND_3DOF = 1;
        public static final int HAND_6DOF_LEFT = 2;
        public static final int HAND_6DOF_RIGHT = 3;
    }

    /**
     * One registered element together with its drag settings; the inherited BaseDragInfo fields
     * (style, canDrag, isDragged, area info, start x/y) are read and written in place by this
     * controller.
     */
    public static class ElementInfo extends BaseDragInfo {
        public XActor actor;
        public int id;

        /**
         * Lets a style 2 element be picked through the model inside its transparent content panel
         * when its head group is not gazed at. The confirm path also requires a 6DOF right
         * controller for this; the D-pad paths already require one to be entered at all.
         */
        public boolean isAdsorb;

        /**
         * Used as the lookup probe in getDragStateOfActor; every other field keeps its default,
         * which is harmless because equality looks only at the actor.
         */
        public ElementInfo(XActor actor) {
            this.actor = actor;
        }

        public ElementInfo(XActor actor, int id, int type) {
            this.actor = actor;
            this.id = id;
            this.type = type;
        }

        public ElementInfo(XActor actor, int id, int type, int style) {
            this.actor = actor;
            this.id = id;
            this.type = type;
            this.style = style;
        }

        public ElementInfo(XActor actor, int id, int type, int style, boolean isAdsorb) {
            this.actor = actor;
            this.id = id;
            this.type = type;
            this.style = style;
            this.isAdsorb = isAdsorb;
        }

        /**
         * Style, area info and trigger data go through the BaseDragInfo constructor instead of
         * being assigned here, so this class only sets actor, id, type and isAdsorb.
         */
        public ElementInfo(XActor actor, int id, int type, int style, boolean isAdsorb, TriggerAreaInfo areaInfo, TriggerData triggerData) {
            super(style, areaInfo, triggerData);
            this.actor = actor;
            this.id = id;
            this.type = type;
            this.isAdsorb = isAdsorb;
        }

        /**
         * The x and y handed to BaseDragInfo are what onKeyUp reads back as the layout position a
         * returning 2D element snaps to.
         */
        public ElementInfo(XActor actor, int id, int type, int style, boolean isAdsorb, TriggerAreaInfo areaInfo, TriggerData triggerData, float x, float y) {
            super(x, y, style, areaInfo, triggerData);
            this.actor = actor;
            this.id = id;
            this.type = type;
            this.isAdsorb = isAdsorb;
        }

        /**
         * Equality rests only on the actor, so two infos for the same actor match whatever their
         * id, type or style; hashCode agrees, which is what lets the map find an entry from a bare
         * actor.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || ElementInfo.class != o.getClass()) return false;
            ElementInfo that = (ElementInfo) o;
            return actor.equals(that.actor);
        }

        @Override
        public int hashCode() {
            return Objects.hash(actor);
        }
    }

    /**
     * Records which D-pad key is feeding mDistanceRunnable; setting INVALID ends that loop at its
     * next run, because the runnable then no longer reposts itself.
     */
    public static class DpadKeyPressing {
        public static final int INVALID = -1;
        public static final int UP_PRESSING = 0;
        public static final int DOWN_PRESSING = 1;
    }

    /**
     * Set false when a D-pad press lands on a model element during a drag. Otherwise it is
     * recomputed from dragHashMap: true when the group has no entry or its entry is true. Both
     * updates happen only when setModelData finds model data.
     */
    public boolean firstDirectForward = true;

    /**
     * Registered elements in insertion-indexed order, scanned with keyAt on every key event.
     * Re-adding the same actor updates only the Boolean value; the first ElementInfo stays as the
     * key, because the map matches keys by actor.
     */
    public ArrayMap<ElementInfo, Boolean> componentActorMap = new ArrayMap<>();

    /**
     * A value of 2 selects the 3D model drag paths and enables the D-pad distance keys. Any other
     * value drives the 2D drag; 0 also shortens the polling interval to 20 ms.
     */
    public int renderMode = 2;

    /**
     * Set true by the polling task and by each distance step. Confirm release clears it only when
     * no D-pad key is held, and D-pad release leaves it true while confirm is still pressed.
     */
    public boolean isDragging;

    /**
     * Refreshed from getHandlePosition(1) right before each use, so a stale value is never used
     * across calls.
     */
    public float[] mHandPos;

    /**
     * Scratch result of isHasActorTop. It is only ever set true there, so callers clear it before
     * a scan.
     */
    public boolean isHasTop;
    public CreatorBaseScene mScene;
    /**
     * Computed in onKeyDown only; onKeyUp filters keys with whatever value the last key-down left.
     */
    public int mControllerType = -1;
    public int mDpadKeyPressing = DpadKeyPressing.INVALID;
    /**
     * True between a confirm press and its release for a 6DOF right controller. D-pad release uses
     * it to decide whether isDragging stays on.
     */
    public boolean mPressingConfirm = false;

    /**
     * Target of the D-pad distance steps. It stays set after the keys are released and is replaced
     * by the next D-pad hit.
     */
    public XActor translationActor;
    /**
     * Per-step z offset used by changeParentDistance: -0.05 forward, 0.05 back.
     */
    public float mParentDistance = 0.0f;

    /**
     * Element picked by the current confirm press. It is null between presses; the polling task
     * stops when it finds null.
     */
    public XActor currentActor;
    /**
     * World transform of the element captured just before adsorbent moves it; onKeyUp writes it
     * back for an enabled model on release.
     */
    public float[] mParentMatrix;

    public HandlerThread handlerThread;
    /**
     * Runs the polling task on the background thread. It is only created on basic VR products and
     * stays null otherwise.
     */
    public Handler handler;

    /**
     * Per-group flag consulted when a D-pad press hits a model that is not being dragged; within
     * this class every put stores false.
     */
    public HashMap<XActorGroup, Boolean> dragHashMap = new HashMap<>();

    public ComponentController(CreatorBaseScene scene) {
        this.mScene = scene;
        // The background thread and its handler exist only on basic VR products; quit ends the
        // thread.
        if (ProductType.isBasicVr()) {
            handlerThread = new HandlerThread("actor-drag-thread");
            handlerThread.start();
            handler = new Handler(handlerThread.getLooper());
        }
    }

    /**
     * Polling task posted 500 ms after a confirm picks an element. On each run it checks the gaze,
     * starts or feeds the drag, and then reposts itself while the gaze holds.
     */
    public Runnable runnable = new Runnable() {
        @Override
        public void run() {
            Log.d(TAG, "handleMessage");

            // The field may be cleared by onKeyUp or removeCurrentActor while this runs. The local
            // copy keeps one run consistent, and the delayed start below compares the field
            // against it.
            final XActor currentActor = ComponentController.this.currentActor;
            if (currentActor == null) return;

            boolean contentGaze = false;
            boolean contentFlag = false;

            // Child 1 is the element's content group. A transparent panel holding a model means
            // the gaze must be on that model rather than on the whole element.
            XActorGroup contentGroup = (XActorGroup) currentActor.getChild(1);
            if (contentGroup instanceof XPanel) {
                if ("transparent.png".equals(((XPanel) contentGroup).getBackGroundName())) {
                    XStaticModelActor model = (XStaticModelActor) contentGroup.getChild("model");
                    if (model != null) {
                        contentGaze = model.isGazeInner();
                        contentFlag = true;
                    }
                }
            }

            // Example: an element whose transparent panel holds a model counts as gazed only while
            // the model itself is gazed; any other element uses its own gaze.
            boolean gaze = contentFlag ? contentGaze : currentActor.isGazeInner();

            Log.d(TAG, "handleMessage: " + currentActor.isDraggingActor());
            if (gaze) {
                // 3D drag path. It runs once per press, because the drag is started only while the
                // actor is not yet dragging; later runs just keep polling.
                if (renderMode == 2) {
                    // 处理模型的拖拽
                    if (!currentActor.isDraggingActor()) {
                        boolean isModel = false;
                        XActorGroup actorGroup = (XActorGroup) currentActor;
                        if (actorGroup.getChildCount() > 0) {
                            // Finds the first static model inside a child group whose name starts
                            // with "model". The search stops there even when that group is
                            // disabled, in which case the element is not treated as a model.
                            outer:
                            for (int i = 0; i < actorGroup.getChildCount(); i++) {
                                XActor childActor = actorGroup.getChild(i);

                                LogUtil.d(TAG, "actorGroup name = " + childActor.getName());

                                if (childActor instanceof XActorGroup && childActor.getName().startsWith("model")) {

                                    for (int j = 0; j < ((XActorGroup) childActor).getChildCount(); j++) {

                                        XActor actor = childActor.getChild(j);

                                        LogUtil.d(TAG, "actorGroup actor = " + actor);

                                        if (actor instanceof XStaticModelActor) {
                                            if (childActor.isEnabled()) {
                                                // The scene records the hash of the model being
                                                // dragged; it is cleared again below when no enabled
                                                // model was found.
                                                mScene.modelHashCode = actor.hashCode();
                                                isModel = true;
                                            }

                                            break outer;
                                        }
                                    }
                                }
                            }
                        }

                        if (currentActor != null) {
                            if (!isModel) {
                                mScene.modelHashCode = null;
                            }

                            // For a model under a 6DOF right controller, the pre-move matrix is
                            // saved for onKeyUp, the model is repositioned by adsorbent, and the
                            // drag begins 50 ms later on the main thread.
                            if (mControllerType == ControllerType.HAND_6DOF_RIGHT && isModel) {
                                mParentMatrix = XUI.getInstance().getXActorTransformMatrix(currentActor.getJniPointer());
                                adsorbent(currentActor);
                                mScene.runOnMainThreadDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Starts the drag only if no release or re-pick replaced
                                        // currentActor during the 50 ms wait, so a quick release
                                        // cannot leave a model dragging.
                                        if (ComponentController.this.currentActor == currentActor) {
                                            currentActor.startDragActorNew();
                                        }
                                    }
                                }, 50);
                            } else {
                                // Every other element drags with the custom distance set to -1
                                // before starting.
                                currentActor.setDragDistanceCustom(-1);
                                currentActor.startDragActorNew();
                            }

                            // Marks the ElementInfo so that isDragged reports this element from
                            // now on.
                            setDragged(currentActor);
                        }
                    }
                } else {
                    // 处理文字图片的拖拽
                    if (currentActor != null) {
                        // 2D path: the element follows the pick point. The head group's gaze
                        // animation is switched off during the drag and switched back on at
                        // release.
                        XActorGroup headContainer = (XActorGroup) ((XActorGroup) currentActor).getChild("headGroup");

                        float actorHalfWidth = 0;
                        float actorHalfHeight = 0;
                        if (headContainer != null) {
                            headContainer.setEnableGazeAnimation(false);

                            XActor actor = headContainer.getChild("hotPotImage");

                            if (actor != null) {
                                // Both half sizes are scaled by scaleX. Example: a 2 by 1 hot spot
                                // image at scale 1.5 gives half width 1.5 and half height 0.75.
                                actorHalfWidth = actor.getWidth() * currentActor.getScaleX() / 2;
                                actorHalfHeight = actor.getHeight() * currentActor.getScaleX() / 2;
                            } else {
                                actorHalfWidth = headContainer.getWidth() * currentActor.getScaleX() / 2;
                                actorHalfHeight = headContainer.getHeight() * currentActor.getScaleX() / 2;
                            }
                        }

                        XVec3 XVec3 = PickupSystem.getInstance().getSelectionPoint();
                        // The point must have all three coordinates non-zero and keep the whole
                        // element inside the video rectangle. Example: with half width 1.5, |x|
                        // may be at most VIDEO_WIDTH/2 - 1.5, otherwise this tick is skipped.
                        if (XVec3.m_X != 0 && XVec3.m_Y != 0 && XVec3.m_Z != 0
                                && Math.abs(XVec3.m_X) <= Constants.VIDEO_WIDTH / 2.0f - actorHalfWidth
                                && Math.abs(XVec3.m_Y) <= Constants.VIDEO_HEIGHT / 2.0f - actorHalfHeight) {

                            if (currentActor == null) return;
                            XBaseScene scene = XScenesMapUtil.getInstance().getRunningScene();
                            // The drag goes to the running scene, not mScene, and only when that
                            // scene is a CreatorAllBaseScene; the stored start info comes from
                            // getDragInfo.
                            if (scene instanceof CreatorAllBaseScene) {
                                ((CreatorAllBaseScene) scene).set2DDrag(currentActor, XVec3.m_X, XVec3.m_Y, getDragInfo(currentActor));
                            }
                        }
                    }
                }

                isDragging = true;

                // Render mode 0 polls every 20 ms and every other mode every 130 ms.
                long delay = renderMode == 0 ? 20 : 130;
                // Reposted only inside the gaze branch, so the loop ends once the gaze leaves the
                // element; a 3D drag already started keeps running until onKeyUp.
                handler.postDelayed(this, delay);
            }
        }
    };

    /**
     * Runs on the scene's main handler while a D-pad key is held, moving translationActor one 0.05
     * step every 50 ms: down moves it toward the controller, up moves it away.
     */
    public Runnable mDistanceRunnable = new Runnable() {
        @Override
        public void run() {
            // Once onKeyUp sets INVALID, neither branch matches and the loop ends without
            // reposting.
            if (mDpadKeyPressing == DpadKeyPressing.DOWN_PRESSING) {
                changeParentFirstDistance(false);
                mScene.getMainHandler().postDelayed(mDistanceRunnable, 50);
            } else if (mDpadKeyPressing == DpadKeyPressing.UP_PRESSING) {
                changeParentFirstDistance(true);
                mScene.getMainHandler().postDelayed(mDistanceRunnable, 50);
            }
        }
    };

    // Moves the actor toward the controller so that it stays at least 5 units away from it
    private void adsorbent(XActor currentActor) {
        // Example: controller at (0,0,0) and model at (0,0,-10) gives distance 10 and factor 0.5,
        // a move of 5 toward the controller. A model at distance 2 gets factor -2.5 and moves 5
        // away, ending at 7. Distance 0 leaves the vector zero, so no move.
        mHandPos = mScene.getHandlePosition(1);
        Vector3d modelPos = new Vector3d(currentActor.getCurrentPosition()[0], currentActor.getCurrentPosition()[1], currentActor.getCurrentPosition()[2]);
        Vector3d controllerPos = new Vector3d(mHandPos[0], mHandPos[1], mHandPos[2]);
        Vector3d vectorCM = new Vector3d();
        Vector3d.sub(controllerPos, modelPos, vectorCM);

        double distance = vectorCM.length();
        double v1;
        if (distance != 0 && distance > 5.0) {
            v1 = (distance - 5.0) / distance;
            vectorCM.scale(v1);
        } else if (distance != 0) {
            v1 = -(5.0 / distance);
            vectorCM.scale(v1);
        }

        // The translation is multiplied on the left of the actor's current matrix, so it acts in
        // the parent's space along the world-direction vector just computed.
        float[] move = new float[16];
        Matrix.setIdentityM(move, 0);
        Matrix.translateM(move, 0, (float) vectorCM.x, (float) vectorCM.y, (float) vectorCM.z);

        float[] calMatrix = new float[16];
        Matrix.setIdentityM(calMatrix, 0);
        Matrix.multiplyMM(calMatrix, 0, move, 0, XUI.getInstance().getXActorTransformMatrix(currentActor.getJniPointer()), 0);
        currentActor.setXActorTransformMatrix(calMatrix);
    }

    /**
     * Moves translationActor 0.05 along its own z axis per call, refusing to go beyond z -20
     * forward or closer than 1 unit in front of the hand's z going back.
     */
    private void changeParentDistance(boolean isForward) {
        if (translationActor == null) return;

        isDragging = true;

        mHandPos = mScene.getHandlePosition(1);

        // The limits test the actor's current z before the step, so one step can pass the bound by
        // up to 0.05.
        float distance = translationActor.getCurrentPosition()[2];
        if (isForward) {
            if (distance < -20) {
                Log.w(TAG, "changeDistance: over size");
                return;
            }

            mParentDistance = -0.05f;
        } else {
            if (distance > mHandPos[2] - 1) {
                Log.w(TAG, "changeDistance: too small size");
                return;
            }

            mParentDistance = 0.05f;
        }

        float[] calMatrix = new float[16];
        Matrix.setIdentityM(calMatrix, 0);

        float[] move = new float[16];
        Matrix.setIdentityM(move, 0);


        Matrix.translateM(move, 0, 0.0f, 0.0f, mParentDistance);
        // Multiplying the move on the right applies it in the actor's local frame, unlike the
        // parent-space translations in the sibling methods.
        Matrix.multiplyMM(calMatrix, 0, XUI.getInstance().getXActorTransformMatrix(translationActor.getJniPointer()), 0, move, 0);

        translationActor.setXActorTransformMatrix(calMatrix);
    }

    // Steps the actor 0.05 along the controller-to-actor line: away from the controller when forward, toward it otherwise
    private void changeParentFirstDistance(boolean isForward) {
        // Limits are checked before stepping: forward stops once the distance exceeds 45 and
        // backward once it falls below 1, so a single step can overshoot either bound by at most
        // 0.05.
        if (translationActor == null) return;

        isDragging = true;

        mHandPos = mScene.getHandlePosition(1);
        float[] currentPosition = translationActor.getCurrentPosition();
        float parentX = currentPosition[0];
        float parentY = currentPosition[1];
        float parentZ = currentPosition[2];
        double distance = Math.sqrt(Math.pow(mHandPos[0] - parentX, 2) + Math.pow(mHandPos[1] - parentY, 2) + Math.pow(mHandPos[2] - parentZ, 2));

        Vector3d modelPos = new Vector3d(translationActor.getCurrentPosition()[0], translationActor.getCurrentPosition()[1], translationActor.getCurrentPosition()[2]);
        Vector3d controllerPos = new Vector3d(mHandPos[0], mHandPos[1], mHandPos[2]);
        Vector3d vectorCM = new Vector3d();
        if (isForward) {
            if (distance > 45.0) {
                Log.w(TAG, "changeDistance: over size");
                return;
            }

            // Forward uses actor minus controller, which points away from the controller; backward
            // uses the reverse.
            Vector3d.sub(modelPos, controllerPos, vectorCM);
        } else {
            if (distance < 1.0) {
                Log.w(TAG, "changeDistance: too small size");
                return;
            }

            Vector3d.sub(controllerPos, modelPos, vectorCM);
        }


        double distanceA = vectorCM.length();
        if (distanceA != 0) {
            // Normalises the vector to length 0.05. Example: actor 10 units straight ahead moving
            // forward gives (0,0,-10) scaled by 0.005, that is (0,0,-0.05), so 50 ms repeats move
            // it about 1 unit per second.
            vectorCM.scale(0.05 / distanceA);
        }

        float[] move = new float[16];
        Matrix.setIdentityM(move, 0);
        Matrix.translateM(move, 0, (float) vectorCM.x, (float) vectorCM.y, (float) vectorCM.z);

        float[] calMatrix = new float[16];
        Matrix.setIdentityM(calMatrix, 0);
        // Left multiplication again applies the step in the parent's space, along the controller
        // line rather than the actor's own axes.
        Matrix.multiplyMM(calMatrix, 0, move, 0, XUI.getInstance().getXActorTransformMatrix(translationActor.getJniPointer()), 0);
        translationActor.setXActorTransformMatrix(calMatrix);
    }

    /**
     * Looks the value up with a probe ElementInfo that matches by actor. The actor must have been
     * added through addToMap, since a missing entry yields null and unboxing it throws.
     */
    private boolean getDragStateOfActor(XActor actor) {
        return componentActorMap.get(new ElementInfo(actor));
    }

    /**
     * Because keys match by actor, a second call for an already registered actor changes only the
     * stored flag and keeps the earlier ElementInfo with its id, type and style.
     */
    public void addToMap(ElementInfo actor, boolean isDrag) {
        componentActorMap.put(actor, isDrag);
    }

    public boolean isDragging() {
        return isDragging;
    }

    /**
     * Sets isHasTop when the group or any descendant is the top selected actor. For a surface area
     * child only its left surface is tested and the recursion does not descend into it. A nested
     * group is entered only when the group itself is not the top actor.
     */
    public void isHasActorTop(XActorGroup actor) {
        if (actor != null) {
            if (XUI.getInstance().isTopSelectedActor(actor.getJniPointer())) {
                isHasTop = true;
            } else {
                if (actor.getChildCount() > 0) {
                    for (int i = 0; i < actor.getChildCount(); i++) {
                        XActor childActor = actor.getChild(i);
                        if (childActor != null) {
                            if (childActor instanceof XSurfaceArea) {
                                if (XUI.getInstance().isTopSelectedActor(((XSurfaceArea) childActor).getLeftSurface().getJniPointer())) {
                                    isHasTop = true;
                                }
                            } else {
                                if (XUI.getInstance().isTopSelectedActor(childActor.getJniPointer())) {
                                    isHasTop = true;
                                } else if (childActor instanceof XActorGroup) {
                                    isHasActorTop((XActorGroup) childActor);
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Single actor check used for content models; like the group version, it can only turn
     * isHasTop on.
     */
    public void isHasActorTop(XActor actor) {
        if (actor != null) {
            if (XUI.getInstance().isTopSelectedActor(actor.getJniPointer())) {
                isHasTop = true;
            }
        }
    }

    /**
     * Scans the running scene's model list for the entry whose model actor is a direct child of
     * the given actor. It marks that entry as started dragging before returning it, so even
     * lookups made at release or for a reset set the flag. Returns null when the scene or helper
     * is missing or nothing matches.
     */
    public ModelData setModelData(XActor currentActor) {

        XBaseScene scene = XScenesMapUtil.getInstance().getRunningScene();
        if (scene instanceof CreatorAllBaseScene) {
            if (((CreatorAllBaseScene) scene).getBaseSceneModel().getModelHotspotHelper() != null) {
                List<ModelData> list = ((CreatorAllBaseScene) scene).getBaseSceneModel().getModelHotspotHelper().getModelList();
                if (list != null && list.size() > 0) {
                    for (int i = 0; i < list.size(); i++) {
                        ModelData data = list.get(i);
                        if (data.getModelActor() != null && data.getModelActor().getParent() == currentActor) {
                            data.setStartDrag(true);
                            return data;
                        }
                    }
                }

            }
        }

        return null;
    }

    /**
     * True only when currentActor is a group whose first child is named "model_group".
     */
    public boolean isDraggingModelActor() {
        boolean isModel = false;
        if (currentActor instanceof XActorGroup) {
            XActor child = currentActor.getChild(0);
            if (child != null && "model_group".equals(child.getName())) {
                isModel = true;
            }
        }
        return isModel;
    }

    /**
     * Resets the actor's matrix from the model data found under actorGroup; nothing happens when
     * no data matches.
     */
    public void resetModel(XActorGroup actorGroup, XActor actor) {
        ModelData modelData = setModelData(actorGroup);
        if (modelData != null) {
            LogUtil.d(TAG, "actorGroup actor modelData = " + modelData.toString());
            if (!modelData.isAutoRotation()) {
                actor.setXActorTransformMatrix(MatrixUtils.getDragModelMatrix(modelData));
            } else {
                // setModelData has just set startDrag, so isStartDrag passes true here in every
                // call from this method.
                actor.setXActorTransformMatrix(
                        MatrixUtils.getModelMatrix(modelData.getModelScale(), modelData.getRealCenter(), modelData.getOffset(),
                                modelData.getChangeX(), modelData.getModelRotationType() == HotPotData.ModelRotationType.ModelOriginalCenter,
                                modelData.isStartDrag()));
            }

        }
    }

    /**
     * True once a confirm press has picked an element, including during the 500 ms before the
     * polling task runs.
     */
    public boolean isReadyDrag() {
        if (currentActor != null) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Confirm keys pick an element to drag. D-pad down or up, with a 6DOF right controller in
     * render mode 2, instead pick a model for distance stepping.
     */
    public void onKeyDown(int keyCode) {
        mControllerType = Utils.getControllerType(mScene);
        // A 3DOF controller on a 6DOF product is handled exactly like the right 6DOF hand in every
        // branch below.
        if (ProductType.isVr6dof() && mControllerType == ControllerType.HAND_3DOF) {
            mControllerType = ControllerType.HAND_6DOF_RIGHT;
        }

        // On a 6DOF product with the right hand, only the select button counts as confirm; centre
        // and enter are dropped just below. Every other setup accepts centre and enter.
        if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER || (ProductType.isVr6dof()
                && mControllerType == ControllerType.HAND_6DOF_RIGHT && keyCode == KeyEvent.KEYCODE_BUTTON_SELECT)) {
            if (ProductType.isVr6dof() && mControllerType == ControllerType.HAND_6DOF_RIGHT
                    && (keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER)) {
                return;
            }

            if (mControllerType == ControllerType.HAND_6DOF_RIGHT) {
                mPressingConfirm = true;
                // Confirm pressed while a D-pad key is held only records the press, so releasing
                // the D-pad leaves isDragging on.
                if (mDpadKeyPressing != DpadKeyPressing.INVALID) {
                    return;
                }
            }

            int len = componentActorMap.size();
            // Cleared once before the scan; inside the loop it is cleared again only when a
            // candidate passes the final test.
            isHasTop = false;
            for (int i = 0; i < len; i++) {
                XActor rootActor =
                        componentActorMap.keyAt(i).actor;
                int style = componentActorMap.keyAt(i).style;
                boolean isAdsorb = componentActorMap.keyAt(i).isAdsorb;
                // Type 23 elements also need the scene-wide canDrag; all others use only their own
                // flag.
                boolean canDrag = componentActorMap.keyAt(i).type == 23 ? mScene.canDrag && componentActorMap.keyAt(i).canDrag :
                        componentActorMap.keyAt(i).canDrag;
                boolean contentGaze = false;
                // Style 2 elements are judged through their head group, whose listener must be a
                // NewNormalActorListener, otherwise the element is skipped. They qualify when that
                // group is gazed at while its listener is closed and its content actor is missing
                // or disabled, or through the adsorb model below.
                if (style == 2) {
                    XActorGroup rootGroup = (XActorGroup) rootActor;
                    XActorGroup actorGroup = (XActorGroup) rootGroup.getChild("headGroup");
                    if (actorGroup != null && actorGroup.getEventListener() != null && actorGroup.getEventListener() instanceof NewNormalActorListener) {
                        boolean contentFlag = false;
                        if (actorGroup.isGazeInner()) {
                            XActor contentActor = ((NewNormalActorListener) actorGroup.getEventListener()).getActor();
                            boolean isOpen = ((NewNormalActorListener) actorGroup.getEventListener()).isOpen();
                            LogUtil.d(TAG, "contentActor = " + contentActor + " enabled = " + (contentActor != null && contentActor.isEnabled()));
                            if (!isOpen && (contentActor == null || !contentActor.isEnabled())) {
                                contentFlag = actorGroup.isGazeInner();
                                if (contentFlag) {
                                    isHasActorTop(actorGroup);
                                }
                            }
                        } else {
                            // With the head group not gazed at, an adsorb element under a 6DOF
                            // right controller can still be picked by gazing at the enabled model
                            // in its transparent content panel.
                            if (isAdsorb && mControllerType == ControllerType.HAND_6DOF_RIGHT) {
                                XActorGroup contentGroup = (XActorGroup) rootActor.getChild(1);

                                if (contentGroup instanceof XPanel) {
                                    if ("transparent.png".equals(((XPanel) contentGroup).getBackGroundName())) {
                                        XStaticModelActor model = (XStaticModelActor) contentGroup.getChild("model");
                                        if (model != null && model.isGazeInner() && model.isEnabled()) {
                                            isHasActorTop(model);
                                            contentFlag = true;
                                        }
                                    }
                                }
                            }
                        }

                        contentGaze = contentFlag;
                    }
                } else {
                    // Other styles qualify on the root's own gaze and are searched for a top
                    // selected actor among all descendants.
                    contentGaze = rootActor.isGazeInner();
                    if (contentGaze) {
                        isHasActorTop((XActorGroup) rootActor);
                    }
                }

                if (contentGaze && isHasTop && canDrag) {
                    isHasTop = false;
                    // Only the first qualifying element starts a drag; later matches in the same
                    // press are ignored while currentActor is set.
                    if (currentActor == null) {
                        boolean leftFlag = false;
                        boolean rightFlag = false;
                        boolean videoplayFlag = false;
                        boolean upFlag = false;
                        boolean downFlag = false;
                        boolean scaleFlag = false;
                        boolean scaleDownFlag = false;
                        boolean backFlag = false;
                        boolean dragButtonFlag = false;
                        boolean resetFlag = false;

                        if (rootActor instanceof XActorGroup) {
                            // Buttons are looked up by name in content group child 1; any of them
                            // under the gaze makes the press a button click instead of a drag.
                            XActor contentGroup = rootActor.getChild(1);
                            if (contentGroup instanceof XActorGroup) {

                                XActor leftButton = ((XActorGroup) contentGroup).getChild("left");
                                if (leftButton != null) {
                                    leftFlag = leftButton.isGazeInner();
                                }

                                XActor rightButton = ((XActorGroup) contentGroup).getChild("right");
                                if (rightButton != null) {
                                    rightFlag = rightButton.isGazeInner();
                                }

                                XActor videoPlayButton = ((XActorGroup) contentGroup).getChild("videoPlayBtn");
                                if (videoPlayButton != null) {
                                    videoplayFlag = videoPlayButton.isGazeInner();
                                }

                                XActor upButton = ((XActorGroup) contentGroup).getChild("up");
                                if (upButton != null) {
                                    upFlag = upButton.isGazeInner();
                                }

                                XActor downButton = ((XActorGroup) contentGroup).getChild("down");
                                if (downButton != null) {
                                    downFlag = downButton.isGazeInner();
                                }

                                XActor scaleUpButton = ((XActorGroup) contentGroup).getChild("scaleUp");
                                if (scaleUpButton != null) {
                                    scaleFlag = scaleUpButton.isGazeInner();
                                }

                                XActor scaleDownButton = ((XActorGroup) contentGroup).getChild("scaleDown");
                                if (scaleDownButton != null) {
                                    scaleDownFlag = scaleDownButton.isGazeInner();
                                }

                                XActor resetButton = ((XActorGroup) contentGroup).getChild("resetBtn");

                                if (resetButton != null) {
                                    resetFlag = resetButton.isGazeInner();
                                }

                                XActor dragButton = ((XActorGroup) contentGroup).getChild("dragBtn");
                                if (dragButton != null) {
                                    dragButtonFlag = dragButton.isGazeInner();
                                }

                                XActor backButton = ((XActorGroup) contentGroup).getChild("backBtn");

                                if (backButton != null) {
                                    backFlag = backButton.isGazeInner();
                                }
                            }
                        }

                        Log.d(TAG, "startDrag: " + leftFlag + ", " + rightFlag + ", " + videoplayFlag + ", " + upFlag + ", " + downFlag + ", " + scaleFlag + ", " + scaleDownFlag);
                        // A press on one of the content buttons does not start a drag
                        if (leftFlag || rightFlag || videoplayFlag || upFlag || downFlag || scaleFlag || scaleDownFlag || resetFlag || dragButtonFlag || backFlag) {
                            continue;
                        }

                        Log.d(TAG, "startDrag");

                        // The drag itself starts in the polling task after 500 ms, so a release
                        // within that time, which removes the pending task in onKeyUp, never
                        // starts one.
                        currentActor = rootActor;
                        handler.postDelayed(runnable, 500);
                        // Reports the click with the element's id and type only when a drag is
                        // about to start.
                        ReportManager.getInstance().elementClick(componentActorMap.keyAt(i).id, componentActorMap.keyAt(i).type);
                    }

                }
            }

        } else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN && mControllerType == ControllerType.HAND_6DOF_RIGHT && renderMode == 2) {
            // D-pad down: the same candidate test as confirm, but without the listener open check,
            // the canDrag rule or the controller condition for adsorb, since this branch already
            // requires the right 6DOF hand.
            int len = componentActorMap.size();
            isHasTop = false;
            for (int i = 0; i < len; i++) {
                XActor rootActor =
                        componentActorMap.keyAt(i).actor;
                int style = componentActorMap.keyAt(i).style;
                boolean isAdsorb = componentActorMap.keyAt(i).isAdsorb;
                boolean contentGaze = false;
                if (style == 2) {
                    XActorGroup rootGroup = (XActorGroup) rootActor;
                    XActorGroup actorGroup = (XActorGroup) rootGroup.getChild("headGroup");
                    if (actorGroup != null && actorGroup.getEventListener() != null && actorGroup.getEventListener() instanceof NewNormalActorListener) {
                        boolean contentFlag = false;
                        if (actorGroup.isGazeInner()) {
                            XActor contentActor = ((NewNormalActorListener) actorGroup.getEventListener()).getActor();
                            if (contentActor == null || !contentActor.isEnabled()) {
                                contentFlag = actorGroup.isGazeInner();
                                if (contentFlag) {
                                    isHasActorTop(actorGroup);
                                }
                            }
                        } else {
                            if (isAdsorb) {
                                XActorGroup contentGroup = (XActorGroup) rootGroup.getChild(1);

                                if (contentGroup instanceof XPanel) {
                                    if ("transparent.png".equals(((XPanel) contentGroup).getBackGroundName())) {
                                        XStaticModelActor model = (XStaticModelActor) contentGroup.getChild("model");
                                        if (model != null && model.isGazeInner() && model.isEnabled()) {
                                            isHasActorTop(model);
                                            contentFlag = true;
                                        }
                                    }
                                }
                            }
                        }

                        contentGaze = contentFlag;
                    }
                } else {
                    contentGaze = rootActor.isGazeInner();
                    if (contentGaze) {
                        isHasActorTop((XActorGroup) rootActor);
                    }
                }

                // Any gazed, top-selected element becomes translationActor, even if no model is
                // found below and no distance loop starts.
                if (contentGaze && isHasTop) {
                    translationActor = rootActor;
                    // An element already being dragged by confirm has its drag stopped and its
                    // gaze animation restored first, whether or not a model follows.
                    if (translationActor.isDraggingActor()) {
                        XActorGroup headContainer = (XActorGroup) ((XActorGroup) translationActor).getChild("headGroup");
                        if (headContainer != null) {
                            headContainer.setEnableGazeAnimation(true);
                        }

                        translationActor.stopDragActorNew();

                        XActorGroup actorGroup = (XActorGroup) translationActor;
                        if (actorGroup.getChildCount() > 0) {
                            outer:
                            for (int j = 0; j < actorGroup.getChildCount(); j++) {
                                XActor childActor = actorGroup.getChild(j);

                                if (childActor instanceof XActorGroup && childActor.getName().startsWith("model")) {

                                    for (int k = 0; k < ((XActorGroup) childActor).getChildCount(); k++) {

                                        XActor actor = childActor.getChild(k);

                                        if (actor instanceof XStaticModelActor && childActor.isEnabled()) {
                                            ModelData data = setModelData(childActor);
                                            if (data != null) {
                                                // A model dragged at the moment of the D-pad press
                                                // gets a false entry in dragHashMap, has its data's
                                                // init flag cleared and clears firstDirectForward.
                                                dragHashMap.put(actorGroup, false);
                                                data.setInit(false);
                                                firstDirectForward = false;
                                            }
                                            mDpadKeyPressing = DpadKeyPressing.DOWN_PRESSING;
                                            // Removing all background messages stops the drag
                                            // polling task, so the distance loop is the only mover
                                            // while the key is held.
                                            handler.removeCallbacksAndMessages(null);
                                            // Starts the 50 ms distance loop on the main handler;
                                            // it runs until onKeyUp resets mDpadKeyPressing.
                                            mScene.getMainHandler().post(mDistanceRunnable);

                                            // The model's hash is recorded for the scene; D-pad
                                            // release clears it.
                                            mScene.modelHashCode = actor.hashCode();

                                            ReportManager.getInstance().elementClick(componentActorMap.keyAt(i).id, componentActorMap.keyAt(i).type);

                                            break outer;
                                        }
                                    }
                                }
                            }
                        }
                    } else {
                        XActorGroup actorGroup = (XActorGroup) translationActor;
                        if (actorGroup.getChildCount() > 0) {
                            outer:
                            for (int j = 0; j < actorGroup.getChildCount(); j++) {
                                XActor childActor = actorGroup.getChild(j);

                                LogUtil.d(TAG, "actorGroup name = " + childActor.getName());

                                if (childActor instanceof XActorGroup && childActor.getName().startsWith("model")) {

                                    for (int k = 0; k < ((XActorGroup) childActor).getChildCount(); k++) {

                                        XActor actor = childActor.getChild(k);

                                        LogUtil.d(TAG, "actorGroup actor = " + actor);

                                        if (actor instanceof XStaticModelActor && childActor.isEnabled()) {
                                            ModelData data = setModelData(childActor);
                                            if (data != null) {
                                                // When the model was not being dragged,
                                                // firstDirectForward is true if the group has no
                                                // entry yet or its entry is true.
                                                firstDirectForward = dragHashMap.get(actorGroup) == null || dragHashMap.get(actorGroup);
                                            }

                                            mDpadKeyPressing = DpadKeyPressing.DOWN_PRESSING;
                                            handler.removeCallbacksAndMessages(null);
                                            mScene.getMainHandler().post(mDistanceRunnable);

                                            mScene.modelHashCode = actor.hashCode();

                                            ReportManager.getInstance().elementClick(componentActorMap.keyAt(i).id, componentActorMap.keyAt(i).type);

                                            break outer;
                                        }
                                    }
                                }
                            }
                        }

                    }
                }
            }
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_UP && mControllerType == ControllerType.HAND_6DOF_RIGHT && renderMode == 2) {
            // D-pad up mirrors the down branch step for step, except that the loop it starts moves
            // the model away from the controller.
            int len = componentActorMap.size();
            isHasTop = false;
            for (int i = 0; i < len; i++) {
                XActor rootActor =
                        componentActorMap.keyAt(i).actor;
                int style = componentActorMap.keyAt(i).style;
                boolean isAdsorb = componentActorMap.keyAt(i).isAdsorb;
                boolean contentGaze = false;
                if (style == 2) {
                    XActorGroup rootGroup = (XActorGroup) rootActor;
                    XActorGroup actorGroup = (XActorGroup) rootGroup.getChild("headGroup");
                    if (actorGroup != null && actorGroup.getEventListener() != null && actorGroup.getEventListener() instanceof NewNormalActorListener) {
                        boolean contentFlag = false;
                        if (actorGroup.isGazeInner()) {
                            XActor contentActor = ((NewNormalActorListener) actorGroup.getEventListener()).getActor();
                            if (contentActor == null || !contentActor.isEnabled()) {
                                contentFlag = actorGroup.isGazeInner();
                                if (contentFlag) {
                                    isHasActorTop(actorGroup);
                                }
                            }
                        } else {
                            if (isAdsorb) {
                                XActorGroup contentGroup = (XActorGroup) rootGroup.getChild(1);

                                if (contentGroup instanceof XPanel) {
                                    if ("transparent.png".equals(((XPanel) contentGroup).getBackGroundName())) {
                                        XStaticModelActor model = (XStaticModelActor) contentGroup.getChild("model");
                                        if (model != null && model.isGazeInner() && model.isEnabled()) {
                                            isHasActorTop(model);
                                            contentFlag = true;
                                        }
                                    }
                                }
                            }
                        }

                        contentGaze = contentFlag;
                    }
                } else {
                    contentGaze = rootActor.isGazeInner();
                    if (contentGaze) {
                        isHasActorTop((XActorGroup) rootActor);
                    }
                }

                if (contentGaze && isHasTop) {
                    translationActor = rootActor;
                    if (translationActor.isDraggingActor()) {
                        XActorGroup headContainer = (XActorGroup) ((XActorGroup) translationActor).getChild("headGroup");
                        if (headContainer != null) {
                            headContainer.setEnableGazeAnimation(true);
                        }

                        translationActor.stopDragActorNew();

                        XActorGroup actorGroup = (XActorGroup) translationActor;
                        if (actorGroup.getChildCount() > 0) {
                            outer:
                            for (int j = 0; j < actorGroup.getChildCount(); j++) {
                                XActor childActor = actorGroup.getChild(j);
                                if (childActor instanceof XActorGroup && childActor.getName().startsWith("model")) {

                                    for (int k = 0; k < ((XActorGroup) childActor).getChildCount(); k++) {

                                        XActor actor = childActor.getChild(k);
                                        if (actor instanceof XStaticModelActor && childActor.isEnabled()) {
                                            ModelData data = setModelData(childActor);
                                            if (data != null) {
                                                dragHashMap.put(actorGroup, false);
                                                data.setInit(false);
                                                firstDirectForward = false;
                                            }
                                            // UP_PRESSING makes mDistanceRunnable call
                                            // changeParentFirstDistance with forward set, pushing
                                            // the model away.
                                            mDpadKeyPressing = DpadKeyPressing.UP_PRESSING;
                                            handler.removeCallbacksAndMessages(null);
                                            mScene.getMainHandler().post(mDistanceRunnable);

                                            mScene.modelHashCode = actor.hashCode();

                                            ReportManager.getInstance().elementClick(componentActorMap.keyAt(i).id, componentActorMap.keyAt(i).type);

                                            break outer;
                                        }
                                    }
                                }
                            }
                        }
                    } else {
                        XActorGroup actorGroup = (XActorGroup) translationActor;
                        if (actorGroup.getChildCount() > 0) {
                            outer:
                            for (int j = 0; j < actorGroup.getChildCount(); j++) {
                                XActor childActor = actorGroup.getChild(j);

                                if (childActor instanceof XActorGroup && childActor.getName().startsWith("model")) {

                                    for (int k = 0; k < ((XActorGroup) childActor).getChildCount(); k++) {

                                        XActor actor = childActor.getChild(k);

                                        if (actor instanceof XStaticModelActor && childActor.isEnabled()) {
                                            ModelData data = setModelData(childActor);
                                            if (data != null) {
                                                firstDirectForward = dragHashMap.get(actorGroup) == null || dragHashMap.get(actorGroup);
                                            }

                                            // Same setup as the dragging case above, without
                                            // touching dragHashMap or the model's init flag.
                                            mDpadKeyPressing = DpadKeyPressing.UP_PRESSING;
                                            handler.removeCallbacksAndMessages(null);
                                            mScene.getMainHandler().post(mDistanceRunnable);

                                            mScene.modelHashCode = actor.hashCode();
                                            ReportManager.getInstance().elementClick(componentActorMap.keyAt(i).id, componentActorMap.keyAt(i).type);

                                            break outer;
                                        }
                                    }
                                }
                            }
                        }

                    }
                }
            }
        }
    }

    /**
     * Confirm release ends the current drag and settles the element; D-pad release only stops the
     * distance loop.
     */
    public void onKeyUp(int keyCode) {
        LogUtil.d(TAG, "onKeyUp keyCode = " + keyCode);
        // Uses the controller type recorded at key-down, so the same keys are accepted or dropped
        // as on press.
        if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER || (ProductType.isVr6dof()
                && mControllerType == ControllerType.HAND_6DOF_RIGHT && keyCode == KeyEvent.KEYCODE_BUTTON_SELECT)) {
            if (ProductType.isVr6dof() && mControllerType == ControllerType.HAND_6DOF_RIGHT
                    && (keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER)) {
                return;
            }

            if (mControllerType == ControllerType.HAND_6DOF_RIGHT) {
                mPressingConfirm = false;
            }

            // Runs for any picked element, including one released before the polling task started
            // it; the trigger and return handling below then still apply.
            if (currentActor != null) {
                if (currentActor.isDraggingActor()) {
                    XActorGroup headContainer = (XActorGroup) ((XActorGroup) currentActor).getChild("headGroup");
                    if (headContainer != null) {
                        headContainer.setEnableGazeAnimation(true);
                    }

                    // Stopped before the matrix is restored, so the saved world matrix is the last
                    // transform written.
                    currentActor.stopDragActorNew();

                    mScene.modelHashCode = null;
                    boolean modelFlag = false;
                    // Restoring mParentMatrix undoes the adsorbent move; it is done only for an
                    // enabled model that has model data.
                    if (mControllerType == ControllerType.HAND_6DOF_RIGHT && renderMode == 2) {

                        XActorGroup actorGroup = (XActorGroup) currentActor;
                        if (actorGroup.getChildCount() > 0) {
                            outer:
                            for (int i = 0; i < actorGroup.getChildCount(); i++) {
                                XActor childActor = actorGroup.getChild(i);
                                if (childActor instanceof XActorGroup && childActor.getName().startsWith("model")) {

                                    for (int j = 0; j < ((XActorGroup) childActor).getChildCount(); j++) {

                                        XActor actor = childActor.getChild(j);
                                        if (actor instanceof XStaticModelActor) {

                                            ModelData modelData = setModelData(childActor);
                                            if (modelData != null && childActor.isEnabled()) {
                                                modelFlag = true;

                                                if (!modelData.isAutoRotation() && dragHashMap.get(actorGroup) != null) {
                                                    dragHashMap.get(actorGroup).booleanValue();
                                                }

                                                // Restore the matrix saved before the model was pulled to the controller
                                                currentActor.setXActorTransformMatrix(mParentMatrix);
                                            }

                                            break outer;
                                        }
                                    }
                                }
                            }
                        }
                    }

                    // Elements that were not restored as models get a false entry in dragHashMap.
                    if (!modelFlag) dragHashMap.put((XActorGroup) currentActor, false);
                }

                if (mScene != null) {
                    BaseDragInfo dragInfo = getDragInfo(currentActor);
                    // The scene decides whether the drop landed in a trigger area, using the
                    // registered drag info for this element.
                    boolean isTrigger = mScene.triggerAreaActivate(dragInfo, (XActorGroup) currentActor);

                    LogUtil.d(TAG, "isTrigger = " + isTrigger);
                    // With no trigger hit and an area that asks for a return, the element goes
                    // back to where it started.
                    if (!isTrigger && dragInfo.getAreaInfo() != null && dragInfo.getAreaInfo().isReturn()) {
                        if (mScene.is2D()) {
                            // Scale and z rotation are read before the layout reset and then
                            // reapplied about the restored point (x, y) at the current depth.
                            // Without this the element would jump back unscaled or pivot around
                            // its old centre.
                            float scale = currentActor.getScaleX();
                            float rotationZ = currentActor.getRotationZ();

                            currentActor.getLayoutParam().x = dragInfo.getX();
                            currentActor.getLayoutParam().y = dragInfo.getY();
                            currentActor.refreshLayoutParam();

                            if (scale != 1.0f) {
                                currentActor.setScaleCenter(dragInfo.getX(), dragInfo.getY(), currentActor.getCurrentPosition()[2]);
                                currentActor.forceScale(scale, scale, 1.0f);
                            }

                            if (rotationZ != 0.0f) {
                                currentActor.setRotation(0, 0, -rotationZ);
                                currentActor.setRotationCenter(dragInfo.getX(), dragInfo.getY(), currentActor.getCurrentPosition()[2]);
                                currentActor.setRotation(0, 0, rotationZ);
                            }
                        } else {
                            // 3D elements return by resetting their translation matrix.
                            currentActor.resetTranslateMatrix();
                        }
                    }
                }
                currentActor = null;

                // A still-held D-pad key keeps isDragging set, because its distance loop continues
                // moving translationActor.
                if (mDpadKeyPressing == DpadKeyPressing.INVALID) {
                    isDragging = false;
                }
            }

            // Clears the polling task and any pending 500 ms start on the background handler.
            handler.removeCallbacksAndMessages(null);
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_UP && mControllerType == ControllerType.HAND_6DOF_RIGHT && renderMode == 2) {
            // INVALID ends mDistanceRunnable at its next run; a confirm still held keeps
            // isDragging true.
            mDpadKeyPressing = DpadKeyPressing.INVALID;
            if (mPressingConfirm) {
                isDragging = true;
            } else {
                isDragging = false;
            }

            mScene.modelHashCode = null;
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN && mControllerType == ControllerType.HAND_6DOF_RIGHT && renderMode == 2) {
            // Same as the up release: the distance loop stops and the recorded model hash is
            // cleared.
            mDpadKeyPressing = DpadKeyPressing.INVALID;
            if (mPressingConfirm) {
                isDragging = true;
            } else {
                isDragging = false;
            }

            mScene.modelHashCode = null;
        }
    }

    /**
     * Ends the drag only when the given actor is the one currently picked, by replaying a confirm
     * release with the centre key.
     */
    public void cancelDrag(XActor actor) {
        if (currentActor == actor) {
            Log.d(TAG, "cancelDrag: ");
            onKeyUp(KeyEvent.KEYCODE_DPAD_CENTER);
        }
    }

    /**
     * Linear scan comparing actors by reference; returns the registered ElementInfo, which carries
     * the start position and area info, or null when the actor is null or unknown.
     */
    public BaseDragInfo getDragInfo(XActor actor) {

        if (actor != null) {
            int len = componentActorMap.size();
            for (int i = 0; i < len; i++) {
                XActor rootActor =
                        componentActorMap.keyAt(i).actor;

                if (actor == rootActor) {
                    return componentActorMap.keyAt(i);
                }
            }
        }

        return null;
    }

    /**
     * Updates the canDrag flag that onKeyDown checks; an unknown or null actor leaves everything
     * unchanged.
     */
    public void setCanDrag(XActor actor, boolean isCanDrag) {
        if (actor != null) {
            int len = componentActorMap.size();
            for (int i = 0; i < len; i++) {
                XActor rootActor =
                        componentActorMap.keyAt(i).actor;

                if (actor == rootActor) {
                    componentActorMap.keyAt(i).canDrag = isCanDrag;
                }
            }
        }
    }

    /**
     * Called by the polling task after a 3D drag starts; it marks the matching entry so isDragged
     * reports it.
     */
    private void setDragged(XActor actor) {
        if (actor != null) {
            int len = componentActorMap.size();
            for (int i = 0; i < len; i++) {
                XActor rootActor =
                        componentActorMap.keyAt(i).actor;

                if (actor == rootActor) {
                    componentActorMap.keyAt(i).isDragged = true;
                }
            }
        }
    }

    /**
     * False for null or unregistered actors; otherwise the flag set by setDragged.
     */
    public boolean isDragged(XActor actor) {
        if (actor != null) {
            int len = componentActorMap.size();
            for (int i = 0; i < len; i++) {
                XActor rootActor =
                        componentActorMap.keyAt(i).actor;

                if (actor == rootActor) {
                    return componentActorMap.keyAt(i).isDragged;
                }
            }
        }

        return false;
    }

    /**
     * Read on each polling run and each key event, so a change applies to the next run; a drag
     * already started keeps its path.
     */
    public void setRenderMode(int renderMode) {
        this.renderMode = renderMode;
    }

    /**
     * Clears the pick without stopping the drag or removing callbacks; the polling task sees null
     * on its next run and stops reposting.
     */
    public void removeCurrentActor() {
        if (currentActor != null) {
            currentActor = null;
        }

        if (isDragging) {
            isDragging = false;
        }
    }

    /**
     * Stops the background thread and the distance loop; the scene's handler must not be null at
     * this point.
     */
    public void quit() {
        if (handlerThread != null) {
            handlerThread.quit();
        }

        mScene.getMainHandler().removeCallbacks(mDistanceRunnable);
    }
}
