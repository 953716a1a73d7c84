package x.core.listener;

import x.core.ui.XActor;

/**
 * Actor 事件监听器
 *
 */
public interface IXActorEventListener {

    /**
     * 中心点注视进入 回调
     * @param actor
     */
    void onGazeEnter(XActor actor);

    /**
     * 中心点注视退出 回调
     * @param actor
     */
    void onGazeExit(XActor actor);

    /**
     * 注视目标触发点击时回调
     * @param actor
     * @return true 标记为已处理点击事件
     */
    boolean onGazeTrigger(XActor actor);

    /**
     * 动画状态
     * @deprecated
     * @param actor
     * @param isAnimating
     */
    @Deprecated
    void onAnimation(XActor actor, boolean isAnimating);

}
