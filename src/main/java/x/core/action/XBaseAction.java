/*
 * Base of time-driven actions. Callers feed elapsed time to act, which calls begin once,
 * accumulates time, turns it into a fraction of duration for update, and calls end on completion.
 * The actor set through setActor is the shared target; without one, update is skipped but time
 * still advances. restart clears the state so the action can run again.
 */
package x.core.action;

import x.core.ui.XActor;

/**
 * Base of action.Action is used to change the state of the model, such as
 * Position
 * 
 */
@Deprecated
public abstract class XBaseAction {
	public boolean began; //have started
	public boolean complete; //Finish
	public float time; //Current period
	public float duration; //Duration of time

	public XActor parentActor;

	/**
	 * Indicate the end of this action
	 */
	public void end() {
	}
	
	/**
	 * Return this action's target actor;
	 * @return the instance of {@link XActor} who is obeyed this action. 
	 */
	public XActor getActor() {
		return parentActor;
	}
	
	/**
	 * @return The time the action must continue to apply action to actor
	 */
	public float getDuration() {
		return duration;
	}
	
	/**
	 * @return The current time period of this action
	 */
	public float getTime() {
		return time;
	}

	public boolean isBegan() {
		return began;
	}
	
	public boolean isComplete() {
		return complete;
	}

	/**
	 * Reset this action's state to initial
	 */
	public void restart() {
		began = false;
		complete = false;
		time = 0;
	}
	
	/**
	 * Set the action's target actor 
	 * @param actor the target {@link XActor}
	 */
	public void setActor (XActor actor) {
		parentActor = actor;
	}

	/**
	 * @param time the duration of this action
	 */
	public void setDuration(float time) {
		duration = time;
	}

	public void setTime(float t) {
		time = t;
	}

	/**
	 * Indicating the begin of this action
	 */
	public void begin() {
	}

	/**
	 * Invoked by {@link #act(float)} to update the action's state
	 * @param delta represent time, it is the percentage of {@link #getDuration()}
	 */
	public abstract void update(float delta);

	/**
	 * Update the instance be bind to method {@link #setActor(XActor)}<br> 
	 * See {@link #update(float)}
	 * @param delta offset time
	 * @return true if this operation have been completed, otherwise false
	 */
	public boolean act(float delta) {
		// Once complete, further calls return true without calling update or end again.
		if (complete)
			return true;
		if (!began) {
			begin();
			began = true;
		}
		// For example, with duration 2, deltas of 0.5 and then 1.6 give progress 0.25, then time
		// 2.1 ≥ 2, so the action completes and progress is clamped to 1. A zero duration completes
		// on the first call.
		time += delta;
		complete = time >= duration;
		float percent;
		if (complete) {
			percent = 1;
		} else {
			percent = time / duration;
		}
		if (parentActor != null)
			update(percent);
		if (complete) {
			end();
		}
		return complete;
	}
}
