package x.core.ui;

import android.graphics.Color;

import x.core.listener.IXActorAnimationListener;
import x.core.ui.animation.XAlphaAnimation;
import x.core.ui.animation.XAnimation;

/**
 * Toast that fades from fully opaque to transparent over duration milliseconds, then removes
 * itself from its scene.
 */
public class XToast extends XActor implements IXActorAnimationListener {
	public static final int DURATION_LONG = 3500;
	public static final int DURATION_SHORT = 2000;
	public float current = 0;
	public int duration = DURATION_SHORT;
	public XAlphaAnimation mAlphaAnimation;
	public int mColor = Color.WHITE;
	public XBaseScene scene;
	public String text = "";
	public float x = 0, y = 0, z = -4.0f;
	public float width = 0.3f, height = 0.3f;

    /**
     * Construct the toast object.
     * 
     * @param scene 
     *          The scene object.
     */
	public XToast(XBaseScene scene) {
		this.scene = scene;
		setRenderOrder(80);
	}

    /**
     * Removal is queued on the XUI event queue, not done here, and nothing happens without an XUI
     * instance. isCreated is checked when the event runs, because the state may change before
     * then.
     */
    public void cancel() {
        if (XUI.hasInstance()) {
            XUI.getInstance().queueEvent(new Runnable() {
                @Override
                public void run() {
                	if (isCreated()) {
                		scene.removeActor(XToast.this);
                	}
                }  
            });
        }
    }

	/**
	 * Converts the 0..255 channel to 0..1. For example, 255 gives 1.0 and 128 gives about 0.502.
	 */
	public float colorBlue() {
		return Color.blue(mColor) / 255.f;
	}

	public float colorGreen() {
		return Color.green(mColor) / 255.f;
	}

	public float colorRed() {
		return Color.red(mColor) / 255.f;
	}

    /**
     * Get the color of the toast.
     *
     * @return The color value.
     */
	public int getColor() {
		return mColor;
	}

    @Override
	public int getUIType() {
		return 20;
	}

    @Override
	public void onAnimationCancel(XAnimation animation) {
		
	}

    @Override
	public void onAnimationEnd(XAnimation animation) {
		// The end of the fade removes the toast, so its visible life equals duration.
		cancel();		
	}

    @Override
	public void onAnimationRepeat(XAnimation animation, int repeatCount) {
		
	}

    @Override
	public void onAnimationStart(XAnimation animation) {
		
	}

    @Override
	public void onAnimationProcess(XAnimation animation, float normalizedTime) {
		
	}

    @Override
    public void onShow() {
        super.onShow();
        // Drops any earlier fade, so a repeated show restarts from full opacity.
        if (null != mAlphaAnimation) {
            cancelAnimation(mAlphaAnimation);
        }
        // Built on every show, so setDuration only affects shows that come later.
        mAlphaAnimation = new XAlphaAnimation(1.0f, 0.0f, duration);
        mAlphaAnimation.setAnimationListener(this);
        startAnimation(mAlphaAnimation);
    }

    /**
     * Set the color of the toast.
     *
     * @param color
     *          The new color value to set.
     */
	public void setColor(int color) {
		mColor = color;
	}

    /**
    * Set the duration of the toast.
    * 
    * @param duration
    *          The new duration to set.
    */
	public void setDuration(int duration) {
		this.duration = duration;
	}

    /**
    * Set the gravity of the toast.
    * 
    * @param x
    *          The new x gravity to set.
    * @param y
    *          The new y gravity to set.
    * @param z
    *          The new z gravity to set.
    */
	public void setGravity(float x, float y, float z) {
		this.x = x;
		this.y = y;
		this.z = z;
	}

    /**
    * Set the size of the toast.
    * 
    * @param width
    *       The new width to set.
    * @param height
    *       The new height to set.
    */
	@Override
	public void setSize(float width, float height) {
		// Only stores the size here, without calling the XActor implementation.
		this.width = width;
		this.height = height;
	}

    /**
    * Set the text displayed in the toast.
    * 
    * @param text
    *       The new text to set.
    */
	public void setText(String text) {
		this.text = text;
	}

    /**
     * Show the toast.
    */
	public void show() {
		show(false);
	}
	
    /**
     * Show the toast.
     * 
     * @param isFollowFOV
     *          Whether to reset the x and y gravity before showing.
    */
	public void show(boolean isFollowFOV) {
		// Following the field of view zeroes x and y but keeps z.
		if (isFollowFOV) {
			x = 0.0f;
			y = 0.0f;
		}
        if (XUI.hasInstance()) {
            XUI.getInstance().queueEvent(new Runnable() {
                @Override
                public void run() {
                	// A null scene makes show do nothing.
                	if (null == scene) {
                		return;
                	}
					// The first show adds the actor to the scene. Later shows only re-enable it,
					// so it is never added twice.
					if (!isCreated()) {
						scene.addActor(XToast.this);
					} else {
						if (!isEnabled()) {
							setEnabled(true);
						}
					}
                }  
            });
        }
	}

    /**
     * Make the toast.
     * 
     * @param scene 
     *          The scene to hold the toast.
     * @param text 
     *          The text of the toast to display.
     * @param duration 
     *          The duration of the toast.
     */
	public static XToast makeToast(XBaseScene scene, String text, int duration) {
		XToast toast = new XToast(scene);
		toast.setText(text);
		toast.setDuration(duration);
		toast.setName("Toast: " + text);
		return toast;
	}

    /**
     * Make the toast.
     *
     * @param scene 
     *          The scene object to hold the toast.
     * @param text_id
     *          The id of text resource to display in the toast.
     * @param duration
     *          The duration of the toast.
     */
	public static XToast makeToast(XBaseScene scene, int text_id, int duration) {
		// Calls XUI.getInstance without checking hasInstance, so an XUI instance must already
		// exist.
		return makeToast(scene, XUI.getInstance().getContext().getString(text_id), duration);
	}

	/**
	 * Make the toast.
	 * 
	 * @param scene
	 *            The scene to hold the toast.
	 * @param text
	 *            The text of the toast to display.
	 * @param duration
	 *            The duration of the toast.
	 * @param color
	 *            The color of the toast.
	 */
	public static XToast makeToast(XBaseScene scene, String text, int duration, int color) {
		XToast toast = new XToast(scene);
        toast.setText(text);
        toast.setDuration(duration);
        toast.setColor(color);
        toast.setName("Toast: " + text);
		return toast;
	}

    /**
     * Make the toast.
     * 
     * @param scene 
     *          The scene object to hold the toast.
     * @param text_id
     *          The id of text resource to display in the toast.
     * @param duration
     *          The duration of the toast.
     * @param color
     *          The color of the toast.
     */
	public static XToast makeToast(XBaseScene scene, int text_id, int duration, int color) {
		return makeToast(scene, XUI.getInstance().getContext().getString(text_id), duration, color);
	}
}
