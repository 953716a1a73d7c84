/*
 * Simplified Chinese preprocessor that owns an engine instance, returns null from onPreProcess and
 * can join dictionary candidates for a key into one string.
 */
package x.core.ime;

import android.content.Context;

import com.brisato.imeengine.BrisatoIMEEngine;

import java.util.List;

import x.core.ui.XMultiLanguageInputMethod;

public class IMEPreProcessZH extends IMEPreProcess {

    public BrisatoIMEEngine brisatoIMEEngine;


    public IMEPreProcessZH(Context con) {
        super(con);
        brisatoIMEEngine = new BrisatoIMEEngine(con, 1);
    }

    @Override
    public String onPreProcess(XMultiLanguageInputMethod ime, XMultiLanguageInputMethod.XInputKeyCode keyCode, String result) {
        return null;
    }
    /**
     * Uses the engine's single-argument lookup, with no case flag. It joins at most the first 100
     * candidates with no separator, and a null list gives "". Example: 120 candidates keep only
     * the first 100.
     */
    private String findCharInDictionary(String no) {
        String result = "";
        List<String> list = brisatoIMEEngine.getCandidateList(no);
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
