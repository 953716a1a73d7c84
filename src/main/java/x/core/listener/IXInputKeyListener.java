package x.core.listener;

import x.core.ui.XMultiLanguageInputMethod;

/**
 * 内部通道 键盘回调输入接口
 *
 */
public interface IXInputKeyListener {
    /**
     * 按键输入回调
     * @param code 触发的按键
     * @param result 回抛给系统接口的结果
     * @param input 回抛给系统接口的结果 （兼容老的逻辑，废弃）
     */
    void onInputKey(XMultiLanguageInputMethod.XInputKeyCode code, String result, String input);
}
