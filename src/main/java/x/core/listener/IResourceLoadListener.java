package x.core.listener;

import x.core.ui.XActor;

/**
 * 资源加载监听器
 *
 */
public interface IResourceLoadListener {

    /**
     * 资源加载成功回调
     * @param actor
     */
    void onResourceLoadSuccess(XActor actor);

    /**
     * 资源加载失败回调
     * @param actor
     */
    void onResourceLoadFailed(XActor actor);
}
