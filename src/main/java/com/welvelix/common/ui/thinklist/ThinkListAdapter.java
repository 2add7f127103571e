package com.welvelix.common.ui.thinklist;

import java.util.ArrayList;
import java.util.List;

/**
 * The rows of a ThinkList, in order.
 */
public class ThinkListAdapter {

    private final List<ThinkListItem> items;

    public ThinkListAdapter() {
        this(new ArrayList<ThinkListItem>());
    }

    public ThinkListAdapter(List<ThinkListItem> items) {
        this.items = items;
    }

    public void addItem(ThinkListItem item) {
        items.add(item);
    }

    public ThinkListItem getItem(int position) {
        return items.get(position);
    }

    public int getCount() {
        return items.size();
    }
}
