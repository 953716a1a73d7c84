/*
 * Reacts to gaze events on one hotspot target actor. It shows or hides the target and its attached
 * content according to the device type, the show and disappear modes and the alignment mode. Gaze
 * enter and exit handle show mode 2 and disappear mode 2 on devices that are not phones. Gaze
 * trigger toggles the target for the other modes, and also for mode 2 on phones and SyncVr
 * devices. A show path can attach a lazily loaded model, enter a full view with a sky box and
 * paused actors, pause video, fire a condition trigger and report, and the hide paths undo these
 * steps.
 */
package com.brisato.creator.listener;

import com.brisato.creator.data.HotPotData;
import com.brisato.creator.data.RingData;
import com.brisato.creator.data.manager.ConditionManager;
import com.brisato.creator.model.ModelHotspotHelper;
import com.brisato.creator.scene.CreatorAllBaseScene;
import com.brisato.creator.scene.CreatorBaseScene;
import com.brisato.creator.scene.CreatorNpuPreviewScene;
import com.brisato.creator.utils.LogUtil;
import com.brisato.creator.utils.ProductType;
import com.brisato.creator.utils.Utils;
import com.brisato.creator.view.RingHotspotGroup;

import ralvaren.udp.core.utils.MessageHelper;

import x.core.ui.XActor;
import x.core.ui.XActorGroup;
import x.core.ui.XImage;
import x.core.ui.XModelActor;
import x.core.ui.XStaticModelActor;

public class NormalActorListener extends NewNormalActorListener {

    public static final String TAG = "NormalActorListener";

    /**
     * Show mode. 2 makes gaze enter show the target on non-phone devices, 0 and 1 show it on
     * trigger, and 1 also makes the target count as shown only while its parent is enabled.
     */
    public int hotPotShowType = 0;
    /**
     * Disappear mode with the same values. 2 hides on gaze exit off phones, 0 and 1 hide on
     * trigger, and phones and SyncVr devices also hide mode 2 on trigger.
     */
    public int hotPotDisappearType = 0;

    /**
     * Alignment mode, compared with 0, 1 and 2. 2 turns a show into a full view with shadow panel,
     * sky box and paused actors, and 1 hides the head group when showing on phones.
     */
    public int itemAlign = 0;
    /**
     * Model attached to the target group on first show by loadLazyModel; null when no lazy model
     * was registered.
     */
    public XModelActor modelActor;
    /**
     * When true, showing pauses the video of a CreatorNpuPreviewScene and hiding starts it again.
     */
    public boolean isSetVideoPause;

    /**
     * Loading indicator for a lazily loaded model, switched on and off through refreshLoading.
     */
    public XActor mLoadingActor;

    /**
     * 作用 : 是否把XModelActor，作为XActor或者XActorGroup的Child执行了addChild()
     * 注意 : 只在使用懒加载Model资源的时候有用
     */
    public boolean hasAddModel;

    /**
     * True for a static model actor or for any actor whose name starts with "model"; a null actor
     * gives false.
     */
    public static boolean isModelActor(XActor actor) {
        if (actor == null) {
            return false;
        }
        return actor instanceof XStaticModelActor || actor.getName().
                startsWith("model");
    }

    /**
     * Assigns the inherited scene and target fields itself instead of passing them to a parent
     * constructor, unlike the CreatorAllBaseScene constructors.
     */
    public NormalActorListener(CreatorBaseScene scene, XActor actor, int showWay, int disappearWay) {
        this.scene = scene;
        this.actor = actor;
        hotPotShowType = showWay;
        hotPotDisappearType = disappearWay;
    }

    public NormalActorListener(CreatorBaseScene scene, XActor actor, int showWay, int disappearWay, XActorGroup groupActor) {
        this.scene = scene;
        this.actor = actor;
        hotPotShowType = showWay;
        hotPotDisappearType = disappearWay;
        this.headGroup = groupActor;
    }

    public NormalActorListener(CreatorBaseScene scene, XActor actor, int showWay, int disappearWay,
                               XActorGroup groupActor, long extra, String videoUrl) {
        this.scene = scene;
        this.actor = actor;
        hotPotShowType = showWay;
        hotPotDisappearType = disappearWay;
    }

    public NormalActorListener(CreatorBaseScene scene, XActor actor, int showWay, int disappearWay,
                               XActorGroup headGroup, int itemAlign) {
        this.scene = scene;
        this.actor = actor;
        hotPotShowType = showWay;
        hotPotDisappearType = disappearWay;
        this.headGroup = headGroup;
        this.itemAlign = itemAlign;
    }

