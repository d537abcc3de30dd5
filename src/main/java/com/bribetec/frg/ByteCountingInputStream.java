package com.bribetec.frg;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 Wraps a download stream and counts the bytes read through it,
 so that the progress of a download can be shown.
*/
class ByteCountingInputStream extends FilterInputStream {
	public long totalRead = 0;

	public ByteCountingInputStream(InputStream in) {
		super(in);
	}

	@Override
	public int read() throws IOException {
		int b = super.read();
		if (b != -1)
			totalRead++;
		return b;
	}

	@Override
	public int read(byte[] buffer, int offset, int count) throws IOException {
		int readed = super.read(buffer, offset, count);
		if (readed > 0)
			totalRead += readed;
		return readed;
	}
}
