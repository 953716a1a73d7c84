/*
 * Moves an actor's centre linearly from where it is when the action begins to a fixed target,
 * setting an absolute position each step so that the final step lands on the target.
 */
package x.core.action;

import x.core.ui.XActor;

@Deprecated
public class XMoveToAction extends XBaseAction {
	/**
	 * Target value of X axis
	 */
	public float targetX;
	/**
	 * Target value of Y axis
	 */
	public float targetY;
	/**
	 * Target value of Z axis
	 */
	public float targetZ;
	/**
	 * Value of X axis when starting to move the target model
	 */
	public float startX = Float.MAX_VALUE;
	/**
	 * Value of Y axis when starting to move the target model
	 */
	public float startY = Float.MAX_VALUE;
	/**
	 * Value of Z axis when starting to move the target model
	 */
	public float startZ = Float.MAX_VALUE;

	/**
	 * Constructor of this class to move the model
	 * 
	 * @param time
	 *            Indicate the time of the action
	 * @param targetX
	 *            Float the target value of x
	 * @param targetY
	 *            Float the target value of y
	 * @param targetZ
	 *            Float the target value of Z
	 */
	public XMoveToAction(float time, float targetX, float targetY, float targetZ) {
		setDuration(time);
		this.targetX = targetX;
		this.targetY = targetY;
		this.targetZ = targetZ;
	}

	@Override
	public void begin() {
		// The start point is captured at begin rather than at construction, so moves made before
		// the first act are taken into account.
		startX = getActor().getCenterX();
		startY = getActor().getCenterY();
		startZ = getActor().getCenterZ();
	}

	public float getTargetX() {
		return targetX;
	}

	public float getTargetY() {
		return targetY;
	}

	public float getTargetZ() {
		return targetZ;
	}

	@Override
	public void update(float delta) {
		// For example, start x 2, target 10 and progress 0.5 give x 6. Because the position is
		// absolute, other moves made during the action are overwritten.
		getActor().setCenterPosition(startX + delta * (targetX - startX),
				startY + delta * (targetY - startY), startZ + delta * (targetZ - startZ));
	}
}
