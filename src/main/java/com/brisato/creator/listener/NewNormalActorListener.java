/*
 * Drives the look and sound of one scene hotspot as the user gazes at it and triggers it. On
 * products other than phones, gaze enter swaps the idle image for an effect image, enlarges it and
 * plays a hover sound; gaze exit reverses these steps. A trigger runs a scale pop, a crossfade
 * from the effect image back to the original, and a click sound. The constructor turns a
 * HotspotTriggerEffect into flags, multipliers and paths resolved through the scene, then looks up
 * the two named image children of headGroup and records their sizes as the base that hover scaling
 * multiplies and exit restores. On phones, gaze events only register or clear the scene's drag
 * target. report() sends the hotspot identity to ReportManager.
 */
package com.brisato.creator.listener;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.text.TextUtils;
import android.view.KeyEvent;

import com.brisato.creator.data.HotPotData;
import com.brisato.creator.report.ReportManager;
import com.brisato.creator.scene.CreatorAllBaseScene;
import com.brisato.creator.utils.CreatorHelper;
import com.brisato.creator.utils.GazeEventHelper;
import com.brisato.creator.utils.LogUtil;
import com.brisato.creator.utils.ProductType;
import com.brisato.creator.utils.SoundPoolUtils;

import x.core.listener.IXActorEventListener;
import x.core.ui.XActor;
import x.core.ui.XActorGroup;
import x.core.ui.XImage;
import x.core.ui.animation.XScaleAnimation;

/**
 * Most state sits in public fields that other code can set directly as well as through the setters
 * at the end.
 */
public class NewNormalActorListener implements IXActorEventListener {

    public static final int STATUS_IDLE = 0; // idle state
    public static final int STATUS_GAZE = 1; // hover state
    public static final int STATUS_CLICK = 2; // click state

    @Override
    public void onAnimation(XActor actor, boolean isShow) {

    }

    public int mCurrentStatus = STATUS_IDLE;

    public CreatorAllBaseScene scene;
    public XActorGroup headGroup;
    /**
     * Only the value 1 has an effect: on non-phone products it prepares a pop animation, and
     * onGazeTrigger plays it on the triggered actor.
     */
    public long clickLarger;

    public int visibility;

    // whether draggable
    public boolean canDrag = false;

    // whether open or not
    public boolean isOpen;

    // drag type
    public int dragType;

    // Indicate if it is a trigger - type control
    public boolean isAreaTrigger;

    // Indicates whether the trigger has been triggered - trigger type under control
    public boolean isTriggerTriggered;

    public XActor actor;

    public MemberHelper mMemberHelper;

    public String previousImageName;

    /**
     * Holds the hotspot identity that report() passes to ReportManager.
     */
    public static class MemberHelper {
        public boolean isGlobal;
        public int hotspotType;
        public String hotspotName;

        public static MemberHelper build(boolean isGlobal, int hotspotType, String hotspotName) {
            MemberHelper memberHelper = new MemberHelper();
            memberHelper.isGlobal = isGlobal;
            memberHelper.hotspotType = hotspotType;
            memberHelper.hotspotName = hotspotName;
            return memberHelper;
        }
    }

    public NewNormalActorListener() {
    }

