package x.core.listener;

/**
 * 输入法状态监听
 *
 */
public interface IXMultiIMEStateListener {

    /**
     * 输入法显示时回调
     */
    void onIMEShow();

    /**
     * 输入法隐藏时回调
     */
    void onIMEHide();
}
