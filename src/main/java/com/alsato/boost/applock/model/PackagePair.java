/*
 * Pairs two strings as a value key with order-sensitive equality.
 */
package com.alsato.boost.applock.model;

import android.os.Build;

import java.util.Objects;

public final class PackagePair {
    private String first;
    private String second;

    public PackagePair(String first, String second) {
        this.first = first;
        this.second = second;
    }

    @Override
    public final boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (obj.getClass() != this.getClass()) {
            return false;
        }
        PackagePair pp = (PackagePair) obj;
        // A pair with a null field never equals another instance, only itself by reference.
        return pp.first != null && pp.second != null && pp.first.equals(this.first) && pp.second.equals(this.second);
    }

    @Override
    public final int hashCode() {
        // Both branches stay consistent with equals; the summed fallback hashes (a, b) and (b, a)
        // alike, but equals still tells them apart.
        if (Build.VERSION.SDK_INT >= 19) {
            return Objects.hash(first, second);
        }
        // Fallback for API levels without java.util.Objects
        return safeHash(first) + safeHash(second);
    }

    private static int safeHash(Object obj) {
        return obj != null ? obj.hashCode() : 0;
    }
}
