/*
 * Junk item in group 1 that holds a list of paths, stored in a Parcel after the base fields.
 * Equality stays by identity, as in JunkItem.
 */
package com.alsato.boost.junkclean.model.item;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public final class PathsJunkItem extends JunkItem implements Parcelable {

    /**
     * Empty until a caller adds paths; the Parcel constructor replaces it with the list read back.
     */
    public List<String> paths = new ArrayList<>();

    public PathsJunkItem() {
        super(1);
    }

    protected PathsJunkItem(Parcel in) {
        // Reading the base fields first keeps the order writeToParcel uses.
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

    public static final Creator<PathsJunkItem> CREATOR = new Creator<PathsJunkItem>() {
        @Override
        public PathsJunkItem createFromParcel(Parcel in) {
            return new PathsJunkItem(in);
        }

        @Override
        public PathsJunkItem[] newArray(int size) {
            return new PathsJunkItem[size];
        }
    };
}
