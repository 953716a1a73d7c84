/*
 * Tracks the popups open in a scene as an ordered list of ChildView entries, plus a map from each
 * selector popup to its sub-popups. checkPopup closes one popup per call: the first enabled one
 * the gaze is not on, preferring an open selector child, then a closeBtn child, then the entry's
 * close listener. Every change to the list or map is queued with runOnRenderThread, while the
 * isPopupShow queries read the list directly on the calling thread. A CopyOnWriteArrayList lets
 * entries be removed during the loops without breaking iteration.
 */
package com.brisato.creator.view;

import android.util.Log;

import com.brisato.creator.scene.CreatorAllBaseScene;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import x.core.listener.IXActorEventListener;
import x.core.ui.XActor;
import x.core.ui.XActorGroup;

public class PopupView {
    public static final String TAG = "PopupView";
    public CreatorAllBaseScene mScene;
    public CopyOnWriteArrayList<ChildView> mChildViewList;
    public Map<XActor, List<ChildView>> mSelectorMap;
    public XActorGroup mParent;

    /**
     * Nothing is recorded when isAddToParent is false; the entry created here keeps
     * removeWhenClose false.
     */
    public void addPopupChild(XActor x, IXActorEventListener listener, boolean isSelector, boolean isAddToParent) {
        if (isAddToParent) {
            push(new ChildView(x, listener, isSelector));
        }
    }

    public void addPopupChild(XActor x, IXActorEventListener listener, boolean isSelector, boolean isAddToParent, boolean removeWhenClose) {
        if (isAddToParent) {
            push(new ChildView(x, listener, isSelector, removeWhenClose));
        }
    }

    /**
     * The child is attached only if parentActor is already in the list as a selector entry;
     * otherwise the call is dropped. Children for one parent build up in insertion order.
     */
    public void addSelectorChild(final XActor parentActor, final XActor x, final IXActorEventListener listener, final boolean removeWhenClose) {
        mScene.runOnRenderThread(() -> {
            if (mChildViewList != null && !mChildViewList.isEmpty()) {
                for (ChildView v : mChildViewList) {
                    if (v.isSelector && v.actor == parentActor) {
                        if (mSelectorMap == null) {
                            mSelectorMap = new HashMap<>();
                        }
                        List<ChildView> selectChildList = mSelectorMap.get(parentActor);
                        if (selectChildList == null)
                            selectChildList = new ArrayList<>();
                        selectChildList.add(new ChildView(x, listener, false, removeWhenClose));
                        mSelectorMap.put(parentActor, selectChildList);
                        break;
                    }
                }
            }
        });
    }

    /**
     * Only the first entry for this actor is removed, and only if it was marked removeWhenClose.
     */
    public void checkChildRemoveWhenClose(final XActor actor) {
        mScene.runOnRenderThread(() -> {
            if (mChildViewList != null && !mChildViewList.isEmpty()) {
                for (ChildView view : mChildViewList) {
                    if (view.actor == actor && view.removeWhenClose) {
                        mChildViewList.remove(view);
                        break;
                    }
                }
            }
        });
    }

    /**
     * Closes the first enabled sub-popup of a selector entry, calling its listener with null and
     * marking the key event as consumed. Returning true stops checkPopup, so one call closes one
     * sub-popup and leaves the selector itself open.
     */
    private boolean checkSelectorChild(ChildView view) {
        if (view.isSelector) {
            if (mSelectorMap != null && !mSelectorMap.isEmpty()) {
                List<ChildView> list = mSelectorMap.get(view.actor);
                if (list == null || list.isEmpty())
                    return false;
                Iterator<ChildView> iterable = list.listIterator();
                while (iterable.hasNext()) {
                    ChildView next = iterable.next();
                    if (next.actor.isEnabled()) {
                        next.closeListener.onGazeTrigger(null);
                        mScene.isOnKeyDownConsume = true;
                        if (next.removeWhenClose) {
                            iterable.remove();
                            Log.d("PopupView", "checkPopup: remove selector child");
                        }
                        Log.d("PopupView", "checkPopup: close selector child");
                        return true;
                    }
                }
            }
        }
        return false;
    }

