/*
 * Shows a panel as a dialog and changes the running scene while it is visible. Unless outside
 * selection is enabled, it pauses the SD of the other actors and narrows the scene's gaze maximum
 * distance, then undoes both on dismiss. onShow saves the previous gaze distance and fix view tip
 * flag into fields, sets hasDisableSD and hasResetDistance, and fills mRunnableSceneActors on the
 * GL thread. onDismiss reads those same fields to resume each recorded actor, restore the values
 * and clear the list. A center key press with gaze outside the dialog either removes one specially
 * named dialog or moves the dialog to the gaze position.
 */
package x.core.ui;

import android.text.TextUtils;
import android.view.KeyEvent;

import java.util.ArrayList;
import java.util.List;

import x.core.listener.IXActorKeyEventListener;
import x.core.util.SystemInfoDialogUtil;
import x.core.util.XLog;

/**
 * {@link XDialog} a kind of {@link XPanel} shown as a dialog in the scene.
 * While it is showing, the other actors of the running scene have their SD
 * paused unless outside selection is enabled.
 */
public class XDialog extends XPanel implements IXActorKeyEventListener {

    /**
     * When true, onShow neither pauses other actors nor changes the gaze distance.
     */
    public boolean isEnableOutsideSelection = false; // Is enable click the actor outside the dialog.

    // region Base Data Member


    //--------------------------------------------------------------
    public boolean hasDisableSD = false;
    /**
     * Set by onShow only when it replaced a gaze maximum distance. onDismiss restores
     * currentGazeDistance only while this is set, then clears it.
     */
    public boolean hasResetDistance = false;

    /**
     * Gaze maximum distance saved by onShow before it is overwritten, and written back by
     * onDismiss.
     */
    public float currentGazeDistance = 100.0f;

    /**
     * The running scene's fix view tip flag, saved by onShow and written back by onDismiss.
     */
    public boolean currentEnableFixViewTip = false;

    /**
     * When true, onShow moves the dialog to the gaze position. It is set through
     * setEnableShowOnGazePosition, which also toggles the FOV offset.
     */
    public boolean isShowOnGazePosition = false;

    /**
     * Lets onShow show the gaze, and onDismiss hide it again, only while the scene's gaze state is
     * GAZE_USER_HIDE.
     */
    public boolean isEnableShowGaze = true;

    /**
     * When true, onShow registers this dialog as its own key listener, so a center key press made
     * outside it recenters it.
     */
    public boolean isClickResetPosition = false;

    /**
     * Back event flags: whether the back event is ignored and whether it is consumed.
     */
    public boolean ignoreBack = false;

    /**
     * Back events are consumed by default. setIgnoreBackEventWithConsumBack sets both flags
     * together, and the getters above read them.
     */
    public boolean isConsumBack = true;

    // 运行中受SD影响的Actors
    public List<XActor> mRunnableSceneActors = new ArrayList<XActor>();

    // endregion

    /**
     * new an empty {@link XDialog} with the given background.
     * @param background the background of the {@link XDialog}
     */
    public XDialog(String background) {
        // The background goes on layer 50, and initChildren lifts children relative to that layer.
        super();
        // Dialog has higher layer
        super.setBackGround(background, 50);
        mSDPriority = XUI.SD_Priority.P0;
    }

    public boolean getIsConsumBackEvent(){
        return this.isConsumBack;
    }

    public boolean getIsIgnoreBackEvent(){
        return this.ignoreBack;
    }

    /**
     * new an {@link XDialog} with the given background and children.
     * @param background the background of the {@link XDialog}
     * @param children the children added to the {@link XDialog}
     */
    public XDialog(String background, List<XActor> children) {
        // Delegates first so the background layer is set before the children are placed relative
        // to it.
        this(background);
        initChildren(children);
    }

    /**
     * create an {@link XDialog} object using native data
     */
    public XDialog(long nativePointer, long[] spaceRectIDPair,
            long[] childrenID, String[] foregroundTexID, boolean background) {
        super(nativePointer, spaceRectIDPair, childrenID, foregroundTexID,
                background);
    }

    /**
     * Skips null entries and children already present, gives a missing layout param a zero offset,
     * and adds 50 to any layer at or below 50. For example, layer 0 becomes 50, layer 50 becomes
     * 100, and layer 51 is left as it is. A null list throws NullPointerException in the loop.
     */
    public void initChildren(List<XActor> childrens) {
        for (XActor xActor : childrens) {
            if (null != xActor && !hasChild(xActor)) {
                if (null == xActor.getLayoutParam()) {
                    XActorGroup.LayoutParam curParam = new XActorGroup.LayoutParam(
                            0.0f, 0.0f, 0.0f);
                    xActor.setLayoutParam(curParam);
                }

                // Children are placed above the dialog background layer
                if (xActor.getLayoutParam().getLayer() <= 50) {
                    xActor.getLayoutParam().setLayer(
                            xActor.getLayoutParam().getLayer()
                                    + 50);
                }

                addChild(xActor);
            }
        }
    }