    /**
     * Hands the scene, head group, extra value, video URL, trigger effect and member helper to the
     * parent class and keeps the target and modes here; both longer constructors chain into this
     * one.
     */
    public NormalActorListener(CreatorAllBaseScene scene, XActor actor, int showWay, int disappearWay,
                               XActorGroup headGroup, int itemAlign, long extra, String videoUrl,
                               HotPotData.HotspotTriggerEffect triggerEffect, MemberHelper memberHelper) {
        super(scene, headGroup, extra, videoUrl, triggerEffect, memberHelper);

        this.actor = actor;
        hotPotShowType = showWay;
        hotPotDisappearType = disappearWay;
        this.itemAlign = itemAlign;

    }

    public NormalActorListener(CreatorAllBaseScene scene, XActor actor, int showWay, int disappearWay,
                               XActorGroup headGroup, int itemAlign, long extra, String videoUrl,
                               HotPotData.HotspotTriggerEffect triggerEffect, boolean isSetVideoPause,
                               MemberHelper memberHelper) {
        this(scene, actor, showWay, disappearWay, headGroup, itemAlign, extra, videoUrl, triggerEffect, memberHelper);
        this.isSetVideoPause = isSetVideoPause;
    }

    public NormalActorListener(CreatorAllBaseScene scene, XActor actor, int showWay, int disappearWay,
                               XActorGroup headGroup, int itemAlign, long extra, String videoUrl, HotPotData.HotspotTriggerEffect effect,
                               boolean isSetVideoPause, int hotspotId, int triggerType, int objectId, MemberHelper mMemberHelper) {

        // Adds the condition ids and trigger type. triggerType 0 fires the condition on show and 1
        // fires it on hide, and either only when objectId is positive.
        this(scene, actor, showWay, disappearWay, headGroup, itemAlign, extra, videoUrl, effect, isSetVideoPause, mMemberHelper);
        this.hotspotId = hotspotId;
        this.triggerType = triggerType;
        this.objectId = objectId;

    }

    @Override
    public void onAnimation(XActor actor, boolean visible) {

    }

    /**
     * 处理注视事件 ---- 进入一个XActor被注视区域的注视事件
     */
    @Override
    public void onGazeEnter(XActor actor) {
        // The parent handling runs first, and its outcome does not stop the logic below.
        super.onGazeEnter(actor);
        // Nothing is shown while the scene model reports a drag in progress.
        if (scene != null && scene.getBaseSceneModel() != null && scene.getBaseSceneModel().isDragging()) {
            return;
        }
        // Only show mode 2 on non-phone devices shows on gaze enter; the other modes wait for
        // onGazeTrigger.
        if (!ProductType.isPhone() && hotPotShowType == 2) {
            if (!scene.hasSelectorShowing()) {
                boolean isPopuping = scene.getAllBaseSceneModel().getPopupView().isPopupShow();
                // While a popup is shown, entering is ignored unless the trigger has already been
                // triggered.
                if (!(isPopuping && !isTriggerTriggered())) {
                    // Attaches the lazy model on first use and shows the loading indicator.
                    loadLazyModel();
                    if (itemAlign != 0) {
                        boolean isRingHotSpotGroup = this.actor instanceof RingHotspotGroup;
                        // Any non-zero alignment hides the head group. In full view it is shown
                        // again for render mode 0 or a ring group, and a target that is not a ring
                        // group gets a sky box with the other actors paused.
                        headGroup.setEnabled(false);
                        if (itemAlign == 2) {
                            if (scene.getRenderMode() == 0 || isRingHotSpotGroup) {
                                headGroup.setEnabled(true);
                            }
                            if (!isRingHotSpotGroup) {
                                scene.createSkyBox();
                                scene.pauseActors(this.actor);
                            }
                        }
                    }

                    if (itemAlign == 2 && !(this.actor instanceof RingHotspotGroup)) {
                        scene.setShadowPanelEnable(true);
                    }

                    // For hotspot type 20 in full view, the page for a RingData tag is loaded
                    // instead of enabling the target, unless the condition has already fired;
                    // triggerType 1 loads it either way. Here actor is the event parameter, not
                    // the target field, and its tag is read in render mode 0 and its parent's tag
                    // otherwise.
                    if ((mMemberHelper != null ? mMemberHelper.hotspotType : -1) == 20
                            && itemAlign == 2) {
                        if (scene.getRenderMode() == 0) {
                            if (actor.getTag() instanceof RingData) {
                                if (!ConditionManager.getInstance().isTrigger(hotspotId, objectId)
                                        || triggerType == 1) {
                                    RingData ringData = (RingData) actor.getTag();
                                    scene.loadNewPage(ringData);
                                }
                            }
                        } else {
                            if (actor.getParent() != null) {
                                if (actor.getParent().getTag() != null) {
                                    if (!ConditionManager.getInstance().isTrigger(hotspotId, objectId)
                                            || triggerType == 1) {
                                        RingData ringData = (RingData) actor.getParent().getTag();
                                        scene.loadNewPage(ringData);
                                    }
                                }
                            }

                        }
                    } else {
                        // A ring group is marked as clicked before it is enabled.
                        if (this.actor instanceof RingHotspotGroup) {
                            ((RingHotspotGroup) this.actor).setClick(true);
                        }

                        this.actor.setEnabled(true);
                    }

                    if (isSetVideoPause) {
                        if (scene instanceof CreatorNpuPreviewScene) {
                            ((CreatorNpuPreviewScene) scene).getVideoSceneModel().pauseVideo();
                        }
                    }

                    // triggerType 0 fires the condition when showing; the hide paths fire it for
                    // triggerType 1.
                    if (objectId > 0 && triggerType == 0) {
                        ConditionManager.getInstance().onTrigger(hotspotId, objectId);
                    }

                    report(true);
                }
            }
        }
    }

