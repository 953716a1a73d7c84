/*
 * writer wraps byteStream, so the bytes written through the counter land in the same buffer that
 * toByteArray copies.
 */
package com.brisato.lib.vr.engine;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * Collects the bytes the DAT loader writes, counting them.
 */
public final class OutputBuffer {
    public ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
    public CountingOutputStream writer = new CountingOutputStream(byteStream);

    public byte[] toByteArray() {
        // Flushes the writer before copying; a flush error is printed and the copy still happens,
        // and a nulled stream gives an empty array.
        try {
            if (writer != null) {
                writer.flush();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return byteStream != null ? byteStream.toByteArray() : new byte[0];
    }
}
