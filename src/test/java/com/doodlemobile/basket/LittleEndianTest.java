/*
 * Writes an int, a long, a float, a boolean and a byte with LittleEndianWriter, then reads them
 * back with LittleEndianReader in the same order.
 */
package com.doodlemobile.basket;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import org.junit.Test;

public class LittleEndianTest {

    @Test
    public void savedValuesReadBackInOrder() throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        LittleEndianWriter writer = new LittleEndianWriter(bytes);
        writer.writeInt(-123456789);
        writer.writeLong(0x123456789ABCDEF0L);
        writer.writeFloat(2.5f);
        writer.writeBoolean(true);
        writer.writeByte(200);
        writer.close();

        byte[] data = bytes.toByteArray();
        // 4 + 8 + 4 + 1 + 1 = 18 bytes, so the boolean and the byte take one byte each.
        assertEquals(18, data.length);
        // Byte 4 is the first byte of the long and holds its lowest byte, F0, so values are stored
        // low byte first.
        assertEquals(0xF0, data[4] & 0xFF);

        LittleEndianReader reader = new LittleEndianReader(new ByteArrayInputStream(data));
        assertEquals(-123456789, reader.readInt());
        assertEquals(0x123456789ABCDEF0L, reader.readLong());
        assertEquals(2.5f, reader.readFloat(), 0f);
        // readByte returns 1 for true, 200 unsigned for the byte, then -1 once the data is used
        // up.
        assertEquals(1, reader.readByte());
        assertEquals(200, reader.readByte());
        assertEquals(-1, reader.readByte());
    }
}
