/*
 * Stores raw jamo and rebuilds every syllable in getOutput, so a delete simply drops the last jamo
 * and the output re-forms, e.g. 닭 back to 달. getOutput keeps the open syllable in cho, jung, jong
 * and jong2 and calls flush whenever the next jamo cannot extend it or a character that is not
 * jamo arrives.
 */
package com.brisato.imeengine;

/**
 * 韩语自动机：把输入的字母（兼容字母 ㄱ..ㅣ）组合成音节。
 * 状态：0 空，1 初声，2 初声+中声（或单独中声），3 带终声；
 * 复合中声（ㅘ等）和复合终声（ㄳ等）合并，终声后输入中声时终声移到下一个音节。
 * 删除撤销最后输入的字母。
 */
public class KoreanAutomata {

    public static final String CHOSEONG = "ㄱㄲㄴㄷㄸㄹㅁㅂㅃㅅㅆㅇㅈㅉㅊㅋㅌㅍㅎ";
    /**
     * Index 0 is a space meaning no final, so a final's index here is the value added to the
     * syllable code; consonant tests use indexOf > 0 to skip it.
     */
    public static final String JONGSEONG = " ㄱㄲㄳㄴㄵㄶㄷㄹㄺㄻㄼㄽㄾㄿㅀㅁㅂㅄㅅㅆㅇㅈㅊㅋㅌㅍㅎ";
    /** Pairs that combine: first, second, result. */
    public static final String[] VOWEL_PAIRS = {"ㅗㅏㅘ", "ㅗㅐㅙ", "ㅗㅣㅚ", "ㅜㅓㅝ", "ㅜㅔㅞ", "ㅜㅣㅟ", "ㅡㅣㅢ"};
    public static final String[] FINAL_PAIRS = {"ㄱㅅㄳ", "ㄴㅈㄵ", "ㄴㅎㄶ", "ㄹㄱㄺ", "ㄹㅁㄻ", "ㄹㅂㄼ",
            "ㄹㅅㄽ", "ㄹㅌㄾ", "ㄹㅍㄿ", "ㄹㅎㅀ", "ㅂㅅㅄ"};

    public final StringBuilder jamo = new StringBuilder();

    public void handleAddChar(char c) {
        jamo.append(c);
    }

    public void handleDelete() {
        if (jamo.length() > 0) {
            jamo.deleteCharAt(jamo.length() - 1);
        }
    }

    public void handleClear() {
        jamo.setLength(0);
    }

    public String getOutput() {
        StringBuilder out = new StringBuilder();
        int state = 0;
        char cho = 0, jung = 0, jong = 0, jong2 = 0;
        for (int i = 0; i < jamo.length(); i++) {
            char c = jamo.charAt(i);
            boolean vowel = c >= 'ㅏ' && c <= 'ㅣ';
            boolean consonant = CHOSEONG.indexOf(c) >= 0 || JONGSEONG.indexOf(c) > 0;
            // Characters in neither table, such as spaces or digits, close the syllable and pass
            // through unchanged.
            if (!vowel && !consonant) {
                flush(out, cho, jung, jong, jong2);
                out.append(c);
                state = 0;
                cho = jung = jong = jong2 = 0;
            } else if (consonant) {
                // A consonant becomes a final only after a complete initial and vowel; consonants
                // absent from JONGSEONG (ㄸ, ㅃ, ㅉ) start a new syllable instead.
                if (state == 2 && cho != 0 && JONGSEONG.indexOf(c) > 0) {
                    jong = c;
                    state = 3;
                } else if (state == 3 && jong2 == 0 && pair(FINAL_PAIRS, jong, c) != 0) {
                    jong2 = c;
                } else {
                    flush(out, cho, jung, jong, jong2);
                    cho = c;
                    jung = jong = jong2 = 0;
                    state = 1;
                }
            } else {
                if (state == 1) {
                    jung = c;
                    state = 2;
                } else if (state == 2 && pair(VOWEL_PAIRS, jung, c) != 0) {
                    jung = pair(VOWEL_PAIRS, jung, c);
                } else if (state == 3) {
                    // the last final consonant starts the next syllable
                    char moved = jong2 != 0 ? jong2 : jong;
                    // Trace ㄷ ㅏ ㄹ ㄱ ㅣ: ㄱ is jong2, so it moves on, 달 is flushed and 기 stays open,
                    // giving 달기.
                    if (jong2 != 0) {
                        jong2 = 0;
                    } else {
                        jong = 0;
                    }
                    flush(out, cho, jung, jong, jong2);
                    cho = moved;
                    jung = c;
                    jong = 0;
                    state = 2;
                } else {
                    // Also reached for a vowel in state 0 or one that does not combine in state 2:
                    // the vowel opens a syllable with no initial.
                    flush(out, cho, jung, jong, jong2);
                    cho = 0;
                    jung = c;
                    jong = jong2 = 0;
                    state = 2;
                }
            }
        }
        flush(out, cho, jung, jong, jong2);
        return out.toString();
    }

    /**
     * Linear search; returns char 0 when the pair does not combine, which callers test as false.
     */
    public static char pair(String[] pairs, char first, char second) {
        for (String p : pairs) {
            if (p.charAt(0) == first && p.charAt(1) == second) {
                return p.charAt(2);
            }
        }
        return 0;
    }

    private static void flush(StringBuilder out, char cho, char jung, char jong, char jong2) {
        if (cho != 0 && jung != 0) {
            // A second final is merged back through FINAL_PAIRS, e.g. ㄹ and ㄱ into ㄺ.
            char fin = jong2 != 0 ? pair(FINAL_PAIRS, jong, jong2) : jong;
            int t = fin == 0 ? 0 : JONGSEONG.indexOf(fin);
            // Unicode Hangul composition 0xAC00 + (initial * 21 + vowel) * 28 + final; e.g. ㄱ, ㅏ
            // and no final give 0xAC00 (가). jung - 'ㅏ' works because the compatibility vowels run
            // in the same order as the medial vowels.
            out.append((char) (0xAC00 + (CHOSEONG.indexOf(cho) * 21 + (jung - 'ㅏ')) * 28 + t));
        } else if (cho != 0) {
            out.append(cho);
        } else if (jung != 0) {
            out.append(jung);
        }
    }
}
