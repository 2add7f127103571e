/*
 * Junk item in group 4 that holds a key and the paths found under it. Its Parcel form adds paths
 * and then key after the base fields. equals and hashCode use only key, so items with equal keys
 * count as one in sets and contains checks, and two items with null keys are equal to each other.
 */
package com.alsato.boost.junkclean.model.item;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public final class CacheJunkItem extends JunkItem implements Parcelable {

    /**
     * Starts as an empty list; the Parcel constructor replaces it with the list read back.
     */
    public List<String> paths = new ArrayList<>();
    public String key;

    /**
     * Must read paths and then key, the same order writeToParcel writes them after the base
     * fields.
     */
    protected CacheJunkItem(Parcel in) {
        super(in);
        paths = in.createStringArrayList();
        key = in.readString();
    }

    public CacheJunkItem(String key) {
        super(4);
        this.key = key;
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeStringList(paths);
        dest.writeString(key);
    }

    @Override
    public final int describeContents() {
        return 0;
    }

    public static final Creator<CacheJunkItem> CREATOR = new Creator<CacheJunkItem>() {
        @Override
        public CacheJunkItem createFromParcel(Parcel in) {
            return new CacheJunkItem(in);
        }

        @Override
        public CacheJunkItem[] newArray(int size) {
            return new CacheJunkItem[size];
        }
    };

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // Only another CacheJunkItem can be equal, even if an item of another type has the same
        // key.
        if (obj != null && (obj instanceof CacheJunkItem)) {
            CacheJunkItem o = (CacheJunkItem) obj;
            return Objects.equals(this.key, o.key);
        }
        return false;
    }

    @Override
    public final int hashCode() {
        return Objects.hash(this.key);
    }

}
