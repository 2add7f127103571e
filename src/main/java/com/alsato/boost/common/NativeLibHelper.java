/*
 * Turns a Base64 string into text through the native func1 from the cleanlib library. It returns
 * null for empty input, a null context or a null native result.
 */
package com.alsato.boost.common;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import com.welvelix.common.ThLogger;

import java.io.UnsupportedEncodingException;

public class NativeLibHelper {
    public static native byte[] func1(Context context, byte[] bytes, int size);
    private static final ThLogger logger;
    static {
        // Runs when the class loads, before any call to func1, which needs the library.
        System.loadLibrary("cleanlib");
        logger = ThLogger.forClass(NativeLibHelper.class);
    }

    public static String decryptString(Context context, String text) {
        if (TextUtils.isEmpty(text)) return null;
        // Base64.decode throws IllegalArgumentException on malformed input, and nothing here
        // catches it.
        byte[] bytes = Base64.decode(text, 3);
        return decryptBytes(context, bytes);
    }

    private static String decryptBytes(Context context, byte[] bytes) {
        if (context == null || bytes == null) return null;

        byte[] result = func1(context, bytes, bytes.length);
        if (result == null) return null;
        try {
            return new String(result, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            logger.error(e);
            return null;
        }
    }
}
