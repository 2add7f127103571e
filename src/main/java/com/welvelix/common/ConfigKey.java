/*
 * Describes a configuration key either as one exact name or as a prefix, ordered segments and
 * optional postfixes that KeyResolver combines into candidate names. The fields are
 * package-visible so the resolver reads them directly.
 */
package com.welvelix.common;

import android.text.TextUtils;

public final class ConfigKey {
    String name;
    String prefix;
    String[] segments;
    String[] postfix;

    /**
     * Exact-name key; KeyResolver returns a non-empty name as is, without checking the source.
     */
    public ConfigKey(String str) {
        this.name = str;
    }

    public ConfigKey(String str, String[] strArr) {
        this.prefix = str;
        this.segments = strArr;
    }

    /**
     * The single postfix is wrapped in a one-element array so the resolver can iterate postfixes
     * uniformly.
     */
    public ConfigKey(String str, String[] strArr, String str2) {
        this.prefix = str;
        this.segments = strArr;
        this.postfix = new String[]{str2};
    }

    @Override
    public final String toString() {
        StringBuilder stringBuilder = new StringBuilder();
        if (this.name != null) {
            stringBuilder.append("[Key: ");
            stringBuilder.append(this.name);
            stringBuilder.append("]");
        }
        if (this.prefix != null) {
            stringBuilder.append("[Prefix: ");
            stringBuilder.append(this.prefix);
            stringBuilder.append("]");
        }
        if (this.postfix != null && this.postfix.length > 0) {
            stringBuilder.append("[Postfix: ");
            stringBuilder.append(TextUtils.join(",", this.postfix));
            stringBuilder.append("]");
        }
        if (this.segments != null && this.segments.length > 0) {
            stringBuilder.append("[Segments: ");
            stringBuilder.append(TextUtils.join(",", this.segments));
            stringBuilder.append("]");
        }
        return stringBuilder.toString();
    }
}