    /**
     * headGroup must be non-null, because checkChild reads it before anything else. The child
     * sizes are recorded here, before any effect scaling, so they serve as the base size.
     */
    public NewNormalActorListener(CreatorAllBaseScene scene2, XActorGroup headGroup2, long clickLarger2, String soundPath,
                                  HotPotData.HotspotTriggerEffect effect, MemberHelper memberHelper) {

        scene = scene2;
        headGroup = headGroup2;
        clickLarger = clickLarger2;
        this.soundPath = soundPath;
        mMemberHelper = memberHelper;
        // Default pop from 1.4x to 1.0x over 100 ms. A scale-click effect replaces it at 142 with
        // its own multiplier and a 200 ms duration.
        if (!ProductType.isPhone() && clickLarger == 1) {
            scaleAnimation = new XScaleAnimation(1.4f, 1.0f, 100L, 1);
        }

        checkChild();

        if (null != effect) {
            isScaleMove = effect.getScaleMove();
            mutipleMove = effect.getMutipleMove();
            isIconMove = effect.getIconMove();
            iconMovePath = effect.getIconMovePath();
            isAudioMove = effect.getAudioMove();
            audioMovePath = effect.getAudioMovePath();
            isScaleClick = effect.getScaleClick();
            mutipleClick = effect.getMutipleClick();
            isAudioClick = effect.getAudioClick();
            audioClickPath = effect.getAudioClickPath();
            isIconClick = effect.getIconClick();

            // Raw paths from the effect are rebuilt through the scene only when the matching flag
            // is on; otherwise they keep their raw value.
            if (isAudioMove) {
                audioMovePath = scene.buildSoundPath(audioMovePath);
            }
            if (isAudioClick) {
                audioClickPath = scene.buildSoundPath(audioClickPath);
            }

            if (isIconMove) {
                iconMovePath = scene.getImagePath(iconMovePath);
            }

            // Sound position info is looked up by the raw effect paths, not the resolved paths. It
            // comes either from the scene's data manager or straight from the effect object.
            if (CreatorHelper.isNeedGetFileInfo) {
                HotPotData.FilePosInfo posInfo = scene.getHotPotDataManager().getFilePosInfo(effect.getAudioMovePath());
                if (null != posInfo) {
                    hasMoveAudioPos = true;
                    moveIconPos = posInfo;
                }
                HotPotData.FilePosInfo posInfo2 = scene.getHotPotDataManager().getFilePosInfo(effect.getAudioClickPath());
                if (null != posInfo2) {
                    hasClickAudioPos = true;
                    clickIconPos = posInfo2;
                }
            } else {
                hasMoveAudioPos = effect.hasMoveinAudioPos();
                hasClickAudioPos = effect.hasClickAudioPos();
                moveIconPos = effect.getMoveinAudioPos();
                clickIconPos = effect.getClickAudioPos();
            }
            // A zero multiplier becomes 1.0, so hover scaling leaves a 100x50 image at 100x50
            // instead of shrinking it to 0x0.
            if (isScaleMove && mutipleMove == 0)
                mutipleMove = 1.0f;

            // Same zero rule for clicks: mutipleClick 0 gives an animation from 1.0 to 1.0.
            if (isScaleClick) {
                if (mutipleClick == 0)
                    mutipleClick = 1.0f;
                scaleAnimation = new XScaleAnimation(mutipleClick, 1.0f,
                        200L, 1);
            }
        }
    }

    /**
     * Adds the ids that report() sends. With the shorter constructor they stay 0.
     */
    public NewNormalActorListener(CreatorAllBaseScene scene, XActorGroup headGroup, long clickLarger, String soundPath,
                                  HotPotData.HotspotTriggerEffect effect,
                                  MemberHelper memberHelper, int hotspotId, int triggerType, int objectId) {
        this(scene, headGroup, clickLarger, soundPath, effect, memberHelper);
        this.hotspotId = hotspotId;
        this.triggerType = triggerType;
        this.objectId = objectId;
    }

    public String soundPath;

    public XScaleAnimation scaleAnimation;

    // Indicates whether scaling should be used during movement
    public boolean isScaleMove = false;
    public float mutipleMove;

    // Indicates whether icon switching should be used during movement
    public boolean isIconMove = false;
    public String iconMovePath;

    // Indicates whether sound should be used during movement
    public boolean isAudioMove = false;
    public String audioMovePath;

    // Indicates whether scaling is required when clicking
    public boolean isScaleClick = false;
    public float mutipleClick;

    // Indicates whether sound should be used when clicking
    public boolean isAudioClick = false;
    public String audioClickPath;

    // Indicates whether icon switching should be used when clicking
    public boolean isIconClick = false;

    public int hotspotId;
    public int triggerType;
    public int objectId;

    // Sound Location Information
    public boolean hasMoveAudioPos;
    public HotPotData.FilePosInfo moveIconPos;
    public boolean hasClickAudioPos;
    public HotPotData.FilePosInfo clickIconPos;

    /**
     * originalActor and effectActor are filled in by checkChild; image is looked up again on each
     * phone trigger.
     */
    public XActor originalActor, effectActor, image;
    /**
     * True while the click crossfade is running, so a second trigger does not start another
     * crossfade.
     */
    public boolean isInClickIconAnim;

    /**
     * On phones, the value 1 suppresses the click scale animation.
     */
    public int itemAlign;

    /**
     * Base sizes of the two children, recorded by the lookup that first finds each one.
     */
    public float mOriginalWidth, mOriginalHeight, mEffectWidth, mEffectHeight;

