/*
 * Empty implementation of all four IXActorStateListener lifecycle callbacks, letting a subclass
 * override only the ones it needs.
 */
package com.brisato.creator.listener;

import x.core.listener.IXActorStateListener;
import x.core.ui.XActor;

public class SimpleActorStateListener implements IXActorStateListener {

	@Override
	public void onActorCreate(XActor actor) {

	}

	@Override
	public void onActorShow(XActor actor) {

	}

	@Override
	public void onActorDismiss(XActor actor) {

	}

	@Override
	public void onActorDestroy(XActor actor) {

	}
}
