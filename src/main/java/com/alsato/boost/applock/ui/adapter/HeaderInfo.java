/*
 * Holds the data for the list header: an icon resource, a title, button text and a type code.
 */
package com.alsato.boost.applock.ui.adapter;

public final class HeaderInfo {
    public int iconRes;
    public String title;
    public String description;
    public int type;

    public HeaderInfo(int type) {
        this.type = type;
    }
}
