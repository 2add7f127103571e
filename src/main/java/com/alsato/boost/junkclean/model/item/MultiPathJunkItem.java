/*
 * Junk item in group 5 that holds a list of paths and is parceled as the base fields followed by
 * that list. It keeps JunkItem's identity equality.
 */
package com.alsato.boost.junkclean.model.item;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public final class MultiPathJunkItem extends JunkItem implements Parcelable {

    /**
     * Starts empty; the Parcel constructor replaces it with the list read back.
     */
    public List<String> paths = new ArrayList<>();

    public MultiPathJunkItem() {
        super(5);
    }

    protected MultiPathJunkItem(Parcel in) {
        // Base fields must be read first, matching writeToParcel, which calls super before writing
        // paths.
        super(in);
        paths = in.createStringArrayList();
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeStringList(paths);
    }

    @Override
    public final int describeContents() {
        return 0;
    }

    public static final Creator<MultiPathJunkItem> CREATOR = new Creator<MultiPathJunkItem>() {
        @Override
        public MultiPathJunkItem createFromParcel(Parcel in) {
            return new MultiPathJunkItem(in);
        }

        @Override
        public MultiPathJunkItem[] newArray(int size) {
            return new MultiPathJunkItem[size];
        }
    };
}
