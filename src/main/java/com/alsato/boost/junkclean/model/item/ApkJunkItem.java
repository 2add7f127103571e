package com.alsato.boost.junkclean.model.item;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Objects;

/**
 * Group-2 item: one APK file. installedState is -1 broken, 0 installed, 1 not installed, 2 newer
 * than the installed version. Identity is the file path.
 */
public final class ApkJunkItem extends JunkItem implements Parcelable {

    public String appName;
    public String apkPath;
    public int installedState;

    public ApkJunkItem() {
        super(2);
    }

    protected ApkJunkItem(Parcel in) {
        super(in);
        appName = in.readString();
        apkPath = in.readString();
        installedState = in.readInt();
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(appName);
        dest.writeString(apkPath);
        dest.writeInt(installedState);
    }

    @Override
    public final int describeContents() {
        return 0;
    }

    public static final Creator<ApkJunkItem> CREATOR = new Creator<ApkJunkItem>() {
        @Override
        public ApkJunkItem createFromParcel(Parcel in) {
            return new ApkJunkItem(in);
        }

        @Override
        public ApkJunkItem[] newArray(int size) {
            return new ApkJunkItem[size];
        }
    };

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        return obj instanceof ApkJunkItem && Objects.equals(apkPath, ((ApkJunkItem) obj).apkPath);
    }

    @Override
    public final int hashCode() {
        return Objects.hashCode(apkPath);
    }
}
