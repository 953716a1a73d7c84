/*
 * Closes a hotspot's displayed content when its close control is gaze-triggered, and restores the
 * surrounding scene state. The constructors all feed one set of public fields, so any field a
 * constructor skips keeps its default of 0, false or null. onGazeTrigger reads those fields to
 * choose its steps: hide or detach the actor, re-enable the header and selection state, stop
 * media, notify peers or hide the shadow panel, fire a condition trigger, and finally report the
 * click. Many steps cast the scene to CreatorBaseScene without checking, so the scene passed in is
 * expected to be one.
 */
package com.brisato.creator.listener;

import com.brisato.creator.data.manager.ConditionManager;
import com.brisato.creator.model.HotspotGroupHelper;
import com.brisato.creator.report.ReportManager;
import com.brisato.creator.scene.CreatorAllBaseScene;
import com.brisato.creator.scene.CreatorBaseScene;
import com.brisato.creator.utils.LogUtil;
import com.brisato.creator.utils.ProductType;
import com.brisato.creator.utils.Utils;
import com.brisato.creator.view.AutoPlayGroup;

import java.util.List;

import ralvaren.udp.core.utils.MessageHelper;

import x.core.listener.IXActorEventListener;
import x.core.ui.XActor;
import x.core.ui.XActorGroup;
import x.core.ui.XBaseScene;
import x.core.ui.XImage;
import x.core.ui.XPanel;
import x.core.ui.XStaticModelActor;

public class CloseActorListener implements IXActorEventListener {

    /**
     * In onGazeTrigger, 5 stops audio and 4 stops video; any other value stops neither.
     */
    public int type;

    public XBaseScene scene;

    public XActor actor;

    public XActorGroup group;

    /**
     * A non-zero value re-enables the group's "headGroup" child on close. The value 2 also closes
     * centered content on phone, or resumes actors and removes the sky box elsewhere.
     */
    public int itemAlign = 0;

    public boolean isSetVideoPause;

    /**
     * When true, the phone path skips sending the hotspot message. Only setTrigger changes it
     * after construction.
     */
    public boolean isTrigger;

    public MemberHelper mMemberHelper;

    /**
     * Passed as-is to closeCenterContent or closeCenterHot when itemAlign is 2. Only the
     * String-taking constructors set it, so it is null otherwise.
     */
    public String hotPotId;

    /**
     * Used for the condition trigger and the report. It stays 0 unless a constructor assigns it.
     */
    public int hotspotId;

    public int objectId;

    /**
     * Only the value 1, together with objectId > 0, fires ConditionManager.onTrigger.
     */
    public int triggerType;

    /**
     * Decides between closeCenterContent and closeCenterHot, and keeps the shadow panel and sky
     * box untouched on non-phone closes.
     */
    public boolean isSelectorActor;

    public CloseActorListener(XBaseScene scene, int type, XActor actor,
                              XActorGroup group, int itemAlign,
                              boolean isSetVideoPause, String hotPotId, int triggerType, int objectId, MemberHelper mMemberHelper) {

        this(scene, type, actor, group, itemAlign, mMemberHelper);
        this.isSetVideoPause = isSetVideoPause;
        this.hotPotId = hotPotId;
        // hotPotId must be a decimal integer string: "12" gives hotspotId 12. A null or
        // non-numeric value throws NumberFormatException, so construction fails.
        this.hotspotId = Integer.parseInt(hotPotId);
        this.triggerType = triggerType;
        this.objectId = objectId;
    }

    public CloseActorListener(XBaseScene scene, int type, XActor actor,
                              XActorGroup group, int itemAlign,
                              boolean isSetVideoPause, String hotPotId, int triggerType, int objectId, boolean isSelectorActor,
                              MemberHelper mMemberHelper) {

        this(scene, type, actor, group, itemAlign, isSetVideoPause, hotPotId, triggerType, objectId, mMemberHelper);
        this.isSelectorActor = isSelectorActor;
    }

    public CloseActorListener(XBaseScene scene, int type, XActor actor,
                              XActorGroup group, int itemAlign,
                              boolean isSetVideoPause, int hotspotId, int triggerType, int objectId, MemberHelper mMemberHelper) {

        this(scene, type, actor, group, itemAlign, isSetVideoPause, mMemberHelper);
        this.hotspotId = hotspotId;
        this.triggerType = triggerType;
        this.objectId = objectId;
    }

