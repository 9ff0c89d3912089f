package com.braderio.t9ikandian.util;

public class ByteArrays {

    // Reads a big-endian int from four bytes starting at offset.
    public static int readInt(byte[] head, int offset) {
        // Reads bytes offset..offset+3, high byte first: 00 00 01 02 gives 258.
        int intValue = 0;
        for (int i = 0; i < 4; i++) {
            intValue += (head[i + offset] & 0xFF) << (8 * (3 - i));
        }
        return intValue;
    }
}
