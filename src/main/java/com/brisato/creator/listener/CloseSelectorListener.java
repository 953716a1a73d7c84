/*
 * Closes a selector group when its close control is gaze-triggered and restores the group's
 * header. On phone, it removes the group (unless displayAlign is 2) and sends a hotspot message
 * carrying hotId. Elsewhere, non-global selectors remove either the shadow panel or the group and
 * make the header selectable again. The centered case (displayAlign 2) then closes the component
 * by sceneId on phone, or resumes actors and removes the sky box elsewhere.
 */
package com.brisato.creator.listener;

import com.brisato.creator.scene.CreatorAllBaseScene;
import com.brisato.creator.scene.CreatorBaseScene;
import com.brisato.creator.utils.ProductType;

import ralvaren.udp.core.utils.MessageHelper;

import x.core.listener.IXActorEventListener;
import x.core.ui.XActor;
import x.core.ui.XActorGroup;
import x.core.ui.XBaseScene;

public class CloseSelectorListener implements IXActorEventListener {

    public XBaseScene baseScene;

    public XActorGroup group;

    /**
     * When true, the header sub-group is left disabled after closing.
     */
    public boolean isEvent;

    /**
     * The value 2 marks the centered case: the shadow panel or component is closed instead of the
     * group being removed.
     */
    public int displayAlign;

    public String sceneId;

    /**
     * Sent in the phone message. It is 0 unless the sceneId constructor is used.
     */
    public int hotId;

    /**
     * When true on non-phone, removal and the header restore are skipped, and only the
     * displayAlign 2 teardown runs.
     */
    public boolean isGlobal;

    public CloseSelectorListener(XBaseScene baseScene, XActorGroup group) {
        this.baseScene = baseScene;
        this.group = group;
    }

    public CloseSelectorListener(XBaseScene baseScene, XActorGroup group, boolean isEvent, int displayAlign) {
        this.baseScene = baseScene;
        this.group = group;
        this.isEvent = isEvent;
        this.displayAlign = displayAlign;
    }

    public CloseSelectorListener(XBaseScene baseScene, XActorGroup group, boolean isEvent, int displayAlign, String sceneId,
                                 int hotId) {
        this(baseScene, group, isEvent, displayAlign);
        this.sceneId = sceneId;
        this.hotId = hotId;
    }

    public CloseSelectorListener(XBaseScene baseScene, XActorGroup group, boolean isEvent, int displayAlign, boolean isGlobal) {
        this(baseScene, group, isEvent, displayAlign);
        this.isGlobal = isGlobal;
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
        // A trigger during a drag returns false and closes nothing. A consumed key-down returns
        // true, also without closing anything.
        if (baseScene instanceof CreatorAllBaseScene) {
            if (((CreatorAllBaseScene) baseScene).getBaseSceneModel() != null
                    && ((CreatorAllBaseScene) baseScene).getBaseSceneModel().isDragging()) {
                return false;
            }
            if (((CreatorAllBaseScene) baseScene).isOnKeyDownConsume) {
                return true;
            }
        }
        // With no scene or group, nothing can be removed, so the trigger is reported as unhandled
        // (false).
        if (baseScene != null && group != null) {
            if (ProductType.isPhone()) {
                // For displayAlign 2, the group is not removed here; closeComponent(sceneId) below
                // runs instead.
                if (displayAlign != 2) {
                    ((CreatorBaseScene) baseScene).removeComponent(group);
                }
                try {
                    ((CreatorBaseScene) baseScene).sendMessage(MessageHelper.buildHotpotMessageObject(4, hotId));
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }

                XActorGroup stateGroup = (XActorGroup) group.getChild("headGroup");
                if (stateGroup != null) {
                    if (!isEvent) {
                        stateGroup.setEnabled(true);
                    }
                }
            } else {
                if (!isGlobal) {
                    // In render mode 0, centered content was placed on the shadow panel. That
                    // panel is removed and disabled instead of the group.
                    if (((CreatorBaseScene) baseScene).getRenderMode() == 0 && displayAlign == 2) {
                        ((CreatorBaseScene) baseScene).removeComponent(((CreatorBaseScene) baseScene).getShadowPanel());
                        ((CreatorBaseScene) baseScene).setShadowPanelEnable(false);
                    } else {
                        ((CreatorBaseScene) baseScene).removeComponent(group);
                    }
                    // Besides showing the header again, its selection is re-enabled so it can be
                    // gazed at after the close.
                    XActorGroup stateGroup = (XActorGroup) group.getChild("headGroup");
                    if (stateGroup != null) {
                        if (!isEvent) {
                            stateGroup.setEnabled(true);
                            if (!stateGroup.isEnableSelection()) {
                                stateGroup.setEnableSelection(true);
                            }
                        }
                    }
                }


            }
            // Runs after the platform-specific removal, so the centered teardown comes last on
            // both phone and non-phone.
            if (displayAlign == 2) {
                if (ProductType.isPhone()) {
                    ((CreatorBaseScene) baseScene).closeComponent(sceneId);
                } else {
                    ((CreatorBaseScene) baseScene).resumeActors();
                    ((CreatorBaseScene) baseScene).removeSkyBox();
                }
            }
            return true;
        }

        return false;
    }
}
