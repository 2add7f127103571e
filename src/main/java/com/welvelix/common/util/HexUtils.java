package com.welvelix.common.util;

/**
 * Bytes as hex text and back.
 */
public final class HexUtils {

    private static final char[] DIGITS = "0123456789ABCDEF".toCharArray();

    private HexUtils() {
    }

    /**
     * Each byte takes two hex digits. An odd trailing digit is ignored, and an unparsable pair
     * leaves that byte 0.
     */
    public static byte[] hexToBytes(String str) {
        int len = str.length() / 2;
        byte[] byteArray = new byte[len];
        for (int i = 0; i < len; i++) {
            try {
                byteArray[i] = Integer.valueOf(str.substring(2 * i, 2 * i + 2), 16).byteValue();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return byteArray;
    }

    public static String bytesToHex(byte[] bytes) {
        char[] hex = new char[bytes.length * 2];
        for (int i = 0; i < bytes.length; i++) {
            hex[2 * i] = DIGITS[(bytes[i] >> 4) & 0xF];
            hex[2 * i + 1] = DIGITS[bytes[i] & 0xF];
        }
        return new String(hex);
    }
}