    /**
     * Each child is looked up only while its field is still null, so a child missing at
     * construction is found on a later gaze enter, and each size is captured just once.
     */
    private void checkChild() {
        if (null == effectActor) {
            effectActor = headGroup.getChild("effectActor");
            if (null != effectActor) {
                mEffectWidth = effectActor.getWidth();
                mEffectHeight = effectActor.getHeight();
            }
        }
        if (null == originalActor) {
            originalActor = headGroup.getChild("hotPotImage");
            if (null != originalActor) {
                mOriginalWidth = originalActor.getWidth();
                mOriginalHeight = originalActor.getHeight();
            }
        }
    }


    public void onConsumeGazeTrigger() {
        if (scene != null) {
            scene.onConsumeGazeTrigger();
        }
    }

    /**
     * @see x.core.listener.IXActorEventListener#onGazeEnter
     */
    @Override
    public void onGazeEnter(XActor actor) {
        LogUtil.d("onGazeTest", "enter canDrag = " + canDrag);
        // The phone drag target is registered before the dragging check below, so it is set even
        // while a drag is running.
        if (ProductType.isPhone() && canDrag) {
            if (null != scene) {
                scene.setCurDragType(dragType);
                scene.setDragActor(actor.getParent());
            }
        }

        // No hover effect is applied while the scene model reports a drag in progress.
        if (null != scene && null != scene.getBaseSceneModel() && scene.getBaseSceneModel().isDragging()) return;

        checkChild();

        if (!ProductType.isPhone()) {
            GazeEventHelper.onGazeEnter(scene);
            // The effect image takes over the original's current alpha and the original is hidden,
            // so the swap keeps the visible opacity; onGazeExit hands the alpha back. effectActor
            // is re-enabled here because the click crossfade disables it when it ends.
            if (isIconMove && effectActor != null) {
                float alpha = originalActor.getAlpha();

                if (!effectActor.isEnabled()) {
                    effectActor.setEnabled(true);
                }
                effectActor.setAlpha(alpha);
                if (originalActor != null) {
                    originalActor.setAlpha(0f);
                }
            }

            // Only the image currently shown is resized. For example, a 100x50 effect image with
            // mutipleMove 1.2 becomes 120x60.
            if (isScaleMove) {
                if (isIconMove) {
                    if (effectActor instanceof XImage) {
                        ((XImage) effectActor).changeSize(mEffectWidth * mutipleMove,
                                mEffectHeight * mutipleMove);
                    }
                } else {
                    if (originalActor instanceof XImage) {
                        ((XImage) originalActor).changeSize(mOriginalWidth * mutipleMove,
                                mOriginalHeight * mutipleMove);
                    }
                }

            }

            if (isAudioMove) {
                if (!TextUtils.isEmpty(audioMovePath)) {
                    // With recorded position info, the hover sound is played with that info;
                    // otherwise it is played by path alone.
                    if (hasMoveAudioPos) {
                        SoundPoolUtils.getInstance().playSound(audioMovePath, true, moveIconPos);
                    } else {
                        SoundPoolUtils.getInstance().playSound(audioMovePath);
                    }
                }
            }
        }
    }

    @Override
    public void onGazeExit(XActor actor) {
        LogUtil.d("onGazeTest", "exit canDrag = " + canDrag);

        // On phones, the drag is cleared only when no actor is being dragged, so leaving the
        // hotspot in the middle of a drag keeps it going.
        if (ProductType.isPhone() && canDrag) {
            if (null != scene)
                if (!scene.isActorDragging())
                    scene.clearDrag();
        }

        // Mirrors onGazeEnter: alpha moves back to the original and the resized image returns to
        // its recorded base size.
        if (!ProductType.isPhone()) {
            GazeEventHelper.onGazeExit(scene);
            if (isIconMove && effectActor != null) {
                float alpha = effectActor.getAlpha();
                effectActor.setAlpha(0f);
                if (originalActor != null) {
                    originalActor.setAlpha(alpha);
                }
            }
            if (isScaleMove) {
                if (isIconMove) {
                    if (effectActor instanceof XImage) {
                        ((XImage) effectActor).changeSize(mEffectWidth, mEffectHeight);
                    }
                } else {
                    if (originalActor instanceof XImage)
                        ((XImage) originalActor).changeSize(mOriginalWidth, mOriginalHeight);
                }

            }
            // Calls the shared player's stop() whenever a hover sound path is set.
            if (isAudioMove) {
                if (!TextUtils.isEmpty(audioMovePath))
                    SoundPoolUtils.getInstance().stop();
            }
        }
    }

