package com.android.launcher3;

import android.os.Process;
import android.os.UserHandle;

/**
 * An item of the home screen or of all apps: where it sits (container, screen, cell, span) and
 * what it is called.
 */
public class ItemInfo {
    /** The id of a row that is not in the database. */
    public static final long NO_ID = -1;

    public long id = NO_ID;
    /** One of Settings2.Favorites.ITEM_TYPE_*. */
    public int itemType;
    /** Settings2.Favorites.CONTAINER_DESKTOP (-100) for the home screen. */
    public long container = NO_ID;
    public long screenId = -1;
    public int cellX = -1;
    public int cellY = -1;
    public int spanX = 1;
    public int spanY = 1;
    /** The order inside a folder. */
    public int rank = 0;
    public CharSequence title;
    public CharSequence contentDescription;
    public UserHandle user = Process.myUserHandle();
}
