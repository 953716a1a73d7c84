/*
 * Fades an actor's black and alpha values linearly, from the values read at begin to the targets.
 */
package x.core.action;

import x.core.ui.XActor;

/**
 * Action which modify the model's alpha value
 */
@Deprecated
public class XAlphaAction extends XBaseAction {
	public float initBlack;
	public float initAlpha;
	public float toAlpha;
	public float toBlack;
	private boolean keepBlack;

	/**
	 * @param time
	 *            indicate the duration of the action
	 * @param toAlpha
	 *            the target of alpha value
	 */
	public XAlphaAction(float time, float toAlpha) {
		setDuration(time);
		this.toAlpha = toAlpha;
		// With this constructor the black target is replaced at begin by the actor's current black
		// value, so only alpha changes.
		keepBlack = true;
	}

	public XAlphaAction(float time, float toBlack, float toAlpha) {
		setDuration(time);
		this.toAlpha = toAlpha;
		this.toBlack = toBlack;
	}

	@Override
	public void begin() {
		initAlpha = getActor().getAlpha();
		initBlack = getActor().getBlackValue();
		if (keepBlack)
			toBlack = initBlack;
	}

	@Override
	public void update(float delta) {
		// For example, initAlpha 1, toAlpha 0 and a progress of 0.25 set alpha to 0.75; a progress
		// of 1 lands exactly on the targets.
		getActor().setAlpha(initBlack + delta * (toBlack - initBlack),
				initAlpha + delta * (toAlpha - initAlpha));
	}
}
