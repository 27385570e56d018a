package com.doodlemobile.basket;

import java.io.BufferedInputStream;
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
            return (255 & this.input.read()) | ((255 & this.input.read()) << 8) | ((255 & this.input.read()) << 16) | ((255 & this.input.read()) << 24);
        }
        catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    public final long readLong() {
        return ((long)this.readInt() & 0xFFFFFFFFL) | ((long)this.readInt() << 32);
    }

    public final float readFloat() {
        return Float.intBitsToFloat((int)this.readInt());
    }

    public final int readByte() {
        try {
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
