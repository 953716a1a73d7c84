/*
 * Moves an actor in the x-z plane along the line from the origin through its centre, by a distance
 * set by z, spread over the duration. Offsets are computed in setActor, so setActor must be called
 * before act.
 */
package x.core.action;

import x.core.ui.XActor;

@Deprecated
public class XGazeAtAction extends XBaseAction {
	public float[] xzOffset;
	public float zValue;
	public float lastPercent;

	public XGazeAtAction(float time, float z) {
		setDuration(time);
		zValue = z;
	}

	@Override
	public void begin() {
		lastPercent = 0;
	}

	/**
	 * Calculate the offsets for determining the position of a valid point
	 * according to the given z value.<br>
	 * Meanwhile, we need obey the offsets when moving model. See
	 * {@link #update(float)} method for more information.
	 * 
	 * @param z
	 *            Float, represent z for the valid position on the projection
	 *            plane
	 * @return the offset's Array, the first is x's,and the last is z's.
	 */
	public float[] getXZOffset(float z) {
		// r is the centre's distance from the origin in the x-z plane, and z / r scales the centre
		// to length |z|. For example, centre (3, 0, 4) and z 10 give r 5 and offsets (6, 8).
		float r = (float) Math.sqrt(Math.pow(getActor().getCenterX(), 2)
				+ Math.pow(getActor().getCenterZ(), 2));
		float[] out = new float[2];
		float alpha = z / r;
		out[0] = Math.abs(alpha * getActor().getCenterX());
		out[1] = Math.abs(alpha * getActor().getCenterZ());

		return out;
	}

	public float getZValue() {
		return zValue;
	}

	@Override
	public void setActor(XActor actor) {
		super.setActor(actor);
		xzOffset = getXZOffset(zValue);
		// A positive z points the offsets the same way as the centre, away from the origin, and a
		// negative z reverses them. With centre (3, 0, 4) and z 10 the actor ends at (9, 0, 12).
		if (zValue < 0) {
			xzOffset[0] = (actor.getCenterX() > 0f ? -1f : 1f) * xzOffset[0];
			xzOffset[1] = (actor.getCenterZ() < 0f ? 1f : -1f) * xzOffset[1];
		} else {
			xzOffset[0] = (actor.getCenterX() > 0f ? 1f : -1f) * xzOffset[0];
			xzOffset[1] = (actor.getCenterZ() < 0f ? -1f : 1f) * xzOffset[1];
		}
	}

	@Override
	public void update(float percent) {
		// Applying only the change since the last step makes the total movement exactly one
		// offset, however uneven the steps are, and lets it combine with other movement.
		float d = percent - lastPercent;
		getActor().moveBy(xzOffset[0] * d, 0, xzOffset[1] * d);
		lastPercent = percent;
	}
}
