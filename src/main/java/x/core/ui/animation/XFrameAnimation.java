package x.core.ui.animation;

// base class for frame animation only.
public abstract class XFrameAnimation extends XAnimation
{
    public XFrameAnimation(XAnimation other) {
        super(other);
    }

    /**
     * The interval is stored as the duration, and the type is always FRAME.
     */
    public XFrameAnimation(AnimationContext context, long intervalTime, int repeatTime) {
        super(AnimationType.FRAME, context, intervalTime, repeatTime);
    }
    /**
     * Called for every frame of the animation.
     *
     * @return true to confirm, otherwise ignore.
     * @param frameTime indicate current frame time info
     */
    public abstract boolean onFrame(long frameTime);

    //当XAnimation被取消时回调
    //Callback when XAnimation is cancelled
    public abstract void onCanceled();

    //当XAnimation开始时回调
    //Callback when XAnimation is started
    public abstract void onStart();

}
