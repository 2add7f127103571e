/*
 * Base junk entry holding a group id, a size, a title, a comment and a selected flag. It is
 * written to a Parcel in a fixed order, and every subclass adds its own fields after calling
 * super. equals is not overridden, so plain JunkItem instances compare by identity.
 */
package com.alsato.boost.junkclean.model.item;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.concurrent.atomic.AtomicLong;

public class JunkItem implements Parcelable {

    public int groupId;
    public AtomicLong size;
    public String title;
    public String comment;
    public boolean selected;

    public JunkItem(int groupId) {
        this.groupId = groupId;
        // Size starts at 0 and is held in an AtomicLong, so it can be set or read without extra
        // locking.
        this.size = new AtomicLong(0);
    }

    protected JunkItem(Parcel in) {
        title = in.readString();
        comment = in.readString();
        // The size travels as a plain long and is wrapped in a new AtomicLong when read.
        size = new AtomicLong(in.readLong());
        groupId = in.readInt();
        selected = in.readByte() != 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(comment);
        dest.writeLong(size.get());
        dest.writeInt(groupId);
        dest.writeByte((byte) (selected ? 1 : 0));
    }

    /**
     * Always builds a base JunkItem, so subclass fields come back only through the subclass's own
     * CREATOR.
     */
    public static final Creator<JunkItem> CREATOR = new Creator<JunkItem>() {
        @Override
        public JunkItem createFromParcel(Parcel in) {
            return new JunkItem(in);
        }

        @Override
        public JunkItem[] newArray(int size) {
            return new JunkItem[size];
        }
    };

    /**
     * Lists every group id from 0 to 5.
     */
    public static int[] allGroupIds() {
        return new int[]{0, 1, 2, 3, 4, 5};
    }
}