    @Override
    public void onDismiss() {
        // Base dismissal runs first. The engine-side restoration is then posted to the GL thread
        // with false, where onShow passes true.
        super.onDismiss();

        // 异步刷新引擎内部逻辑
        XUI.getInstance().runOnGLThread(new Runnable() {
            @Override
            public void run() {
                // Mirrors onShow by hiding the gaze only if the scene is still in the user-hidden
                // gaze state.
                if (isEnableShowGaze) {
                    if (XUI.hasInstance()
                            && null != XUI.getInstance().getInternalRender()) {
                        if (null != XUI.getInstance().getRunningScene()
                                && XUI.getInstance().getRunningScene().getGazeState() == XBaseScene.GAZE_USER_HIDE) {
                            XUI.getInstance().getInternalRender()
                                    .hideGaze(1);
                        }
                    }
                }

                // Clearing the flag here lets the next onShow pause actors again. The actual
                // resume runs later as a separately queued event.
                if (hasDisableSD && XUI.hasInstance()) {
                    hasDisableSD = false;

                    XUI.getInstance().queueEvent(new Runnable() {
                        @Override
                        public void run() {
                            if (null != mRunnableSceneActors &&
                                    mRunnableSceneActors.size() > 0) {
                                for (XActor actor : mRunnableSceneActors) {
                                    // Skips actors that are no longer valid, and the dialog
                                    // itself.
                                    if (actor.isValid() && actor != XDialog.this) {
                                        actor.resumeSD();
                                    }
                                }

                                XLog.logInfo("Resume SD size: "
                                        + mRunnableSceneActors.size());

                                // Emptied after resuming so that a later show and dismiss cycle
                                // does not resume stale actors again.
                                mRunnableSceneActors.clear();
                            }
                        }
                    });

                }

                // Recover the gaze distance.
                if (XUI.hasInstance() && null != XUI.getInstance().getRunningScene()) {
                    XUI.getInstance().getRunningScene().setEnableFixViewTip(currentEnableFixViewTip);
                    if (hasResetDistance) {
                        XUI.getInstance().queueEvent(new Runnable() {
                            @Override
                            public void run() {
                                // Writes back to the place onShow changed: the render's distance
                                // when the scene has no positive maximum of its own, otherwise the
                                // scene's.
                                if (XUI.getInstance().getRunningScene().getGazeMaxDistance() <= 0.0f) {
                                    XUI.getInstance().getInternalRender().
                                        setGazeMaxDistance(currentGazeDistance);
                                }
                                else {
                                    XUI.getInstance().getRunningScene().
                                        setGazeMaxDistance(currentGazeDistance);
                                }
                                hasResetDistance = false;
                            }
                        });
                    }
                }

            }
        }, false);
    }

    @Override
    public boolean onKeyDown(final int keyCode) {
        // Returns true only when it handles the key. For the dialog named longPressPowerDialog, a
        // center press outside it removes the dialog. With click reset enabled, a center press
        // outside it moves the dialog to the gaze position. Every other key returns false.
        XLog.logInfo("Dialog: " + this + " onKeyDown: "
                + keyCode + " isGazeInner: " + isGazeInner());
        // 如果Dialog请求释放，优先释放掉
        if (TextUtils.equals("longPressPowerDialog", getName())) {
            if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
                if (!isGazeInner()) {
                    SystemInfoDialogUtil.getInstance().removeSystemInfoDialog("longPressPowerDialog");
                    return true;
                }
            }
        }

