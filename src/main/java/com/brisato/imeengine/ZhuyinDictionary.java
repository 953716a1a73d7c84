/*
 * Looks up a Zhuyin code by scanning every loaded line for the first whose text before the first
 * space equals the code, e.g. "ㄅㄚ 八巴" yields "八巴".
 */
package com.brisato.imeengine;

import android.content.Context;

/**
 * 注音词库（zhuyin.dat）：注音符号 -> 同音字
 */
public class ZhuyinDictionary extends WordDictionary {

    public static final String DICTIONARY_NAME = "zhuyin.dat";

    public ZhuyinDictionary(Context context) {
        super(context, DICTIONARY_NAME, 512);
    }

    @Override
    public String getWords(CharSequence chars) {
        String code = chars.toString();
        for (char[] entry : dictionary()) {
            String line = new String(entry);
            int split = line.indexOf(' ');
            // split > 0 skips lines without a space or starting with one; when no line matches,
            // null is returned.
            if (split > 0 && line.substring(0, split).equals(code)) {
                return line.substring(split + 1).trim();
            }
        }
        return null;
    }
}
