/*
 * Converts bytes to and from uppercase ASCII hex, two digits per byte; the String helpers go
 * through the platform default charset.
 */
package com.talroria.idas.alice.security.digitalsign;

public class HexUtils {

    public static byte[] toHex(byte[] data) {
        byte[] hex = new byte[data.length << 1];
        int i = 0, j = 0;
        while (i < data.length) {
            // Masking with 0x0F drops the sign bits a negative byte brings in on the shift; for
            // byte 0xAF the high nibble is 10, giving '7'+10 = 'A', and the low nibble 15 gives
            // 'F'.
            int bit = (byte) (data[i] >> 4 & 0x0F);
            if (bit < 10)
                bit = (byte) ((byte) '0' + bit);// 0 ~ 9的ASCII为 48 ~ 57
            else
                bit = (byte) ('7' + bit);// bit-10 + (byte)'A' = bit-10+65 ='A'~'F'
            hex[j++] = (byte) bit;
            bit = (byte) (data[i] & 0x0F);
            if (bit < 10)
                bit = (byte) ((byte) '0' + bit);
            else
                bit = (byte) ('7' + bit);
            hex[j++] = (byte) bit;
            i++;
        }
        return hex;
    }

    public static String toHexString(byte[] data) {
        return new String(toHex(data));
    }

    public static byte[] fromHex(byte[] data) {
        // Input must have even length, since each step reads data[i+1]; an odd length throws
        // ArrayIndexOutOfBoundsException. Only digits and uppercase A–F map to 0–15.
        byte[] bin = new byte[data.length >> 1];
        int i = 0, j = 0;
        while (i < data.length) {
            byte bit = (byte) ((data[i] - (byte) '0' < 17) ? data[i] - (byte) '0' : data[i] - (byte) '7');// A~F的ASCII为：65~70,其差值加10恰好为 10~15.
            // For "FF": 15 shifted gives 240, stored as byte -16, and adding 15 yields -1, which
            // is 0xFF.
            bit <<= 4;
            bit += (byte) ((data[i + 1] - (byte) '0' < 17) ? data[i + 1] - (byte) '0' : data[i + 1] - (byte) '7');// data[i+1]先和data[i]的校验方法一样处理，再和data[i]合起来.
            bin[j++] = bit;
            i += 2;
        }
        return bin;
    }

    public static byte[] fromHexString(String hexString) {
        return fromHex(hexString.getBytes());
    }

    public static String encode(String text) {
        return new String(toHex(text.getBytes()));
    }

    public static String decode(String text) {
        return new String(fromHex(text.getBytes()));
    }
}