        // The named dialog also reaches this check when the key was not handled above.
        if (isClickResetPosition) {
            if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
                if (!isGazeInner()) {
                    moveToGazePosition();
                    return true;
                }
            }
        }

        return false;
    }

    @Override
    public boolean onKeyUp(int keyCode) {
        // Key up events are never consumed.
        return false;
    }

    @Override
    public void onShow() {
        super.onShow();

        // Registration happens here, so setClickResetPosition must be called before the dialog is
        // shown for key handling to take effect.
        if (isClickResetPosition) {
            setKeyEventListener(this);
        }

        // If curScene is in gazeShow state, show curScene gaze temporarily.
        if (isEnableShowGaze) {
            if (XUI.hasInstance()
                    && null != XUI.getInstance().getInternalRender()) {

                if (null != XUI.getInstance().getRunningScene()
                        && XUI.getInstance().getRunningScene().getGazeState() == XBaseScene.GAZE_USER_HIDE) {
                    XUI.getInstance().getInternalRender()
                            .showGaze(1);

                }
            }
        }

        // 非可穿透Dialog需要在 onShow的时候pauseSD，其他属性运行
        if (!isEnableOutsideSelection && !hasDisableSD && XUI.hasInstance()) {
            // Set before the GL-thread work runs, so a repeated onShow does not pause and record
            // actors a second time. onDismiss clears it.
            hasDisableSD = true;

            XUI.getInstance().runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    // Takes a snapshot on the GL thread of the scene's actors, plus the IME when
                    // it is enabled.
                    XBaseScene curScene = XUI.getInstance().getRunningScene();
                    List<XActor> actors = new ArrayList<XActor>();
                    if (null != curScene) {
                        actors.addAll(curScene.getActorList());
                        XActor xactorIME = curScene.getIME();
                        if (null != xactorIME && xactorIME.isEnabled()) {
                            actors.add(xactorIME);
                        }
                    }
                    if (actors.size() > 0) {
                        for (XActor actor : actors) {
                            // Leaves out the dialog, its own children and the scene's gaze-follow
                            // background, which is matched by name. Every other actor is paused
                            // and recorded once for onDismiss.
                            if (actor != XDialog.this && XDialog.this instanceof XActorGroup
                                    && !((XActorGroup) XDialog.this).containsChild(actor)) {
                                if (null == curScene.gazeFollowBackground
                                        || !curScene.gazeFollowBackground.getName().equals(actor.getName())) {
                                    actor.pauseSD();
                                    if (!mRunnableSceneActors.contains(actor)) {
                                        mRunnableSceneActors.add(actor);
                                    }
                                }
                            }
                        }
                    }
                }
            }, true);

            // set dialog in scene above the maxUserDistance
            float userDistance = Math.abs(getCenterZ() - 2.0f);
            if (null != XUI.getInstance().getRunningScene()) {
                float curGazeMaxDistance = XUI.getInstance().getRunningScene()
                        .getGazeMaxDistance();
                // A non-positive scene maximum means the render's value is saved and replaced.
                // Otherwise the scene's own value is saved and replaced.
                if (curGazeMaxDistance <= 0) {
                    currentGazeDistance = XUI.getInstance().getInternalRender()
                            .getGazeMaxDistance();

                    XUI.getInstance().getInternalRender()
                            .setGazeMaxDistance(userDistance);
                }
                else {
                    currentGazeDistance = curGazeMaxDistance;

                    XUI.getInstance().getRunningScene()
                            .setGazeMaxDistance(userDistance);
                }

                // Tells onDismiss that a saved distance needs restoring.
                hasResetDistance = true;
            }
        }

        // Runs even when outside selection is enabled, saving the scene's flag for onDismiss
        // before turning it off.
        if (null != XUI.getInstance().getRunningScene()) {
            currentEnableFixViewTip = XUI.getInstance().getRunningScene().getEnableFixViewTip();

            // The fix view tip is disabled while the dialog is showing.
            XUI.getInstance().getRunningScene().setEnableFixViewTip(false);
        }

        // Runs last, after the gaze distance has been adjusted.
        if (isShowOnGazePosition) {
            moveToGazePosition();
        }
    }

    public void setClickResetPosition(boolean isClickResetPosition) {
        this.isClickResetPosition = isClickResetPosition;
    }

    public void setEnableGazeShow(boolean isEnableShowGaze) {
        this.isEnableShowGaze = isEnableShowGaze;
    }

    public void setEnableOutsideSelection(boolean isEnableOutsideSelection) {
        this.isEnableOutsideSelection = isEnableOutsideSelection;
    }

    public void setEnableShowOnGazePosition(boolean isShowOnGazePosition) {
        this.isShowOnGazePosition = isShowOnGazePosition;
        // Showing at the gaze position turns the FOV offset off, and turning it off again turns
        // the offset back on.
        setEnableFovOffset(!isShowOnGazePosition);
    }

    public void setIgnoreBackEventWithConsumBack(boolean ignore, boolean isConsum){
        this.ignoreBack = ignore;
        this.isConsumBack = isConsum;
    }

    @Override
    public void setInfoFromNative(String info, int location, String sdcardPath,
                                     boolean usingParentAlpha) {
        super.setInfoFromNative(info, location, sdcardPath, usingParentAlpha);
    }
}