    public CloseActorListener(XBaseScene scene, int type, XActor actor,
                              XActorGroup group, int itemAlign,
                              boolean isSetVideoPause, int hotspotId, int triggerType, int objectId, boolean isSelectorActor,
                              MemberHelper mMemberHelper) {
        this(scene, type, actor, group, itemAlign, isSetVideoPause, hotspotId, triggerType, objectId, mMemberHelper);
        this.isSelectorActor = isSelectorActor;
    }

    public CloseActorListener(XBaseScene scene, int type, XActor actor,
                              XActorGroup group, int itemAlign,
                              boolean isSetVideoPause, MemberHelper mMemberHelper) {

        this(scene, type, actor, group, itemAlign, mMemberHelper);
        this.isSetVideoPause = isSetVideoPause;
    }

    public CloseActorListener(XBaseScene scene, int type, XActor actor,
                              XActorGroup group, int itemAlign,
                              boolean isSetVideoPause, boolean isSelectorActor, MemberHelper mMemberHelper) {
        this(scene, type, actor, group, itemAlign, isSetVideoPause, mMemberHelper);
        this.isSelectorActor = isSelectorActor;
    }

    /**
     * Core constructor that all the longer variants reach through this(...). It assigns only the
     * shared fields; the caller then fills in the rest.
     */
    public CloseActorListener(XBaseScene scene, int type, XActor actor,
                              XActorGroup group, int itemAlign,
                              MemberHelper mMemberHelper) {
        this.scene = scene;
        this.type = type;
        this.actor = actor;
        this.group = group;
        this.itemAlign = itemAlign;
        this.mMemberHelper = mMemberHelper;
    }

    public CloseActorListener(XBaseScene scene, int type, XActor actor,
                              XActorGroup group, boolean isSelectorActor) {

        this(scene, type, actor, group);
        this.isSelectorActor = isSelectorActor;
    }

    /**
     * Leaves itemAlign at 0 and mMemberHelper null, so onGazeTrigger skips the headGroup restore
     * and report() does nothing.
     */
    public CloseActorListener(XBaseScene scene, int type, XActor actor,
                              XActorGroup group) {
        this.scene = scene;
        this.type = type;
        this.actor = actor;
        this.group = group;
    }

    @Override
    public void onAnimation(XActor actor, boolean isAnimating) {

    }

    @Override
    public void onGazeEnter(XActor actor) {

    }

    @Override
    public void onGazeExit(XActor component) {

    }

