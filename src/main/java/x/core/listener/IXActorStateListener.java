package x.core.listener;

import x.core.ui.XActor;

/**
 * Actor状态相关监听器
 *
 */
public interface IXActorStateListener {

    /**
     * 节点已完成创建
     * @param actor
     */
    void onActorCreate(XActor actor);

    /**
     * 节点已完成销毁
     * @param actor
     */
    void onActorDestroy(XActor actor);

    /**
     * 显示节点时回调
     * @param actor
     */
    void onActorShow(XActor actor);

    /**
     * 隐藏节点时回调
     * @param actor
     */
    void onActorDismiss(XActor actor);

}
