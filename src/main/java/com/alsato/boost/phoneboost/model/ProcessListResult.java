/*
 * Collects scanned app processes with a total size and a completion flag, and keeps the list
 * sorted by memory size.
 */
package com.alsato.boost.phoneboost.model;

import java.util.ArrayList;
import java.util.List;

public final class ProcessListResult {
    public long totalSize;
    public List<AppProcess> items;
    public boolean complete = false;

    public final void addSortedItem(AppProcess item) {
        if (items == null) {
            items = new ArrayList<>();
        }

        // Keep the list ordered by memory size, largest first
        int index = 0;
        for (AppProcess recommendedItem : items) {
            if (recommendedItem.memorySize < item.memorySize) {
                break;
            } else {
                index++;
            }
        }

        items.add(index, item);
    }
}
