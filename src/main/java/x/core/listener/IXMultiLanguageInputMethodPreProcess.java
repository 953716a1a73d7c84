package x.core.listener;

import x.core.ui.XMultiLanguageInputMethod;

/**
 * IIME预输入操作</br>
 * 如果显示前、上屏前需要操作输入，可通过该接口进行调整
 *
 */
public interface IXMultiLanguageInputMethodPreProcess {

    /**
     * 预输入操作
     * @param ime IME实例
     * @param code 触发的按键
     * @param currentInput 即将上屏的输入内容</br>
     * <p>返回：该回调允许更改结果，如果需要自定义上屏展示效果，可在此处处理</p>
     */
    String onPreProcess(XMultiLanguageInputMethod ime, XMultiLanguageInputMethod.XInputKeyCode code, String currentInput);
}
