package x.core.listener;

import x.core.ui.animation.XAnimation;

/**
 * 动画进度监听器
 *
 */
public interface IXActorAnimationListener {
    /**
     * 动画开始
     * @param animation
     */
    void onAnimationStart(XAnimation animation);

    /**
     * 动画结束
     * @param animation
     */
    void onAnimationEnd(XAnimation animation);

    /**
     * 动画取消
     * @param animation
     */
    void onAnimationCancel(XAnimation animation);

    /**
     * 动画单次结束
     * @param animation
     * @param currentRepeatCount
     */
    void onAnimationRepeat(XAnimation animation, int currentRepeatCount);

    /**
     * 动画进度
     * @param animation
     * @param animationProcessPercent
     */
    void onAnimationProcess(XAnimation animation, float animationProcessPercent);

}
