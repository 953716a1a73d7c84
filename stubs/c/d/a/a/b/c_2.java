/*
 * Stand-in for the renamed Japanese kana-kanji converter (c.d.a.a.b.c_2), which no registry
 * serves (the real one predicts from a native dictionary). This one predicts from a small word
 * list: for the reading it gives the hiragana, the katakana, then the words whose reading is the
 * input or begins with it. The user dictionary it is given is not written here.
 */
package c.d.a.a.b;

import c.d.a.a.a_2;
import c.d.a.a.i_2;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class c_2 {

    /** Each entry: a reading, then its words. */
    public static final String[] WORDS = {
            "あ 亜 阿", "い 胃 位 井", "う 宇 羽", "え 絵 江", "お 尾", "か 火 化 下 加 可 家",
            "き 木 気 機 期", "く 区 九 句", "け 毛", "こ 子 小 粉", "さ 差 左", "し 四 市 死 詩",
            "す 巣 酢", "せ 背 世", "そ 祖", "た 田 他", "ち 血 地 知", "つ 津", "て 手", "と 都 戸",
            "な 名 菜", "に 二 荷", "ね 根 音", "の 野 之", "は 葉 歯 羽", "ひ 日 火 非", "ふ 不 府",
            "ほ 穂 歩", "ま 間 真", "み 見 実 身", "め 目 芽", "も 藻", "や 矢 屋", "ゆ 湯", "よ 世 夜",
            "り 利 里", "わ 輪 和", "やま 山", "かわ 川 皮", "みず 水", "ひと 人", "ほん 本",
            "にほん 日本", "にほんご 日本語", "がくせい 学生", "せんせい 先生", "きょう 今日",
            "ありがとう 有難う"};

    /** Where the reading is taken from: 1 = layer 0 as typed, 2 = layer 1 (converted kana). */
    public int b = 2;

    /** The user dictionary named by the caller. */
    public String dictionaryPath;

    public final List<i_2> candidates = new ArrayList<>();

    public int next = 0;

    public c_2(String dictionaryPath) {
        this.dictionaryPath = dictionaryPath;
    }

    /** Starts over: no candidates. */
    public void c() {
        candidates.clear();
        next = 0;
    }

    /**
     * Predicts candidates for the reading of the composing text, up to `end` characters of it
     * (-1 = all). Returns how many there are.
     */
    public int a(a_2 text, int end) {
        c();
        String reading = toHiragana(text.b(b == 1 ? 0 : 1));
        if (end >= 0 && end < reading.length()) {
            reading = reading.substring(0, end);
        }
        if (reading.length() == 0) {
            return 0;
        }
        Set<String> words = new LinkedHashSet<>();
        words.add(reading);
        words.add(toKatakana(reading));
        for (String entry : WORDS) {
            String[] parts = entry.split(" ");
            if (parts[0].equals(reading)) {
                for (int i = 1; i < parts.length; i++) words.add(parts[i]);
            }
        }
        for (String entry : WORDS) {
            String[] parts = entry.split(" ");
            if (parts[0].length() > reading.length() && parts[0].startsWith(reading)) {
                for (int i = 1; i < parts.length; i++) words.add(parts[i]);
            }
        }
        for (String word : words) {
            candidates.add(new i_2(reading, word));
        }
        return candidates.size();
    }

    /** The next candidate, or null when there are no more. */
    public i_2 b() {
        return next < candidates.size() ? candidates.get(next++) : null;
    }

    public static String toHiragana(String s) {
        StringBuilder sb = new StringBuilder(s);
        for (int i = 0; i < sb.length(); i++) {
            char c = sb.charAt(i);
            if (c >= 'ァ' && c <= 'ヶ') sb.setCharAt(i, (char) (c - 0x60));
        }
        return sb.toString();
    }

    public static String toKatakana(String s) {
        StringBuilder sb = new StringBuilder(s);
        for (int i = 0; i < sb.length(); i++) {
            char c = sb.charAt(i);
            if (c >= 'ぁ' && c <= 'ゖ') sb.setCharAt(i, (char) (c + 0x60));
        }
        return sb.toString();
    }
}
