package x.core.listener;

import x.core.ui.XEditText;
import x.core.ui.XMultiLanguageInputMethod;

/**
 * EditText操作监听器
 *
 */
public interface IXEditTextListener {
    /**
     * 文本发生变化的回调
     * @param editText
     * @param code 触发事件
     * @param contentAfterChanged 交互完成后的结果
     */
    void afterTextChanged(XEditText editText, XMultiLanguageInputMethod.XInputKeyCode code, String contentAfterChanged);
}