    /**
     * 处理注视事件 ---- 退出一个XActor被注视区域的注视事件
     */
    @Override
    public void onGazeExit(XActor actor) {
        super.onGazeExit(actor);
        // Phones ignore gaze exit, and on phones hiding happens only through onGazeTrigger.
        if (ProductType.isPhone()) { } else {
            if (hotPotDisappearType == 2) {
                // An open popup keeps the content showing.
                if (scene.getAllBaseSceneModel().getPopupView().isPopupShow()) {
                    return;
                }
                // Only targets with alignment 0, or model actors, are hidden on exit; other
                // aligned content is left as it is.
                if (itemAlign == 0 || isModelActor(this.actor)) {
                    // Hides the loading indicator unless its load state is 2 or 3.
                    refreshLoading(false);
                    this.actor.setEnabled(false);
                    // Leaves full view only for model actors in alignment 2, undoing the shadow
                    // panel, paused actors and sky box set on show.
                    if (isModelActor(this.actor) && itemAlign == 2) {
                        scene.setShadowPanelEnable(false);
                        scene.resumeActors();
                        scene.removeSkyBox();
                    }

                    if (isSetVideoPause) {
                        if (scene instanceof CreatorNpuPreviewScene) {
                            ((CreatorNpuPreviewScene) scene).getVideoSceneModel().start();
                        }
                    }

                    if (objectId > 0 && triggerType == 1) {
                        ConditionManager.getInstance().onTrigger(hotspotId, objectId);
                    }

                    report(false);
                }
            }
        }

    }

