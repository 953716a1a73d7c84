package x.core.listener;

import x.core.ui.XActor;

/**
 * 图层事件监听器
 *
 */
@Deprecated
public interface IXImageTextImageLayerListener {

    /**
     * 中心点注视进入
     * @param actor
     */
    void onGazeEnter(XActor actor);

    /**
     * 中心点注视退出
     * @param actor
     */
    void onGazeExit(XActor actor);

    /**
     * 注视目标点击时回调
     * @param actor
     * @return true 标记 为已处理点击
     */
    boolean onGazeTrigger(XActor actor);
}
