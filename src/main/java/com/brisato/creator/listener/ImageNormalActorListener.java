/*
 * Drives an image hotspot's show and hide cycle from gaze events. A gaze trigger toggles the image
 * group between shown and hidden, and on non-phone products gaze enter and exit can show or hide
 * it on hover when the show or disappear type is 2. Showing enables the actor, starts its
 * autoplay, may pause the scene video, and with itemAlign 2 adds a sky box and pauses actors;
 * hiding reverses these steps. Phones instead send hotpot messages carrying a number taken from
 * the actor's name. Each toggle reports the new state and, for a positive objectId, passes the
 * hotspot to ConditionManager.
 */
package com.brisato.creator.listener;

import com.brisato.creator.data.HotPotData;
import com.brisato.creator.data.manager.ConditionManager;
import com.brisato.creator.scene.CreatorAllBaseScene;
import com.brisato.creator.scene.CreatorBaseScene;
import com.brisato.creator.scene.CreatorNpuPreviewScene;
import com.brisato.creator.utils.ProductType;
import com.brisato.creator.utils.Utils;
import com.brisato.creator.view.AutoPlayGroup;

import ralvaren.udp.core.utils.MessageHelper;

import x.core.ui.XActor;
import x.core.ui.XActorGroup;

/**
 * 图片Actor侦听器
 */
public class ImageNormalActorListener extends NewNormalActorListener {

    /**
     * Sets which values let a trigger show the image. With 1, the parent's enabled state also
     * decides the toggle. With 2, gaze enter shows the image on non-phone products.
     */
    public int hotPotShowType;
    /**
     * Sets which values let a trigger hide the image. With 2, gaze exit also hides it on non-phone
     * products, but only when itemAlign is 0.
     */
    public int hotPotDisappearType;
    public HotPotData.HotspotTriggerEffect hotspotTriggerEffect;
    /**
     * When true, showing the image pauses the video of a CreatorNpuPreviewScene, and hiding it
     * starts that video again.
     */
    public boolean isSetVideoPause;

    public ImageNormalActorListener(CreatorAllBaseScene scene, XActorGroup actor, int hotPotShowType, int hotPotDisappearType, XActorGroup headGroup,
                                    long hotPotGroupId, String hotPotGroupName, int itemAlign,
                                    HotPotData.HotspotTriggerEffect hotspotTriggerEffect, MemberHelper helper) {
        super(scene, headGroup, hotPotGroupId, hotPotGroupName, hotspotTriggerEffect, helper);
        this.actor = actor;
        this.hotPotShowType = hotPotShowType;
        this.hotPotDisappearType = hotPotDisappearType;
        this.itemAlign = itemAlign;
    }

    /**
     * Adds the video pause flag on top of the main constructor.
     */
    public ImageNormalActorListener(CreatorAllBaseScene scene, XActorGroup actor,int hotPotShowType, int hotPotDisappearType, XActorGroup headGroup,
                                     long helpid, String helpname, int itemAlign, HotPotData.HotspotTriggerEffect hotspotTriggerEffect,boolean isSetVideoPause,MemberHelper helper){
        this(scene,actor,hotPotShowType,hotPotDisappearType,headGroup,helpid,helpname,itemAlign,hotspotTriggerEffect,helper);
        this.isSetVideoPause = isSetVideoPause;
    }


    /**
     * Adds the hotspot id, trigger type and object id. A positive objectId makes ConditionManager
     * fire on show when triggerType is 0 and on hide when it is 1.
     */
    public ImageNormalActorListener(CreatorAllBaseScene scene, XActorGroup actor,int hotPotShowType, int hotPotDisappearType, XActorGroup headGroup,
                                     long helpid, String helpname, int itemAlign, HotPotData.HotspotTriggerEffect hotspotTriggerEffect,boolean isSetVideoPause,int mHotspotId,int triggerType, int objectId,MemberHelper helper){
        this(scene,actor,hotPotShowType, hotPotDisappearType, headGroup,
                helpid,  helpname,  itemAlign,  hotspotTriggerEffect, isSetVideoPause, helper);
        this.hotspotId = mHotspotId;
        this.triggerType = triggerType;
        this.objectId = objectId;
    }

    /**
     * Sets its fields directly, passing no group id, name, trigger effect or helper to the parent.
     * It does not set itemAlign, objectId or triggerType.
     */
    public ImageNormalActorListener(CreatorBaseScene scene, XActorGroup actor, int hotPotShowType, int hotPotDisappearType, XActorGroup headGroup) {
        this.scene = scene;
        this.actor = actor;
        this.hotPotShowType = hotPotShowType;
        this.hotPotDisappearType = hotPotDisappearType;
        this.headGroup = headGroup;
    }

