/*
 * Converts each character of a string to pinyin through the Pinyin helper library and joins the
 * results with no separators.
 */
package com.welvelix.common.encoding;

import com.github.promeg.pinyinhelper.Pinyin;

public class StringEncoder {

    private static volatile StringEncoder instance;

    private StringEncoder() {
    }

    public static StringEncoder getInstance() {
        if (instance == null) {
            synchronized (StringEncoder.class) {
                if (instance == null) {
                    instance = new StringEncoder();
                }
            }
        }
        return instance;
    }

    public static String encode(String text) {
        StringBuilder stringBuffer = new StringBuilder();
        // A null text throws NullPointerException, and an empty text gives "".
        int len = text.length();

        for(int i = 0; i < len; ++i) {
            stringBuffer.append(Pinyin.toPinyin(text.charAt(i)));
        }

        return stringBuffer.toString();
    }
}
