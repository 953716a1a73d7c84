/*
 * Alpha animation holding a start and end opacity on top of XAnimation's duration and repeat
 * handling. Every constructor fixes the type to ALPHA; the shorter ones default the context to
 * USER_DEFINE and the repeat count to 1.
 */
package x.core.ui.animation;

public class XAlphaAnimation extends XAnimation {
	public float fromAlpha = 0.0f;
	public float toAlpha = 1.0f;
	
    public float getFromAlpha() {
		return fromAlpha;
	}
    
	public float getToAlpha() {
		return toAlpha;
	}
	
	@Override
	public void reverseValue() {
		final float temp = fromAlpha;
		fromAlpha = toAlpha;
		toAlpha = temp;
	}

	public void setFromAlpha(float fromAlpha) {
		this.fromAlpha = fromAlpha;
	}
	
	public void setToAlpha(float toAlpha) {
		this.toAlpha = toAlpha;
	}
	
	public XAlphaAnimation(float fromAlpha, float toAlpha, long durationms) {
		super(AnimationType.ALPHA, AnimationContext.USER_DEFINE, durationms, 1);
		this.fromAlpha = fromAlpha;
		this.toAlpha = toAlpha;
    }
	
	public XAlphaAnimation(float fromAlpha, float toAlpha, long durationms, int repeat) {
		super(AnimationType.ALPHA, AnimationContext.USER_DEFINE, durationms, repeat);
		this.fromAlpha = fromAlpha;
		this.toAlpha = toAlpha;
    }
	
	public XAlphaAnimation(AnimationContext context, float fromAlpha, float toAlpha, long durationms, int repeat) {
		super(AnimationType.ALPHA, context, durationms, repeat);
		this.fromAlpha = fromAlpha;
		this.toAlpha = toAlpha;
    }
	
	/**
	 * Copies both endpoints after super(animation) has copied the base fields.
	 */
	public XAlphaAnimation(XAlphaAnimation animation) {
		super(animation);
		this.fromAlpha = animation.fromAlpha;
		this.toAlpha = animation.toAlpha;
    }

}
