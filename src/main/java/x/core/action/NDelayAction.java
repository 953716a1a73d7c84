/*
 * Waits for its duration and then runs the runnable when the base act reports completion; its
 * empty update means it only delays.
 */
package x.core.action;

@Deprecated
public class NDelayAction extends XBaseAction {
	public Runnable runnable;

	public NDelayAction(float time, Runnable runnable) {
		this.runnable = runnable;

		setDuration(time);
	}

	@Override
	public boolean act(float delta) {
		boolean done = super.act(delta);
		if (done && runnable != null) {
			runnable.run();
		}
		return done;
	}

	@Override
	public void update(float delta) {

	}
}
