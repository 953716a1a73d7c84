/*
 * Builds a sort key in one pass over the characters. It asks pinyin4j for each character's
 * readings in a lower-case, toneless format and appends one string per character.
 */
package com.brisato.creator.utils;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * Sort key of a name: each Chinese character becomes its pinyin (lower case, no tones), other
 * characters stay as they are.
 */
public class PinyinUtils {

    public static String getPingYin(String inputString) {
        // Null input gives an empty key instead of an exception.
        if (inputString == null) {
            return "";
        }
        HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
        format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
        format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        StringBuilder output = new StringBuilder();
        for (char c : inputString.toCharArray()) {
            String[] pinyin = null;
            try {
                pinyin = PinyinHelper.toHanyuPinyinStringArray(c, format);
            } catch (BadHanyuPinyinOutputFormatCombination e) {
                LogUtil.e("getPingYin: " + e);
            }
            // A character with several readings takes the first. A character with none, or whose
            // lookup threw, is copied unchanged, so "A张" becomes "Azhang".
            output.append(pinyin != null && pinyin.length > 0 ? pinyin[0] : String.valueOf(c));
        }
        return output.toString();
    }
}
