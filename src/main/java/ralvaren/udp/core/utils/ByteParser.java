/*
 * Reads values in order from a byte array through a LittleEndianInputStream, each next call
 * advancing the shared read position. Read failures, including running past the end, are printed
 * and yield 0, so a short message reads as zeros rather than an error.
 */
package ralvaren.udp.core.utils;

import java.io.ByteArrayInputStream;
import java.io.IOException;

public class ByteParser {
    public LittleEndianInputStream in;
    public byte[] d;

    public ByteParser(byte[] data) {
        ByteArrayInputStream bin = new ByteArrayInputStream(data);
        in = new LittleEndianInputStream(bin);
        d = data;
    }

    /**
     * Starts a new parser at position 0 over the same array as parser, independent of how far
     * parser has read.
     */
    public ByteParser(ByteParser parser) {
        ByteArrayInputStream bin = new ByteArrayInputStream(parser.d);
        in = new LittleEndianInputStream(bin);
        d = parser.d;
    }

    public void close() {
        if (in != null) {
            try {
                in.close();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                in = null;
            }
        }
    }

    /**
     * Length of the whole array, not of what remains unread; -1 when d is null.
     */
    public int getLength(){
        return (d != null) ? d.length : -1;
    }

    public byte nextByte() {
        byte result = 0;
        try {
            result = in.readByte();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Reads up to b.length bytes; if fewer remain, the tail of b keeps its previous contents.
     */
    public void nextByteArray(byte[] b) {
        try {
            in.read(b);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public float nextFloat() {
        float result = 0;
        try {
            result = in.readFloat();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }

    public int nextInt() {
        int result = 0;
        try {
            result = in.readInt();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }

    public long nextLong() {
        long result = 0;
        try {
            result = in.readLong();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Inverse of ByteBuilder.writeSpecFloat: a stored int of 12345 comes back as 1.2345f.
     */
    public float nextSpecFloat() {
        int value;
        try {
            value = in.readInt();
        } catch (IOException e) {
            e.printStackTrace();
            return 0;
        }
        return value / 10000f;
    }
}
