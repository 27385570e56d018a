/*
 * Writes primitive values to a buffered stream in little-endian order, least significant byte
 * first; close flushes the buffered bytes before closing.
 */
package com.doodlemobile.basket;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/*Little-Endian Data Writer Class
 */
public final class LittleEndianWriter {
	private BufferedOutputStream out;

	public LittleEndianWriter(OutputStream out) {
		this.out = new BufferedOutputStream(out);
	}

	public void close() throws IOException {
		out.flush();
		out.close();
	}

	public void writeFloat(float value) throws IOException {
		this.writeInt(Float.floatToIntBits(value));
	}
	
	public void writeInt(int value) throws IOException {
		// Example: 0x11223344 is written as the bytes 44 33 22 11.
		out.write(value & 0xFF);
		out.write((value >> 8) & 0xFF);
		out.write((value >> 16) & 0xFF);
		out.write((value >> 24) & 0xFF);
	}
	
	public void writeLong(long value) throws IOException {
		// The low 32 bits go out first and then the high 32 bits, so the whole long stays
		// little-endian.
		writeInt((int)(value & 0xFFFFFFFFL));
		writeInt((int)((value >> 32) & 0xFFFFFFFFL));
	}
	
	public void writeBoolean(boolean value) throws IOException {
		out.write(value ? 1 : 0);
	}
	
	public void writeByte(int i) throws IOException {
		out.write(i & 0xFF);
	}

}
