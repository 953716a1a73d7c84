/*
 * Moves an actor by a fixed offset spread over the duration. Each step applies only the change in
 * progress, so this movement adds to any other movement of the actor.
 */
package x.core.action;

@Deprecated
public class XMoveByAction extends XBaseAction {

	/**
	 * The offset value of X axis
	 */
	public float addX;
	/**
	 * The offset value of Y axis
	 */
	public float addY;
	/**
	 * The offset value of z axis
	 */
	public float addZ;
	public float lastPercent;

	/**
	 * Update take the specified offset values.
	 * 
	 * @param time
	 *            indicate the duration of this action
	 * @param xOffset
	 *            Float , represent the offset value of X axis
	 * @param yOffset
	 *            Float , represent the offset value of Y axis
	 * @param zOffset
	 *            Float , represent the offset value of Z axis
	 */
	public XMoveByAction(float time, float xOffset, float yOffset,
			float zOffset) {
		setDuration(time);
		addX = xOffset;
		addY = yOffset;
		addZ = zOffset;
	}

	@Override
	public void begin() {
		// Resetting here makes a restarted action move the full offset again.
		lastPercent = 0;
	}

	public float getAddX() {
		return addX;
	}

	public float getAddY() {
		return addY;
	}

	public float getAddZ() {
		return addZ;
	}

	@Override
	public void update(float percent) {
		// For example, with addX 4 and progress 0.25 and then 1, the actor moves 1 and then 3, for
		// a total of 4.
		float d = percent - lastPercent;
		getActor().moveBy(addX * d, addY * d, addZ * d);
		lastPercent = percent;
	}
	
}
