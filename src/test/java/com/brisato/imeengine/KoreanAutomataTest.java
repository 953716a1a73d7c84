package com.brisato.imeengine;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class KoreanAutomataTest {

    private static String compose(String jamo) {
        KoreanAutomata automata = new KoreanAutomata();
        for (char c : jamo.toCharArray()) {
            automata.handleAddChar(c);
        }
        return automata.getOutput();
    }

    @Test
    public void statesCombineAndSplitJamo() {
        assertEquals("과", compose("ㄱㅗㅏ"));        // compound vowel
        assertEquals("닭", compose("ㄷㅏㄹㄱ"));      // compound final
        assertEquals("달가", compose("ㄷㅏㄹㄱㅏ"));  // a vowel takes the last final as its initial
        assertEquals("안녕", compose("ㅇㅏㄴㄴㅕㅇ"));
        assertEquals("ㄱㄴ", compose("ㄱㄴ"));        // consonants alone stay letters
        assertEquals("ㅏㅏ", compose("ㅏㅏ"));
        assertEquals("따", compose("ㄸㅏ"));
        assertEquals("따ㄸ", compose("ㄸㅏㄸ"));      // ㄸ is never a final
        assertEquals("가 나", compose("ㄱㅏ ㄴㅏ"));
        assertEquals("", compose(""));
    }

    @Test
    public void deleteRemovesOnlyTheLastJamo() {
        KoreanAutomata automata = new KoreanAutomata();
        for (char c : "ㄷㅏㄹㄱ".toCharArray()) {
            automata.handleAddChar(c);
        }
        automata.handleDelete();
        assertEquals("달", automata.getOutput());
        automata.handleClear();
        automata.handleDelete();
        assertEquals("", automata.getOutput());
    }
}
