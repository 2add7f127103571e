/*
 * Marks a group of recycle-bin photo records with the number of days they have left; the group
 * title handed to the parent is always empty.
 */
package com.alsato.boost.similarphoto.model;

import com.thoughtbot.expandablecheckrecyclerview.models.MultiCheckExpandableGroup;

import java.util.List;

/**
 * 照片分组, 加上{@link #daysLeft} 属性，表示该组照片剩余的天数
 */
public final class DaysLeftGroup extends MultiCheckExpandableGroup {

    /**
     * Days remaining for every record in this group; the recycled-photo list colours its header
     * when this is 3 or less.
     */
    public int daysLeft = 0;

    public DaysLeftGroup(int daysLeft, List<RecycledPhotoRecord> recordList) {
        super("", recordList);
        this.daysLeft = daysLeft;
    }
}
