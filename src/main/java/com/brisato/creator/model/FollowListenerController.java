/*
 * Switches a hotspot actor in and out of following the viewer by wrapping its event and state
 * listeners. refreshFollow with four arguments and setFollowListener put a FollowListener and a
 * FollowStateListener around the actor's current listeners, and each wrapper keeps the previous
 * listener so unwrapping restores it. Once the wrappers are in place, gaze entering the actor
 * pauses following and gaze leaving starts it. Showing the actor recomputes the adapt position
 * from its parent group, and dismissing it clears the follow state. The state lives on the actor
 * as NONE, PAUSE or START, and isFollow reports true only for START under a parent.
 */
package com.brisato.creator.model;

import android.util.Log;

import com.brisato.creator.scene.CreatorBaseScene;
import com.brisato.creator.utils.Constants;

import java.util.Arrays;

import x.core.listener.IXActorEventListener;
import x.core.listener.IXActorStateListener;
import x.core.ui.XActor;
import x.core.ui.XActor.FOLLOW_ADAPT_STATE;
import x.core.ui.XActorGroup;

/**
 * 跟随相关数据 的保存
 */
public class FollowListenerController {
    public static final String TAG = "FollowListener";
    /**
     * Both entry points check this flag, so with it false neither refreshFollow with four
     * arguments nor setFollowListener changes the actor.
     */
    public static final boolean ENABLE_FOLLOW = true;

    // 判断一个热点是否跟随
    public static boolean isFollow(XActor actor) {
        // A paused actor still has its wrappers installed, yet it counts as not following here,
        // because only START returns true.
        if (actor == null || actor.getParent() == null)
            return false;
        
        return actor.getFollowAdaptState() == XActor.FOLLOW_ADAPT_STATE.START;
    }

    // 使热点刷新 跟随状态
    public static void refreshFollow(XActor actor,boolean isFollow,boolean is2D,CreatorBaseScene mScene) {
        if (actor == null)
            return;
        if (ENABLE_FOLLOW) {
            // There are four cases. Follow in 2D strips the wrappers and sets NONE. Follow in 3D
            // installs the wrappers. Not following strips the wrappers, then either turns off the
            // scene's gaze follow (2D) or sets NONE (3D).
            if (isFollow) {
                if (is2D) {
                    // 2D 模式下移除跟随监听
                    if (actor.getEventListener() instanceof FollowListener)
                        actor.setEventListener(((FollowListener) actor.getEventListener()).getListener());
                    if (actor.getActorLifeCycleListener() instanceof FollowStateListener)
                        actor.setStateListener(((FollowStateListener) actor.getActorLifeCycleListener()).getListener());

                    actor.setFollowAdaptState(FOLLOW_ADAPT_STATE.NONE);
                } else {

                    // The instanceof checks make repeated calls idempotent: no second wrapper is
                    // nested, and the adapt position is only captured when the wrapper is first
                    // added.
                    if (actor.getEventListener() instanceof FollowListener) {
                        // 没有改变已经设置过了
                        Log.d(TAG, "refreshFollow: good had");
                    } else {

                        // 3D 模式开启跟随
                        // 获取距离信息
                        float[] pos = actor.getCurrentPosition();
                        Log.d(TAG, "setFollowListener: " + Arrays.toString(pos));
                        // Here the adapt position is the actor's own current position; unlike
                        // setFollowListener, this path does not then replace it with the parent
                        // group's position.
                        actor.setFollowAdaptPos(pos[0], pos[1], pos[2]);

                        // 设置监听器
                        FollowListener followListener = new FollowListener(actor.getEventListener());
                        actor.setEventListener(followListener);
                    }
                    if (actor.getActorLifeCycleListener() instanceof FollowStateListener) {
                        // 没有改变已经设置过了
                        Log.d(TAG, "refreshFollow: good had");
                    } else {

                        FollowStateListener stateListener
                                = new FollowStateListener(mScene, false, actor.getActorLifeCycleListener());
                        actor.setStateListener(stateListener);
                    }

                    //  关闭gaze
                    mScene.setEnableGazeFollow(false);

                    // 设置 跟随状态
                    refreshFollow(actor);

                }

            } else {

                // 关闭
                if (actor.getEventListener() instanceof FollowListener)
                    actor.setEventListener(((FollowListener) actor.getEventListener()).getListener());
                if (actor.getActorLifeCycleListener() instanceof FollowStateListener)
                    actor.setStateListener(((FollowStateListener) actor.getActorLifeCycleListener()).getListener());
                
                // The 2D branch leaves the actor's follow state untouched and only changes the
                // scene setting.
                if (is2D) {
                    // 关闭 panel 的 gaze 跟随
                    mScene.setEnableGazeFollow(false);
                } else {
                    actor.setFollowAdaptState(FOLLOW_ADAPT_STATE.NONE);
                }
            }

        }

    }


    // 设置 实现自适应的数据
    public static void setFollowAdaptPos(XActor actor) {

        if (actor == null)
            return;

        // The parent must be an XActorGroup, because the cast and the position reads are
        // unchecked.
        XActorGroup groupNpt = (XActorGroup) actor.getParent();

        // 设置距离信息 默认为父元素的相反操作
        actor.setFollowAdaptPos(groupNpt.getCurrentPosition()[0],
                groupNpt.getCurrentPosition()[1], groupNpt.getCurrentPosition()[2]);
        // The front is the negated parent position. For example, a parent at (0, 0, -5) gives an
        // adapt position of (0, 0, -5) and a front of (0, 0, 5).
        actor.getSpaceRect().setFront(
                -groupNpt.getCurrentPosition()[0],
                -groupNpt.getCurrentPosition()[1],
                -groupNpt.getCurrentPosition()[2]
        );
        actor.getSpaceRect().fixUP();
    }

