/*
 * Runs child actions one after another, passing each act delta only to the current child and
 * moving the index on when that child completes. setActor and restart are passed to every child,
 * and completion is judged by the index rather than the base complete flag.
 */
package x.core.action;

import java.util.ArrayList;

import x.core.ui.XActor;

/** It is use to execute a serial of actions sequentially
 * 
 *
 */
@Deprecated
public class XSequenceAction extends XBaseAction {
	public ArrayList<XBaseAction> actions = new ArrayList<XBaseAction>();
	/**
	 * Current index of actions
	 */
	public int index;
	
	@Override
	public boolean act (float delta) {
		if (index >= actions.size()) return true;
		// Time left over on the step where a child finishes is not carried forward. For example,
		// with two 1-second children and deltas of 0.6, the first finishes on the second call and
		// the next child starts on the third.
		if (actions.get(index).act(delta)) {
			if (getActor() == null) return true; // This action was removed.
			index++;
			if (index >= actions.size()) return true;
		}
		return false;
	}
	
	public void addAction (XBaseAction action) {
		actions.add(action);
	}
	
	public ArrayList<XBaseAction> getActions() {
		return actions;
	}

	@Override
	public boolean isComplete () {
		return index >= actions.size();
	}
	
	@Override
	public void restart () {
		super.restart();
		index = 0;
		for(XBaseAction action:actions)
			action.restart();
	}
	
	@Override
	public void setActor (XActor actor) {
		// Only children added before this call receive the actor, so actions should be added
		// first.
		super.setActor(actor);
		for(XBaseAction action:actions)
			action.setActor(actor);
	}

	@Override
	public void update(float delta) {
		
	}
}
