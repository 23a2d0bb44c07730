package com.ralrarel.sdk.core;

import java.nio.charset.Charset;

/**
 * Byte helpers of the binary bodies; numbers are big-endian.
 */
public class ObbefenPPUtils {

    private static final Charset UTF_8 = Charset.forName("UTF-8");

    /**
     * UTF-8 bytes of the string; null gives an empty array.
     */
    public static byte[] StringToUTF8Byte(String str) {
        return str == null ? new byte[0] : str.getBytes(UTF_8);
    }

    /**
     * The first len bytes as UTF-8; null gives null.
     */
    public static String UTF8ByteToString(byte[] data, int len) {
        if (data == null) {
            return null;
        }
        return new String(data, 0, Math.max(0, Math.min(len, data.length)), UTF_8);
    }

    public static byte[] to4Bytes(int value) {
        return new byte[]{(byte) (value >> 24), (byte) (value >> 16), (byte) (value >> 8), (byte) value};
    }

    /**
     * The high (true) or low (false) byte of the short.
     */
    public static byte toByte(short value, boolean high) {
        return high ? (byte) (value >> 8) : (byte) value;
    }

    public static int toInt(byte b0, byte b1, byte b2, byte b3) {
        return ((b0 & 0xFF) << 24) | ((b1 & 0xFF) << 16) | ((b2 & 0xFF) << 8) | (b3 & 0xFF);
    }
}
