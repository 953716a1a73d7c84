/*
 * Keeps two per-frame work lists for the GL render loop: a queue of XBaseAction objects and a
 * queue of XActor objects that want an act call on every tick. UIAct is the tick. It advances each
 * queued action and drops those that report completion, then calls act on each registered actor.
 * Registration and removal wrap their work in a Runnable that runs at once on the GL thread and is
 * otherwise posted through XUI's event queue, so the lists are changed on the thread that iterates
 * them. Both lists are created lazily on first registration.
 */
package x.core.manager;

import java.util.Iterator;
import java.util.LinkedList;

import x.core.XBaseStereoRenderer;
import x.core.action.XBaseAction;
import x.core.ui.XActor;
import x.core.ui.XUI;
import x.core.util.XLog;

/**
 * 动作执行模块
 *
 */
public class ActionManager {

    /**
     * Created by the first addAction; adds check contains first, so entries are unique by equals.
     */
    public LinkedList<XBaseAction> mActionQueue = null;
    /**
     * Actors that receive an act call each tick; created on the first registerActorAct and holds
     * no duplicates.
     */
    public LinkedList<XActor> mActorACTQueue = null;

    public int mActionCount = 0;
    public int mActorCount = 0;

    public void UIAct(float en) {
        if (mActionQueue != null && mActionQueue.size() > 0) {
            // Walks from the tail so that removing index i leaves the indices still to visit (0 to
            // i-1) unchanged; with three actions and the last complete, index 2 is removed and
            // indices 1 and 0 are still reached.
            for (int i = mActionQueue.size() - 1; i >= 0; i--) {
                // Stops early if the list became shorter than i during an earlier act call in this
                // pass.
                if (i < 0 || i >= mActionQueue.size()) {
                    break;
                }
                XBaseAction action = mActionQueue.get(i);
                if (action != null) {
                    action.act(en);
                }
                // Completed actions are dropped in the same pass, so they receive no further act
                // calls.
                if (action.isComplete()) {
                    mActionQueue.remove(i);
                }
            }
        }

        if (mActorACTQueue != null && mActorACTQueue.size() > 0) {
            // Actors are not removed by this loop; they stay until unregisterActorAct or clearAll.
            for (int i = mActorACTQueue.size() - 1; i >= 0; i--) {
                if (i < 0 || i >= mActorACTQueue.size()) {
                    break;
                }
                XActor actor = mActorACTQueue.get(i);
                if (actor != null) {
                    actor.act(en);
                }
            }
        }
    }


    /**
     * Rejects null actions, actions without an actor, and actions whose actor is not yet created.
     * Off the GL thread with no XUI instance the request is dropped without a log.
     */
    public void addAction(final XBaseAction action) {
        Runnable addRunnable = new Runnable() {
            @Override
            public void run() {
                if (action == null || action.getActor() == null) {
                    XLog.logErrorInfo("[ACT] register action failed");
                    return;
                }

                if (!action.getActor().isCreated()) {
                    XLog.logErrorInfo("[ACT] register action failed due to invalid actor");
                    return;
                }

                if (mActionQueue == null) {
                    initActionQueue();
                }
                if (!mActionQueue.contains(action)) {
                    mActionQueue.add(action);
                }
            }
        };
        if (XBaseStereoRenderer.isGLThread()) {
            addRunnable.run();
        } else {
            if (XUI.hasInstance()) {
                XUI.getInstance().queueEvent(addRunnable);
            }
        }
    }

    /**
     * Matches by actor reference and removes through the iterator, which is allowed during
     * traversal. Off the GL thread the work is queued through XUI when an instance exists.
     */
    public void clearAction(final XActor actor) {
        Runnable clearRunnable = new Runnable() {
            @Override
            public void run() {
                // 如果队列为空就return
                if (mActionQueue == null) {
                    return;
                }

                // 遍历所有的Action，没有匹配到则不做处理
                Iterator<XBaseAction> it = mActionQueue.iterator();
                for (; it.hasNext();) {
                    XBaseAction oa = it.next();
                    if (oa != null && oa.getActor() == actor) {
                        it.remove();
                    }
                }
            }
        };
        // Without an XUI instance the clear runs on the calling thread, whereas addAction drops
        // its request in that case.
        if (XBaseStereoRenderer.isGLThread() || !XUI.hasInstance()) {
            clearRunnable.run();
        } else {
            XUI.getInstance().queueEvent(clearRunnable);
        }
    }

    /**
     * Empties both queues in place, on the GL thread when an XUI instance exists. Later
     * registrations reuse the same lists.
     */
    public void clearAll() {
        Runnable clearRunnable = new Runnable() {
            @Override
            public void run() {
                if (mActionQueue != null) {
                    mActionQueue.clear();
                }
                if (mActorACTQueue != null) {
                    mActorACTQueue.clear();
                }
            }
        };
        if (XBaseStereoRenderer.isGLThread() || !XUI.hasInstance()) {
            clearRunnable.run();
        } else {
            XUI.getInstance().queueEvent(clearRunnable);
        }
    }

    public void initActionQueue() {
        if (mActionQueue == null) {
            mActionQueue = new LinkedList<>();
        }
    }

    public void initActorACTQueue() {
        if (mActorACTQueue == null) {
            mActorACTQueue = new LinkedList<>();
        }
    }

    /**
     * A null actor is logged and ignored, and registering twice has no effect. As with addAction,
     * off the GL thread without an XUI instance nothing is registered.
     */
    public void registerActorAct(final XActor actor) {
        final Runnable addRunnable = new Runnable() {
            @Override
            public void run() {


                if (actor == null) {
                    XLog.logErrorInfo("[ACT] Invalid Actor REG, abandon");
                    return;
                }

                if (mActorACTQueue == null) {
                    initActorACTQueue();
                }

                if (!mActorACTQueue.contains(actor)) {
                    mActorACTQueue.add(actor);
                }
            }
        };

        if (XBaseStereoRenderer.isGLThread()) {
            addRunnable.run();
        } else {
            if (XUI.hasInstance()) {
                XUI.getInstance().queueEvent(addRunnable);
            }
        }
    }

    /**
     * Removes the first entry equal to action; a missing action or an uncreated queue leaves
     * everything unchanged.
     */
    public void removeAction(final XBaseAction action) {
        Runnable removeRunnable = new Runnable() {
            @Override
            public void run() {
                if (mActionQueue != null) {
                    mActionQueue.remove(action);
                }
            }
        };
        if (XBaseStereoRenderer.isGLThread()) {
            removeRunnable.run();
        } else {
            if (XUI.hasInstance()) {
                XUI.getInstance().queueEvent(removeRunnable);
            }
        }
    }

    /**
     * Unregistering an actor that was never registered changes nothing; off the GL thread without
     * an XUI instance the removal is skipped.
     */
    public void unregisterActorAct(final XActor actor) {

        Runnable destroyRunnable = new Runnable() {
            @Override
            public void run() {
                if (mActorACTQueue == null) {
                    return;
                }

                mActorACTQueue.remove(actor);
            }
        };

        if (XBaseStereoRenderer.isGLThread()) {
            destroyRunnable.run();
        } else {
            if (XUI.hasInstance()) {
                XUI.getInstance().queueEvent(destroyRunnable);
            }
        }
    }

}
