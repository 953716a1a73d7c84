/*
 * Runs keyframed animations on XActor objects, grouped by an integer trigger ID that maps to a
 * list of AnimationData entries. initAnimationData registers a list and starts its auto-trigger
 * entry, and startAnimation(int, int) starts a chosen entry. Starting builds ValueAnimators from
 * the entry's position, rotation, scale, visibility and opacity key frames and plays them together
 * in one AnimatorSet. The update listeners rewrite the actor's transform matrix, layout, alpha or
 * enabled state, and the end listener can restore base values and send the final matrix through
 * the Handler. Start, pause, resume and cancel are all posted to that Handler, and checkAnimation
 * pauses or resumes sets according to whether the actors are enabled.
 */
package com.brisato.creator.data.manager;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.Keyframe;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.opengl.Matrix;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.SparseArray;
import android.view.animation.LinearInterpolator;

import com.brisato.creator.data.AnimationData;
import com.brisato.creator.utils.CreatorHelper;

import java.util.ArrayList;
import java.util.List;

import x.core.constant.Constant;
import x.core.ui.XActor;
import x.core.ui.XActorGroup;
import x.core.ui.XImage;
import x.core.ui.XSpaceRect;
import x.core.ui.XVideoPlayer;
import x.core.util.XVec3;

public class AnimationManager {

    /**
     * Log tag used by log().
     */
    public static final String TAG = "AnimationManager";
    /**
     * Static, so one switch covers all instances; the update listeners call log() on every
     * animation frame while it is true.
     */
    public static boolean isDebug;

    /**
     * 动画属性<br/>
     * key: 动画触发ID<br/>
     * value: AnimationData动画数据<br/>
     */
    public SparseArray<List<AnimationData>> animationDataSparseArray = new SparseArray<>();

    /**
     * 属性动画<br/>
     * key: 动画触发ID<br/>
     * value: AnimatorSet属性动画集<br/>
     */
    public SparseArray<AnimatorSet> animatorSetSparseArray = new SparseArray<>();

    /**
     * 属性动画<br/>
     * key: 动画触发ID(自动)<br/>
     * value: AnimatorSet属性动画集<br/>
     */
    public SparseArray<AnimatorSet> autoAnimatorSetSparseArray = new SparseArray<>();

    /**
     * 缩放参数<br/>
     * key: 动画触发ID<br/>
     * value: 缩放倍数<br/>
     */
    public SparseArray<Float> scaleArray = new SparseArray<>();

    /**
     * 应用朝向参数<br/>
     * key: 动画触发ID<br/>
     * value: 朝向角度<br/>
     */
    public SparseArray<Float> appOrientationArray = new SparseArray<>();

    /**
     * Every start, pause, resume and cancel is posted here, and the end listener sends its matrix
     * message here; while it is null, those operations quietly do nothing.
     */
    public Handler handler;

    /**
     * Use this when the Handler is known at construction; otherwise call setHandler before any
     * animation is started.
     */
    public AnimationManager(Handler handler) {
        this.handler = handler;
    }

    /**
     * Leaves handler null, so any startAnimation call made before setHandler builds its set and
     * then drops it without starting.
     */
    public AnimationManager() {
    }

    /**
     * 对单个对象，恢复其为最初始的值
     *
     * @param animationData 动画数据对象
     */
    private void resetAnimation(final AnimationData animationData) {
        // Null data is ignored, but a non-null entry must carry an actor, because the actor is
        // used below without a check.
        if (animationData == null) {
            return;
        }
        // Type picks the matrix layout: type 0 puts the rotations onto the "headGroup" child, and
        // any other value rotates the whole actor.
        final XActor actor = animationData.getAnimationActor();
        final int mode = animationData.getRenderMode();
        final int type = animationData.getType();

        float centerX = animationData.getCenterX();
        float centerY = animationData.getCenterY();
        float centerZ = animationData.getCenterZ();

        // Render mode 2 places the actor by a 3D center and turns it toward the origin; every
        // other mode writes only layout x and y and leaves centerZ to the matrix below.
        if (mode == 2) {
            actor.setCenterValue(centerX, centerY, centerZ);
            actor.towardOrigin_Sphere();
        } else {
            XActorGroup.LayoutParam param = actor.getLayoutParam();
            param.x = centerX;
            param.y = centerY;
        }
        // The axes are read after placement, so rotations turn about the actor's own up, left and
        // front directions rather than the world axes.
        XSpaceRect spaceRect = actor.getSpaceRect();

        XVec3 normalizeFront = new XVec3(spaceRect.getFrontX(), spaceRect.getFrontY(), spaceRect.getFrontZ()).normalize();
        XVec3 normalizeUp = new XVec3(spaceRect.getUpX(), spaceRect.getUpY(), spaceRect.getUpZ()).normalize();
        // up × front gives a vector perpendicular to both, normalized like the other two so each
        // rotateM axis has unit length.
        XVec3 normalizeLeft = normalizeUp.crossProduct(normalizeFront).normalize();

        float rotationX = animationData.getRotationX();
        float rotationY = animationData.getRotationY();
        float rotationZ = animationData.getRotationZ();
        float scale = animationData.getScale();

        // translateM, scaleM and rotateM post-multiply, so the chain
        // translate(center)·scale·rotations·translate(−center) acts on points from right to left:
        // move the center to the origin, scale and rotate there, then move back. A point at the
        // base center therefore stays where it is.
        float[] actorMatrix = new float[16];
        Matrix.setIdentityM(actorMatrix, 0);
        Matrix.translateM(actorMatrix, 0, centerX, centerY, centerZ);
        Matrix.scaleM(actorMatrix, 0, scale, scale, scale);
        // Angles are in degrees, and rotating by 360 − r is the same as rotating by −r. For
        // example, rotationY 30 becomes 330°, which equals −30° about up. The Y and X angles are
        // negated this way; Z is used as given.
        if (type != 0) {
            Matrix.rotateM(actorMatrix, 0, 360.0f - rotationY, normalizeUp.m_X, normalizeUp.m_Y, normalizeUp.m_Z);
            Matrix.rotateM(actorMatrix, 0, 360.0f - rotationX, normalizeLeft.m_X, normalizeLeft.m_Y, normalizeLeft.m_Z);
            Matrix.rotateM(actorMatrix, 0, rotationZ, normalizeFront.m_X, normalizeFront.m_Y, normalizeFront.m_Z);
        } else {
            // Type 0 actors must be XActorGroups, or the cast throws ClassCastException. The scale
            // stays on the whole group's matrix, while the rotations go only to the head's matrix.
            XActorGroup headAndAccessoryGroup = (XActorGroup) actor;
            final XActor headGroup = headAndAccessoryGroup.getChild("headGroup");
            if (headGroup != null) {
                float[] headMatrix = new float[16];
                Matrix.setIdentityM(headMatrix, 0);
                // The head pivots on the same base center as the group, so it turns in place
                // instead of orbiting.
                centerX = animationData.getCenterX();
                centerY = animationData.getCenterY();
                centerZ = animationData.getCenterZ();
                Matrix.translateM(headMatrix, 0, centerX, centerY, centerZ);
                Matrix.scaleM(headMatrix, 0, 1, 1, 1);
                Matrix.rotateM(headMatrix, 0, 360.0f - rotationY, normalizeUp.m_X, normalizeUp.m_Y, normalizeUp.m_Z);
                Matrix.rotateM(headMatrix, 0, 360.0f - rotationX, normalizeLeft.m_X, normalizeLeft.m_Y, normalizeLeft.m_Z);
                Matrix.rotateM(headMatrix, 0, rotationZ, normalizeFront.m_X, normalizeFront.m_Y, normalizeFront.m_Z);
                Matrix.translateM(headMatrix, 0, -centerX, -centerY, -centerZ);
                headGroup.setXActorTransformMatrix(headMatrix);
            }
        }
        // This inverse of the opening translation closes the chain. Without it, the scale and
        // rotation would pivot on the world origin instead of the base center.
        Matrix.translateM(actorMatrix, 0, -animationData.getCenterX(), -animationData.getCenterY(), -animationData.getCenterZ());
        actor.setXActorTransformMatrix(actorMatrix, false);
        // Keeps the data's matrix in step with the actor; the end listener in startAnimation sends
        // getMatrix() in its update message.
        animationData.setMatrix(actorMatrix);
        actor.setAlpha(animationData.getOpacity());

        // 头部类型只修改头部的可见性
        int mType = animationData.getType();
        // Visibility 1 enables and any other value disables. For type 0 only the head is toggled,
        // and the group itself is left as it is.
        if (mType == 0) {
            XActorGroup headAndAccessoryGroup = (XActorGroup) actor;
            final XActor headGroup = headAndAccessoryGroup.getChild("headGroup");
            if (headGroup != null) {
                headGroup.setEnabled(animationData.getVisibility() == 1);
            }
        } else {
            actor.setEnabled(animationData.getVisibility() == 1);
        }
    }

