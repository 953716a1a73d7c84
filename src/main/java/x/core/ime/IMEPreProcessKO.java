/*
 * Korean preprocessor that builds its own engine instance at construction. Its onPreProcess
 * returns null rather than the key result that the base class passes through.
 */
package x.core.ime;

import android.content.Context;

import com.brisato.imeengine.BrisatoIMEEngine;

import x.core.ui.XMultiLanguageInputMethod;
import x.core.ui.XUI;

public class IMEPreProcessKO extends IMEPreProcess {

    public BrisatoIMEEngine brisatoIMEEngine;

    public IMEPreProcessKO(Context con) {
        super(con);
        brisatoIMEEngine = new BrisatoIMEEngine(con, 5);
    }

    @Override
    public String onPreProcess(XMultiLanguageInputMethod ime, XMultiLanguageInputMethod.XInputKeyCode keyCode, String result) {
        return null;
    }

    /**
     * True when the panel shows either the lower-case or the upper-case page, compared by enum
     * ordinal; any other page gives false.
     */
    private boolean isUpAndLow(XMultiLanguageInputMethod ime){
        int t = XUI.getInstance().getCurrentPanelType(ime);
        if(t == XMultiLanguageInputMethod.XInputPageType.PageType_LowerCase.ordinal()
                || t == XMultiLanguageInputMethod.XInputPageType.PageType_UpperCase.ordinal() ){
            return true;
        }
        return false;
    }
}
