// Stand-in for thoughtbot expandable-recycler-view 1.4 (com.thoughtbot:expandablerecyclerview), which the registry does not serve for androidx.
package com.thoughtbot.expandablerecyclerview.models;

/**
 * Where a flat list position falls: on a group row or on one of its children.
 */
public class ExpandableListPosition {
    public static final int CHILD = 1;
    public static final int GROUP = 2;

    public int groupPos;
    /**
     * -1 on a group row.
     */
    public int childPos;
    public int flatListPos;
    public int type;

    public ExpandableListPosition(int type, int groupPos, int childPos, int flatListPos) {
        this.type = type;
        this.groupPos = groupPos;
        this.childPos = childPos;
        this.flatListPos = flatListPos;
    }
}
