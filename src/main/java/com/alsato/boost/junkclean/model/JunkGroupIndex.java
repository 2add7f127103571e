/*
 * Sorts items into sets by their groupId, kept in a SparseArray, and adds the size of each
 * distinct item to totalSize.
 */
package com.alsato.boost.junkclean.model;

import android.util.SparseArray;

import com.alsato.boost.junkclean.model.item.JunkItem;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

/* Store all related items by group */
public final class JunkGroupIndex {
    public long totalSize;
    public SparseArray<Set<JunkItem>> groups = new SparseArray<>();

    /**
     * Null or empty input leaves groups empty and totalSize at 0.
     */
    public JunkGroupIndex(Collection<JunkItem> items) {
        if (items == null || items.isEmpty()) {
            return;
        }
        for (JunkItem r : items) {
            int groupId = r.groupId;
            Set<JunkItem> set = groups.get(groupId);
            if (set == null) {
                set = new HashSet<>();
                groups.append(groupId, set);
            }

            // The contains check runs before add, so an item equal to one already stored adds no
            // size. For subclasses that compare by key, items of size 100 then 200 with one key
            // add only 100.
            boolean isFirstInstance = !set.contains(r);

            set.add(r);
            if (isFirstInstance) {
                totalSize += r.size.get();
            }
        }
    }
}
