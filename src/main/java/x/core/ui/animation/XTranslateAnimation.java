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
 * <b>Translate Displacement Animation</b>
 */
public class XTranslateAnimation extends XAnimation {
	/**
	 * The offset-only constructors set moveToFront true and leave front at {0, 0, 0}; the
	 * constructors taking a front vector set it false.
	 */
	public float[] front = new float[]{0, 0, 0};
	public boolean moveToFront = true;
	public boolean moveToOrigin = false;
	public float offest = 0;

	/**
	 * Construct Animation :: moves towards the front. A negative offset
	 * inverts the direction.
	 * 
	 * @param offset amount of move
	 * @param duration duration of animation
	 */
	public XTranslateAnimation(final float offset, final long duration) {
		super(AnimationType.TRANSLATE, AnimationContext.USER_DEFINE, duration, 1);
		this.offest = offset;
		moveToFront = true;
	}
	
	/**
	 * Construct Animation :: moves towards the front. A negative offset
	 * inverts the direction.
	 * 
	 * @param offset amount of move
	 * @param duration duration of animation
	 * @param repeat repeat count
	 */
	public XTranslateAnimation(final float offset, final long duration, final int repeat) {
		super(AnimationType.TRANSLATE, AnimationContext.USER_DEFINE, duration, repeat);
		this.offest = offset;
		this.moveToFront = true;
	}

	/**
	 * Construct Animation :: moves towards the front. A negative offset
	 * inverts the direction.
	 * 
	 * @param ac animation context
	 * @param offset amount of move
	 * @param duration duration of animation
	 * @param repeat repeat count
	 */
	public XTranslateAnimation(final AnimationContext ac, 
			final float offset, 
			final long duration, 
			final int repeat) {
		super(AnimationType.TRANSLATE, ac, duration, repeat);
		this.offest = offset;
		this.moveToFront = true;
	}

	
	/**
	 * Construct Animation
	 * 
	 * @param front
	 * @param offset
	 * @param duration
	 */
	public XTranslateAnimation(final float[] front, final float offset, final long duration) {
		super(AnimationType.TRANSLATE, AnimationContext.USER_DEFINE, duration, 1);
		// Stored by reference without a length check; the getFront getters need at least three
		// values.
		this.front = front;
		this.offest = offset;
		this.moveToFront = false;
	}

	
	/**
	 * Construct Animation
	 * 
	 * @param front
	 * @param offset
	 * @param duration
	 * @param repeat
	 */
	public XTranslateAnimation(final float[] front, final float offset, final long duration, final int repeat) {
		super(AnimationType.TRANSLATE, AnimationContext.USER_DEFINE, duration, repeat);
		this.front = front;
		this.offest = offset;
		this.moveToFront = false;
	}
	
	/**
	 * Construct Animation
	 * 
	 * @param ac
	 * @param front
	 * @param offset
	 * @param duration
	 * @param repeat
	 */
	public XTranslateAnimation(final AnimationContext ac, 
			final float[] front,
			final float offset,
			final long duration,
			final int repeat) {
		super(AnimationType.TRANSLATE, ac, duration, repeat);
		this.front = front;
		this.offest = offset;
		this.moveToFront = false;
	}
	
	/**
	 * Copy constructor
	 * 
	 * @param xa
	 */
	public XTranslateAnimation(final XTranslateAnimation xa) {
		super(xa);
		// A null source front leaves this copy with the default {0, 0, 0} rather than null.
		if (xa.front != null) {
			this.front = Arrays.copyOf(xa.front, xa.front.length);
		}
		this.moveToFront = xa.moveToFront;
		this.moveToOrigin = xa.moveToOrigin;
		this.offest = xa.offest;
	}

	public float getFrontX() {
		return this.front[0];
	}

	public float getFrontY() {
		return this.front[1];
	}

	public float getFrontZ() {
		return this.front[2];
	}

	public float getOffest() {
		return offest;
	}

	public boolean isMoveToOrigin() {
		return moveToOrigin;
	}

	/**
	 * Backed by moveToFront, not moveToOrigin; setTowardsOrigin writes the same field.
	 */
	public boolean isTowardsOrigin() {
		return moveToFront;
	}

	@Override
	public void reverseValue() {
		// Only the offset changes sign, e.g. 5 becomes -5; front and both flags keep their values.
		this.offest = -this.offest;
	}

	public void setFront(final float[] front) {
		this.front = front;
	}

	public void setMoveToOrigin(final boolean moveToOrigin) {
		this.moveToOrigin = moveToOrigin;
		// Turning moveToOrigin on clears moveToFront; turning it off leaves moveToFront as it was.
		if (moveToOrigin) {
			this.moveToFront = false;
		}
	}

	public void setOffest(final float offest) {
		this.offest = offest;
	}

	public void setTowardsOrigin(final boolean moveToFront) {
		this.moveToFront = moveToFront;
	}
	
	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("XTranslateAnimation{front=");
		// Arrays.toString prints "null" for a null front, so this never throws on it.
		builder.append(Arrays.toString(front));
		builder.append(", moveToFront=");
		builder.append(moveToFront);
		builder.append(", moveToOrigin=");
		builder.append(moveToOrigin);
		builder.append(", offest=");
		builder.append(offest);
		builder.append("} ");
		builder.append(super.toString());
		return builder.toString();
	}
	

}
