/*
 * Checks that SrtParser turns SubRip text into SubtitleFormat entries, both from a stream with a
 * named charset and from a raw byte buffer with CRLF line ends.
 */
package com.brisato.creator.subtitle.parse;

import static org.junit.Assert.assertEquals;

import com.brisato.creator.subtitle.format.SubtitleFormat;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.junit.Test;

public class SrtParserTest {

    /**
     * Block 2 has no time line and is dropped, so three blocks give two entries; the short end
     * time "00:00:03,00" still comes out as 3000.
     */
    private static final String SRT = "1\n00:00:01,500 --> 00:00:03,00\nHello\nworld\n\n"
            + "2\nbroken\n\n"
            + "3\n01:02:03,456 --> 01:02:04,000\nLast";

    @Test
    public void parsesBlocksTimesAndBodies() {
        List<SubtitleFormat> subs = new SrtParser().parse("UTF-8",
                new ByteArrayInputStream(SRT.getBytes(StandardCharsets.UTF_8)));

        assertEquals(2, subs.size());
        assertEquals(1500, subs.get(0).getBeginTime());
        assertEquals(3000, subs.get(0).getEndTime());
        assertEquals("Hello\nworld", subs.get(0).body);
        // 1 h, 2 min, 3 s and 456 ms give 3600000 + 120000 + 3000 + 456 = 3723456.
        assertEquals(3723456, subs.get(1).getBeginTime());
        assertEquals("Last", subs.get(1).body);
    }

    @Test
    public void crlfBufferGivesTheSameBlocks() {
        byte[] buf = SRT.replace("\n", "\r\n").getBytes(StandardCharsets.UTF_8);
        List<SubtitleFormat> subs = new SrtParser().parse("UTF-8", buf);

        assertEquals(2, subs.size());
        assertEquals(3723456, subs.get(1).getBeginTime());
    }
}
