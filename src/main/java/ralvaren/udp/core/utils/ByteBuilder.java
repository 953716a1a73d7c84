/*
 * Assembles a binary message in memory: each write method pushes a value through out, which wraps
 * bout, and build returns the bytes written so far. Writes after close are silently skipped
 * because out is then null, while build still returns what bout holds; I/O errors are printed and
 * the value is dropped.
 */
package ralvaren.udp.core.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class ByteBuilder {
    public ByteArrayOutputStream bout;
    public LittleEndianOutputStream out;

    public ByteBuilder() {
        bout = new ByteArrayOutputStream();
        out = new LittleEndianOutputStream(bout);
    }

    /**
     * toByteArray returns a copy, so later writes do not change an array already returned.
     */
    public byte[] build() {
        if (bout != null) {
            return bout.toByteArray();
        }
        return null;
    }

    public void close() {
        if (out != null) {
            try {
                out.close();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                out = null;
            }
        }
    }

    public void writeByte(int v) {
        if (out != null) {
            try {
                out.writeByte(v);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public void writeByte(byte v) {
        if (out != null) {
            try {
                out.writeByte(v);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public void writeByteArray(byte[] b) {
        if (out != null) {
            try {
                out.write(b);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public void writeInt(int v) {
        if (out != null) {
            try {
                out.writeInt(v);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public void writeLong(long v) {
        if (out != null) {
            try {
                out.writeLong(v);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Stores v as a fixed-point int scaled by 10000, truncating toward zero: 1.23456f becomes
     * 12345, and ByteParser.nextSpecFloat reads it back as 1.2345. Scaled values beyond the int
     * range are clamped by the cast.
     */
    public void writeSpecFloat(float v) {
        if (out != null) {
            int spec = (int) (v * 10000);
            try {
                out.writeInt(spec);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
