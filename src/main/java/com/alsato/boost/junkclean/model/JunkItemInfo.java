package com.alsato.boost.junkclean.model;

import java.util.Locale;

//扫描结果
public final class JunkItemInfo {

    public int type;

    public String packageName;

    public String path;

    /* default it is true. */
    public boolean checked = true;

    public int sortOrder;

    /* optional title for this item. */
    public String title;
    /* optional comment for this item. */
    public String comment;
    public int groupId;

    public JunkItemInfo() {
    }

    @Override
    public final String toString() {
        // Locale.US keeps the digits ASCII on every device locale. title, checked and groupId are
        // not included in the output.
        return String.format(Locale.US, "%d, %d, %s, %s, %s", type, sortOrder, packageName, path, comment);
    }
}
