/*
 * Stand-in for the renamed Japanese engine's romaji-to-hiragana pre-converter (c.d.a.a.b.d_2),
 * which no registry serves. a(text) turns the romaji of layer 1 of the composing text into
 * hiragana with a plain romaji table (double consonant = small tsu, lone n = ん).
 */
package c.d.a.a.b;

import c.d.a.a.a_2;
import c.d.a.a.e_2;

import java.util.HashMap;
import java.util.Map;

public class d_2 {

    public static final Map<String, String> TABLE = new HashMap<>();

    static {
        String vowels = "aiueo";
        String[] rows = {"", "あいうえお", "k", "かきくけこ", "s", "さしすせそ", "t", "たちつてと",
                "n", "なにぬねの", "h", "はひふへほ", "m", "まみむめも", "y", "やいゆえよ",
                "r", "らりるれろ", "w", "わいうえを", "g", "がぎぐげご", "z", "ざじずぜぞ",
                "d", "だぢづでど", "b", "ばびぶべぼ", "p", "ぱぴぷぺぽ"};
        for (int r = 0; r < rows.length; r += 2) {
            for (int v = 0; v < 5; v++) {
                TABLE.put(rows[r] + vowels.charAt(v), String.valueOf(rows[r + 1].charAt(v)));
            }
        }
        String[] yoon = {"ky", "き", "gy", "ぎ", "sh", "し", "j", "じ", "ch", "ち", "ny", "に",
                "hy", "ひ", "by", "び", "py", "ぴ", "my", "み", "ry", "り"};
        for (int i = 0; i < yoon.length; i += 2) {
            TABLE.put(yoon[i] + "a", yoon[i + 1] + "ゃ");
            TABLE.put(yoon[i] + "u", yoon[i + 1] + "ゅ");
            TABLE.put(yoon[i] + "o", yoon[i + 1] + "ょ");
        }
        TABLE.put("shi", "し");
        TABLE.put("chi", "ち");
        TABLE.put("tsu", "つ");
        TABLE.put("fu", "ふ");
        TABLE.put("ji", "じ");
        TABLE.put("-", "ー");
    }

    /** Converts the romaji of layer 1 into hiragana segments, one for each kana. */
    public boolean a(a_2 text) {
        String kana = convert(text.b(1));
        text.a[1].clear();
        for (int i = 0; i < kana.length(); i++) {
            text.a[1].add(new e_2(String.valueOf(kana.charAt(i)), 0, Math.max(0, text.a[0].size() - 1)));
        }
        text.b[1] = text.a[1].size();
        text.a(1, 0, text.a[1].size(), 0);
        return kana.length() > 0;
    }

    public static String convert(String romaji) {
        String s = romaji.toLowerCase();
        StringBuilder out = new StringBuilder();
        int i = 0;
        while (i < s.length()) {
            String kana = null;
            int len = Math.min(3, s.length() - i);
            for (; len > 0; len--) {
                kana = TABLE.get(s.substring(i, i + len));
                if (kana != null) {
                    break;
                }
            }
            char c = s.charAt(i);
            if (kana != null) {
                out.append(kana);
                i += len;
            } else if (c == 'n') {
                // a lone n (not before a vowel or y) is ん; "nn" is one ん
                out.append('ん');
                i += (i + 1 < s.length() && s.charAt(i + 1) == 'n') ? 2 : 1;
            } else if (i + 1 < s.length() && s.charAt(i + 1) == c && "aiueo".indexOf(c) < 0) {
                out.append('っ');
                i++;
            } else {
                out.append(c);
                i++;
            }
        }
        return out.toString();
    }
}
