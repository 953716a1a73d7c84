/*
 * Writes ints and longs to the wrapped stream least significant byte first. Every call passes
 * straight through to the underlying stream, and nothing is buffered here.
 */
package ralvaren.udp.core.utils;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * 类描述：小端字节流写入
 */
public class LittleEndianOutputStream extends FilterOutputStream {

	public LittleEndianOutputStream(OutputStream out) {
		super(out);
	}

	public void writeByte(int v) throws IOException {
		out.write(v);
	}

	@Override
	public void write(byte[] b) throws IOException {
		out.write(b, 0, b.length);
	}

	/**
	 * Each out.write keeps only the low 8 bits of its argument, so 0x12345678 goes out as 78 56 34
	 * 12. writeLong writes the low int, then the high int.
	 */
	public void writeInt(int v) throws IOException {
		out.write(v);
		out.write(v >>> 8);
		out.write(v >>> 16);
		out.write(v >>> 24);
	}

	public void writeLong(long v) throws IOException {
		writeInt((int) v);
		writeInt((int) (v >>> 32));
	}
}
