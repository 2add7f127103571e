package com.android.launcher3;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.ByteArrayOutputStream;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;

/**
 * Writes the home screen's items to the launcher's provider and reads them back.
 */
public class ModelWriter {
    /** The grid of a home-screen page. */
    public static final int COUNT_X = 4;
    public static final int COUNT_Y = 5;

    private final Context context;

    public ModelWriter(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * Puts the item at the given place and stores it: a new row for an item without an id, an
     * update of its row otherwise.
     */
    public void addItemToDatabase(ItemInfo item, long container, long screenId, int cellX, int cellY) {
        item.container = container;
        item.screenId = screenId;
        item.cellX = cellX;
        item.cellY = cellY;
        ContentValues values = new ContentValues();
        values.put(Settings2.Favorites.TITLE, item.title == null ? null : item.title.toString());
        values.put(Settings2.Favorites.CONTAINER, container);
        values.put(Settings2.Favorites.SCREEN, screenId);
        values.put(Settings2.Favorites.CELLX, cellX);
        values.put(Settings2.Favorites.CELLY, cellY);
        values.put(Settings2.Favorites.SPANX, item.spanX);
        values.put(Settings2.Favorites.SPANY, item.spanY);
        values.put(Settings2.Favorites.ITEM_TYPE, item.itemType);
        values.put(Settings2.Favorites.RANK, item.rank);
        if (item instanceof WorkspaceItemInfo) {
            WorkspaceItemInfo shortcut = (WorkspaceItemInfo) item;
            values.put(Settings2.Favorites.INTENT, shortcut.intent == null ? null : shortcut.intent.toUri(0));
            if (shortcut.iconBitmap != null && shortcut.itemType == Settings2.Favorites.ITEM_TYPE_SHORTCUT) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                shortcut.iconBitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                values.put(Settings2.Favorites.ICON, out.toByteArray());
            }
        }
        ContentResolver resolver = context.getContentResolver();
        if (item.id == ItemInfo.NO_ID) {
            Uri uri = resolver.insert(Settings2.Favorites.CONTENT_URI, values);
            if (uri != null) {
                item.id = ContentUris.parseId(uri);
            }
        } else {
            resolver.update(Settings2.Favorites.CONTENT_URI, values, Settings2.Favorites._ID + "=?",
                    new String[]{String.valueOf(item.id)});
        }
    }

    /** The shortcuts of the home screen, in the order they were stored. */
    public List<WorkspaceItemInfo> loadWorkspaceItems() {
        return loadShortcuts(Settings2.Favorites.CONTAINER_DESKTOP);
    }

    /** The shortcuts of a container, without its folders. */
    private List<WorkspaceItemInfo> loadShortcuts(long container) {
        List<WorkspaceItemInfo> items = new ArrayList<>();
        for (ItemInfo item : loadItems(container)) {
            if (item instanceof WorkspaceItemInfo) {
                items.add((WorkspaceItemInfo) item);
            }
        }
        return items;
    }

    /**
     * The items of a container (the home screen, or a folder by its id) by rank, then in the order
     * they were stored; a folder comes with its shortcuts.
     */
    public List<ItemInfo> loadItems(long container) {
        List<ItemInfo> items = new ArrayList<>();
        Cursor cursor = context.getContentResolver().query(Settings2.Favorites.CONTENT_URI, null,
                Settings2.Favorites.CONTAINER + "=?", new String[]{String.valueOf(container)},
                Settings2.Favorites.RANK + "," + Settings2.Favorites._ID);
        if (cursor == null) {
            return items;
        }
        try {
            while (cursor.moveToNext()) {
                int itemType = cursor.getInt(cursor.getColumnIndexOrThrow(Settings2.Favorites.ITEM_TYPE));
                ItemInfo item = itemType == Settings2.Favorites.ITEM_TYPE_FOLDER ? new FolderInfo() : new WorkspaceItemInfo();
                item.id = cursor.getLong(cursor.getColumnIndexOrThrow(Settings2.Favorites._ID));
                item.title = cursor.getString(cursor.getColumnIndexOrThrow(Settings2.Favorites.TITLE));
                item.container = cursor.getLong(cursor.getColumnIndexOrThrow(Settings2.Favorites.CONTAINER));
                item.screenId = cursor.getLong(cursor.getColumnIndexOrThrow(Settings2.Favorites.SCREEN));
                item.cellX = cursor.getInt(cursor.getColumnIndexOrThrow(Settings2.Favorites.CELLX));
                item.cellY = cursor.getInt(cursor.getColumnIndexOrThrow(Settings2.Favorites.CELLY));
                item.itemType = itemType;
                item.rank = cursor.getInt(cursor.getColumnIndexOrThrow(Settings2.Favorites.RANK));
                if (item instanceof FolderInfo) {
                    ((FolderInfo) item).contents.addAll(loadShortcuts(item.id));
                    items.add(item);
                    continue;
                }
                WorkspaceItemInfo shortcut = (WorkspaceItemInfo) item;
                String intent = cursor.getString(cursor.getColumnIndexOrThrow(Settings2.Favorites.INTENT));
                try {
                    shortcut.intent = intent == null ? null : Intent.parseUri(intent, 0);
                } catch (URISyntaxException e) {
                    continue;
                }
                byte[] icon = cursor.getBlob(cursor.getColumnIndexOrThrow(Settings2.Favorites.ICON));
                if (icon != null) {
                    shortcut.iconBitmap = BitmapFactory.decodeByteArray(icon, 0, icon.length);
                }
                items.add(shortcut);
            }
        } finally {
            cursor.close();
        }
        return items;
    }

    /** Puts the shortcut last into the folder and stores it there. */
    public void addToFolder(WorkspaceItemInfo item, FolderInfo folder) {
        item.rank = folder.contents.size();
        folder.contents.add(item);
        addItemToDatabase(item, folder.id, 0, 0, 0);
    }

    /**
     * The first free cell of the home screen's first page that has one, row by row, in outCell;
     * returns that page's id, or -1 when every page of the given count is full.
     */
    public long findFreeCell(int[] outCell, int pageCount) {
        List<ItemInfo> items = loadItems(Settings2.Favorites.CONTAINER_DESKTOP);
        for (int screen = 0; screen < pageCount; screen++) {
            boolean[][] occupied = new boolean[COUNT_X][COUNT_Y];
            for (ItemInfo item : items) {
                if (item.screenId == screen && item.cellX >= 0 && item.cellX < COUNT_X
                        && item.cellY >= 0 && item.cellY < COUNT_Y) {
                    occupied[item.cellX][item.cellY] = true;
                }
            }
            for (int y = 0; y < COUNT_Y; y++) {
                for (int x = 0; x < COUNT_X; x++) {
                    if (!occupied[x][y]) {
                        outCell[0] = x;
                        outCell[1] = y;
                        return screen;
                    }
                }
            }
        }
        return -1;
    }
}
