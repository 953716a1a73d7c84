package x.core.listener;

import x.core.ui.XMultiLanguageInputMethod;

/**
 * 键入输入法键盘 字符并上屏回调
 *
 */
public interface IXMultiIMEInputListener {

    /**
     * 每次上屏内容时回调
     * @param keyCode 触发的按键
     * @param textToInput 将要上屏的内容
     * @param renderCount 数字、字母渲染次数，用于多次点击同一个按钮时，数字、字母的累积
     */
    void onIMEInput(XMultiLanguageInputMethod.XInputKeyCode keyCode, String textToInput, int renderCount);
}
