package x.core.listener;

import x.core.ui.XModelActor;

/**
 * 模型加载监听器
 *
 */
public interface IXModelLoadListener {

     /**
     * 开始加载模型之前
     * @param model
     */
    void onStartLoad(XModelActor model);

    /**
     * 加载完成
     * @param model
     */
    void onLoadCompleted(XModelActor model);

    /**
     * 加载失败
     * @param model
     */
    void onLoadFailed(XModelActor model);
}
