/*
 * Rotates an actor by fixed angles spread over the duration, passing rotateBy only the change in
 * progress since the previous step so that the total equals the given angles.
 */
package x.core.action;

/**
 * An Action which rotate the model.
 */
@Deprecated
public class XRotateByAction extends XBaseAction {
	/**
	 * float, rotation in X axis
	 */
	public float rotationX;
	/**
	 * float, rotation in Y axis
	 */
	public float rotationY;
	/**
	 * float, rotation in Z axis
	 */
	public float rotationZ;
	public float lastPercent;

	/**
	 * @param time
	 *            the duration of the action
	 */
	public XRotateByAction(float time, float x, float y, float z) {
		setDuration(time);
		rotationX = x;
		rotationY = y;
		rotationZ = z;
	}

	@Override
	public void begin() {
		lastPercent = 0;
	}

	@Override
	public void update(float delta) {
		// For example, rotationY 90 with progress 0.5 and then 1 rotates by 45 and then 45.
		float d = delta-lastPercent;
		getActor().rotateBy(rotationX*d, rotationY*d, rotationZ*d);
		lastPercent = delta;
	}
}
