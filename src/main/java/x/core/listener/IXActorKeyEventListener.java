package x.core.listener;

/**
 * 内部通道 KeyEvent 回调输入接口
 *
 */
public interface IXActorKeyEventListener {

    /**
     * 按键按下 输入回调
     * @param keyCode KeyEvent.Keycode_x
     * @return 返回true时，事件分发将跳过处理后续的分发链路。</br>
     * 如果不返回true，将继续执行分发链路。
     */
    boolean onKeyDown(int keyCode);

    /**
     * 按键抬起 输入回调
     * @param keyCode KeyEvent.Keycode_x
     * @return 返回true时，事件分发将跳过处理后续的分发链路。</br>
     * 如果不返回true，将继续执行分发链路。
     */
    boolean onKeyUp(int keyCode);
}
