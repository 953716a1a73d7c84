/*
 * Traditional Chinese preprocessor that owns an engine instance and returns null from
 * onPreProcess. It also has helpers that read the panel's letter case and join dictionary
 * candidates into one string.
 */
package x.core.ime;

import android.content.Context;

import com.brisato.imeengine.BrisatoIMEEngine;

import java.util.List;

import x.core.ui.XMultiLanguageInputMethod;
import x.core.ui.XUI;

public class IMEPreProcessTW extends IMEPreProcess {

    public BrisatoIMEEngine brisatoIMEEngine;

    public IMEPreProcessTW(Context con) {
        super(con);
        brisatoIMEEngine = new BrisatoIMEEngine(con, 3);
    }

    @Override
    public String onPreProcess(XMultiLanguageInputMethod ime, XMultiLanguageInputMethod.XInputKeyCode keyCode, String result) {
        return null;
    }

    /**
     * True only on the upper-case page. The lower-case page and every other page give false.
     */
    private boolean isUpperOrLower(XMultiLanguageInputMethod ime){
        int t = XUI.getInstance().getCurrentPanelType(ime);
        if(t == XMultiLanguageInputMethod.XInputPageType.PageType_LowerCase.ordinal()){
            return false;
        }
        if(t == XMultiLanguageInputMethod.XInputPageType.PageType_UpperCase.ordinal()){
            return true;
        }
        return false;
    }

    /**
     * Asks the engine for candidates of key in the given case and joins at most the first 100 with
     * no separator; a null list gives "". Example: ["ab","cd"] gives "abcd", and 150 candidates
     * keep only the first 100.
     */
    private String findCharInDictionary(String key,boolean up) {
        String result = "";
        List<String> list = brisatoIMEEngine.getCandidateList(key,up);
        if(list == null) {
            return result;
        }
        int m = 100;
        if(list.size() <= 100) {
            m = list.size();
        }
        for(int i = 0;i < m;i++){
            result = result + list.get(i);
        }
        return result;
    }

}
