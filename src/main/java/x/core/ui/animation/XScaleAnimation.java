package x.core.ui.animation;

/**
 * <table cellpadding=2 cellspacing=2><tr>
 * <td style="width:20px;"></td>
 * <td bgcolor="#FFFFCC">Area : UI</td>
 * <td style="width:80px;">&nbsp;</td>
 * <td bgcolor="#EBCEFF">Depends On : </td>
 * <td><a href="XAnimation.html">XAnimation</a></td>
 * </tr></table>
 * <b>Scale Animation</b>
 */
public class XScaleAnimation extends XAnimation {
	/**
	 * Every constructor overwrites both values, so these defaults never survive construction.
	 */
	public float fromScale = 1;
	public float toScale = 1.2f;

	/**
	 * <table cellpadding=1 cellspacing=1 style="width:100%; font-size:90%">
	 * <tr><th colspan=2>Constructor Parameter Description</th></tr>
	 * <tr><th>Method</th><th>Description</th></tr>
	 * <tr><th>fromScale</th><td>start scale</td></tr>
	 * <tr><th>toScale</th><td>end scale</td></tr>
	 * <tr><th>duration</th><td>animation duration</td></tr>
	 * </table>
	 * 
	 * @param fromScale 
	 * @param toScale 
	 * @param duration 
	 */
	public XScaleAnimation(final float fromScale, 
			final float toScale, 
			final long duration) {
		// Runs once: the repeat count passed up is 1.
		super(AnimationType.SCALE, AnimationContext.USER_DEFINE, duration, 1);
		this.fromScale = fromScale;
		this.toScale = toScale;
	}
	
	/**
	 * <table cellpadding=1 cellspacing=1 style="width:100%; font-size:90%">
	 * <tr><th colspan=2>Constructor Parameter Description</th></tr>
	 * <tr><th>Method</th><th>Description</th></tr>
	 * <tr><th>fromScale</th><td>start scale</td></tr>
	 * <tr><th>toScale</th><td>end scale</td></tr>
	 * <tr><th>duration</th><td>animation duration</td></tr>
	 * <tr><th>repeatCount</th><td>animation repeat count</td></tr>
	 * </table>
	 * 
	 * @param fromScale 
	 * @param toScale 
	 * @param duration
	 * @param repeatCount 
	 */
	public XScaleAnimation(final float fromScale, 
			final float toScale, 
			final long duration,
			final int repeatCount) {
		super(AnimationType.SCALE, AnimationContext.USER_DEFINE, duration, repeatCount);
		this.fromScale = fromScale;
		this.toScale = toScale;
	}

	/**
	 * <table cellpadding=1 cellspacing=1 style="width:100%; font-size:90%">
	 * <tr><th colspan=2>Constructor Parameter Description</th></tr>
	 * <tr><th>Method</th><th>Description</th></tr>
	 * <tr><th>context</th><td>animation context</td></tr>
	 * <tr><th>fromScale</th><td>start scale</td></tr>
	 * <tr><th>toScale</th><td>end scale</td></tr>
	 * <tr><th>center</th><td>not used</td></tr>
	 * <tr><th>duration</th><td>animation duration</td></tr>
	 * <tr><th>repeatCount</th><td>animation repeat count</td></tr>
	 * </table>
	 * 
	 * @param context 
	 * @param fromScale 
	 * @param toScale 
	 * @param center 
	 * @param duration 
	 * @param repeatCount 
	 */
	public XScaleAnimation(final AnimationContext context,
			final float fromScale,
			final float toScale,
			final float[] center,
			final long duration,
			final int repeatCount) {
		// The center argument is accepted but never stored.
		super(AnimationType.SCALE, context, duration, repeatCount);
		this.fromScale = fromScale;
		this.toScale = toScale;
	}
	
	/**
	 * Copy constructor
	 * 
	 * @param xa
	 */
	public XScaleAnimation(final XScaleAnimation xa) {
		// Only the two scale values are copied here; everything else is left to the superclass
		// copy constructor.
		super(xa);
		this.fromScale = xa.fromScale;
		this.toScale = xa.toScale;
	}

	public float getFromScale() {
		return fromScale;
	}

	public float getToScale() {
		return toScale;
	}

	@Override
	public void reverseValue() {
		// Swaps the endpoints so the animation runs backwards. Example: 1 to 1.2 becomes 1.2 to 1;
		// applying it twice restores the original.
		final float scale = this.fromScale;
		this.fromScale = this.toScale;
		this.toScale = scale;
	}

	public void setFromScale(final float fromScale) {
		this.fromScale = fromScale;
	}

	public void setToScale(final float toScale) {
		this.toScale = toScale;
	}

}
