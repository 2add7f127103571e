// Stand-in for thoughtbot expandable-recycler-view 1.4 (com.thoughtbot:expandablerecyclerview), which the registry does not serve for androidx.
package com.thoughtbot.expandablerecyclerview.models;

import java.util.List;

/**
 * The groups and which of them are expanded, and the mapping between flat list positions and
 * group/child positions. A collapsed group takes one row, an expanded one one row per child more.
 */
public class ExpandableList {
    public List<? extends ExpandableGroup> groups;
    public boolean[] expandedGroupIndexes;

    public ExpandableList(List<? extends ExpandableGroup> groups) {
        this.groups = groups;
        this.expandedGroupIndexes = new boolean[groups.size()];
    }

    private int visibleRows(int groupIndex) {
        return expandedGroupIndexes[groupIndex] ? groups.get(groupIndex).getItemCount() + 1 : 1;
    }

    public int getVisibleItemCount() {
        int count = 0;
        for (int i = 0; i < groups.size(); i++) {
            count += visibleRows(i);
        }
        return count;
    }

    public ExpandableListPosition getUnflattenedPosition(int flatPos) {
        int remaining = flatPos;
        for (int i = 0; i < groups.size(); i++) {
            int rows = visibleRows(i);
            if (remaining == 0) {
                return new ExpandableListPosition(ExpandableListPosition.GROUP, i, -1, flatPos);
            } else if (remaining < rows) {
                return new ExpandableListPosition(ExpandableListPosition.CHILD, i, remaining - 1, flatPos);
            }
            remaining -= rows;
        }
        throw new IllegalArgumentException("No row at flat position " + flatPos);
    }

    public int getFlattenedGroupIndex(ExpandableListPosition listPosition) {
        int flat = 0;
        for (int i = 0; i < listPosition.groupPos; i++) {
            flat += visibleRows(i);
        }
        return flat;
    }

    public int getFlattenedGroupIndex(ExpandableGroup group) {
        int flat = 0;
        for (int i = 0; i < groups.size(); i++) {
            if (groups.get(i) == group) {
                return flat;
            }
            flat += visibleRows(i);
        }
        return -1;
    }

    public ExpandableGroup getExpandableGroup(ExpandableListPosition listPosition) {
        return groups.get(listPosition.groupPos);
    }
}
