package x.core.ui.animation;

import java.util.Arrays;

/**
 * <table cellpadding=2 cellspacing=2><tr>
 * <td style="width:20px;"></td>
 * <td bgcolor="#FFFFCC">Area : UI</td>
 * <td style="width:80px;">&nbsp;</td>
 * <td bgcolor="#EBCEFF">Depends On : </td>
 * <td><a href="XAnimation.html">XAnimation</a></td>
 * </tr></table>
 * <b>Rotate Animation</b>
 */
public class XRotateAnimation extends XAnimation {
	/**
	 * Public and freely reassigned; the getters below index [0..2] of rotateBy and rotateCenter,
	 * so both must hold at least three values when they are read.
	 */
	public float fromDegree = 0;
	public float[] rotateBy = new float[]{0, 0, 1};
	public float[] rotateCenter = new float[]{0, 0, 1};
	public float rotateDegree = 0;
	public boolean rotateSelf = true;
	public float toDegree = 0;

	/**
	 * Set the start angle.
	 * 
	 * @param from start angle in degrees
	 */
	public void setFromDegree(final float from) {
		this.fromDegree = from;
	}
	
	/**
	 * Get X component of the rotation axis.
	 * 
	 * @return x component
	 */
	public float getRotateByX() {
		return this.rotateBy[0];
	}
	
	/**
	 * Get Y component of the rotation axis.
	 * 
	 * @return y component
	 */
	public float getRotateByY() {
		return this.rotateBy[1];
	}
	
	/**
	 * Get Z component of the rotation axis.
	 * 
	 * @return z component
	 */
	public float getRotateByZ() {
		return this.rotateBy[2];
	}
	
	/**
	 * Get X Axis of Rotate Center
	 * 
	 * @return
	 */
	public float getRotateCenterX() {
		return this.rotateCenter[0];
	}
	
	/**
	 * Get Y Axis of Rotate Center
	 * 
	 * @return
	 */
	public float getRotateCenterY() {
		return this.rotateCenter[1];
	}

	/**
	 * Get Z Axis of Rotate Center
	 * 
	 * @return
	 */
	public float getRotateCenterZ() {
		return this.rotateCenter[2];
	}
	
	/**
	 * Angular Rotation
	 * 
	 * @return
	 */
	public float getRotateDegree() {
		return rotateDegree;
	}

	/**
	 * Set the end angle.
	 * 
	 * @param to end angle in degrees
	 */
	public void setToDegree(final float to) {
		this.toDegree = to;
	}
	
	/**
	 * Whether rotate self
	 * 
	 * @param rs
	 */
	public void setRotateSelf(final boolean rs) {
		this.rotateSelf = rs;
	}
	
	
	public float getFromDegree() {
		return fromDegree;
	}

	public float getToDegree() {
		return toDegree;
	}

	/**
	 * Whether rotate self
	 * 
	 * @return
	 */
	public boolean isRotateSelf() {
		return rotateSelf;
	}

	/**
	 * Set the rotation axis.
	 * 
	 * @param x axis as {x, y, z}
	 */
	public void setRotateBy(final float[] x) {
		// Stored by reference with no length check; the rotation axis getters need three values.
		this.rotateBy = x;
    }

	/**
	 * Set the rotate center. Ignored unless it has at least three values;
	 * otherwise the animation no longer rotates around itself.
	 * 
	 * @param center
	 */
	public void setRotateCenter(final float[] center) {
		// A null or shorter array is ignored, leaving both the center and rotateSelf unchanged. An
		// accepted array is stored by reference, so later changes by the caller affect this
		// animation.
		if (center != null && center.length >= 3) {
			this.rotateCenter = center;
			this.rotateSelf = false;
		}
	}

	/**
	 * Set Rotate Degree
	 * 
	 * @param degree
	 */
	public void setRotateDegree(final float degree) {
		this.rotateDegree = degree;
	}

	
	
	/**
	 * @param degree rotate degree
	 * @param duration
	 */
	public XRotateAnimation(final float degree, 
			final long duration) {
		// A null center skips setRotateCenter, so the animation rotates around itself.
		this(null, degree, duration);
	}

