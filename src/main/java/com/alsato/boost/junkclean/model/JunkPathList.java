/*
 * Parcelable pair of a key and a list of path strings.
 */
package com.alsato.boost.junkclean.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public final class JunkPathList implements Parcelable {

    public String key;
    public List<String> paths;

    public JunkPathList() {
    }

    /**
     * Reads key, then paths, which is the order writeToParcel writes them. Changing one side
     * without the other would put values in the wrong fields.
     */
    protected JunkPathList(Parcel in) {
        key = in.readString();
        paths = in.createStringArrayList();
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        // The key goes first and the list second; the Parcel constructor depends on this order.
        dest.writeString(key);
        dest.writeStringList(paths);
    }

    @Override
    public final int describeContents() {
        return 0;
    }

    public static final Creator<JunkPathList> CREATOR = new Creator<JunkPathList>() {
        @Override
        public JunkPathList createFromParcel(Parcel in) {
            return new JunkPathList(in);
        }

        @Override
        public JunkPathList[] newArray(int size) {
            return new JunkPathList[size];
        }
    };
}
