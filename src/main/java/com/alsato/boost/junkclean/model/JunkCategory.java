/*
 * Wraps a list of JunkItem objects as one titled, expandable multi-check group. It also holds a
 * type code and a total size, which starts at 0 and is not updated here.
 */
package com.alsato.boost.junkclean.model;

import com.thoughtbot.expandablecheckrecyclerview.models.MultiCheckExpandableGroup;
import com.alsato.boost.junkclean.model.item.JunkItem;

import java.util.List;

public final class JunkCategory extends MultiCheckExpandableGroup {

    public int type;
    private List<JunkItem> items;
    public long totalSize = 0;

    public JunkCategory(int type, String title, List<JunkItem> list) {
        super(title, list);
        this.type = type;
        items = list;
    }

}
