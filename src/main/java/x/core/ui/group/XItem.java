/*
 * A panel that listens to its own actor events and forwards each one to a separately stored custom
 * listener, so calling setEventListener changes the forward target rather than the panel's own
 * listener. Gaze triggers are first offered to a parent XActorPageView through onPageTrigger and
 * reach the custom listener only if the parent does not consume them.
 */
package x.core.ui.group;

import x.core.listener.IXActorEventListener;
import x.core.ui.XActor;
import x.core.ui.XPanel;
import x.core.util.XLog;

public class XItem extends XPanel implements IXActorEventListener {
    public int xItemType = 0;
    public int position = 0;
    public IXActorEventListener mCustomListener;
    public boolean isshowed = false;

    public XItem() {
        super();
        // Calls the base setEventListener directly, since this class's override only stores the
        // custom listener.
        super.setEventListener(this);
    }

    public XItem(int position) {
        setPosition(position);
        super.setEventListener(this);
    }

    public int getItemType() {
        return this.xItemType;
    }

    public int getPosition() {
        return this.position;
    }

    public void setPosition(int p) {
        this.position = p;
    }

    public void setItemType(int type) {
        this.xItemType = type;
    }

    @Override
    public void setEventListener(IXActorEventListener listener) {
        this.mCustomListener = listener;
    }


    @Override
    public void onAnimation(XActor self, boolean isAnimation) {
        if (mCustomListener != null) {
            mCustomListener.onAnimation(self, isAnimation);
        }
    }

    @Override
    public void onGazeEnter(XActor self) {
        if (mCustomListener != null) {
            mCustomListener.onGazeEnter(self);
        }
    }

    @Override
    public void onGazeExit(XActor self) {
        if (mCustomListener != null) {
            mCustomListener.onGazeExit(self);
        }
    }

    @Override
    public boolean onGazeTrigger(XActor self) {
        XLog.logErrorInfo("on gaze trigger: " + getPosition() + " parent: " + getParent());
        // Returns true without calling the custom listener when the parent page view handles the
        // trigger.
        if (getParent() != null && getParent() instanceof XActorPageView && ((XActorPageView) getParent()).onPageTrigger(this))
            return true;
        if (mCustomListener != null) {
            return mCustomListener.onGazeTrigger(self);
        }
        return false;
    }

}
