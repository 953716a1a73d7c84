/*
 * Tracks running XActor animations of two kinds and advances their state. Frame animations
 * (XFrameAnimation) are stepped in Java through onFrame calls from checkAnimationState. Other
 * animations are handed to the engine through XUI.addAnimation and then polled with
 * nativeGetAnimationProcess, whose results are matched back by native pointer. startAnimation and
 * cancelAnimation only queue their work on XUI's event queue and report whether it was queued.
 * checkAnimationState removes finished or cancelled entries and posts listener work to the main
 * handler.
 */
package x.core.manager;

import android.util.LongSparseArray;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import x.core.XBaseStereoRenderer;
import x.core.ui.XActor;
import x.core.ui.XUI;
import x.core.ui.animation.IXFrameAnimationRunnable;
import x.core.ui.animation.XAnimation;
import x.core.ui.animation.XFrameAnimation;
import x.core.util.XLog;

/**
 * XActor 动画处理管理类
 *
 */
public class AnimationManager {
    public static final boolean CHECK_ANIMATION_LOG = false;

    /**
     * Engine-driven animations keyed by getJNIPointer, the same key that the native progress array
     * reports.
     */
    public LongSparseArray<XAnimation> mXActorAnimationMap = new LongSparseArray<>();
    /**
     * Animations accepted by startAnimation; used to reject a second non-gaze start of the same
     * instance.
     */
    public List<XAnimation> mXActorAnimationList = new LinkedList<>();
    public List<XFrameAnimation> mXFrameAnimationList = new LinkedList<>();

    /**
     * Scratch snapshot shared by cancelCurrentAnimationAll and checkAnimationState, so the frame
     * list can be changed while the snapshot is iterated.
     */
    public List<XFrameAnimation> tempList = new ArrayList<>();

    /**
     * Returns true once the cancel is queued, not when it has taken effect. The animation is
     * checked again inside the queued run because it may have become invalid in the meantime.
     */
    public boolean cancelAnimation(final XAnimation xAnimation) {
        if (!XUI.hasInstance()) {
            return false;
        }

        XUI.getInstance().queueEvent(new Runnable() {
            @Override
            public void run() {
                if (xAnimation == null) {
                    return;
                }

                if (!XUI.hasInstance() || !xAnimation.isActorValid() || !xAnimation.isValid()) {
                    return;
                }

                // A frame animation is only marked cancelled here; checkAnimationState later sees
                // the CANCEL state, removes it and posts onAnimationCancel.
                if (xAnimation instanceof XFrameAnimation) {
                    if (((XFrameAnimation) xAnimation).getState() != XAnimation.AnimationState.COMPLETED) {
                        ((XFrameAnimation) xAnimation).onCanceled();
                    }
                    return;
                }

                // Gaze animations and ordinary engine animations have separate cancel paths on
                // XUI.
                if (xAnimation.isGazeAnimation()) {
                    XUI.getInstance().cancelGazeAnimation(xAnimation);
                    return;
                }

                XUI.getInstance().cancelAnimation(xAnimation);
            }
        });

        return true;
    }

