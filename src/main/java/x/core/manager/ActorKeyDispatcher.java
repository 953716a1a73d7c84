/*
 * Routes key events to actors that registered a key listener, newest registration first, and stops
 * at the first listener that reports the event handled. A flag set on key down lets the following
 * key up be swallowed.
 */
package x.core.manager;

import android.view.KeyEvent;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import x.core.ui.XActor;

public class ActorKeyDispatcher {


    // 输入事件分发
    public boolean isNeedRecordKeyEvent = true;
    public boolean hasHandleKeyDown = false; // 用于过滤掉长按误触发，或处理队列为空时误触发
    public LinkedList<XActor> mKeyEventActorList = new LinkedList<>();
    public List<XActor> dispatchList = new ArrayList<>();

    public boolean dispatchKeyEvent(int keyCode, int action) {
        // Dispatch runs over this snapshot, so listeners may register or unregister actors during
        // a callback without disturbing the loop.
        dispatchList.clear();
        dispatchList.addAll(mKeyEventActorList);

        if (isNeedRecordKeyEvent && action == KeyEvent.ACTION_DOWN) {
            hasHandleKeyDown = true;
        }

        for (XActor actor : dispatchList) {
            if (actor.isCreated() && actor.isEnabled() && actor.getKeyEventListener() != null) {
                if (action == KeyEvent.ACTION_DOWN) {
                    boolean hasHandled = actor.getKeyEventListener().onKeyDown(keyCode);
                    if (hasHandled) {
                        return true;
                    }
                } else if (action == KeyEvent.ACTION_UP){
                    // 对处理队列为空时误触发、长按事件丢弃
                    if (hasHandleKeyDown) {
                        // A key down consumed by a listener returns before the reset at the end,
                        // so the flag is still true and the next key up is consumed here at the
                        // first eligible actor without any onKeyUp call. A key down nobody handled
                        // resets the flag, so its key up reaches onKeyUp.
                        hasHandleKeyDown = false;
                        return true;
                    }

                    boolean hasHandled = actor.getKeyEventListener().onKeyUp(keyCode);
                    if (hasHandled) {
                        return true;
                    }
                }
            }
        }

        hasHandleKeyDown = false;
        dispatchList.clear();
        return false;
    }

    public void registerActorKeyEventListener(XActor actor) {
        if (!mKeyEventActorList.contains(actor) && actor.getKeyEventListener() != null) {
            // addFirst gives later registrations priority in dispatch.
            mKeyEventActorList.addFirst(actor);
        }
    }

    public void setNeedRecordKeyEvent(boolean needRecordKeyEvent) {
        isNeedRecordKeyEvent = needRecordKeyEvent;
    }

    public void unregisterActorKeyEventListener(XActor actor) {
        mKeyEventActorList.remove(actor);
    }

}
