/*
 * Reads little-endian ints, longs, floats and bytes from a buffered stream. I/O failures are
 * thrown unchecked through sneakyThrow, so callers need not declare IOException.
 */
package com.doodlemobile.basket;

import java.io.BufferedInputStream;
import java.io.EOFException;
import java.io.InputStream;

public final class LittleEndianReader {
    private BufferedInputStream input;

    public LittleEndianReader(InputStream stream) {
        this.input = new BufferedInputStream(stream);
    }

    public final void close() {
        try {
            this.input.close();
            return;
        }
        catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    public final int readInt() {
        try {
            int b0 = this.input.read(), b1 = this.input.read(), b2 = this.input.read(), b3 = this.input.read();
            // The first byte is least significant, so bytes 0x01, 0x02, 0, 0 give 513. Any -1 from
            // read makes the OR negative and raises EOFException.
            if ((b0 | b1 | b2 | b3) < 0) throw new EOFException();
            return b0 | (b1 << 8) | (b2 << 16) | (b3 << 24);
        }
        catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    public final long readLong() {
        // The low word comes first. Masking stops its sign from filling the high half, so a low
        // word of -1 adds 0xFFFFFFFF.
        return ((long)this.readInt() & 0xFFFFFFFFL) | ((long)this.readInt() << 32);
    }

    public final float readFloat() {
        return Float.intBitsToFloat(this.readInt());
    }

    public final int readByte() {
        try {
            // Returns 0 to 255, or -1 at end of stream without throwing.
            return this.input.read();
        }
        catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    // rethrows the original exception without wrapping it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable throwable) throws T {
        throw (T) throwable;
    }
}