    @Override
    public boolean onGazeTrigger(XActor component) {
        // While the scene is consuming a key-down, the trigger is claimed as handled (true) but
        // nothing is closed or reported.
        if (scene instanceof CreatorAllBaseScene) {
            if (((CreatorAllBaseScene) scene).isOnKeyDownConsume) {
                return true;
            }
        }
        if (!ProductType.isPhone()) {
            HotspotGroupHelper.resetSelectorGroupSize(group);
        }

        if (itemAlign != 0) {
            // On close, the group's header sub-group is shown again. Only this step and the steps
            // that follow change visible state.
            XActorGroup headGroup = (XActorGroup) group.getChild("headGroup");
            if (headGroup != null) {
                headGroup.setEnabled(true);
            }
        }

        if (ProductType.isBasicVr()) {
            resetComponentState(group);
        }

        LogUtil.d("onGazeTriggerTest", "actorName = " + actor.getName() + " actor = " + actor);

        // Web view actors are detached from the group and the popup view is told about the
        // removal, while all other actors are only disabled. If group is null, a web view actor is
        // left as it is.
        if (actor.getName().contains("webViewGroup")) {
            if (group != null) {
                group.removeChild(actor);
                if (scene instanceof CreatorAllBaseScene) {
                    ((CreatorAllBaseScene) scene).getAllBaseSceneModel().getPopupView()
                            .checkChildRemoveWhenClose(actor);
                }
            }
        } else {
            actor.setEnabled(false);
        }
        if (actor instanceof XStaticModelActor) {
            // A static model close button is expected to sit in a parent group that also holds an
            // XImage named "closeBtn". That image is hidden together with it.
            XActorGroup closeBtnGroup = (XActorGroup) actor.getParent();
            if (closeBtnGroup != null) {
                XImage closeBtn = (XImage) closeBtnGroup.getChild("closeBtn");
                if (closeBtn != null) {
                    closeBtn.setEnabled(false);
                }
            }
        }
        if (ProductType.isPhone()) {
            int tmpHotpotId = 0;
            String tmpActorName = actor.getName();
            // The hotspot id here comes from the actor's name rather than from the fields.
            // Whatever Utils.getNumber returns is passed to Integer.parseInt, so a non-numeric
            // result throws out of the handler.
            tmpHotpotId = Integer.parseInt(Utils.getNumber(tmpActorName));
            if (!isTrigger()) {
                ((CreatorBaseScene) scene).sendMessage(MessageHelper.buildHotpotMessageObject(4, tmpHotpotId));
            }
        } else {
            // The shadow panel is hidden only in render mode 0 and only when the closed content is
            // not a selector.
            if (((CreatorBaseScene) scene).getRenderMode() == 0 && !isSelectorActor) {
                ((CreatorBaseScene) scene).setShadowPanelEnable(false);
            }
        }
        if (actor instanceof AutoPlayGroup) {
            ((AutoPlayGroup) actor).stopAutoPlay();
        }
        // Centered content (itemAlign 2) needs extra teardown beyond hiding the actor.
        if (itemAlign == 2) {
            if (ProductType.isPhone()) {
                if (isSelectorActor) {
                    ((CreatorBaseScene) scene).closeCenterContent(hotPotId);
                } else {
                    ((CreatorBaseScene) scene).closeCenterHot(hotPotId);
                }
            } else {
                if (!isSelectorActor) {
                    ((CreatorBaseScene) scene).resumeActors();
                    ((CreatorBaseScene) scene).removeSkyBox();
                }
            }
        }

        // type 5 is audio, type 4 is video
        if (type == 5) {
            if (scene instanceof CreatorBaseScene) {
                ((CreatorBaseScene) scene).stopAudio();
            }
        } else if (type == 4) {
            if (scene instanceof CreatorBaseScene) {
                ((CreatorBaseScene) scene).stopVideo();
            }
        }
        // A condition fires only for a positive objectId combined with triggerType 1. For example,
        // objectId 3 with triggerType 1 calls onTrigger(hotspotId, 3), but objectId 0 never
        // triggers.
        if (objectId > 0 && triggerType == 1) {
            ConditionManager.getInstance().onTrigger(hotspotId, objectId);
        }
        // Reporting happens last, after every close step has run.
        report();
        return true;
    }

    private void report() {
        // Without a MemberHelper there is no name or type to send, so nothing is reported. The
        // fixed false argument is passed on every close.
        if (mMemberHelper != null) {
            ReportManager.getInstance().hotspotClick(hotspotId, mMemberHelper.hotspotName
                    , mMemberHelper.hotspotType, false, mMemberHelper.isGlobal);
        }
    }

    /**
     * Turns selection back on for each direct child of the group. Off phone, it also does so for
     * each child of a child named "selectorPanel", which must be an XPanel. Deeper descendants are
     * not visited.
     */
    private void resetComponentState(XActorGroup group) {
        if (group == null)
            return;
        List<XActor> children = group.getChildren();
        if (children != null && children.size() > 0) {
            int size = children.size();
            for (int i = 0; i < size; i++) {
                XActor child = children.get(i);
                if (!ProductType.isPhone()) {
                    if ("selectorPanel".equals(child.getName())) {
                        XPanel selectorPanel = (XPanel) child;
                        List<XActor> selectorChildren = selectorPanel.getChildren();
                        if (selectorChildren != null && selectorChildren.size() > 0) {
                            for (XActor item : selectorChildren) {
                                if (item.isEnableSelection()) {
                                    // Children already selectable are skipped, so only disabled
                                    // ones get a setter call.
                                    continue;
                                }
                                item.setEnableSelection(true);
                            }
                        }
                    }
                }
                if (child.isEnableSelection()) {
                    continue;
                }
                child.setEnableSelection(true);
            }
        }
    }

    public boolean isTrigger() {
        return isTrigger;
    }

    public void setTrigger(boolean trigger) {
        isTrigger = trigger;
    }

    /**
     * Carries the hotspot name, type and global flag that report() forwards. build() fills all
     * three at once.
     */
    public static class MemberHelper {

        public boolean isGlobal;
        public int hotspotType;
        public String hotspotName;

        public static MemberHelper build(boolean isGlobal, int hotspotType, String hotspotName) {
            MemberHelper helper = new MemberHelper();
            helper.isGlobal = isGlobal;
            helper.hotspotType = hotspotType;
            helper.hotspotName = hotspotName;

            return helper;
        }
    }
}
