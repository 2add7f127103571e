/*
 * Turns a ConfigKey into the first concrete key name that the supplied checker accepts, trying
 * shorter segment lists after longer ones.
 */
package com.welvelix.common;

import android.text.TextUtils;

public final class KeyResolver {
    private KeyChecker checker;

    public interface KeyChecker {
        boolean check(String str);
    }

    public KeyResolver(KeyChecker keyChecker) {
        this.checker = keyChecker;
    }

    /**
     * Returns null when there is no checker or no segments; a non-empty name wins without being
     * checked.
     */
    public final String resolveKey(ConfigKey configKey) {
        if (this.checker == null) {
            return null;
        }
        String str = configKey.name;
        if (!TextUtils.isEmpty(str)) {
            return str;
        }
        String[] strArr = configKey.segments;
        String str2 = configKey.prefix;
        String[] strArr2 = configKey.postfix;
        if (strArr == null || strArr.length <= 0) {
            return null;
        }
        // Try the longest segment combination first, dropping trailing segments one by one
        int length = strArr.length;
        // Empty segments are skipped when joining. For prefix p, segments [a, "", b] and postfix
        // x, the checks run p_a_b_x and p_a_b, then p_a_x and p_a, and the same pair again at
        // length 1. At length 0 the joined key is empty, so the loop stops and null is returned.
        while (length >= 0) {
            String key = "";
            int i;
            for (i = 0; i < length; i++) {
                if (!TextUtils.isEmpty(strArr[i])) {
                    if (!TextUtils.isEmpty(key)) {
                        key = key + "_";
                    }
                    key = key + strArr[i];
                }
            }
            if (TextUtils.isEmpty(key)) {
                break;
            }
            if (!TextUtils.isEmpty(str2)) {
                key = str2 + "_" + key;
            }
            // At each length, every postfixed form is tried before the bare key.
            if (strArr2 != null && strArr2.length > 0) {
                for (String str3 : strArr2) {
                    String keyWithPostfix = key + "_" + str3;
                    if (this.checker.check(keyWithPostfix)) {
                        return keyWithPostfix;
                    }
                }
            }
            if (this.checker.check(key)) {
                return key;
            }
            length--;
        }
        return null;
    }
}