    /**
     * 处理注视事件 ---- 触发一个XActor响应的事件
     */
    @Override
    public boolean onGazeTrigger(XActor actor) {

        LogUtil.d("onGazeTriggerTest", "actor.isEnabled() = " + this.actor.isEnabled());
        // A trigger the parent class consumed is consumed without toggling. So is a trigger on a
        // device that is neither a phone nor SyncVr that arrives while a popup is shown and before
        // the trigger has triggered.
        if (super.onGazeTrigger(actor)) {
            onConsumeGazeTrigger();
            return true;
        } else {
            if (!ProductType.isPhone() && !ProductType.isSyncVr()) {
                boolean isPopuping = scene.getAllBaseSceneModel().getPopupView().isPopupShow();
                if (isPopuping && !isTriggerTriggered()) {
                    onConsumeGazeTrigger();
                    return true;
                }
            }
        }
        // Hotspot number parsed from the digits that Utils.getNumber extracts from the target's
        // name, used only in phone messages and 0 elsewhere. parseInt throws NumberFormatException
        // if that text is not an integer.
        int isHots = 0;
        if (ProductType.isPhone()) {
            // On phones, a shown centre view consumes the trigger.
            if (scene != null && scene.isShowCenter && !isTriggerTriggered()) {
                onConsumeGazeTrigger();
                return true;
            }
            String name = this.actor.getName();
            isHots = Integer.parseInt(Utils.getNumber(name));
        }

        // With show mode 1, the parent's enabled state also counts, and the target counts as shown
        // only when both it and its parent are enabled.
        boolean parentIsEnable = true;
        boolean isParent = false;
        if (hotPotShowType == 1) {
            isParent = true;
            XActor parent = this.actor.getParent();
            if (parent != null) {
                parentIsEnable = parent.isEnabled();
            }
        }

        // A shown target takes the hide branch and any other target takes the show branch.
        // Example: show mode 1 with the target enabled and the parent disabled takes the show
        // branch, which re-enables the parent.
        if (this.actor.isEnabled() && (!isParent || parentIsEnable)) {

            // Hiding on trigger applies to disappear modes 0 and 1 on every device, and to mode 2
            // only on phones and SyncVr.
            boolean isNeed = this.hotPotDisappearType == 0
                    || this.hotPotDisappearType == 1;
            if (ProductType.isPhone()) {
                isNeed = isNeed || this.hotPotDisappearType == 2;
            } else {
                isNeed = isNeed || (ProductType.isSyncVr() && this.hotPotDisappearType == 2);
            }

            if (isNeed) {
                // Phones send a hotspot message with code 2 (code 1 on show) unless the trigger
                // has triggered. Other devices hide the loading indicator and, in alignment 2,
                // leave full view.
                if (ProductType.isPhone()) {
                    if (!isTriggerTriggered()) {
                        scene.sendMessage(MessageHelper.buildHotpotMessageObject(2,
                                isHots));
                    }

                } else {
                    refreshLoading(false);
                    if (itemAlign == 2) {
                        scene.setShadowPanelEnable(false);
                        scene.resumeActors();
                        scene.removeSkyBox();
                    }
                }

                this.actor.setEnabled(false);
                // A static model's sibling close button in its parent group is hidden along with
                // it; the parent is cast to XActorGroup.
                if (this.actor instanceof XStaticModelActor) {
                    XActorGroup actorGroup = (XActorGroup) this.actor.getParent();
                    if (actorGroup != null) {
                        XImage closeBtn = (XImage) actorGroup.getChild("closeBtn");
                        if (closeBtn != null) {
                            closeBtn.setEnabled(false);
                        }
                    }
                }


                if (isSetVideoPause) {
                    if (scene instanceof CreatorNpuPreviewScene) {
                        ((CreatorNpuPreviewScene) scene).getVideoSceneModel().start();
                    }
                }

                // triggerType 1 fires the condition on hide.
                if (objectId > 0 && triggerType == 1) {
                    ConditionManager.getInstance().onTrigger(hotspotId, objectId);
                }
                report(false);
                onConsumeGazeTrigger();
                return true;
            }
        } else {
            boolean isNeed1 = this.hotPotShowType == 0
                    || this.hotPotShowType == 1;
            if (ProductType.isPhone()) {
                isNeed1 = isNeed1 || this.hotPotShowType == 2;
            } else {
                isNeed1 = isNeed1 || (ProductType.isSyncVr() && this.hotPotShowType == 2);
            }

            if (isNeed1) {
                // With show mode 1 the parent is re-enabled, but parentIsEnable keeps the value
                // read before that. So on phones the target itself is not enabled in this call
                // when the parent was disabled.
                if (isParent && !parentIsEnable) {
                    this.actor.getParent().setEnabled(true);
                }
                if (ProductType.isPhone()) {
                    if (!isTriggerTriggered()) {
                        scene.sendMessage(MessageHelper.buildHotpotMessageObject(1,
                                isHots));
                    }

                    if (itemAlign == 2) {
                        // Phone full view. Hotspot type 20 loads the RingData page from the
                        // parent's tag unless the condition has fired while triggerType is 0, and
                        // other types load centre content from the parent's HotPot tag.
                        if (mMemberHelper != null ? mMemberHelper.hotspotType == 20 : false) {

                            if (actor.getParent() != null) {
                                if (actor.getParent().getTag() != null) {
                                    if (triggerType != 0
                                            || !ConditionManager.getInstance().isTrigger(hotspotId, objectId)) {
                                        RingData ringData = (RingData) actor.getParent().getTag();
                                        scene.loadNewPage(ringData);
                                    }
                                }
                            }

                        } else {
                            if (actor.getParent() != null && actor.getParent().getTag() != null) {
                                HotPotData.HotPot tag = (HotPotData.HotPot) actor.getParent().getTag();
                                scene.loadCenterHotContent(tag);
                            }
                        }
                    } else {
                        if (itemAlign == 1) {
                            headGroup.setEnabled(false);
                        }

                        if (!isParent || parentIsEnable) {
                            this.actor.setEnabled(true);
                        }

                        if (this.actor instanceof XStaticModelActor) {
                            XActorGroup actorGroup = (XActorGroup) this.actor.getParent();
                            if (actorGroup != null) {
                                XImage closeBtn = (XImage) actorGroup.getChild("closeBtn");
                                // The close button is shown only when show mode is not 1.
                                if (closeBtn != null && hotPotShowType != 1) {
                                    closeBtn.setEnabled(true);
                                }
                            }
                        }
                    }
                } else {
                    // Non-phone show, with the same steps as gaze enter.
                    loadLazyModel();
                    if ((mMemberHelper != null ? mMemberHelper.hotspotType : -1) == 20 && itemAlign == 2) {
                        // Loading a ring page returns at once, which skips the full view, the
                        // video pause and the condition trigger below.
                        if (scene.getRenderMode() == 0) {
                            if (actor.getTag() instanceof RingData) {
                                if (!ConditionManager.getInstance().isTrigger(hotspotId, objectId)
                                        || triggerType == 1) {
                                    RingData ringData = (RingData) actor.getTag();
                                    scene.loadNewPage(ringData);
                                    LogUtil.d(TAG, "go new");
                                    report(true);
                                    onConsumeGazeTrigger();
                                    return true;
                                }
                            }
                        } else {
                            if (actor.getParent() != null) {
                                if (actor.getParent().getTag() instanceof RingData) {
                                    if (!ConditionManager.getInstance().isTrigger(hotspotId, objectId)
                                            || triggerType == 1) {
                                        RingData ringData = (RingData) actor.getParent().getTag();
                                        scene.loadNewPage(ringData);
                                        LogUtil.d(TAG, "go new");
                                        report(true);
                                        onConsumeGazeTrigger();
                                        return true;
                                    }
                                }
                            }

                        }
                    } else {

                        if (this.actor instanceof RingHotspotGroup) {
                            ((RingHotspotGroup) this.actor).setClick(true);
                        }

                        this.actor.setEnabled(true);
                    }

                    // Unlike gaze enter, ring groups also get the shadow panel, sky box and paused
                    // actors here; only re-enabling the head group depends on render mode 0.
                    if (itemAlign != 0) {
                        headGroup.setEnabled(false);
                        if (itemAlign == 2) {
                            scene.setShadowPanelEnable(true);

                            if (scene.getRenderMode() == 0) {
                                headGroup.setEnabled(true);
                            }
                            scene.createSkyBox();
                            scene.pauseActors(this.actor);
                        }
                    }
                }

                if (isSetVideoPause) {
                    if (scene instanceof CreatorNpuPreviewScene) {
                        ((CreatorNpuPreviewScene) scene).getVideoSceneModel().pauseVideo(true);
                    }
                }

                if (objectId > 0 && triggerType == 0) {
                    ConditionManager.getInstance().onTrigger(hotspotId, objectId);
                }
                report(true);
                onConsumeGazeTrigger();
                return true;
            }
        }
        // Reached when the current mode is not handled by a trigger on this device. For example,
        // disappear mode 2 on a non-SyncVr headset is hidden by gaze exit instead.
        return false;
    }

