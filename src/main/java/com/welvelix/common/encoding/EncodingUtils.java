/*
 * Static entry point that converts text to pinyin through StringEncoder.
 */
package com.welvelix.common.encoding;

public final class EncodingUtils {
    public static String encode(String text) {
        return StringEncoder.getInstance().encode(text);
    }
}
