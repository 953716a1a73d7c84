/*
 * A do-nothing listener that ModelHotspotHelper extends anonymously to react only to a loaded
 * model's gaze trigger.
 */
package com.brisato.creator.listener;

import x.core.listener.IXActorEventListener;
import x.core.ui.XActor;

/**
 * Every callback is empty and a trigger is not consumed, so a subclass overrides only the ones it
 * needs.
 */
public class SimpleActorEventListener implements IXActorEventListener {

	@Override
	public void onGazeEnter(XActor actor) {

	}

	@Override
	public void onGazeExit(XActor actor) {

	}

	@Override
	public boolean onGazeTrigger(XActor actor) {
		// False leaves the trigger unhandled; a subclass that acts on it returns true, as the
		// loaded model's listener does.
		return false;
	}

	@Override
	public void onAnimation(XActor actor, boolean isAnimating) {

	}
}