	/**
	 * 
	 * @param center
	 * @param degree
	 * @param duration
	 */
	public XRotateAnimation(final float[] center,
			final float degree, 
			final long duration) {
		super(AnimationType.ROTATE, AnimationContext.USER_DEFINE, duration, 1);
		// Every constructor resets the range to 0 to 0; only rotateDegree carries the requested
		// angle.
		this.fromDegree = 0;
		this.toDegree = 0;
		this.rotateDegree = degree;
		// Must be set before setRotateCenter below, which turns it false only when the center is
		// accepted.
		this.rotateSelf = true;

		if (center != null) {
			this.setRotateCenter(center);
		}
		
	}

	/**
	 * @param degree rotate degree
	 * @param rotateBy rotation axis
	 * @param duration 
	 */
	public XRotateAnimation(final float degree,
			final float[] rotateBy,
			final long duration) {
		this(degree, rotateBy, null, duration);
	}

	/**
	 * @param degree rotate degree
	 * @param rotateBy rotation axis
	 * @param rotateCenter
	 * @param duration 
	 */
	public XRotateAnimation(final float degree,
			final float[] rotateBy,
			final float[] rotateCenter,
			final long duration) {
		super(AnimationType.ROTATE, AnimationContext.USER_DEFINE, duration, 1);
		this.fromDegree = 0;
		this.toDegree = 0;
		this.rotateDegree = degree;
		// Stored as given, without a length check or copy; may be null.
		this.rotateBy = rotateBy;
		this.rotateSelf = true;

		if (rotateCenter != null) {
			this.setRotateCenter(rotateCenter);
		}
    }
	
	

	/**
	 * @param degree rotate degree
	 * @param duration 
	 * @param repeat Count
	 */
	public XRotateAnimation(final float degree, 
			final long duration,
			final int repeat) {
		this(null, degree, duration, repeat);
	}

	/**
	 * 
	 * @param center
	 * @param degree rotate degree
	 * @param duration 
	 * @param repeat Count
	 */
	public XRotateAnimation(final float[] center,
			final float degree, 
			final long duration,
			final int repeat) {
		super(AnimationType.ROTATE, AnimationContext.USER_DEFINE, duration, repeat);
		this.fromDegree = 0;
		this.toDegree = 0;
		this.rotateDegree = degree;
		this.rotateSelf = true;

		if (center != null) {
			this.setRotateCenter(center);
		}
		
	}

	/**
	 * @param degree rotate degree
	 * @param rotateBy rotation axis
	 * @param duration 
	 * @param repeat Count
	 */
	public XRotateAnimation(final float degree,
			final float[] rotateBy,
			final long duration,
			final int repeat) {
		this(degree, rotateBy, null, duration, repeat);
	}

	/**
	 * @param degree rotate degree
	 * @param rotateBy rotation axis
	 * @param rotateCenter
	 * @param duration 
	 * @param repeat Count
	 */
	public XRotateAnimation(final float degree,
			final float[] rotateBy,
			final float[] rotateCenter,
			final long duration,
			final int repeat) {
		super(AnimationType.ROTATE, AnimationContext.USER_DEFINE, duration, repeat);
		this.fromDegree = 0;
		this.toDegree = 0;
		this.rotateDegree = degree;
		this.rotateBy = rotateBy;
		this.rotateSelf = true;

		if (rotateCenter != null) {
			this.setRotateCenter(rotateCenter);
		}
	}

	
	/**
	 * Copy constructor
	 * 
	 * @param xa
	 */
	public XRotateAnimation(final XRotateAnimation xa) {
		super(xa);
		this.fromDegree = xa.fromDegree;
		this.toDegree = xa.toDegree;
		this.rotateDegree = xa.rotateDegree;
		// Both arrays are copied so the copy and the source never share them; this requires
		// xa.rotateBy and xa.rotateCenter to be non-null.
		this.rotateBy = Arrays.copyOf(xa.rotateBy, xa.rotateBy.length);
		this.rotateCenter = Arrays.copyOf(xa.rotateCenter, xa.rotateCenter.length);
		this.rotateSelf = xa.rotateSelf;
	}

	
	@Override
	public void reverseValue() {
		// Swaps the angle range and negates the amount. Example: from 0, to 90, degree 45 becomes
		// from 90, to 0, degree -45.
		final float degree = this.fromDegree;
		this.fromDegree = this.toDegree;
		this.toDegree = degree;
		this.rotateDegree = -this.rotateDegree;
	}

}
