package x.core.listener;

import x.core.ui.XProgressBar;

/**
 * 进度条拖动监听
 *
 */
public interface IXProgressBarListener {
    /**
     * 进度变化时回调
     * @param actor 进度条Actor
     * @param progress 当前进度
     */
    void onProgress(XProgressBar actor, float progress);
}
