/*
 * Junk item in group 3 for either one running process or the overall memory use. key holds a
 * package name, processInfo holds the process details, and isSystemMemory marks the summary entry.
 * Its Parcel form adds the flag, key and processInfo after the base fields, and it acts as a
 * DigestSource through its key. Equality and hash use only key.
 */
package com.alsato.boost.junkclean.model.item;

import android.os.Parcel;
import android.os.Parcelable;

import com.alsato.boost.common.model.DigestSource;
import com.alsato.boost.phoneboost.model.AppProcess;

import java.security.MessageDigest;
import java.util.Objects;

public final class ProcessJunkItem extends JunkItem implements Parcelable, DigestSource {

    public boolean isSystemMemory = false;
    public String key;
    public AppProcess processInfo;

    /**
     * After the base fields come isSystemMemory, key and processInfo, matching writeToParcel.
     * processInfo is loaded with AppProcess's class loader.
     */
    protected ProcessJunkItem(Parcel in) {
        super(in);
        isSystemMemory = in.readByte() != 0;
        key = in.readString();
        processInfo = (AppProcess) in.readParcelable(AppProcess.class.getClassLoader());
    }

    /**
     * Leaves key and processInfo null until the caller sets them. The memory summary item never
     * sets key, so all such items equal each other.
     */
    public ProcessJunkItem() {
        super(3);
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeByte((byte) (isSystemMemory ? 1 : 0));
        dest.writeString(key);
        // The nested Parcelable is written last, so the constructor must read it last, after key.
        dest.writeParcelable(processInfo, flags);
    }

    @Override
    public final int describeContents() {
        return 0;
    }

    public static final Creator<ProcessJunkItem> CREATOR = new Creator<ProcessJunkItem>() {
        @Override
        public ProcessJunkItem createFromParcel(Parcel in) {
            return new ProcessJunkItem(in);
        }

        @Override
        public ProcessJunkItem[] newArray(int size) {
            return new ProcessJunkItem[size];
        }
    };

    @Override
    public final String getPackageName() {
        return key;
    }

    /**
     * Adds nothing to the digest when key is null, as it is for the memory summary item.
     */
    @Override
    public final void updateDigest(MessageDigest messageDigest) {
        if (key != null) {
            messageDigest.update(key.getBytes(CHARSET));
        }
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj != null && (obj instanceof ProcessJunkItem)) {
            ProcessJunkItem o = (ProcessJunkItem) obj;
            return Objects.equals(this.key, o.key);
        }
        return false;
    }

    @Override
    public final int hashCode() {
        return Objects.hash(this.key);
    }
}
