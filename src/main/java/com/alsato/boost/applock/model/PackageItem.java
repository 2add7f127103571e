/*
 * Wraps a package name for lists that sort by app label and for digests built from many packages.
 * The label is looked up lazily and cached; sorting uses the encoded label, the plain label or the
 * package name, whichever is first available, so the order can change after labels load.
 */
package com.alsato.boost.applock.model;

import android.content.Context;
import android.text.TextUtils;

import com.alsato.boost.common.model.DigestSource;
import com.welvelix.common.ThLogger;
import com.welvelix.common.encoding.EncodingUtils;
import com.welvelix.common.util.AndroidUtils;

import java.security.MessageDigest;

/**
 * A package.
 */
public class PackageItem implements DigestSource, Comparable {
    private static final ThLogger logger = ThLogger.forClass(PackageItem.class);
    public String packageName;
    private String encryptedLabel;
    private String label;

    @Override
    public int compareTo(Object another) {
        PackageItem anotherPackageItem = (PackageItem) another;
        return getSortKey().compareTo(anotherPackageItem.getSortKey());
    }

    public PackageItem(String packageName) {
        this.packageName = packageName;
    }

    @Override
    public final String getPackageName() {
        return packageName;
    }

    public final String getLabel(Context context) {
        loadLabel(context);
        return label;
    }

    public final void loadLabel(Context context) {
        if (label != null) {
            return;
        }

        // If this yields null, label stays unset and the next loadLabel call retries.
        this.label = AndroidUtils.getAppLabel(context, packageName);
        if (!TextUtils.isEmpty(label)) {
            encryptedLabel = EncodingUtils.encode(label);
        }
    }

    private String getSortKey() {
        String sortKey;
        if (encryptedLabel != null) {
            sortKey = encryptedLabel;
        } else if (label != null) {
            sortKey = label;
        } else {
            sortKey = packageName;
        }

        return sortKey;
    }

    @Override
    public final void updateDigest(MessageDigest digest) {
        if (packageName != null) {
            // Only the package name enters the digest; a null name contributes nothing.
            digest.update(packageName.getBytes(CHARSET));
        }
    }

    @Override
    public int hashCode() {
        // Identity is the package name alone, unlike AppEntry, where lock state also counts; both
        // hashCode and equals need packageName to be non-null.
        return this.packageName.hashCode();
    }

    @Override
    public boolean equals(Object other) {
        return other != null && other instanceof PackageItem && (this == other || this.packageName.equals(((PackageItem) other).packageName));
    }

    @Override
    public String toString() {
        return "PackageName: " + packageName;
    }
}