    @Override
    public void onAnimation(XActor actor, boolean isEnter) {

    }

    /**
     * Returns the image carousel to its first item. It uses the arrow listener on a child named
     * left when there is one, otherwise the group itself if it is an AutoPlayGroup. Requires actor
     * to be an XActorGroup.
     */
    private void resetIndex() {
        XActor actor = ((XActorGroup) this.actor).getChild("left");
        if (actor != null && actor.getEventListener() instanceof ArrowActorListener) {
            ArrowActorListener arrowActorListener = (ArrowActorListener) actor.getEventListener();
            if (arrowActorListener != null) {
                arrowActorListener.setCurrentIndex(0);
            }
        } else {
            if (this.actor instanceof AutoPlayGroup) {
                ((AutoPlayGroup) this.actor).resetIndex();
            }
        }

    }

    @Override
    public boolean onGazeTrigger(XActor eventTarget) {
        // Each early return here consumes the gaze without toggling: the parent class handled it,
        // a popup is open on a non-phone product, or a phone shows center content whose trigger
        // has not fired yet.
        if(super.onGazeTrigger(eventTarget)){
            onConsumeGazeTrigger();
            return true;
        }
        if (!ProductType.isPhone() && scene.getAllBaseSceneModel().getPopupView().isPopupShow()) {
            onConsumeGazeTrigger();
            return true;
        }
        if(ProductType.isPhone() && null != scene && scene.isShowCenter && !isTriggerTriggered()){
            onConsumeGazeTrigger();
            return true;
        }

        int itemId = 0;
        if (ProductType.isPhone()) {
            // Only phones use the item number, which goes into the hotpot message; parseInt throws
            // if the extracted text is not a number.
            itemId = Integer.parseInt(Utils.getNumber(actor.getName()));
        }
        boolean grabItemClick = true;
        boolean itemEnabled = true;
        // With show type 1, the image counts as shown only while both actor and parent are
        // enabled. For example, an enabled actor with a disabled parent takes the show branch,
        // which then re-enables the parent.
        if (hotPotShowType == 1) {
            XActor parent = actor.getParent();
            if (parent != null) {
                itemEnabled = parent.isEnabled();
            }
            grabItemClick = false;
        }
        // The enabled state serves as the open flag: an enabled actor is treated as shown and gets
        // hidden, and any other case gets shown.
        if (actor.isEnabled() && (grabItemClick || itemEnabled)) {
            boolean resp = false;
            if (ProductType.isPhone()) {
                // Phones accept disappear types 0, 1 and 2, while other products accept 2 only
                // under synced VR.
                if (hotPotDisappearType == 0 || hotPotDisappearType == 2 || hotPotDisappearType == 1) {
                    resp = true;
                }
            } else {
                if (hotPotDisappearType == 0 || hotPotDisappearType == 1 || ((ProductType.isSyncVr() && hotPotDisappearType == 2))) {
                    resp = true;
                }
            }

            if (resp) {
                actor.setEnabled(false);
                if (ProductType.isPhone()) {
                    // Sends hotpot message code 2 with the item number, unless the trigger has
                    // already fired.
                    if( ! isTriggerTriggered())
                    scene.sendMessage(MessageHelper.buildHotpotMessageObject(2, itemId));
                } else {
                    if (itemAlign != 0) {
                        // With itemAlign 2, hiding undoes the show setup: the shadow panel goes
                        // off, the head group goes off in render mode 0, the sky box is removed
                        // and actors resume.
                        if (itemAlign == 2) {
                            scene.setShadowPanelEnable(false);
                            if (scene.getRenderMode() == 0) {
                                headGroup.setEnabled(false);
                            }
                            scene.removeSkyBox();
                            scene.resumeActors();
                        }
                    }
                }
                ((AutoPlayGroup) actor).stopAutoPlay();
                if (isSetVideoPause) {
                    if (scene instanceof CreatorNpuPreviewScene) {
                        ((CreatorNpuPreviewScene) scene).getVideoSceneModel().start();
                    }
                }
                // The hide side fires the condition only for triggerType 1; the show side uses 0.
                if (objectId > 0 && triggerType == 1) {
                    ConditionManager.getInstance().onTrigger(hotspotId, objectId);
                }
                report(false);
                onConsumeGazeTrigger();
                return true;
            }
        } else {
            boolean resp = false;
            if (ProductType.isPhone()) {
                if (hotPotShowType == 0 || hotPotShowType == 2 || hotPotShowType == 1) {
                    resp = true;
                }
            } else {
                if (hotPotShowType == 0 || hotPotShowType == 1 || (ProductType.isSyncVr() && hotPotShowType == 2)) {
                    resp = true;
                }
            }

            if (resp) {
                // The carousel restarts from its first item, except on phones with itemAlign 2,
                // which load center content instead.
                if (!ProductType.isPhone() || itemAlign != 2) {
                    resetIndex();
                }
                // Re-enables the parent that show type 1 found disabled, so the next trigger sees
                // both enabled and hides.
                if (!grabItemClick && !itemEnabled) {
                    actor.getParent().setEnabled(true);
                }
                if (ProductType.isPhone()) {
                    if(!isTriggerTriggered()){
                        // Message code 1 marks the show, and it is skipped once the trigger has
                        // fired.
                        scene.sendMessage(MessageHelper.buildHotpotMessageObject(1, itemId));
                    }
                    // On phones, itemAlign 2 loads the HotPot held as the tag of the target's
                    // parent into the center view and leaves the actor's enabled state unchanged.
                    if (itemAlign == 2) {
                        if (eventTarget.getParent() != null && eventTarget.getParent().getTag() != null){
                            scene.loadCenterHotContent((HotPotData.HotPot) eventTarget.getParent().getTag());
                        }
                    } else {
                        if (itemAlign == 1) {
                            headGroup.setEnabled(false);
                        }
                        actor.setEnabled(true);
                    }
                } else {
                    if (itemAlign == 2) {
                        scene.setShadowPanelEnable(true);
                    }
                    actor.setEnabled(true);
                    // Any nonzero itemAlign disables the head group. With itemAlign 2, the head
                    // group is re-enabled in render mode 0, a sky box is created and pauseActors
                    // is given this actor.
                    if (itemAlign != 0) {
                        headGroup.setEnabled(false);
                        if (itemAlign == 2) {
                            if (scene.getRenderMode() == 0) {
                                headGroup.setEnabled(true);
                            }
                            scene.createSkyBox();
                            scene.pauseActors(actor);
                        }
                    }
                }
                ((AutoPlayGroup) actor).startAutoPlay();
                // The trigger pauses the preview video with pauseVideo(true), whereas gaze enter
                // calls pauseVideo() with no argument.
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
        return false;
    }

    @Override
    public void onGazeEnter(XActor eventTarget) {
        super.onGazeEnter(eventTarget);
        // Hover showing is ignored while the scene is dragging.
        if (scene != null && scene.getBaseSceneModel() != null && scene.getBaseSceneModel().isDragging()) {
            return;
        }
        if (!ProductType.isPhone()) {
            // Show type 2 shows the image on gaze enter on non-phone products. It repeats the
            // trigger's non-phone show steps, but without re-enabling the parent.
            if(hotPotShowType == 2){//不是手机
                if (scene.getAllBaseSceneModel().getPopupView().isPopupShow()) {
                    return;
                }
                resetIndex();
                if (itemAlign != 0) {
                    headGroup.setEnabled(false);
                    if (itemAlign == 2) {
                        if(scene.getRenderMode() == 0){
                            headGroup.setEnabled(true);
                        }
                        scene.createSkyBox();
                        scene.pauseActors(actor);
                    }
                }
                if(itemAlign == 2){
                    scene.setShadowPanelEnable(true);
                }
                actor.setEnabled(true);
                 ((AutoPlayGroup) actor).startAutoPlay();
                 if(isSetVideoPause){
                     if(scene instanceof CreatorNpuPreviewScene){
                         ((CreatorNpuPreviewScene)scene).getVideoSceneModel().pauseVideo();
                     }
                 }
                if(objectId > 0 && triggerType == 0){
                    ConditionManager.getInstance().onTrigger(hotspotId, objectId);
                }
                report(true);
            }
        }
    }

    @Override
    public void onGazeExit(XActor eventTarget) {
        super.onGazeExit(eventTarget);
        if (!ProductType.isPhone()) {
            // Disappear type 2 hides the image on gaze exit on non-phone products, but only for
            // itemAlign 0; other alignments stay open until a trigger hides them.
            if(hotPotDisappearType == 2){//不是手机
                if (scene.getAllBaseSceneModel().getPopupView().isPopupShow()) {
                    return;
                }
                if (itemAlign == 0) {
                    actor.setEnabled(false);
                    ((AutoPlayGroup) actor).stopAutoPlay();
                    if(isSetVideoPause){
                        if(scene instanceof CreatorNpuPreviewScene){
                            ((CreatorNpuPreviewScene)scene).getVideoSceneModel().start();
                        }
                    }
                    if(objectId > 0 && triggerType == 1){
                        ConditionManager.getInstance().onTrigger(hotspotId, objectId);
                    }
                    report(false);
                }
            }
        }
    }
}