    /**
     * Registers a model to attach on first show together with its loading indicator, and clears
     * hasAddModel so the next loadLazyModel attaches it.
     */
    public void setLazyLoadModel(XModelActor modelActor, XActor mLoad) {
        this.modelActor = modelActor;
        this.mLoadingActor = mLoad;
        hasAddModel = false;
    }

    /***
     * 作用 : 如果设置了懒加载Model，在用户触发时，执行addChild的Model操作
     */
    private void loadLazyModel() {
        // Attaches at most once per registration and needs the target to be an XActorGroup for the
        // cast. The model is added disabled, and the loading indicator is refreshed on every call.
        if (modelActor != null && !hasAddModel) {
            hasAddModel = true;
            ((XActorGroup) actor).addChild(modelActor);
            modelActor.setEnabled(false);
        }
        refreshLoading(true);
    }

    /***
     * 刷新Loading状态
     */
    private void refreshLoading(boolean isActive) {
        // Acts only when the indicator's tag is a LoadingStateTag, and load states 2 and 3 leave
        // the indicator as it is.
        if (mLoadingActor != null && mLoadingActor.getTag() instanceof ModelHotspotHelper.LoadingStateTag) {
            ModelHotspotHelper.LoadingStateTag state = (ModelHotspotHelper.LoadingStateTag) mLoadingActor.getTag();
            if (state.getLoadState() != 2 && state.getLoadState() != 3) {
                mLoadingActor.setEnabled(isActive);
            }
        }
    }

}
