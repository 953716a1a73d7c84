/*
 * Decodes primitive values from the wrapped stream with the least significant byte first, the
 * reverse of java.io.DataInputStream, and throws EOFException when the stream ends during a value.
 * readUTF differs: its two-byte length prefix and modified UTF-8 body follow the DataInput layout.
 */
package ralvaren.udp.core.utils;

import java.io.EOFException;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UTFDataFormatException;

/**
 * 类描述：小端字节流解析
 */
public class LittleEndianInputStream extends FilterInputStream {

	public LittleEndianInputStream(InputStream in) {
		super(in);
	}

	public boolean readBoolean() throws IOException {
		int ch = in.read();
		if (ch == -1) {
			throw new EOFException();
		}
		return ch != 0;
	}

	public byte readByte() throws IOException {
		int ch = in.read();
		if (ch == -1) {
			throw new EOFException();
		}
		return (byte) (ch);
	}

	public char readChar() throws IOException {
		int ch1 = in.read();
		int ch2 = in.read();
		if (ch2 == -1) {
			throw new EOFException();
		}
		// Shifting left 24 then right unsigned keeps only the low 8 bits and moves them into
		// place; bytes 0x41 0x00 give (0x00 << 8) + 0x41 = 'A'.
		return (char) ((ch2 << 24 >>> 16) + (ch1 << 24 >>> 24));

	}

	public final double readDouble() throws IOException {
		return Double.longBitsToDouble(readLong());
	}

	public final float readFloat() throws IOException {
		return Float.intBitsToFloat(readInt());
	}

	public int readInt() throws IOException {
		int b1, b2, b3, b4;
		// This stream's monitor is held for the four reads, so another thread synchronizing on it
		// cannot take bytes from the middle of the value.
		synchronized (this) {
			b1 = in.read();
			b2 = in.read();
			b3 = in.read();
			b4 = in.read();
		}
		if (b4 == -1) {
			throw new EOFException();
		}
		// Bytes 0x01 0x02 0x00 0x00 give 0x00000201 = 513; b4 is shifted straight into the top
		// byte, so its high bit sets the sign.
		return (b4 << 24) + (b3 << 24 >>> 8) + (b2 << 24 >>> 16) + (b1 << 24 >>> 24);
	}

	public long readLong() throws IOException {
		long b1, b2, b3, b4, b5, b6, b7, b8;
		b1 = in.read();
		b2 = in.read();
		b3 = in.read();
		b4 = in.read();
		b5 = in.read();
		b6 = in.read();
		b7 = in.read();
		b8 = in.read();
		if (b8 == -1) {
			throw new EOFException();
		}
		// Same scheme on longs: each byte is shifted to bit 56 and back so only its low 8 bits
		// land in place.
		return (b8 << 56) + (b7 << 56 >>> 8) + (b6 << 56 >>> 16) + (b5 << 56 >>> 24) + (b4 << 56 >>> 32)
				+ (b3 << 56 >>> 40) + (b2 << 56 >>> 48) + (b1 << 56 >>> 56);
	}

	public short readShort() throws IOException {
		int b1, b2;
		b1 = in.read();
		b2 = in.read();
		if (b2 == -1) {
			throw new EOFException();
		}
		return (short) ((b2 << 24 >>> 16) + (b1 << 24 >>> 24));
	}

	public String readUTF() throws IOException {
		int i1, i2, i3, size, ch2, ch3;
		i1 = in.read();
		i2 = in.read();
		if (i2 == -1) {
			throw new EOFException();
		}
		// the length prefix is stored high byte first
		size = (i1 << 8) + i2;
		char cs[] = new char[size];
		i1 = i2 = i3 = 0;
		// i1 counts bytes consumed against size and i3 counts chars produced; they differ once
		// multi-byte sequences appear.
		while (i1 < size) {
			i2 = readUnsignedByte();
			switch (i2 >> 4) {
				case 0:
				case 1:
				case 2:
				case 3:
				case 4:
				case 5:
				case 6:
				case 7:
					// 0xxxxxxx
					i1++;
					cs[i3++] = (char) i2;
					break;
				// Two-byte form: 0xC3 0xA9 gives (0x03 << 6) | 0x29 = 0xE9.
				case 12:
				case 13:
					i1 += 2;
					if (i1 > size) {
						throw new UTFDataFormatException();
					}
					ch2 = readUnsignedByte();
					if ((ch2 & 0xC0) != 0x80) {
						throw new UTFDataFormatException();
					}
					cs[i3++] = (char) (((i2 & 0x1F) << 6) | (ch2 & 0x3F));
					break;
				case 14:
					i1 += 3;
					if (i1 > size) {
						throw new UTFDataFormatException();
					}
					ch2 = readUnsignedByte();
					ch3 = readUnsignedByte();
					if (((ch2 & 0xC0) != 0x80) || ((ch3 & 0xC0) != 0x80)) {
						throw new UTFDataFormatException();
					}
					cs[i3++] = (char) (((i2 & 0x0F) << 12) | ((ch2 & 0x3F) << 6) | ((ch3 & 0x3F) << 0));
					break;
				// Lead bytes 10xxxxxx and 1111xxxx are rejected.
				default:
					throw new UTFDataFormatException();
			}
		}
		return new String(cs, 0, i3);
	}

	public int readUnsignedByte() throws IOException {
		int ch = in.read();
		if (ch == -1) {
			throw new EOFException();
		}
		return ch;
	}

	public int readUnsignedShort() throws IOException {
		int b1, b2;
		b1 = in.read();
		b2 = in.read();
		if (b2 == -1) {
			throw new EOFException();
		}
		return (((b2 << 24 >>> 16) + (b1 << 24 >>> 24)));

	}

	/**
	 * Calls skip until the running total reaches i, then returns i.
	 */
	public final int skipBytes(int i) throws IOException {
		int j = 0;
		for (j = 0; j < i; j += skip(i - j))
			;
		return i;
	}

}
