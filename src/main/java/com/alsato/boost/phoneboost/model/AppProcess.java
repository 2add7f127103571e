/*
 * Describes one running app by package name, with its display name, process ids and memory size,
 * and carries it across Android parcels, Java serialization and message digests. Equality, hashing
 * and the digest all use the package name alone, so two instances for the same package count as
 * one entry in sets and lists.
 */
package com.alsato.boost.phoneboost.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.alsato.boost.common.model.DigestSource;

import java.io.Serializable;
import java.security.MessageDigest;

public class AppProcess implements Parcelable, DigestSource, Serializable {

    public String appName;
    public String packageName;
    public int[] pids;
    /**
     * -1 marks a size not yet measured; the adapter hides the size for any value at or below zero.
     */
    public long memorySize = -1L;

    public AppProcess(String pkgName) {
        packageName = pkgName;
    }

    /**
     * Reads the fields in the exact order writeToParcel writes them; changing one order without
     * the other corrupts the read.
     */
    protected AppProcess(Parcel in) {
        appName = in.readString();
        packageName = in.readString();
        pids = in.createIntArray();
        memorySize = in.readLong();
    }

    public static final Creator<AppProcess> CREATOR = new Creator() {

        @Override
        public final Object createFromParcel(Parcel in) {
            return new AppProcess(in);
        }

        @Override
        public final Object[] newArray(int size) {
            return new AppProcess[size];
        }
    };

    @Override
    public final String getPackageName() {
        return packageName;
    }

    @Override
    public final void updateDigest(MessageDigest digest) {
        if (packageName != null) {
            digest.update(packageName.getBytes(CHARSET));
        }
    }

    @Override
    public int hashCode() {
        return packageName.hashCode();
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof AppProcess)) {
            return false;
        }

        AppProcess other = (AppProcess) o;
        return packageName.equals(other.packageName);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(appName);
        dest.writeString(packageName);
        dest.writeIntArray(pids);
        dest.writeLong(memorySize);
    }
}
