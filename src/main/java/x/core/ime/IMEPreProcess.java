/*
 * Base input preprocessor that returns each key result unchanged. It holds state shared by
 * subclasses for candidate spans: the current edit text, a candidate length of six, and a
 * begin/end range.
 */
package x.core.ime;

import android.content.Context;

import x.core.listener.IXMultiLanguageInputMethodPreProcess;
import x.core.ui.XEditText;
import x.core.ui.XMultiLanguageInputMethod;

public class IMEPreProcess implements IXMultiLanguageInputMethodPreProcess{
    //当前的编辑框
    public XEditText lastEditText = null;
    //联想字符长度
    public int CharNum = 6;//默认联想字符长度是6
    //联想字符的起始位置和终点位置
    public int begin = 0;
    /**
     * Copies CharNum once at construction, so end starts at 6 and later changes to CharNum do not
     * move it.
     */
    public int end = CharNum;

    public IMEPreProcess(Context context){
    }
    /**
     * True only for non-empty content with 0 <= begin <= end < length. Example with "abc": (0,2)
     * is true, (0,3) is false, and a null or empty string is always false.
     */
    public boolean checkBeginEnd(int begin,int end,String content){
        boolean isCorrect = true;
        if(content != null && content.length() != 0){
            if(begin <= -1)
                isCorrect = false;
            else if(end >= content.length())
                isCorrect = false;
            else if(begin > end)
                isCorrect = false;
        } else {
            isCorrect = false;
        }
        return isCorrect;
    }

    @Override
    public String onPreProcess(XMultiLanguageInputMethod ime,XMultiLanguageInputMethod.XInputKeyCode keyCode, String result) {
        return result;
    }
}
