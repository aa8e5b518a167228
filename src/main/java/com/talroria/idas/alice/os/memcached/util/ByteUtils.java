/*
 * Converts a long to and from 8 big-endian bytes inside a buffer, and copies byte ranges out of
 * arrays using half-open start-inclusive, end-exclusive ranges.
 */
package com.talroria.idas.alice.os.memcached.util;

/**
 * 转字节工具类
 */
public class ByteUtils {

    public static void toBytes (long l, byte[] result, int offset) {
        // Fills from the last byte backwards: for l = 0x0102, bytes offset+7 and offset+6 become
        // 0x02 and 0x01, and the rest become 0.
        for (int i = 7; i > 0; i--) {
            result[offset + i] = (byte) l;
            l >>>= 8;
        }
        result[offset] = (byte) l;
    }

    public static long toLong (byte[] b, int offset) {
        long l = 0;
        for (int i = offset; i < offset + 8; i++) {
            l <<= 8;
            // Masking with 0xFF stops a negative byte from sign-extending into the high bits; the
            // XOR acts as OR because the low 8 bits are zero after the shift.
            l ^= b[i] & 0xFF;
        }
        return l;
    }

    public static byte[] subbytes (byte[] array, int len) {
        // Here `len` is the start index, so the result is the tail from `len` to the array's end.
        return subbytes(array, len, array.length);
    }

    public static byte[] subbytes (byte[] array, int start, int end) {
        byte[] tmp = new byte[end - start];
        getBytes(array, start, end, tmp, 0);
        return tmp;
    }

    /*
     * start 包含在内, end 不包含
     */
    public static void getBytes (byte[] keyBytes, int start, int end, byte[] data, int dataoffset) {
        System.arraycopy(keyBytes, start, data, dataoffset, end - start);
    }
}
