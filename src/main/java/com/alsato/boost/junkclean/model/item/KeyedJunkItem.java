/*
 * Junk item in group 0 that is identified by a key and holds a list of paths and a system-cache
 * flag. Through DigestSource it reports its key as a package name and feeds that key into a
 * MessageDigest. Its Parcel form adds the flag, the key and the paths after the base fields.
 * equals and hashCode use only key, so JunkGroupIndex and list contains checks treat items with
 * the same key as one.
 */
package com.alsato.boost.junkclean.model.item;

import android.os.Parcel;
import android.os.Parcelable;

import com.alsato.boost.common.model.DigestSource;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public final class KeyedJunkItem extends JunkItem implements Parcelable, DigestSource {

    public boolean isSystemCache = false;
    public String key;
    public List<String> paths;

    /**
     * After the base fields come isSystemCache, key and paths, in that order. This order must stay in
     * step with writeToParcel.
     */
    protected KeyedJunkItem(Parcel in) {
        super(in);
        isSystemCache = in.readByte() != 0;
        key = in.readString();
        paths = in.createStringArrayList();
    }

    /**
     * Starts with an empty paths list that callers add to directly.
     */
    public KeyedJunkItem(String key) {
        super(0);
        this.key = key;
        paths = new ArrayList<>();
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeByte((byte) (isSystemCache ? 1 : 0));
        dest.writeString(key);
        dest.writeStringList(paths);
    }

    @Override
    public final int describeContents() {
        return 0;
    }

    public static final Creator<KeyedJunkItem> CREATOR = new Creator<KeyedJunkItem>() {
        @Override
        public KeyedJunkItem createFromParcel(Parcel in) {
            return new KeyedJunkItem(in);
        }

        @Override
        public KeyedJunkItem[] newArray(int size) {
            return new KeyedJunkItem[size];
        }
    };

    /**
     * The key also serves as the package name.
     */
    @Override
    public final String getPackageName() {
        return key;
    }

    /**
     * A null key leaves the digest unchanged. Otherwise the key's bytes, encoded with the CHARSET
     * constant inherited through DigestSource, are added.
     */
    @Override
    public final void updateDigest(MessageDigest messageDigest) {
        if (key != null) {
            messageDigest.update(key.getBytes(CHARSET));
        }
    }

    /**
     * Items of other JunkItem types never equal this one, even with the same key. Two null keys
     * count as equal.
     */
    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj != null && (obj instanceof KeyedJunkItem)) {
            KeyedJunkItem o = (KeyedJunkItem) obj;
            return Objects.equals(this.key, o.key);
        }
        return false;
    }

    @Override
    public final int hashCode() {
        return Objects.hash(this.key);
    }
}
