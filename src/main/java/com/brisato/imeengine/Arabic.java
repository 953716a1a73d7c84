/*
 * Keeps typed characters raw and re-shapes the whole buffer on every getOutput call, so add,
 * delete and clear only edit the buffer. Each letter's shape is an offset 0..3 from base
 * (isolated, final, initial, medial) chosen by whether it and its neighbours can join. A lam
 * directly before an alef variant becomes one ligature.
 */
package com.brisato.imeengine;

/**
 * 阿拉伯语：记录输入的字母，输出时按前后字母连写成显示形（Presentation Forms-B），
 * 含lam-alef连字。非阿拉伯字母（空格、数字等）断开连写。
 */
public class Arabic {

    /** ء (U+0621) .. ي (U+064A): number of shapes of each letter (0 = not a letter). */
    public static final String FORMS = "122224242444442222444444440000004444444224";

    public final StringBuilder letters = new StringBuilder();

    public void add(char c) {
        letters.append(c);
    }

    public void delete() {
        if (letters.length() > 0) {
            letters.deleteCharAt(letters.length() - 1);
        }
    }

    public void clear() {
        letters.setLength(0);
    }

    public String getOutput() {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < letters.length(); i++) {
            char c = letters.charAt(i);
            int forms = forms(c);
            if (forms == 0) {
                out.append(c);
                continue;
            }
            // A letter joins backward only if it has more than one form and the previous letter
            // has all four; at the end of the buffer next is char 0, whose forms are 0.
            boolean joinPrev = i > 0 && forms > 1 && forms(letters.charAt(i - 1)) == 4;
            char next = i + 1 < letters.length() ? letters.charAt(i + 1) : 0;
            int alef = "\u0622\u0623\u0625\u0627".indexOf(next);
            // Example: lam then U+0627 (index 3) with no joining letter before gives 0xFEF5 + 6 =
            // 0xFEFB, and joinPrev adds 1 for the final form; i++ consumes the alef.
            if (c == '\u0644' && alef >= 0) {
                // lam + alef: one ligature, isolated or final
                out.append((char) (0xFEF5 + alef * 2 + (joinPrev ? 1 : 0)));
                i++;
                continue;
            }
            boolean joinNext = forms == 4 && forms(next) > 1;
            // A letter with fewer than four forms never gets joinNext, so its offset stays below
            // its form count.
            int shape = joinPrev ? (joinNext ? 3 : 1) : (joinNext ? 2 : 0);
            out.append((char) (base(c) + shape));
        }
        return out.toString();
    }

    public static int forms(char c) {
        if (c < '\u0621' || c > '\u064A') {
            return 0;
        }
        return FORMS.charAt(c - '\u0621') - '0';
    }

    /** The isolated shape; the final, initial and medial shapes follow it. */
    public static int base(char c) {
        int code = 0xFE80;
        // Sums the form counts of all earlier code points, so entries with 0 forms take no slot.
        for (char l = '\u0621'; l < c; l++) {
            code += forms(l);
        }
        return code;
    }
}