    /**
     * Returns true, ending handling, in three cases: the scene already consumed the key down; a
     * drag is running on a non-trigger control; or, on a phone, the scene shows its center and
     * this trigger has not fired. Every other path runs the click effects and returns false.
     */
    @Override
    public boolean onGazeTrigger(XActor actor) {
        if (scene.isOnKeyDownConsume) {
            return true;
        }
        LogUtil.d("onKeyUpDrag", "isAreaTrigger = " + isAreaTrigger);
        // Area triggers and controls whose trigger already fired skip this check. Otherwise a
        // running drag is ended by sending the model a DPAD_CENTER key up in place of a click.
        if (!isAreaTrigger && !isTriggerTriggered) {
            if (null != scene && null != scene.getBaseSceneModel() && scene.getBaseSceneModel().isDragging()) {
                scene.getBaseSceneModel().onKeyUp(KeyEvent.KEYCODE_DPAD_CENTER);
                return true;
            }
        }

        // With icon click, the effect image first drops from its hover size back to base. The
        // crossfade then fades toward the headGroup alpha, and it starts only if no crossfade is
        // running.
        if (isIconClick) {
            if (effectActor != null && originalActor != null) {
                if (isScaleClick && isScaleMove) {
                    if (effectActor instanceof XImage)
                        ((XImage) effectActor).changeSize(mEffectWidth, mEffectHeight);
                }

                if (null != headGroup && null != effectActor && null != originalActor
                        && !isInClickIconAnim) {
                    startClickAnimation(effectActor, originalActor, isScaleClick, mutipleClick, headGroup.getAlpha());
                }
            }
        }

        if (ProductType.isPhone()) {

            if (scene != null && scene.isShowCenter) {
                if (!isTriggerTriggered()) return true;
            }
            // On phones the scale pop runs on the hotPotImage child, or on staticModel when that
            // child is missing. It is skipped when icon click is on or itemAlign is 1.
            if (isScaleClick && !isIconClick && itemAlign != 1) {

                if (null != headGroup) {
                    image = headGroup.getChild("hotPotImage");
                    if (ProductType.isPhone() && null == image) image = headGroup.getChild("staticModel");
                    if (null != image) {
                        if (null != scaleAnimation)
                            image.cancelAnimation(scaleAnimation);
                        image.startAnimation(scaleAnimation);
                    }
                }
            }

        } else {

            // This pop runs on the actor passed to the event, separate from the image effects
            // below.
            if (clickLarger == 1) {
                if (null != scaleAnimation)
                    actor.cancelAnimation(scaleAnimation);
                actor.startAnimation(scaleAnimation);
            }

            // On non-phone products the scale-click pop runs on whichever image is shown. The
            // hover enlargement is undone first, so the pop ends at the base size rather than the
            // enlarged one.
            if (isScaleClick && !isIconClick) {
                if (isIconMove) {
                    if (effectActor != null) {
                        if (isScaleMove) {
                            if (effectActor instanceof XImage)
                                ((XImage) effectActor).changeSize(mEffectWidth, mEffectHeight);
                        }

                        if (scaleAnimation != null) {
                            effectActor.cancelAnimation(scaleAnimation);
                        }
                        effectActor.startAnimation(scaleAnimation);
                    }

                } else {
                    if (originalActor != null) {
                        if (isScaleMove) {
                            if (originalActor instanceof XImage) {
                                ((XImage) originalActor).changeSize(mOriginalWidth, mOriginalHeight);
                            }
                        }

                        if (scaleAnimation != null) {
                            originalActor.cancelAnimation(scaleAnimation);
                        }
                        originalActor.startAnimation(scaleAnimation);
                    }

                }
            }
        }

        // The click sound plays on both product types, after the visual effects, and follows the
        // same position rule as the hover sound.
        if (isAudioClick) {
            if (!TextUtils.isEmpty(audioClickPath)) {
                if (hasClickAudioPos) {
                    SoundPoolUtils.getInstance().playSound(audioClickPath, true, clickIconPos);
                } else {
                    SoundPoolUtils.getInstance().playSound(audioClickPath);
                }
            }
        }

        return false;
    }