    /**
     * Does work only on the GL thread while the internal renderer is running; otherwise it returns
     * without cancelling anything.
     */
    public void cancelCurrentAnimationAll() {
        if (!XBaseStereoRenderer.isGLThread()) {
            return;
        }

        if (XUI.hasInstance() && XUI.getInstance().getInternalRender()!= null &&
                XUI.getInstance().getInternalRender().isRunning()) {
            long currentSystemTimeAsNano = System.nanoTime();
            // Flushes finished animations first, so only those still running are cancelled and
            // counted.
            checkAnimationState(currentSystemTimeAsNano);

            // 取消掉帧回调的动画
            int count = 0;
            tempList.clear();
            tempList.addAll(mXFrameAnimationList);
            // Cancelled through cancelAnimation, which only queues the work, so these frame
            // animations change state on a later event run.
            for(XFrameAnimation animation : tempList){
                cancelAnimation(animation);
                count++;
            }

            if (XUI.hasInstance() && XUI.getInstance().getInternalRender()!= null &&
                    XUI.getInstance().getInternalRender().isRunning()) {
                // 处理剩余由引擎管理的动画
                long[] checkAnimationResult = XUI.getInstance().nativeGetAnimationProcess();
                if (checkAnimationResult != null && checkAnimationResult.length != 0) {
                    if (XBaseStereoRenderer.isEnableAnimLog) {
                        XLog.logInfo("[Anim] cancel check Animation result: " + Arrays.toString(checkAnimationResult));
                    }

                    // The native array is a flat list of triples (key, percent, status), so i
                    // steps by three; a six-element array describes two animations, starting at
                    // indices 0 and 3.
                    for (int i = 0; i < checkAnimationResult.length; i +=3) {// long, percent, status
                        XAnimation animation = mXActorAnimationMap.get(checkAnimationResult[i]);
                        if (animation != null && animation.getActor() != null) {
                            if (animation.isGazeAnimation()) {
                                // Gaze animations are cleared through the actor's gaze path rather
                                // than through cancelAnimation.
                                animation.getActor().clearGazeAnimation(true);
                            } else {
                                animation.getActor().cancelAnimation(animation);
                            }
                            count++;
                        }
                    }

                    XLog.logInfo("cancel animation all: " + count);
                    currentSystemTimeAsNano = System.nanoTime();
                    // Checks again so that the cancelled engine animations leave the map and the
                    // list and their state Runnables are posted.
                    checkAnimationState(currentSystemTimeAsNano);
                }
            }
        }
    }

    public void checkAnimationState(long currentSystemTimeAsNano) {

        if (XUI.hasInstance()) {

            // check frame animation
            if (mXFrameAnimationList.size() > 0) {

                tempList.clear();
                tempList.addAll(mXFrameAnimationList);
                int count = tempList.size();
                // Animations that are invalid, or whose actor is no longer valid, are removed
                // without any listener call.
                for(final XFrameAnimation animation : tempList){
                    if (animation != null && animation.isValid() && animation.isActorValid()) {
                        animation.onFrame(currentSystemTimeAsNano);

                        if (animation.getState() == XAnimation.AnimationState.COMPLETED ||
                                animation.getState() == XAnimation.AnimationState.CANCEL
                        ) {
                            mXFrameAnimationList.remove(animation);
                            mXActorAnimationList.remove(animation);

                            if (animation.getState() == XAnimation.AnimationState.CANCEL && XUI.hasInstance()) {
                                // The cancel callback is posted to the main handler instead of
                                // running on the current thread.
                                XUI.getInstance().getInternalRender().dispatchMainHandlerRunnable(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (animation.getAnimationListener() != null) {
                                            animation.getAnimationListener().onAnimationCancel(animation);
                                        }
                                    }
                                });
                            }
                        }

                    } else {
                        mXFrameAnimationList.remove(animation);
                        mXActorAnimationList.remove(animation);
                    }
                }
            }


