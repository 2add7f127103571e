/*
 * Holds one app's network usage: its uid, package name, display label, background and overall
 * upload and download byte counts, and whether any traffic was seen. Sorting puts apps with
 * traffic first, then larger totals first. Equality needs both package name and uid to match. The
 * hash uses the package name alone, so equal objects always hash alike. The message digest is fed
 * only the package name bytes.
 */
package com.alsato.boost.networkanalysis.model;

import android.text.TextUtils;

import com.alsato.boost.common.model.DigestSource;
import com.welvelix.common.encoding.EncodingUtils;

import java.security.MessageDigest;

public final class AppNetworkStats implements DigestSource, Comparable<AppNetworkStats> {
    public int uid;
    public String packageName;
    public long backgroundUploadBytes = 0L;
    public long backgroundDownloadBytes = 0L;
    public long uploadBytes = 0L;
    public long downloadBytes = 0L;
    public String label;
    public boolean hasTraffic = false;
    private String labelHash;

    /**
     * Apps that have used the network sort before those that have not. Within each group, the
     * larger combined upload plus download bytes comes first.
     */
    @Override
    public final int compareTo(AppNetworkStats other) {
        int ret;
        // Gives 1 when only the other app has traffic, so this one sorts after it; -1 in the
        // reverse case; 0 when both agree, which falls through to the byte totals.
        ret = (other.hasTraffic ? 1 : 0) - (hasTraffic ? 1 : 0);
        if (ret != 0) {
            return ret;
        }

        long sum = downloadBytes + uploadBytes;
        long otherSum = other.downloadBytes + other.uploadBytes;
        // Negated so larger totals come first: 500 against 200 bytes compares to 1, and the result
        // is -1, placing this app ahead.
        return -Long.compare(sum, otherSum);
    }

    public AppNetworkStats(String packageName) {
        this.packageName = packageName;
    }

    @Override
    public final String getPackageName() {
        return packageName;
    }

    public final void setLabel(String label) {
        this.label = label;

        // An empty or null label leaves labelHash null rather than encoding it.
        if (!TextUtils.isEmpty(this.label)) {
            labelHash = EncodingUtils.encode(this.label);
        } else {
            labelHash = null;
        }
    }

    @Override
    public final void updateDigest(MessageDigest digest) {
        if (packageName != null) {
            digest.update(packageName.getBytes(CHARSET));
        }
    }

    @Override
    public final int hashCode() {
        return packageName.hashCode();
    }

    @Override
    public final boolean equals(Object o) {
        if (!(o instanceof AppNetworkStats)) {
            return false;
        }
        AppNetworkStats other = (AppNetworkStats) o;
        return (packageName.equals(other.packageName) &&
                uid == other.uid);
    }

}
