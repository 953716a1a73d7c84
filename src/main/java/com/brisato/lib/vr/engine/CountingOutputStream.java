/*
 * Passes every write through to the wrapped stream, then adds the bytes written to written; a
 * write that throws leaves the count unchanged.
 */
package com.brisato.lib.vr.engine;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public final class CountingOutputStream extends FilterOutputStream {

	public int written;

	public CountingOutputStream(final OutputStream out) {
		super(out);
	}

	@Override
	public final synchronized void write(final int b) throws IOException {
		out.write(b);
		written++;
	}

	@Override
	public final synchronized void write(final byte buf[], final int off,
			final int len) throws IOException {
		out.write(buf, off, len);
		written += len;
	}
}