    /**
     * Returns without change for a null actor, for isFollow false, or for 2D. Unlike refreshFollow
     * with four arguments, it wraps whatever listeners the actor currently has without an
     * instanceof check.
     */
    public static void setFollowListener(XActor actor,boolean isFollow,boolean is2D,CreatorBaseScene mScene) {
        Log.d(TAG, "setFollowListener: " + actor + "  " + isFollow + "  " + is2D);
        if (actor == null || !isFollow) {
            Log.d(TAG, "setFollowListener: " + actor + " " + isFollow);
            return;
        }
        if (is2D)
            return;
        if (ENABLE_FOLLOW) {
            // 获取距离信息
            float[] pos = actor.getCurrentPosition();
            Log.d(TAG, "setFollowListener: " + Arrays.toString(pos));
            actor.setFollowAdaptPos(pos[0], pos[1], pos[2]);

            // 设置监听器
            FollowListener followListener = new FollowListener(actor.getEventListener());
            actor.setEventListener(followListener);

            FollowStateListener stateListener
                    = new FollowStateListener(mScene, false, actor.getActorLifeCycleListener());
            actor.setStateListener(stateListener);

            mScene.setEnableGazeFollow(false);

            // 设置 实现自适应的数据
            setFollowAdaptPos(actor);

            // 设置 跟随状态
            refreshFollow(actor);
        }
    }

    // gaze 在热点内时暂停跟随, 否则开始跟随
    public static void refreshFollow(XActor actor) {
        // The actor must be non-null. A disabled actor keeps whatever follow state it already had.
        if (!actor.isEnabled())
            return;
        if (actor.isGazeInner()) {
            actor.setFollowAdaptState(FOLLOW_ADAPT_STATE.PAUSE);
        } else {
            actor.setFollowAdaptState(FOLLOW_ADAPT_STATE.START);
        }
    }

    /**
     * A decorator: every event is forwarded to the wrapped listener first, and only gaze enter and
     * exit also change the follow state. The constructor is private, so instances come only from
     * this class.
     */
    public static class FollowListener implements IXActorEventListener {

        public IXActorEventListener mListener;

        private FollowListener(IXActorEventListener listener) {
            this.mListener = listener;
        }

        public IXActorEventListener getListener() {
            return mListener;
        }

        @Override
        public void onGazeEnter(XActor actor) {
            if (mListener != null)
                mListener.onGazeEnter(actor);
            actor.setFollowAdaptState(FOLLOW_ADAPT_STATE.PAUSE);
        }

        @Override
        public void onGazeExit(XActor actor) {
            if (mListener != null)
                mListener.onGazeExit(actor);
            actor.setFollowAdaptState(FOLLOW_ADAPT_STATE.START);
        }

        @Override
        public boolean onGazeTrigger(XActor actor) {
            if (mListener != null)
                return mListener.onGazeTrigger(actor);
            return false;
        }

        @Override
        public void onAnimation(XActor actor, boolean isDismiss) {
            if (mListener != null)
                mListener.onAnimation(actor, isDismiss);
        }
    }

    /**
     * Forwards every lifecycle event to the wrapped listener, then reacts to show and dismiss
     * according to m2D. Both places in this class that build one pass false.
     */
    public static class FollowStateListener implements IXActorStateListener {
        public IXActorStateListener mListener;
        public boolean m2D;
        public CreatorBaseScene mScene;

        public FollowStateListener(CreatorBaseScene scene,boolean is2d,IXActorStateListener listener) {
            this.mScene = scene;
            this.m2D = is2d;
            this.mListener = listener;
        }

        public IXActorStateListener getListener() {
            return mListener;
        }

        @Override
        public void onActorCreate(XActor actor) {
            if (mListener != null) {
                mListener.onActorCreate(actor);
            }
        }

        @Override
        public void onActorDestroy(XActor actor) {
            if (mListener != null) {
                mListener.onActorDestroy(actor);
            }
        }

        @Override
        public void onActorDismiss(XActor actor) {
            if (mListener != null) {
                mListener.onActorDismiss(actor);
            }
            Log.d(TAG, "onActorDismiss: ");

            // When dismissed in 3D the actor stops following (NONE), so it no longer moves while
            // hidden.
            if (m2D) {
                // 关闭 2D 面板的Gaze追随
                mScene.setEnableGazeFollow(false);
            } else {
                actor.setFollowAdaptState(FOLLOW_ADAPT_STATE.NONE);
            }

        }

        @Override
        public void onActorShow(XActor actor) {
            if (mListener != null) {
                mListener.onActorShow(actor);
            }
            Log.d(TAG, "onActorShow: " + Arrays.toString(actor.getCurrentPosition()));

            // When shown in 3D the adapt data is rebuilt from the parent group, because its
            // position may have changed while the actor was hidden, and the state is then set from
            // the current gaze.
            if (m2D) {
                // 设置 panel 的 gaze 跟随空间
                mScene.setGazeFollowPanelSpace(0, 0, -13.0F, Constants.VIDEO_WIDTH, Constants.VIDEO_HEIGHT);
            } else {
                // 获取距离信息
                // 设置 实现自适应的数据
                setFollowAdaptPos(actor);

                // 设置 跟随状态
                refreshFollow(actor);
            }

        }
    }
}