            if(mXActorAnimationMap.size() > 0) {

                // Polled only while engine animations are registered; each triple updates the
                // matching animation through setState.
                long[] checkAnimationResult = XUI.getInstance().nativeGetAnimationProcess();
                if(checkAnimationResult != null && checkAnimationResult.length != 0) {

                    long key;
                    XAnimation animation;
                    Runnable stateMethodRef = null;

                    for (int i = 0; i < checkAnimationResult.length; i +=3) {// long, percent, status
                        key = checkAnimationResult[i];
                        animation = mXActorAnimationMap.get(key);

                        if (animation != null) {
                            // setState may return a Runnable, which is posted to the main handler
                            // below even when the animation has just been removed.
                            stateMethodRef = animation.setState(checkAnimationResult[i + 1], checkAnimationResult[i + 2]);
                            if (animation.isComplete() || animation.isCancel()) {

                                if(XBaseStereoRenderer.isEnableAnimLog) {
                                    XLog.logInfo("[Anim] remove Animation: " + animation);
                                }
                                mXActorAnimationMap.remove(key);
                                mXActorAnimationList.remove(animation);

                            }

                            if (XUI.hasInstance() && stateMethodRef != null) {
                                XUI.getInstance().getInternalRender().dispatchMainHandlerRunnable(stateMethodRef);
                            }
                        } else {
                            // Keys with no entry in the map are logged and skipped.
                            XLog.logErrorInfo("cannot found animation: " + key + " size: " + checkAnimationResult.length);
                        }
                    }
                }
            }

        }
    }

    /**
     * The work runs on the XUI event queue; with a null actor or no XUI instance nothing happens.
     */
    public void clearAnimationByActor(final XActor actor) {
        if (actor != null && XUI.hasInstance()) {
            XUI.getInstance().queueEvent(new Runnable() {
                @Override
                public void run() {

                    // Purging finished animations first keeps them from being cancelled and
                    // counted again.
                    checkAnimationState(System.nanoTime());

                    int count = 0;
                    // cancelAnimation only queues work, so the map and the frame list keep their
                    // size during these index loops.
                    for (int i = 0; i < mXActorAnimationMap.size(); i++) {
                        XAnimation animation = mXActorAnimationMap.valueAt(i);
                        if (animation != null && animation.getActor() == actor) {
                            cancelAnimation(animation);
                            count++;
                        }
                    }

                    for (int i = 0; i < mXFrameAnimationList.size(); i++) {
                        XAnimation animation = mXFrameAnimationList.get(i);
                        if (animation != null && animation.getActor() == actor) {
                            cancelAnimation(animation);
                            count++;
                        }
                    }

                    if (count > 0) {
                        checkAnimationState(System.nanoTime());
                        XLog.logInfo("[Anim] ========== clear XActor Animation: " + actor + " count: " + count);
                    }
                }
            });
        }
    }

    /**
     * Returns false without an XUI instance and true once the start is queued; a rejection inside
     * the queued run is only logged or silent.
     */
    public boolean startAnimation(final XAnimation animation) {
        if (!XUI.hasInstance()) {
            return false;
        }

        XUI.getInstance().queueEvent(new Runnable() {
            @Override
            public void run() {

                if (animation == null) {
                    return;
                }

                if (!XUI.hasInstance() || !animation.isActorValid()) {
                    return;
                }

                // A gaze animation may be started again while it is already listed; any other
                // instance starts only once.
                if (!animation.isGazeAnimation() && mXActorAnimationList.contains(animation)) {
                    return;
                }

                mXActorAnimationList.add(animation);

                // Frame-driven animation
                if (animation instanceof XFrameAnimation) {
                    // Gaze frame animations are refused, and the actor must implement
                    // IXFrameAnimationRunnable.
                    if (animation.isGazeAnimation()) {
                        XLog.logErrorInfo("frame animation cannot support gaze");
                        return;
                    }

                    if (!(animation.getActor() instanceof IXFrameAnimationRunnable)) {
                        XLog.logErrorInfo("cannot run frame animation on XActor not implemented IXFrameAnimationRunnable: " + animation.getActor());
                        return;
                    }

                    // onStart runs only on first insertion, so a repeated start does not restart a
                    // running frame animation.
                    if (!mXFrameAnimationList.contains(animation)) {
                        mXFrameAnimationList.add((XFrameAnimation) animation);
                        ((XFrameAnimation) animation).onStart();
                    }

                    return;
                }

                // An engine animation is keyed in the map only if XUI accepts it; on refusal it is
                // taken back out of the list.
                if (XUI.getInstance().addAnimation(animation)) {
                    mXActorAnimationMap.put(animation.getJNIPointer(), animation);
                } else {
                    mXActorAnimationList.remove(animation);
                }
            }
        });
        return true;
    }
}
