/*
 * Maps each keyboard language value to the short code used in keyboard resource names and back
 * again. The code for a value sits at that value's ordinal in the string array, so the enum and
 * the array must keep the same order and length.
 */
package x.core.ime;

import android.text.TextUtils;

import x.core.util.XLog;

public class GlobalIME {
    public enum LANGUAGE {
        ENGLISH,
        ARABIC,
        CHINESE_SIMPLE,
        CHINESE_TRADITION,
        FRENCH,
        GERMAN,
        ITALIAN,
        SPANISH,
        PORTUGUESE,
        RUSSIAN,
        KOREAN,
        THAI,
        JAPANESE,
        NUMBER,
        OTHERS,
    }

    /**
     * OTHERS also maps to "en". That turns OTHERS into "en", but "en" turns back into ENGLISH.
     */
    public static String[] sIMELanguageStr = {"en","ar","zh","tw","fr"
            ,"de","it","es","pt","ru","ko"
            ,"th","ja","number","en"};
    public static String getIMELanguage(LANGUAGE la){
        String language;
        // Fifteen values match fifteen codes, so the "en" fallback is reached only if the enum
        // grows past the array.
        if(la.ordinal() >= 0 && la.ordinal() < sIMELanguageStr.length){
            language = sIMELanguageStr[la.ordinal()];
        } else {
            language = "en";
            //一种异常
            XLog.logErrorInfo("why language is error? " + la.name());
        }
        return language;
    }
    public static LANGUAGE getIMELanguageType(String str){
        // Returns the first matching index, so "tw" at index 3 yields CHINESE_TRADITION. Unknown
        // or null codes yield OTHERS.
        for(int i = 0;i < sIMELanguageStr.length;i++){
            if(TextUtils.equals(sIMELanguageStr[i], str)){
                return LANGUAGE.values()[i];
            }
        }
        return LANGUAGE.OTHERS;
    }
}