    /**
     * 与#resetAnimation类似，但只恢复设置了动画的属性
     *
     * @param animationData 动画数据对象
     */
    private void recoverAnimation(final AnimationData animationData) {
        // Unlike resetAnimation, position, alpha and visibility are restored only when the
        // matching animation flag is set, so properties this entry never animated keep what other
        // code gave them.
        if (animationData == null) {
            return;
        }
        final XActor actor = animationData.getAnimationActor();
        final int mode = animationData.getRenderMode();
        final int type = animationData.getType();

        // 重置位置值
        boolean hasTranslateAnimation = animationData.isHasTranslateAnimation();
        if (hasTranslateAnimation) {
            if (mode == 2) {
                float centerX = animationData.getCenterX();
                float centerY = animationData.getCenterY();
                float centerZ = animationData.getCenterZ();
                actor.setCenterValue(centerX, centerY, centerZ);
                actor.towardOrigin_Sphere();
            } else {
                XActorGroup.LayoutParam param = actor.getLayoutParam();
                param.x = animationData.getCenterX();
                param.y = animationData.getCenterY();
            }
        }
        // 正确的left通过up、front向量叉乘得到
        XSpaceRect spaceRect = actor.getSpaceRect();
        XVec3 normalizeFront = new XVec3(spaceRect.getFrontX(), spaceRect.getFrontY(), spaceRect.getFrontZ()).normalize();
        XVec3 normalizeUp = new XVec3(spaceRect.getUpX(), spaceRect.getUpY(), spaceRect.getUpZ()).normalize();
        XVec3 normalizeLeft = normalizeUp.crossProduct(normalizeFront).normalize();

        float centerX = animationData.getCenterX();
        float centerY = animationData.getCenterY();
        float centerZ = animationData.getCenterZ();
        float rotationX = animationData.getRotationX();
        float rotationY = animationData.getRotationY();
        float rotationZ = animationData.getRotationZ();
        float scale = animationData.getScale();

        // 重置变换矩阵
        float[] targetActorMatrix = new float[16];
        // The actor matrix is rebuilt whatever the flags are, because it carries both scale and
        // rotation. It uses the same pivot-on-center chain as resetAnimation.
        Matrix.setIdentityM(targetActorMatrix, 0);
        Matrix.translateM(targetActorMatrix, 0, centerX, centerY, centerZ);
        // Types other than 0 put both scale and rotation on the actor's own matrix.
        if (type != 0) {
            Matrix.scaleM(targetActorMatrix, 0, scale, scale, scale);
            Matrix.rotateM(targetActorMatrix, 0, 360.0f - rotationY, normalizeUp.m_X, normalizeUp.m_Y, normalizeUp.m_Z);
            Matrix.rotateM(targetActorMatrix, 0, 360.0f - rotationX, normalizeLeft.m_X, normalizeLeft.m_Y, normalizeLeft.m_Z);
            Matrix.rotateM(targetActorMatrix, 0, rotationZ, normalizeFront.m_X, normalizeFront.m_Y, normalizeFront.m_Z);
        } else {
            Matrix.scaleM(targetActorMatrix, 0, scale, scale, scale);    //整体缩放，头部分离
            // For type 0 the head matrix is rewritten only when scale or rotation was animated, so
            // a head that neither track touched keeps its current matrix.
            XActorGroup headAndAccessoryGroup = (XActorGroup) actor;
            final XActor headGroup = headAndAccessoryGroup.getChild("headGroup");
            boolean hasScaleAnimation = animationData.isHasScaleAnimation();
            boolean hasRotationAnimation = animationData.isHasRotationAnimation();
            if (headGroup != null && (hasScaleAnimation || hasRotationAnimation)) {
                float[] headMatrix = new float[16];
                Matrix.setIdentityM(headMatrix, 0);
                Matrix.translateM(headMatrix, 0, centerX, centerY, centerZ);
                if (hasScaleAnimation) {
                    Matrix.scaleM(headMatrix, 0, 1, 1, 1);
                }
                if (hasRotationAnimation) {
                    Matrix.rotateM(headMatrix, 0, 360.0f - rotationY, normalizeUp.m_X, normalizeUp.m_Y, normalizeUp.m_Z);
                    Matrix.rotateM(headMatrix, 0, 360.0f - rotationX, normalizeLeft.m_X, normalizeLeft.m_Y, normalizeLeft.m_Z);
                    Matrix.rotateM(headMatrix, 0, rotationZ, normalizeFront.m_X, normalizeFront.m_Y, normalizeFront.m_Z);
                }
                Matrix.translateM(headMatrix, 0, -centerX, -centerY, -centerZ);
                headGroup.setXActorTransformMatrix(headMatrix);
            }
        }
        // As in resetAnimation, the closing inverse translation makes the base center the pivot.
        Matrix.translateM(targetActorMatrix, 0, -centerX, -centerY, -centerZ);
        actor.setXActorTransformMatrix(targetActorMatrix, false);
        animationData.setMatrix(targetActorMatrix);

        // opacity
        boolean hasOpacityAnimation = animationData.isHasOpacityAnimation();
        if (hasOpacityAnimation) {
            actor.setAlpha(animationData.getOpacity());
        }

        // visibility
        boolean hasVisibilityAnimation = animationData.isHasVisibilityAnimation();
        if (hasVisibilityAnimation) {
            // Same head-only rule as resetAnimation: type 0 toggles headGroup, other types toggle
            // the actor, and only 1 means enabled.
            int type1 = animationData.getType();
            if (type1 == 0) {
                XActorGroup headAndAccessoryGroup = (XActorGroup) actor;
                final XActor headGroup = headAndAccessoryGroup.getChild("headGroup");
                if (headGroup != null) {
                    headGroup.setEnabled(animationData.getVisibility() == 1);
                }
            } else {
                actor.setEnabled(animationData.getVisibility() == 1);
            }
        }
    }

