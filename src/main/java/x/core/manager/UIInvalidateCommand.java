/*
 * Holds one queued change: attribute index, target actor, the task to run, optional float
 * parameters and three flags. An instance can be reused through update instead of allocating a new
 * one.
 */
package x.core.manager;

import x.core.ui.XActor;

/**
 * One property change of an actor queued for the native UI (pooled by UIManager).
 * invalidateOnCreated keeps the command for an actor not yet created; isOrdered queues it in
 * order instead of replacing an earlier command of the same attribute; a forced command also
 * runs while the actor is locked.
 */
public class UIInvalidateCommand {
    public boolean invalidateOnCreated;
    public boolean isOrdered;
    private int mAttrIndex;
    private XActor mActor;
    private Runnable mTask;
    private float[] mParam;
    private boolean mForce;

    public UIInvalidateCommand(int attrIndex, XActor actor, Runnable task, boolean invalidateOnCreated,
                               boolean isOrdered, float[] param) {
        // The constructor goes through update, so new and recycled commands start in the same
        // state.
        update(attrIndex, actor, task, invalidateOnCreated, isOrdered, param);
    }

    public void update(int attrIndex, XActor actor, Runnable task, boolean invalidateOnCreated,
                       boolean isOrdered, float[] param) {
        this.mAttrIndex = attrIndex;
        this.mActor = actor;
        this.mTask = task;
        this.invalidateOnCreated = invalidateOnCreated;
        this.isOrdered = isOrdered;
        // The array is stored by reference, not copied, so changing it after queuing changes the
        // command.
        this.mParam = param;
        // update always clears the force flag, so a recycled command never keeps it from its last
        // use. Call setForce after update when forcing is needed.
        this.mForce = false;
    }

    public int getAttrIndex() {
        return mAttrIndex;
    }

    public XActor getActor() {
        return mActor;
    }

    public Runnable getTask() {
        return mTask;
    }

    public float[] getParam() {
        return mParam;
    }

    public boolean isForce() {
        return mForce;
    }

    public void setForce(boolean force) {
        mForce = force;
    }
}
