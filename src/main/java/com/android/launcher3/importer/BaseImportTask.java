package com.android.launcher3.importer;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.util.LongSparseArray;

import androidx.core.util.Pair;

import com.android.launcher3.Settings2;

import java.util.ArrayList;
import java.util.List;

/**
 * Copies the home screen of another launcher into this one: the apps and shortcuts on that
 * launcher's desktop pages, read from its favorites table, each to the same cell of the page in
 * the same order.
 */
public class BaseImportTask {
    private final Context context;
    private final String authority;
    private int importedCount;

    public BaseImportTask(Context context, String authority) {
        this.context = context;
        this.authority = authority;
    }

    public static BaseImportTask createImportTask(Context context, String authority) {
        return new ImportTask(context, authority);
    }

    /**
     * The package and settings authority of another home app: the first one whose provider's
     * authority ends with ".settings", as a Launcher3-based home declares it. Null when none.
     */
    public static Pair<String, String> readLegacyAuthorities(Context context) {
        PackageManager pm = context.getPackageManager();
        Intent home = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME);
        for (ResolveInfo info : pm.queryIntentActivities(home, 0)) {
            String packageName = info.activityInfo.packageName;
            if (packageName.equals(context.getPackageName())) {
                continue;
            }
            try {
                PackageInfo packageInfo = pm.getPackageInfo(packageName, PackageManager.GET_PROVIDERS);
                if (packageInfo.providers == null) {
                    continue;
                }
                for (ProviderInfo provider : packageInfo.providers) {
                    if (provider.authority != null && provider.authority.endsWith(".settings")) {
                        return new Pair<>(packageName, provider.authority);
                    }
                }
            } catch (PackageManager.NameNotFoundException ignored) {
            }
        }
        return null;
    }

    /**
     * Imports every desktop page of the other launcher, its pages numbered from 0 in their order;
     * true when at least one item came over. The new home screen is then no longer empty.
     */
    public boolean execute() throws Exception {
        List<Long> screens = new ArrayList<>();
        Cursor cursor = context.getContentResolver().query(getFavoritesUri(),
                new String[]{Settings2.Favorites.SCREEN},
                Settings2.Favorites.CONTAINER + "=?",
                new String[]{String.valueOf(Settings2.Favorites.CONTAINER_DESKTOP)},
                Settings2.Favorites.SCREEN);
        if (cursor == null) {
            return false;
        }
        try {
            while (cursor.moveToNext()) {
                long screen = cursor.getLong(0);
                if (!screens.contains(screen)) {
                    screens.add(screen);
                }
            }
        } finally {
            cursor.close();
        }
        LongSparseArray<Long> screenRemapping = new LongSparseArray<>();
        for (int i = 0; i < screens.size(); i++) {
            screenRemapping.put(screens.get(i), (long) i);
        }
        importedCount = 0;
        for (long screen : screens) {
            process(screen, screenRemapping);
        }
        if (importedCount > 0) {
            Settings2.SettingsFlags.call(context.getContentResolver(), Settings2.SettingsFlags.METHOD_CLEAR_EMPTY_DB_FLAG);
        }
        return importedCount > 0;
    }

    /** Imports the apps and shortcuts of one desktop page to the page the remapping gives. */
    public void process(long screenId, LongSparseArray<Long> containerRemapping) throws Exception {
        Cursor cursor = context.getContentResolver().query(getFavoritesUri(), null,
                Settings2.Favorites.CONTAINER + "=? AND " + Settings2.Favorites.SCREEN + "=?",
                new String[]{String.valueOf(Settings2.Favorites.CONTAINER_DESKTOP), String.valueOf(screenId)},
                Settings2.Favorites._ID);
        if (cursor == null) {
            return;
        }
        try {
            while (cursor.moveToNext()) {
                int itemType = cursor.getInt(cursor.getColumnIndexOrThrow(Settings2.Favorites.ITEM_TYPE));
                String intent = cursor.getString(cursor.getColumnIndexOrThrow(Settings2.Favorites.INTENT));
                if ((itemType != Settings2.Favorites.ITEM_TYPE_APPLICATION
                        && itemType != Settings2.Favorites.ITEM_TYPE_SHORTCUT) || intent == null) {
                    continue;
                }
                ContentValues values = new ContentValues();
                values.put(Settings2.Favorites.TITLE, cursor.getString(cursor.getColumnIndexOrThrow(Settings2.Favorites.TITLE)));
                values.put(Settings2.Favorites.INTENT, intent);
                values.put(Settings2.Favorites.ITEM_TYPE, itemType);
                values.put(Settings2.Favorites.CONTAINER, Settings2.Favorites.CONTAINER_DESKTOP);
                values.put(Settings2.Favorites.SCREEN, containerRemapping.get(screenId, screenId));
                values.put(Settings2.Favorites.CELLX, cursor.getInt(cursor.getColumnIndexOrThrow(Settings2.Favorites.CELLX)));
                values.put(Settings2.Favorites.CELLY, cursor.getInt(cursor.getColumnIndexOrThrow(Settings2.Favorites.CELLY)));
                values.put(Settings2.Favorites.SPANX, 1);
                values.put(Settings2.Favorites.SPANY, 1);
                if (context.getContentResolver().insert(Settings2.Favorites.CONTENT_URI, values) != null) {
                    importedCount++;
                }
            }
        } finally {
            cursor.close();
        }
    }

    private Uri getFavoritesUri() {
        return Uri.parse("content://" + authority + "/" + Settings2.Favorites.TABLE_NAME);
    }
}
