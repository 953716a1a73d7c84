package com.brisato.imeengine;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ArabicTest {

    private static String shape(String letters) {
        Arabic arabic = new Arabic();
        for (char c : letters.toCharArray()) {
            arabic.add(c);
        }
        return arabic.getOutput();
    }

    @Test
    public void lettersTakeTheirJoiningShape() {
        // seen: initial; lam-alef: final ligature; meem after alef: isolated
        assertEquals("\uFEB3\uFEFC\uFEE1", shape("سلام"));
        // dal joins only to the letter before it
        assertEquals("\uFE91\uFEAA\uFE8F", shape("بدب"));
        assertEquals("\uFEFB", shape("لا"));
        assertEquals("\uFE8F \uFE8F", shape("ب ب"));
        assertEquals("\uFE80\uFE8F", shape("ءب"));
        assertEquals("", shape(""));
    }
}
