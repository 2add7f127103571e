package com.android.launcher3;

import android.content.ContentResolver;
import android.net.Uri;
import android.os.Bundle;

/**
 * The launcher's own provider (LauncherProvider): its authority, the favorites table of the home
 * screen, and the flags it answers through ContentResolver.call.
 */
public final class Settings2 {
    public static final String AUTHORITY = "dcmobile.welvelix.launcher.settings";

    private Settings2() {
    }

    /** The home screen's items. */
    public static final class Favorites {
        public static final String TABLE_NAME = "favorites";
        public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME);

        public static final String _ID = "_id";
        public static final String TITLE = "title";
        public static final String INTENT = "intent";
        public static final String CONTAINER = "container";
        public static final String SCREEN = "screen";
        public static final String CELLX = "cellX";
        public static final String CELLY = "cellY";
        public static final String SPANX = "spanX";
        public static final String SPANY = "spanY";
        public static final String ITEM_TYPE = "itemType";
        public static final String RANK = "rank";
        public static final String ICON = "icon";

        public static final long CONTAINER_DESKTOP = -100;
        public static final long CONTAINER_HOTSEAT = -101;

        public static final int ITEM_TYPE_APPLICATION = 0;
        public static final int ITEM_TYPE_SHORTCUT = 1;
        public static final int ITEM_TYPE_FOLDER = 2;

        private Favorites() {
        }
    }

    /** Flags of the provider, asked by method name; the answer is under the key "value". */
    public static final class SettingsFlags {
        public static final String METHOD_GET_EMPTY_DB_FLAG = "get_empty_db_flag";
        public static final String METHOD_CLEAR_EMPTY_DB_FLAG = "clear_empty_db_flag";
        public static final String EXTRA_VALUE = "value";

        private SettingsFlags() {
        }

        public static Bundle call(ContentResolver resolver, String method) {
            Bundle result = resolver.call(Uri.parse("content://" + AUTHORITY), method, null, null);
            return result != null ? result : new Bundle();
        }
    }
}
