/*
 * Converts between ints and little-endian bytes and formats bytes as hex; PreviewPlayer reads its
 * record lengths with bytesToInt.
 */
package com.hikvision.mirror.util;

/**
 * Reads and writes ints in the device's byte order, little-endian (lowest byte first).
 */
public class ByteUtils {

    /**
     * Reads length bytes (at most 4) from offset as one int.
     */
    public static int readInt(byte[] b, int offset, int length) {
        int value = 0;
        // Walks from the highest byte down, shifting left each time, so b[offset] ends up lowest:
        // bytes 01 02 00 00 give 0x0201 = 513.
        for (int i = length - 1; i >= 0; i--) {
            value = (value << 8) | (b[offset + i] & 0xFF);
        }
        return value;
    }

    public static int toInt(byte[] b, int offset) {
        return readInt(b, offset, 4);
    }

    public static int bytesToInt(byte[] b, int offset) {
        return readInt(b, offset, 4);
    }

    public static void writeInt(int value, byte[] b, int offset) {
        for (int i = 0; i < 4; i++) {
            // The unsigned shift and byte cast keep the lowest 8 bits of each step, so 513 writes
            // 01 02 00 00.
            b[offset + i] = (byte) (value >>> (8 * i));
        }
    }

    public static String toHexString(byte[] b) {
        StringBuilder sb = new StringBuilder(b.length * 2);
        for (byte item : b) {
            // Masking stops sign extension, so byte -1 prints FF, not FFFFFFFF.
            sb.append(String.format("%02X", item & 0xFF));
        }
        return sb.toString();
    }
}
