/*
 * Orders NptData by name in two stages. First, each name's first character puts it in a group:
 * digits, ASCII letters, CJK characters, then everything else. Names in the same group are then
 * compared within that group.
 */
package com.brisato.creator.utils;

import com.brisato.creator.data.NptData;

import java.text.Collator;
import java.util.Comparator;
import java.util.Locale;

public class NameComparator implements Comparator<NptData> {
	@Override
	public int compare(NptData o1, NptData o2) {
		String str1 =o1.getName();
		String str2 =o2.getName();
		LogUtil.d("NameComparator","str1 = "+str1 +" str2 = "+str2);
	      
        // Names must be non-empty, since charAt(0) and substring(0, 1) throw on an empty string.
        char char1 = str1.toLowerCase().charAt(0);
        char char2 = str2.toLowerCase().charAt(0);

        String str3 = str1.substring(0, 1);
        String str4 = str2.substring(0, 1);
        
        int strCatg[] = { 1, 1 };
        char chars[] = { char1, char2 };
        String sub_chars[] = { str3, str4 };

        // Digits and letters are tested on the lowercased char, while the CJK test uses the
        // unchanged first character.
        for (int i = 0; i < 2; i++) {
        	//数字排第一
            if (chars[i] >= '0' && chars[i] <= '9') {
                strCatg[i] = 1;
            }
            //字母排第二
            else if ((chars[i] >= 'A' && chars[i] <= 'Z') || (chars[i] >= 'a' && chars[i] <= 'z')) {
                strCatg[i] = 2;
            }
            //汉字排第三
            else if(sub_chars[i].matches("[\\u4e00-\\u9fbb]+")) {
            	strCatg[i] = 3;
            } else {
            	strCatg[i] = 4;
            }
        }

        //汉字拼音排序
        if (strCatg[0] == 3 && strCatg[1] == 3) {
            return Collator.getInstance(Locale.CHINESE).compare(str1, str2);
        }
        // 英语字母排序
        else if (strCatg[0] == 2 && strCatg[1] == 2) { 
            return Collator.getInstance(Locale.ENGLISH).compare(str1, str2);
        }
        // 数字排序或者特殊字符排序
        else if (strCatg[0] == strCatg[1]) {
            // Digits and other characters fall back to plain code-unit order.
            return str1.compareTo(str2);
        } else {
        	// Names in different groups compare by group number, so 3d against Apple gives 1 minus
        	// 2, which is -1.
        	return (strCatg[0] - strCatg[1]);
        }
	}
}