    /**
     * 暂停动画
     *
     * @param animationId 动画触发ID
     */
    private void pauseAnimation(final int animationId) {
        // The running check happens on the caller's thread and the pause later on the handler
        // thread. Only animatorSetSparseArray is consulted; every set that startAnimation starts
        // is registered there, auto-triggered ones included.
        if (animatorSetSparseArray != null) {
            final AnimatorSet animatorSet = animatorSetSparseArray.get(animationId);
            if (animatorSet != null && animatorSet.isRunning()) {
                if (handler != null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            animatorSet.pause();
                        }
                    });
                }
            }
        }
    }

    /**
     * 恢复暂停的动画
     *
     * @param animationId 动画触发ID
     */
    private void resumeAnimation(final int animationId) {
        // Acts only on a paused set. checkAnimation calls this for every visible ID, so a set that
        // is running or has finished is left alone.
        if (animatorSetSparseArray != null) {
            final AnimatorSet animatorSet = animatorSetSparseArray.get(animationId);
            if (animatorSet != null && animatorSet.isPaused()) {
                if (handler != null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            animatorSet.resume();
                        }
                    });
                }
            }
        }
    }

    /**
     * 停止动画
     *
     * @param animationId 动画触发ID
     */
    private void cancelAnimation(int animationId) {
        // The cancel is queued. startAnimation posts its new start to the same handler after
        // calling this, so the old set is cancelled before the new one begins. AnimatorSet.cancel
        // also fires onAnimationEnd, so the old entry's end listener still runs.
        if (animatorSetSparseArray != null) {
            final AnimatorSet animatorSet = animatorSetSparseArray.get(animationId);
            if (animatorSet != null && animatorSet.isRunning()) {
                if (handler != null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            animatorSet.cancel();
                        }
                    });
                }
            }
        }
    }

    /**
     * 停止自动触发动画
     *
     * @param animationId 动画触发ID
     */
    private void cancelAutoAnimation(int animationId) {
        // Same as cancelAnimation, but looks in autoAnimatorSetSparseArray, which holds each
        // trigger-type-0 set from the moment it is built. The isRunning check means a set whose
        // start is still queued is not cancelled.
        if (autoAnimatorSetSparseArray != null) {
            final AnimatorSet animatorSet = autoAnimatorSetSparseArray.get(animationId);
            if (animatorSet != null && animatorSet.isRunning()) {
                if (handler != null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            animatorSet.cancel();
                        }
                    });
                }
            }
        }
    }

    /**
     * 初始化平移动画
     *
     * @param animator      XActor
     * @param animationData AnimationData 动画数据对象
     * @param animatorList  List<Animator> 属性动画集合
     */
    private void initTranslateAnimation(final XActor animator, final AnimationData animationData, List<Animator> animatorList) {
        final int mode = animationData.getRenderMode();

        // Builds one animator driving center x, y and z from the position key frames; nothing is
        // added for a null or empty list.
        List<AnimationData.PositionKeyFrameData> trackPositionList = animationData.getPositionFrameDataList();
        if (null != trackPositionList && trackPositionList.size() > 0) {
            int trackPositionLength = trackPositionList.size();
            // The duration is the last key frame's time point, so that key lands at fraction 1.
            // That time point must be positive because it is the divisor below.
            long positionDuration = trackPositionList.get(trackPositionLength - 1).getTimePoint();
            // One extra slot holds a key at fraction 0 with the base center, so the motion starts
            // from where the actor rests.
            Keyframe[] xFrames = new Keyframe[trackPositionLength + 1];
            Keyframe[] yFrames = new Keyframe[trackPositionLength + 1];
            Keyframe[] zFrames = new Keyframe[trackPositionLength + 1];
            xFrames[0] = Keyframe.ofFloat(0, animationData.getCenterX());
            yFrames[0] = Keyframe.ofFloat(0, animationData.getCenterY());
            zFrames[0] = Keyframe.ofFloat(0, animationData.getCenterZ());
            int ii = 1;
            for (AnimationData.PositionKeyFrameData positionData : trackPositionList) {
                // Example: time points 500 and 1000 give a 1000 ms animator with keys at 0 (base),
                // 0.5 and 1.0. The keys must be in ascending time order, since the Keyframe list
                // is used as given.
                float fraction = positionData.getTimePoint() * 1.0f / positionDuration;
                xFrames[ii] = Keyframe.ofFloat(fraction, positionData.getX());
                yFrames[ii] = Keyframe.ofFloat(fraction, positionData.getY());
                zFrames[ii] = Keyframe.ofFloat(fraction, positionData.getZ());
                ii++;
            }
            PropertyValuesHolder translateX = PropertyValuesHolder.ofKeyframe("centerX", xFrames);
            PropertyValuesHolder translateY = PropertyValuesHolder.ofKeyframe("centerY", yFrames);
            PropertyValuesHolder translateZ = PropertyValuesHolder.ofKeyframe("centerZ", zFrames);
            ValueAnimator valueAnimator = ValueAnimator.ofPropertyValuesHolder(translateX, translateY, translateZ);
            valueAnimator.setDuration(positionDuration);
            // Looping entries repeat forever and stop only through a cancel.
            if (animationData.isLoop()) {
                valueAnimator.setRepeatCount(ValueAnimator.INFINITE);
            }
            animatorList.add(valueAnimator);
            // Holds the last applied position, starting at (0, 0, 0). An update equal to it is
            // skipped, including a first frame that sits exactly at the origin.
            final float[] positionArray = new float[3];
            valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    float x = (float) valueAnimator.getAnimatedValue("centerX");
                    float y = (float) valueAnimator.getAnimatedValue("centerY");
                    float z = (float) valueAnimator.getAnimatedValue("centerZ");
                    if (positionArray[0] == x && positionArray[1] == y && positionArray[2] == z) {
                        return;
                    }
                    log("position update: " + x + ", " + y + ", " + z);
                    // Mode 2 sets the 3D center and, for face-camera entries, re-aims toward the
                    // origin on every frame. An active scale animation gets its pivot reset to the
                    // data's base center, not to the moving x, y, z.
                    if (mode == 2) {
                        animator.setCenterPosition(x, y, z);
                        if (animationData.isFaceCamera()) {
                            animator.towardOrigin_Sphere();
                        }
                        if (animationData.isHasScaleAnimation()) {
                            setScaleCenter(animationData, animationData.getCenterX(),
                                    animationData.getCenterY(), animationData.getCenterZ());
                        }
                    } else {
                        // Other modes move only layout x and y, so z is ignored, and
                        // refreshLayoutParam is needed for the new values to take effect.
                        XActorGroup.LayoutParam param = animator.getLayoutParam();
                        param.x = x;
                        param.y = y;
                        animator.refreshLayoutParam();

                        // Once the play time passes the scale track's last key time, the final
                        // scale is forced around the actor's current position. The scale then
                        // keeps following the moving actor after the scale track has ended. The
                        // scale list must be non-empty whenever its flag is set.
                        long currTime = valueAnimator.getCurrentPlayTime();
                        if (animationData.isHasScaleAnimation()) {
                            List<AnimationData.ScaleKeyFrameData> scaleFrames = animationData.getScaleFrameDataList();
                            AnimationData.ScaleKeyFrameData scaleData = scaleFrames.get(scaleFrames.size() - 1);
                            // 执行缩放动画
                            if (currTime > scaleData.getTimePoint()) {
                                float scale = scaleData.getScale();
                                float[] currentPosition = animator.getCurrentPosition();
                                setScaleCenter(animationData, currentPosition[0], currentPosition[1], currentPosition[2]);
                                animator.forceScale(scale, scale, scale);
                            }
                        }
                    }
                    positionArray[0] = x;
                    positionArray[1] = y;
                    positionArray[2] = z;
                }
            });
        }
    }

    /**
     * 设置缩放中心点
     *
     * @param animationData 动画数据对象
     * @param x             中心点x
     * @param y             中心点y
     * @param z             中心点z
     */
    private void setScaleCenter(AnimationData animationData, float x, float y, float z) {
        // Type 0 redirects the call to headGroup, so only the head scales about the point; if that
        // child is missing the call does nothing. Like every type 0 path, it casts the actor to
        // XActorGroup.
        final int type = animationData.getType();
        XActor animator = animationData.getAnimationActor();
        if (type == 0) {
            // 默认需要独立动画，而不归属于父对象
            XActorGroup headAndAccessoryGroup = (XActorGroup) animator;
            animator = headAndAccessoryGroup.getChild("headGroup");
        }
        if (animator != null) {
            animator.setScaleCenter(x, y, z);
        }
    }

    /**
     * 初始化旋转动画
     *
     * @param animator      XActor
     * @param animationData AnimationData 动画数据
     * @param animatorList  List<Animator> 属性动画集合
     */
    private void initRotationAnimation(final XActor animator, final AnimationData animationData, List<Animator> animatorList) {
        final int mode = animationData.getRenderMode();

        // Same key layout as the translate track: the base rotation at fraction 0, then each key
        // at timePoint ÷ last time point, with the last time point as the duration.
        List<AnimationData.RotationKeyFrameData> trackRotationList = animationData.getRotationFrameDataList();
        if (trackRotationList != null && trackRotationList.size() > 0) {
            int trackRotationLength = trackRotationList.size();
            long rotationDuration = trackRotationList.get(trackRotationLength - 1).getTimePoint();
            Keyframe[] rxFrames = new Keyframe[trackRotationLength + 1];
            Keyframe[] ryFrames = new Keyframe[trackRotationLength + 1];
            Keyframe[] rzFrames = new Keyframe[trackRotationLength + 1];
            rxFrames[0] = Keyframe.ofFloat(0, animationData.getRotationX());
            ryFrames[0] = Keyframe.ofFloat(0, animationData.getRotationY());
            rzFrames[0] = Keyframe.ofFloat(0, animationData.getRotationZ());
            int ii = 1;
            for (AnimationData.RotationKeyFrameData rotationData : trackRotationList) {
                float fraction = rotationData.getTimePoint() * 1.0f / rotationDuration;
                rxFrames[ii] = Keyframe.ofFloat(fraction, rotationData.getRotationX());
                ryFrames[ii] = Keyframe.ofFloat(fraction, rotationData.getRotationY());
                rzFrames[ii] = Keyframe.ofFloat(fraction, rotationData.getRotationZ());
                ii++;
            }
            PropertyValuesHolder rotationX = PropertyValuesHolder.ofKeyframe("rotationX", rxFrames);
            PropertyValuesHolder rotationY = PropertyValuesHolder.ofKeyframe("rotationY", ryFrames);
            PropertyValuesHolder rotationZ = PropertyValuesHolder.ofKeyframe("rotationZ", rzFrames);
            ValueAnimator valueAnimator = ValueAnimator.ofPropertyValuesHolder(rotationX, rotationY, rotationZ);
            valueAnimator.setDuration(rotationDuration);
            if (animationData.isLoop()) {
                valueAnimator.setRepeatCount(ValueAnimator.INFINITE);
            }
            animatorList.add(valueAnimator);
            // Holds the angles applied on the previous frame. It starts at the base rotation, so
            // the first frame's undo step removes that rotation, which the actor is expected to
            // carry already.
            final float[] rotationArray = new float[3];
            rotationArray[0] = animationData.getRotationX();
            rotationArray[1] = animationData.getRotationY();
            rotationArray[2] = animationData.getRotationZ();
            valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    float rotateX = (float) valueAnimator.getAnimatedValue("rotationX");
                    float rotateY = (float) valueAnimator.getAnimatedValue("rotationY");
                    float rotateZ = (float) valueAnimator.getAnimatedValue("rotationZ");
                    log("rotation update: " + rotateX + ", " + rotateY + ", " + rotateZ);
                    if (mode == 2) {
                        // 正确的left通过up、front向量叉乘得到
                        XSpaceRect spaceRect = animator.getSpaceRect();
                        XVec3 front = new XVec3(spaceRect.getFrontX(), spaceRect.getFrontY(), spaceRect.getFrontZ());
                        XVec3 up = new XVec3(spaceRect.getUpX(), spaceRect.getUpY(), spaceRect.getUpZ());
                        XVec3 left = up.crossProduct(front);

                        // 先撤销上一帧的旋转，再应用当前帧的旋转
                        XVec3 center = new XVec3(animationData.getCenterX(), animationData.getCenterY(), animationData.getCenterZ());
                        // The undo mirrors the apply steps below in reverse order. Apply is front
                        // by z, left by 360 − x, then up by 360 − y; undo is up by +y, left by +x,
                        // then front by −z. Each undo step is the inverse of its partner because
                        // 360 − a ≡ −a. Example: a previous y of 30 was applied as 330° and is
                        // undone by +30°.
                        animator.setRotationBy(center, up, rotationArray[1]);
                        animator.setRotationBy(center, left, rotationArray[0]);
                        animator.setRotationBy(center, front, -rotationArray[2]);

                        animator.setRotationBy(center, front, rotateZ);
                        animator.setRotationBy(center, left, 360 - rotateX);
                        animator.setRotationBy(center, up, 360 - rotateY);
                    } else {
                        // Outside mode 2 only the Z angle is applied, about the current layout x,
                        // y and the data's center z; the X and Y keys are interpolated but not
                        // used.
                        XActorGroup.LayoutParam param = animator.getLayoutParam();
                        animator.setRotationCenter(param.x, param.y, animationData.getCenterZ());
                        animator.setRotation(0, 0, rotateZ);
                    }
                    // Stored for the next frame's undo step.
                    rotationArray[0] = rotateX;
                    rotationArray[1] = rotateY;
                    rotationArray[2] = rotateZ;

                }
            });
        }
    }

    /**
     * 初始化缩放动画
     *
     * @param animator      XActor
     * @param animationData AnimationData 动画数据对象
     * @param animatorList  List<Animator> 属性动画集合
     */
    private void initScaleAnimation(final XActor animator, final AnimationData animationData, List<Animator> animatorList) {
        // scale
        List<AnimationData.ScaleKeyFrameData> trackScaleList = animationData.getScaleFrameDataList();
        // Single-property track: the base scale at fraction 0, then each key at timePoint ÷ last
        // time point.
        if (trackScaleList != null && trackScaleList.size() > 0) {
            int trackScaleLength = trackScaleList.size();
            long scaleDuration = trackScaleList.get(trackScaleLength - 1).getTimePoint();
            Keyframe[] scaleFrames = new Keyframe[trackScaleLength + 1];
            scaleFrames[0] = Keyframe.ofFloat(0, animationData.getScale());  // 起点
            int ii = 1;
            for (AnimationData.ScaleKeyFrameData scaleData : trackScaleList) {
                float fraction = scaleData.getTimePoint() * 1.0f / scaleDuration;
                scaleFrames[ii] = Keyframe.ofFloat(fraction, scaleData.getScale());
                ii++;
            }
            PropertyValuesHolder pvhScale = PropertyValuesHolder.ofKeyframe("scale", scaleFrames);
            ValueAnimator valueAnimator = ValueAnimator.ofPropertyValuesHolder(pvhScale);
            valueAnimator.setDuration(scaleDuration);
            if (animationData.isLoop()) {
                valueAnimator.setRepeatCount(ValueAnimator.INFINITE);
            }
            animatorList.add(valueAnimator);
            // Holds the last applied scale, starting at 0; a frame equal to it is skipped.
            final float[] scaleArray = new float[1];

            // Type 0 scales only headGroup, so the rest of the group keeps its size.
            final XActor finalAnimator;
            final int type = animationData.getType();
            if (type == 0) {
                // 默认需要独立动画，而不归属于父对象
                XActorGroup headAndAccessoryGroup = (XActorGroup) animator;
                finalAnimator = headAndAccessoryGroup.getChild("headGroup");
            } else {
                finalAnimator = animator;
            }
            // Without a head, the animator already in the list still runs but has no listener and
            // changes nothing.
            if (finalAnimator == null) {
                return;
            }
            valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    float scale0 = (float) valueAnimator.getAnimatedValue("scale");
                    if (scale0 == scaleArray[0]) {
                        return;
                    }
                    log("scale update: " + scale0);
                    float centerX = animationData.getCenterX();
                    float centerY = animationData.getCenterY();
                    float centerZ = animationData.getCenterZ();
                    // Mode 2 pivots on the data's fixed center; other modes pivot on the actor's
                    // current position, which can move from frame to frame.
                    if (animationData.getRenderMode() == 2) {
                        finalAnimator.setScaleCenter(centerX, centerY, centerZ);
                    } else {
                        float[] currentPosition = finalAnimator.getCurrentPosition();
                        finalAnimator.setScaleCenter(currentPosition[0], currentPosition[1], currentPosition[2]);
                    }
                    finalAnimator.setScale(scale0, scale0, scale0);
                    scaleArray[0] = scale0;
                }
            });
        }
    }

    /**
     * 合并初始化变换动画
     *
     * @param animationId   动画触发ID
     * @param animator      XActor
     * @param animationData AnimationData 动画数据对象
     * @param animatorList  List<Animator> 属性动画集合
     */
    private void initTransformAnimation(final int animationId, final XActor animator, final AnimationData animationData, List<Animator> animatorList) {
        // All transform tracks share one animator of length getDuration(). The standalone
        // translate, rotation and scale builders instead time each track by its own last key.
        final int mode = animationData.getRenderMode();
        long duration = animationData.getDuration();

        // Each enabled track adds its PropertyValuesHolders. A set flag requires a non-empty key
        // list, because the list's last element is read without a check.
        final List<PropertyValuesHolder> propertyValuesHolders = new ArrayList<>();
        if (animationData.isHasTranslateAnimation()) {
            List<AnimationData.PositionKeyFrameData> trackPositionList = animationData.getPositionFrameDataList();
            int trackPositionLength = trackPositionList.size();
            long lastKeyFramePoint = trackPositionList.get(trackPositionList.size() - 1).getTimePoint();
            // When a track ends before the overall duration, a hold key at fraction 1 repeats its
            // last value, so the property stays still for the rest. Example: duration 2000 with
            // keys at 500 and 1000 gives fractions 0, 0.25, 0.5 and a hold at 1.0.
            boolean hasEndKeyFrame = lastKeyFramePoint < duration;
            Keyframe[] xFrames = new Keyframe[trackPositionLength + 1 + (hasEndKeyFrame ? 1 : 0)];
            Keyframe[] yFrames = new Keyframe[trackPositionLength + 1 + (hasEndKeyFrame ? 1 : 0)];
            Keyframe[] zFrames = new Keyframe[trackPositionLength + 1 + (hasEndKeyFrame ? 1 : 0)];
            xFrames[0] = Keyframe.ofFloat(0, animationData.getCenterX());
            yFrames[0] = Keyframe.ofFloat(0, animationData.getCenterY());
            zFrames[0] = Keyframe.ofFloat(0, animationData.getCenterZ());
            int ii = 1;
            for (AnimationData.PositionKeyFrameData positionKeyFrameData : trackPositionList) {
                // Fractions are measured against the shared duration, not the track's own end. A
                // key exactly at the duration lands on 1 and needs no hold.
                float fraction = positionKeyFrameData.getTimePoint() * 1.0f / duration;
                float x = positionKeyFrameData.getX();
                float y = positionKeyFrameData.getY();
                float z = positionKeyFrameData.getZ();
                xFrames[ii] = Keyframe.ofFloat(fraction, x);
                yFrames[ii] = Keyframe.ofFloat(fraction, y);
                zFrames[ii] = Keyframe.ofFloat(fraction, z);
                ii++;
            }
            if (hasEndKeyFrame) {
                AnimationData.PositionKeyFrameData lastKeyFrameData = trackPositionList.get(trackPositionList.size() - 1);
                xFrames[xFrames.length - 1] = Keyframe.ofFloat(1, lastKeyFrameData.getX());
                yFrames[yFrames.length - 1] = Keyframe.ofFloat(1, lastKeyFrameData.getY());
                zFrames[zFrames.length - 1] = Keyframe.ofFloat(1, lastKeyFrameData.getZ());
            }
            PropertyValuesHolder centerX = PropertyValuesHolder.ofKeyframe("centerX", xFrames);
            PropertyValuesHolder centerY = PropertyValuesHolder.ofKeyframe("centerY", yFrames);
            PropertyValuesHolder centerZ = PropertyValuesHolder.ofKeyframe("centerZ", zFrames);
            propertyValuesHolders.add(centerX);
            propertyValuesHolders.add(centerY);
            propertyValuesHolders.add(centerZ);
        }
        // The rotation track uses the same layout: the base rotation at 0, the keys, and an
        // optional hold at 1.
        if (animationData.isHasRotationAnimation()) {
            List<AnimationData.RotationKeyFrameData> trackRotationList = animationData.getRotationFrameDataList();
            int trackRotationLength = trackRotationList.size();
            long lastKeyFramePoint = trackRotationList.get(trackRotationList.size() - 1).getTimePoint();
            boolean hasEndKeyFrame = lastKeyFramePoint < duration;
            Keyframe[] rxFrames = new Keyframe[trackRotationLength + 1 + (hasEndKeyFrame ? 1 : 0)];
            Keyframe[] ryFrames = new Keyframe[trackRotationLength + 1 + (hasEndKeyFrame ? 1 : 0)];
            Keyframe[] rzFrames = new Keyframe[trackRotationLength + 1 + (hasEndKeyFrame ? 1 : 0)];
            rxFrames[0] = Keyframe.ofFloat(0, animationData.getRotationX());
            ryFrames[0] = Keyframe.ofFloat(0, animationData.getRotationY());
            rzFrames[0] = Keyframe.ofFloat(0, animationData.getRotationZ());
            int ii = 1;
            for (AnimationData.RotationKeyFrameData rotationKeyFrameData : trackRotationList) {
                float fraction = rotationKeyFrameData.getTimePoint() * 1.0f / duration;
                float rx = rotationKeyFrameData.getRotationX();
                float ry = rotationKeyFrameData.getRotationY();
                float rz = rotationKeyFrameData.getRotationZ();
                rxFrames[ii] = Keyframe.ofFloat(fraction, rx);
                ryFrames[ii] = Keyframe.ofFloat(fraction, ry);
                rzFrames[ii] = Keyframe.ofFloat(fraction, rz);
                ii++;
            }
            if (hasEndKeyFrame) {
                AnimationData.RotationKeyFrameData lastKeyFrameData = trackRotationList.get(trackRotationList.size() - 1);
                rxFrames[rxFrames.length - 1] = Keyframe.ofFloat(1, lastKeyFrameData.getRotationX());
                ryFrames[ryFrames.length - 1] = Keyframe.ofFloat(1, lastKeyFrameData.getRotationY());
                rzFrames[rzFrames.length - 1] = Keyframe.ofFloat(1, lastKeyFrameData.getRotationZ());
            }
            PropertyValuesHolder rotationX = PropertyValuesHolder.ofKeyframe("rotationX", rxFrames);
            PropertyValuesHolder rotationY = PropertyValuesHolder.ofKeyframe("rotationY", ryFrames);
            PropertyValuesHolder rotationZ = PropertyValuesHolder.ofKeyframe("rotationZ", rzFrames);
            propertyValuesHolders.add(rotationX);
            propertyValuesHolders.add(rotationY);
            propertyValuesHolders.add(rotationZ);
        }
        // The scale track does the same, with the base scale as its fraction-0 key.
        if (animationData.isHasScaleAnimation()) {
            List<AnimationData.ScaleKeyFrameData> trackScaleList = animationData.getScaleFrameDataList();
            int trackScaleLength = trackScaleList.size();
            long lastKeyFramePoint = trackScaleList.get(trackScaleList.size() - 1).getTimePoint();
            boolean hasEndKeyFrame = lastKeyFramePoint < duration;
            Keyframe[] scaleFrames = new Keyframe[trackScaleLength + 1 + (hasEndKeyFrame ? 1 : 0)];
            scaleFrames[0] = Keyframe.ofFloat(0, animationData.getScale());  // 起点
            int ii = 1;
            for (AnimationData.ScaleKeyFrameData scaleKeyFrameData : trackScaleList) {
                float fraction = scaleKeyFrameData.getTimePoint() * 1.0f / duration;
                float scale = scaleKeyFrameData.getScale();
                scaleFrames[ii] = Keyframe.ofFloat(fraction, scale);
                ii++;
            }
            if (hasEndKeyFrame) {
                AnimationData.ScaleKeyFrameData lastKeyFrameData = trackScaleList.get(trackScaleList.size() - 1);
                scaleFrames[scaleFrames.length - 1] = Keyframe.ofFloat(1, lastKeyFrameData.getScale());
            }
            PropertyValuesHolder scale = PropertyValuesHolder.ofKeyframe("scale", scaleFrames);
            propertyValuesHolders.add(scale);
        }
        // With no transform track enabled, no animator is added here, and visibility and opacity
        // can still run on their own in the set.
        if (propertyValuesHolders.size() > 0) {
            PropertyValuesHolder[] propertyValuesHolderArray = new PropertyValuesHolder[propertyValuesHolders.size()];
            propertyValuesHolders.toArray(propertyValuesHolderArray);
            ValueAnimator valueAnimator = ValueAnimator.ofPropertyValuesHolder(propertyValuesHolderArray);
            valueAnimator.setDuration(duration);
            if (animationData.isLoop()) {
                valueAnimator.setRepeatCount(ValueAnimator.INFINITE);
            }
            animatorList.add(valueAnimator);

            // Only type 0 resolves the head. For other types finalAnimator is null, so every head
            // branch below is skipped.
            final XActor finalAnimator;
            final int type = animationData.getType();
            if (type == 0) {
                // 默认需要独立动画，而不归属于父对象
                XActorGroup headAndAccessoryGroup = (XActorGroup) animator;
                finalAnimator = headAndAccessoryGroup.getChild("headGroup");
                // 头部有缩放或旋转动画时，停止眼睛自动追踪
                if ((animationData.isHasScaleAnimation() || animationData.isHasRotationAnimation()) && finalAnimator != null) {
                    finalAnimator.setEnableGazeAnimation(false);
                }
            } else {
                finalAnimator = null;
            }
            valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    // Starts from the data's base values and overrides only the animated ones, so
                    // a property that is not animated is held at its base on every frame.
                    float centerX = (animationData.getCenterX());
                    float centerY = (animationData.getCenterY());
                    float centerZ = (animationData.getCenterZ());
                    float rotationX = (animationData.getRotationX());
                    float rotationY = (animationData.getRotationY());
                    float rotationZ = (animationData.getRotationZ());
                    float scale = (animationData.getScale());
                    if (animationData.isHasTranslateAnimation()) {
                        centerX = (float) valueAnimator.getAnimatedValue("centerX");
                        centerY = (float) valueAnimator.getAnimatedValue("centerY");
                        centerZ = (float) valueAnimator.getAnimatedValue("centerZ");
                    }
                    if (animationData.isHasRotationAnimation()) {
                        rotationX = (float) valueAnimator.getAnimatedValue("rotationX");
                        rotationY = (float) valueAnimator.getAnimatedValue("rotationY");
                        rotationZ = (float) valueAnimator.getAnimatedValue("rotationZ");
                    }
                    if (animationData.isHasScaleAnimation()) {
                        scale = (float) valueAnimator.getAnimatedValue("scale");
                    }
                    log("initTransformAnimation: centerX = " + centerX + ", centerY = " + centerY + ", centerZ = " + centerZ
                            + ", rotationX = " + rotationX + ", rotationY = " + rotationY + ", rotationZ = " + rotationZ
                            + ", scale = " + scale);

                    // 更新Actor位置
                    float targetCenterX;
                    float targetCenterY;
                    float targetCenterZ;
                    // Mode 2 moves the actor's 3D center each frame and re-aims it toward the
                    // origin, except while the actor is being removed. Other modes write layout x
                    // and y.
                    if (mode == 2) {
                        targetCenterX = centerX;
                        targetCenterY = centerY;
                        targetCenterZ = centerZ;
                        animator.setCenterValue(targetCenterX, targetCenterY, targetCenterZ);
                        if (animationData.isFaceCamera() && !animator.hasReqRemove()) { // 移除过程中不执行toward
                            animator.towardOrigin_Sphere();
                        }
                    } else {
                        XActorGroup.LayoutParam param = animator.getLayoutParam();
                        targetCenterX = param.x = centerX;
                        targetCenterY = param.y = centerY;
                        targetCenterZ = 0;
                    }

                    // 更新变换矩阵
                    // 正确的left通过up、front向量叉乘得到
                    XSpaceRect spaceRect = animator.getSpaceRect();
                    XVec3 front = new XVec3(spaceRect.getFrontX(), spaceRect.getFrontY(), spaceRect.getFrontZ()).normalize();
                    XVec3 up = new XVec3(spaceRect.getUpX(), spaceRect.getUpY(), spaceRect.getUpZ()).normalize();
                    XVec3 left = up.crossProduct(front).normalize();

                    // The chain is translate(animated center)·scale·rotations·translate(−base
                    // center). The net effect is a shift by the difference between the two
                    // centers, plus rotation and scale about the base center. Example: base (0, 0,
                    // −5), animated (1, 0, −5), scale 1 and no rotation map the base center to (1,
                    // 0, −5).
                    float[] targetActorMatrix = new float[16];
                    Matrix.setIdentityM(targetActorMatrix, 0);
                    Matrix.translateM(targetActorMatrix, 0, centerX, centerY, centerZ);
                    if (type != 0) {
                        Matrix.scaleM(targetActorMatrix, 0, scale, scale, scale);
                        Matrix.rotateM(targetActorMatrix, 0, 360.0f - rotationY, up.m_X, up.m_Y, up.m_Z);
                        Matrix.rotateM(targetActorMatrix, 0, 360.0f - rotationX, left.m_X, left.m_Y, left.m_Z);
                        Matrix.rotateM(targetActorMatrix, 0, rotationZ, front.m_X, front.m_Y, front.m_Z);
                    } else {
                        // Type 0 keeps the group at its base scale and puts the animated scale and
                        // rotation on the head instead.
                        float defaultScale = animationData.getScale();
                        Matrix.scaleM(targetActorMatrix, 0, defaultScale, defaultScale, defaultScale);    //整体缩放，头部分离
                        if (finalAnimator != null && (animationData.isHasScaleAnimation() || animationData.isHasRotationAnimation())) {
                            float[] headMatrix = new float[16];
                            Matrix.setIdentityM(headMatrix, 0);
                            // The head pivots on the base center, not on the animated one.
                            centerX = animationData.getCenterX();
                            centerY = animationData.getCenterY();
                            centerZ = animationData.getCenterZ();
                            Matrix.translateM(headMatrix, 0, centerX, centerY, centerZ);
                            if (animationData.isHasScaleAnimation()) {
                                // Example: a default of 2 and an animated 3 give 1.5, and 1.5 × 2
                                // = 3.
                                float rScale = 1 / defaultScale * scale;    // 减去默认缩放值
                                Matrix.scaleM(headMatrix, 0, rScale, rScale, rScale);
                            }
                            if (animationData.isHasRotationAnimation()) {
                                Matrix.rotateM(headMatrix, 0, 360.0f - rotationY, up.m_X, up.m_Y, up.m_Z);
                                Matrix.rotateM(headMatrix, 0, 360.0f - rotationX, left.m_X, left.m_Y, left.m_Z);
                                Matrix.rotateM(headMatrix, 0, rotationZ, front.m_X, front.m_Y, front.m_Z);
                            }
                            Matrix.translateM(headMatrix, 0, -centerX, -centerY, -centerZ);
                            finalAnimator.setXActorTransformMatrix(headMatrix);
                        }
                    }
                    Matrix.translateM(targetActorMatrix, 0, -animationData.getCenterX(), -animationData.getCenterY(), -animationData.getCenterZ());
                    animator.setXActorTransformMatrix(targetActorMatrix, false);
                    // Only type 1 stores each frame's matrix, which the end listener then sends.
                    // Other types keep the matrix from their last reset or recover.
                    if (type == 1) {
                        animationData.setMatrix(targetActorMatrix);
                    }

                    // 更新应用的朝向（保持位置不变，继续在原有位置上旋转）
                    if (appOrientationArray.indexOfKey(animationId) >= 0) {
                        // Expects the actor to be an XActorGroup holding a child named by the
                        // decimal trigger ID. That child's first XVideoPlayer gets a matrix
                        // rotating it about front by the stored angle, around the base center.
                        XActorGroup viewGroup = (XActorGroup) animator;
                        XActor actorGroup2 = viewGroup.getChild("" + animationId);
                        if (actorGroup2 instanceof XActorGroup) {
                            XActorGroup webGroup = (XActorGroup) actorGroup2;
                            List<XActor> actorList2 = webGroup.getChildren();
                            XVideoPlayer webview = null;
                            for (XActor actor2 : actorList2) {
                                if (actor2 instanceof XVideoPlayer) {
                                    webview = (XVideoPlayer) actor2;
                                    break;
                                }
                            }
                            if (null != webview) {
                                float[] actor2Matrix = new float[16];
                                targetCenterX = animationData.getCenterX();
                                targetCenterY = animationData.getCenterY();
                                targetCenterZ = animationData.getCenterZ();
                                Matrix.setIdentityM(actor2Matrix, 0);
                                Matrix.translateM(actor2Matrix, 0, targetCenterX, targetCenterY, targetCenterZ);   //手动移动到规定位置
                                Matrix.rotateM(actor2Matrix, 0, appOrientationArray.get(animationId),
                                        front.m_X, front.m_Y, front.m_Z);
                                Matrix.translateM(actor2Matrix, 0, -targetCenterX, -targetCenterY, -targetCenterZ);
                                webview.setXActorTransformMatrix(actor2Matrix);

                                // The three named children are cast to XImage and have their
                                // layout params refreshed after the player's matrix changes; any
                                // that is absent is skipped.
                                XImage resetBtn = (XImage) webGroup.getChild("resetBtn");
                                XImage backBtn = (XImage) webGroup.getChild("backBtn");
                                XImage dragBtn = (XImage) webGroup.getChild("dragBtn");
                                if (null != resetBtn) {
                                    resetBtn.refreshLayoutParam();
                                }
                                if (null != backBtn) {
                                    backBtn.refreshLayoutParam();
                                }
                                if (null != dragBtn) {
                                    dragBtn.refreshLayoutParam();
                                }
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * 初始化透明度动画
     *
     * @param animator      XActor
     * @param animationData AnimationData 动画数据
     * @param animatorList  属性动画集合
     */
    private void initOpacityAnimation(final XActor animator, final AnimationData animationData, List<Animator> animatorList) {
        // opacity
        List<AnimationData.OpacityKeyFrameData> trackOpacityList = animationData.getOpacityFrameDataList();
        // Same key layout as the other standalone tracks: the base opacity at fraction 0, each key
        // at timePoint ÷ last time point, and the last time point as the duration.
        if (trackOpacityList != null && trackOpacityList.size() > 0) {
            int trackOpacityLength = trackOpacityList.size();
            long opacityDuration = trackOpacityList.get(trackOpacityLength - 1).getTimePoint();
            Keyframe[] opacityFrames = new Keyframe[trackOpacityLength + 1];
            opacityFrames[0] = Keyframe.ofFloat(0, animationData.getOpacity());  //起点
            int ii = 1;
            for (AnimationData.OpacityKeyFrameData opacityData : trackOpacityList) {
                float fraction = opacityData.getTimePoint() * 1.0f / opacityDuration;
                opacityFrames[ii] = Keyframe.ofFloat(fraction, opacityData.getOpacity());
                ii++;
            }
            PropertyValuesHolder pvhOpacity = PropertyValuesHolder.ofKeyframe("opacity", opacityFrames);
            ValueAnimator valueAnimator = ValueAnimator.ofPropertyValuesHolder(pvhOpacity);
            valueAnimator.setDuration(opacityDuration);
            if (animationData.isLoop()) {
                valueAnimator.setRepeatCount(ValueAnimator.INFINITE);
            }
            animatorList.add(valueAnimator);

            // Holds the last applied alpha, starting at 0. A frame equal to it is skipped, so a
            // track that starts at opacity 0 makes no setAlpha call until the value moves.
            final float[] opacityArray = new float[1];
            valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    float opacity0 = (float) valueAnimator.getAnimatedValue("opacity");
                    log("opacity update: " + opacity0 + ", " + opacityArray[0]);
                    if (opacity0 == opacityArray[0]) {
                        return;
                    }
                    // Alpha goes to the whole actor for every type; there is no head-only rule for
                    // opacity.
                    animator.setAlpha(opacity0);
                    opacityArray[0] = opacity0;
                }
            });
        }
    }

    /**
     * 初始化可见性动画
     *
     * @param animator      XActor
     * @param animationData AnimationData 动画数据
     * @param animatorList  属性动画集合
     */
    private void initVisibilityAnimation(final XActor animator, final AnimationData animationData, List<Animator> animatorList) {
        // visibility
        List<AnimationData.VisibilityKeyFrameData> trackVisibilityList = animationData.getVisibilityFrameDataList();
        // Uses int key frames, so the value changes in whole steps instead of blending; the base
        // visibility is the fraction-0 key.
        if (trackVisibilityList != null && trackVisibilityList.size() > 0) {
            int trackVisibilityLength = trackVisibilityList.size();
            long visibilityDuration = trackVisibilityList.get(trackVisibilityLength - 1).getTimePoint();
            Keyframe[] visibilityFrames = new Keyframe[trackVisibilityLength + 1];
            visibilityFrames[0] = Keyframe.ofInt(0, animationData.getVisibility());  //起点
            int ii = 1;
            for (AnimationData.VisibilityKeyFrameData visibilityData : trackVisibilityList) {
                float fraction = visibilityData.getTimePoint() * 1.0f / visibilityDuration;
                visibilityFrames[ii] = Keyframe.ofInt(fraction, visibilityData.getVisibility());
                ii++;
            }
            PropertyValuesHolder pvhVisibilityAnimation = PropertyValuesHolder.ofKeyframe("visibility", visibilityFrames);
            ValueAnimator valueAnimator = ValueAnimator.ofPropertyValuesHolder(pvhVisibilityAnimation);
            valueAnimator.setDuration(visibilityDuration);
            if (animationData.isLoop()) {
                valueAnimator.setRepeatCount(ValueAnimator.INFINITE);
            }
            animatorList.add(valueAnimator);

            // Holds the last applied value, starting at 0, so a track that begins at 0 does not
            // disable anything until the value has first become non-zero.
            final int[] visibilityArray = new int[1];
            final int type = animationData.getType();
            // 默认需要独立动画，而不归属于父对象
            XActor headGroup = null;
            if (type == 0) {
                XActorGroup headAndAccessoryGroup = (XActorGroup) animator;
                headGroup = headAndAccessoryGroup.getChild("headGroup");
            }
            final XActor finalHeadGroup = headGroup;
            valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    int visibility0 = (int) valueAnimator.getAnimatedValue("visibility");
                    if (visibility0 == visibilityArray[0]) {
                        return;
                    }
                    log("visibility update: " + visibility0);
                    // 0 disables and any other value enables. Type 0 toggles only the head, and
                    // does nothing when the head is missing.
                    if (visibility0 == 0) {
                        if (type == 0) {
                            if (finalHeadGroup != null) {
                                finalHeadGroup.setEnabled(false);
                            }
                        } else {
                            animator.setEnabled(false);
                        }
                    } else {
                        if (type == 0) {
                            if (finalHeadGroup != null) {
                                finalHeadGroup.setEnabled(true);
                            }
                        } else {
                            animator.setEnabled(true);
                        }
                    }
                    visibilityArray[0] = visibility0;
                }
            });
        }
    }

    /**
     * 根据对象的可见状态暂停或恢复动画
     */
    public void checkAnimation() {
        // Each trigger ID is judged by its first data entry's actor and type. IDs with no entries,
        // and actors waiting to be removed, are skipped.
        int animationDataCount = animationDataSparseArray.size();
        for (int ii = 0; ii < animationDataCount; ii++) {
            int animationId = animationDataSparseArray.keyAt(ii);
            List<AnimationData> animationDataList = animationDataSparseArray.valueAt(ii);
            if (animationDataList == null || animationDataList.isEmpty()) {
                continue;
            }
            AnimationData animationData = animationDataList.get(0);
            int type = animationData.getType();
            // The actor must be an XActorGroup for every type here, or the cast throws.
            XActorGroup actorGroup = (XActorGroup) animationData.getAnimationActor();
            if (actorGroup.hasReqRemove()) {
                continue;
            }
            // For a visible group of type 1, the first child whose name ends with the ID's decimal
            // digits decides: the set resumes when that child is enabled and pauses when it is
            // not. With no matching child nothing changes. Other types always resume.
            if (actorGroup.isEnabled()) {
                if (type == 1) {
                    List<XActor> children = actorGroup.getChildren();
                    if (children.size() > 0) {
                        // 以名称以动画触发ID结尾的子对象的可见性为准
                        for (XActor child : children) {
                            if (child.getName().endsWith("" + animationId)) {
                                if (child.isEnabled()) {
                                    resumeAnimation(animationId);
                                } else {
                                    pauseAnimation(animationId);
                                }
                                break;
                            }
                        }
                    }
                } else {
                    resumeAnimation(animationId);
                }
            } else if (animationData.getVisibility() == 0) {
                pauseAnimation(animationId);
            }
        }
    }

    /**
     * 初始化动画属性
     *
     * @param animationId    动画触发ID
     * @param animationDatas 动画数据列表
     */
    public void initAnimationData (int animationId, List<AnimationData> animationDatas) {
        // append replaces any list already stored under this ID. A null or empty list is stored,
        // but nothing is started.
        animationDataSparseArray.append (animationId, animationDatas);
        if(animationDatas!=null && !animationDatas.isEmpty()){
            AnimationData autoAnimationData = null;
            // If several entries have trigger type 0, the last one wins and only it is started.
            for (AnimationData animationData : animationDatas) {
                if (animationData.getTriggerType() == 0) {
                    autoAnimationData = animationData;
                }
            }
            if (autoAnimationData != null) {
                startAnimation(animationId, autoAnimationData);
            }
        }
    }

    /**
     * 停止所有动画<br/>
     * 资源释放时调用
     */
    public void cancelAll() {
        // Cancels every running set in the manual map, which includes started auto sets. Each
        // cancel also fires that set's end listener, so recover calls and matrix messages can
        // follow. Sets whose start is still queued are not running yet and are not cancelled.
        if(animatorSetSparseArray!=null && animatorSetSparseArray.size()>0){
            int animatorSetCount = animatorSetSparseArray.size ();
            for (int ii = 0; ii < animatorSetCount; ii++) {
                final AnimatorSet animatorSet = animatorSetSparseArray.valueAt (ii);
                if (animatorSet.isRunning ()) {
                    if (handler != null) {
                        handler.post (new Runnable () {
                            @Override
                            public void run () {
                                animatorSet.cancel ();
                            }
                        });
                    }
                }
            }
        }
    }

    /**
     * 执行动画
     *
     * @param animationId   动画触发ID
     * @param animationData AnimationData 动画数据对象
     */
    private void startAnimation(final int animationId, final AnimationData animationData) {
        // Entries without an actor are ignored.
        if (animationData == null || animationData.getAnimationActor() == null) {
            return;
        }
        cancelAnimation(animationId);//显示动画时先取消以之前一样ID的动画
        // An entry with no animation flags is first snapped to its base values. The init calls
        // below still run, and they build animators from any non-empty visibility or opacity list.
        if (!animationData.isHasScaleAnimation()
                && !animationData.isHasTranslateAnimation()
                && !animationData.isHasRotationAnimation()
                && !animationData.isHasOpacityAnimation()
                && !animationData.isHasVisibilityAnimation()) {
            resetAnimation(animationData);
        }
        final XActor actor = animationData.getAnimationActor();
        List<Animator> animatorList = new ArrayList<>();
        // The order only fixes the list order; playTogether starts all the animators at once.
        initTransformAnimation(animationId, actor, animationData, animatorList);
        initVisibilityAnimation(actor, animationData, animatorList);
        initOpacityAnimation(actor, animationData, animatorList);
        if (animatorList.size() > 0) {
            final AnimatorSet animatorSet = new AnimatorSet();
            // AnimatorSet.setInterpolator passes the linear interpolator to every child animator,
            // so key frames are reached at an even pace.
            animatorSet.setInterpolator(new LinearInterpolator());
            animatorSet.playTogether(animatorList);
            animatorSet.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    log("onAnimationEnd");
                    animationData.getRenderMode();
                    // Recover-flagged entries snap their animated properties back to base values
                    // when the set ends, whether it finished or was cancelled.
                    if (animationData.isRecover()) {
                        recoverAnimation(animationData);
                    }
                    // Type 1 entries with a transform track record a scale under the ID for
                    // isNeedRestScale: 1 when scale was animated, otherwise the base scale. They
                    // then send the data's matrix to the handler as MSG_MATRIX_UPDATE.
                    if (animationData.getType() == 1
                            && (animationData.isHasScaleAnimation()
                            || animationData.isHasRotationAnimation()
                            || animationData.isHasTranslateAnimation())) {
                        if (animationData.isHasScaleAnimation()) {
                            scaleArray.put(animationId, 1f);
                        } else {
                            scaleArray.put(animationId, animationData.getScale());
                        }
                        Message msg = Message.obtain();
                        msg.what = Constant.MESSAGE_GLOBAL_MSG;
                        msg.arg1 = CreatorHelper.MSG_MATRIX_UPDATE;
                        final Bundle bundle = new Bundle();
                        bundle.putInt("", animationId);
                        bundle.putFloatArray("matrix", animationData.getMatrix());
                        msg.setData(bundle);
                        handler.sendMessage (msg);
                    }
                }
            });
            // Auto-trigger sets are recorded at once, before their start is posted.
            if (animationData.getTriggerType() == 0) {
                autoAnimatorSetSparseArray.put(animationId, animatorSet);
            }
            // Start and registration run together on the handler thread. Until then,
            // animatorSetSparseArray still holds this ID's previous set, and without a handler the
            // new set is discarded.
            if (handler != null) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        animatorSet.start();
                        animatorSetSparseArray.put(animationId, animatorSet);
                    }
                });
            }
        }
    }

    /**
     * 执行动画
     *
     * @param animationId 动画触发ID
     * @param dataId      动画数据ID
     */
    public void startAnimation(int animationId, int dataId) {
        // Starts the first entry under the ID whose getId() equals dataId; an unknown ID or dataId
        // does nothing.
        List<AnimationData> animationDataList = animationDataSparseArray.get(animationId);
        if(animationDataList != null && animationDataList.size() >0){
            for(AnimationData animationData : animationDataList){
                if(dataId == animationData.getId()){
                    startAnimation(animationId, animationData);
                    break;
                }
            }
        }
    }

    /**
     * 手动停止动画
     *
     * @param animationId 动画触发ID
     * @param dataId      动画数据ID
     */
    public void cancelAnimation(int animationId, int dataId) {

        // Cancels whatever set is running under the ID, whichever entry started it; dataId only
        // chooses which entry is recovered.
        if (animatorSetSparseArray != null) {
            final AnimatorSet animatorSet = animatorSetSparseArray.get(animationId);
            if (animatorSet != null && animatorSet.isRunning()) {
                if (handler != null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            animatorSet.cancel();
                        }
                    });
                }
            }
            // Recovery runs at once on the calling thread, while the cancel is only queued. The
            // cancel's end callback recovers again if the entry has the recover flag.
            List<AnimationData> animationDataList = animationDataSparseArray.get(animationId);
            if(animationDataList == null){
                return;
            }
            int animationDataCount = animationDataList.size();
            for (int ii = 0; ii < animationDataCount; ii++) {
                AnimationData animationData = animationDataList.get(ii);
                if(dataId == animationData.getId()){
                    recoverAnimation(animationData);
                    break;
                }
            }
        }
    }

    /**
     * 是否正在执行动画<br/>
     *
     * @param animationId 动画触发ID
     * @return true是 false否
     */
    public boolean isAnimationRunning (int animationId) {
        // Checks only animatorSetSparseArray, so a set whose start is still queued reports false.
        AnimatorSet animatorSet = animatorSetSparseArray.get (animationId);
        if (animatorSet != null && animatorSet.isRunning ()) {
            return true;
        }
        return false;
    }

    /**
     * 查询当前不可见对象是否需要修改缩放
     * @param actorId 动画触发ID
     * @return 记录的缩放值（读取后清除），无记录时返回0
     */
    public float isNeedRestScale(int actorId) {
        // Read-once: the value is removed when read, so a second call returns 0 until the next
        // type 1 set ends. Example: after a scale-animated set ends, the first call returns 1 and
        // the next returns 0.
        Float objectStatus = scaleArray.get(actorId);
        float scaleResult = 0;
        if(objectStatus != null){
            scaleResult = objectStatus;
            scaleArray.delete(actorId);
        }
        return scaleResult;
    }

    /**
     * 初始化应用的朝向保持值
     * @param id    动画触发ID
     * @param angle 朝向角度
     */
    public void initAppOrientation(int id, float angle) {
        // Once an ID has an angle, every transform frame of that ID rotates its player by it
        // again; put replaces any earlier angle.
        appOrientationArray.put(id, angle);
    }

    /**
     * Affects only later posts; sets that were dropped while handler was null are not started
     * again.
     */
    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    /**
     * Writes to Log.d under TAG only while isDebug is true.
     */
    private void log(String msg) {
        if (isDebug) {
            Log.d(TAG, msg);
        }
    }
}