    /**
     * Does nothing when scene is null. On the UI thread it crossfades over 300 ms from the effect
     * image to the original and, with scale click, shrinks the effect image from mutipleClick to
     * 1.0 at the same time.
     */
    public void startClickAnimation(final XActor effectActor, final XActor originalActor,
                                    final boolean isScaleClick, final float mutipleClick, final float actorAlpha) {
        if (scene != null) {
            scene.runOnUIThread(new Runnable() {
                public void run() {
                    if (effectActor != null && originalActor != null) {
                        if (!effectActor.isEnabled()) {
                            effectActor.setEnabled(true);
                        }

                        // Crossfade trace with actorAlpha 0.8: at value 0.2 the effect alpha is
                        // 0.6 and the original alpha is 0.2; at the end they are 0 and 0.8.
                        ValueAnimator alphaAnimator = ValueAnimator.ofFloat(0, actorAlpha);
                        alphaAnimator.setDuration(300l);
                        alphaAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                                float value = (float) valueAnimator.getAnimatedValue();
                                LogUtil.d("startClickAnimation", "onAnimationUpdate alpha value = " + value);
                                // The guard keeps both alphas within 0 and actorAlpha.
                                if (value >= 0 && value <= actorAlpha) {
                                    effectActor.setAlpha(actorAlpha - value);
                                    originalActor.setAlpha(value);
                                }
                            }
                        });

                        alphaAnimator.addListener(new Animator.AnimatorListener() {
                            public void onAnimationStart(Animator animator) {
                                isInClickIconAnim = true;
                            }

                            public void onAnimationRepeat(Animator animator) {

                            }

                            // Disabling the effect image at the end leaves it inactive until the
                            // next gaze enter enables it again.
                            public void onAnimationEnd(Animator animator) {
                                isInClickIconAnim = false;
                                if (effectActor != null) {
                                    effectActor.setEnabled(false);
                                }
                            }

                            public void onAnimationCancel(Animator animator) {

                            }
                        });

                        alphaAnimator.start();
                        if (isScaleClick) {
                            // These hold the effect image's position coordinates, not scale
                            // factors; they become the point it scales around.
                            float scaleX, scaleY, scaleZ;
                            scaleX = effectActor.getCurrentPosition()[0];
                            scaleY = effectActor.getCurrentPosition()[1];
                            scaleZ = effectActor.getCurrentPosition()[2];
                            effectActor.setScaleCenter(scaleX, scaleY, scaleZ);
                            ValueAnimator scaleAnimator = ValueAnimator.ofFloat(mutipleClick, 1.0f);
                            scaleAnimator.setDuration(300l);
                            scaleAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                                    float value = (float) valueAnimator.getAnimatedValue();
                                    LogUtil.d("startClickAnimation", "onAnimationUpdate scale value = " + value);
                                    // With mutipleClick 1.5, the image scales uniformly on all
                                    // three axes from 1.5 down to 1.0.
                                    if (value >= 0 && value <= mutipleClick) {
                                        effectActor.setScale(value, value, value);
                                    }
                                }
                            });

                            scaleAnimator.addListener(new Animator.AnimatorListener() {
                                public void onAnimationStart(Animator animator) {

                                }

                                public void onAnimationRepeat(Animator animator) {

                                }

                                public void onAnimationEnd(Animator animator) {

                                }

                                public void onAnimationCancel(Animator animator) {

                                }
                            });
                            scaleAnimator.start();
                        }
                    }
                }
            });
        }
    }

    // setter and getter
    public int getVisibility() {
        return visibility;
    }

    public boolean isCanDrag() {
        return canDrag;
    }

    public int getDragType() {
        return dragType;
    }

    public boolean isOpen() {
        return isOpen;
    }

    public void setVisibility(int visibility) {
        this.visibility = visibility;
    }

    public void setCanDrag(boolean canDrag) {
        this.canDrag = canDrag;
    }

    public void setDragType(int dragType) {
        this.dragType = dragType;
    }

    public void setOpen(boolean isOpen) {
        this.isOpen = isOpen;
    }

    public boolean isAreaTrigger() {
        return isAreaTrigger;
    }

    public boolean isTriggerTriggered() {
        return isTriggerTriggered;
    }

    public void setAreaTrigger(boolean isAreaTrigger) {
        this.isAreaTrigger = isAreaTrigger;
    }

    public void setTriggerTriggered(boolean isTriggerTriggered) {
        this.isTriggerTriggered = isTriggerTriggered;
    }

    public XActor getActor() {
        return actor;
    }

    public void setActor(XActor actor) {
        this.actor = actor;
    }

    /**
     * Sends nothing when no MemberHelper was given. hotspotId is 0 unless the nine-argument
     * constructor set it.
     */
    public void report(boolean isTrigger) {
        if (null != mMemberHelper) {
            ReportManager.getInstance().hotspotClick(hotspotId, mMemberHelper.hotspotName, mMemberHelper.hotspotType,
                    isTrigger, mMemberHelper.isGlobal);
        }
    }
}