    public void checkPopup() {
        mScene.runOnRenderThread(() -> {
            if (mChildViewList != null && !mChildViewList.isEmpty()) {
                // Runs from the oldest entry. Disabled entries, entries under the gaze and enabled
                // actors that are not groups are passed over.
                for (Iterator<ChildView> itr = mChildViewList.iterator(); itr.hasNext(); ) {
                    ChildView view = itr.next();
                    if (view.actor.isEnabled()) {
                        if (view.actor.isGazeInner()) {
                            continue;
                        }
                        if (checkSelectorChild(view)) {
                            return;
                        }
                        if (view.actor instanceof XActorGroup) {
                            XActor closeBtn = ((XActorGroup) view.actor).getChild("closeBtn");
                            if (closeBtn != null && closeBtn.getEventListener() != null) {
                                closeBtn.getEventListener().onGazeTrigger(closeBtn);
                                mScene.isOnKeyDownConsume = true;
                                // Entries not marked removeWhenClose stay in the list after the
                                // close button fires, and the loop goes on, so later popups may be
                                // closed in the same call.
                                if (view.removeWhenClose) {
                                    mChildViewList.remove(view);
                                    break;
                                }
                                continue;
                            } else {
                                // Without a usable closeBtn, the entry's own listener closes it. A
                                // selector also loses its child map entry and always leaves the
                                // list.
                                view.closeListener.onGazeTrigger(null);
                                if (view.isSelector) {
                                    Log.d("PopupView", "checkPopup: remove selector");
                                    if (mSelectorMap != null) {
                                        mSelectorMap.remove(view.actor);
                                    }
                                    mChildViewList.remove(view);
                                    break;
                                } else if (view.removeWhenClose) {
                                    mChildViewList.remove(view);
                                    break;
                                }
                            }
                            break;
                        }
                    }
                }
            }
        });
    }

    /**
     * Removes the most recently pushed entry, whatever its state.
     */
    public void pop() {
        mScene.runOnRenderThread(() -> {
            if (mChildViewList != null && !mChildViewList.isEmpty()) {
                mChildViewList.remove(mChildViewList.size() - 1);
            } else {
                Log.i(TAG, "pop none");
            }
        });
    }

    public void push(final ChildView view) {
        mScene.runOnRenderThread(() -> {
            if (mChildViewList == null) {
                mChildViewList = new CopyOnWriteArrayList<>();
            }
            mChildViewList.add(view);
        });
    }

    public void clear() {
        mScene.runOnRenderThread(() -> {
            if (mChildViewList != null && !mChildViewList.isEmpty())
                mChildViewList.clear();
            if (mSelectorMap != null && !mSelectorMap.isEmpty())
                mSelectorMap.clear();
        });
    }

    public boolean isCurPopupShow(XActorGroup group) {
        if (mChildViewList != null && !mChildViewList.isEmpty()) {
            for (ChildView view : mChildViewList) {
                // Matches by identity, so only this exact group counts, and only while it is
                // enabled.
                if (view.actor.isEnabled() && group == view.actor) {
                    return true;
                }
            }
        }
        return false;
    }

    public boolean isPopupShow() {
        if (mChildViewList != null && !mChildViewList.isEmpty()) {
            for (ChildView view : mChildViewList) {
                if (view.actor.isEnabled()) {
                    return true;
                }
            }
        }
        return false;
    }

    public PopupView(CreatorAllBaseScene scene) {
        mScene = scene;
    }

    public static class ChildView {
        public XActor actor;
        public IXActorEventListener closeListener;
        public boolean isSelector;
        public boolean removeWhenClose;

        /**
         * removeWhenClose stays false, so checkPopup leaves such an entry in the list after
         * closing it.
         */
        public ChildView(XActor x, IXActorEventListener listener, boolean iSelector) {
            actor = x;
            closeListener = listener;
            isSelector = iSelector;
        }

        public ChildView(XActor x, IXActorEventListener listener, boolean iSelector, boolean removeWhenClose) {
            actor = x;
            closeListener = listener;
            isSelector = iSelector;
            this.removeWhenClose = removeWhenClose;
        }
    }
}
