/*
 * Gives read access to a junk-rule SQLite database that is built on the device on first use.
 * getDatabase first calls getDatabaseFile, which, when the file is absent, prepares its parent
 * directory and has prepareDatabase load the zipped raw resource line by line into a temporary
 * database that is then renamed into place. Once the file exists, it is opened read-only a single
 * time and the handle is kept on the singleton. The two query methods map rows of table jp into
 * JunkItemInfo objects, passing string columns through NativeLibHelper.decryptString.
 */
package com.alsato.boost.junkclean.cache;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.alsato.boost.resource.R;
import com.alsato.boost.common.NativeLibHelper;
import com.alsato.boost.common.PhotoRecycleBin;
import com.alsato.boost.junkclean.database.DatabaseItemCounter;
import com.alsato.boost.junkclean.model.JunkItemInfo;
import com.alsato.boost.junkclean.util.JunkCleanUtil;
import com.welvelix.common.ThLogger;
import com.welvelix.common.util.Compat;
import com.welvelix.common.util.IoUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipInputStream;

public class JunkDatabase {
    @SuppressLint("StaticFieldLeak")
    private static volatile JunkDatabase instance;
    static final ThLogger logger = ThLogger.forClass(com.alsato.boost.junkclean.cache.JunkDatabase.class);
    private Context context;
    private DatabaseItemCounter scanner;
    /**
     * Read-only handle opened lazily by getDatabase and reused by every query once set.
     */
    private SQLiteDatabase database;

    private JunkDatabase(Context context) {
        context = context.getApplicationContext();
        this.context = context;
        this.scanner = new DatabaseItemCounter();
    }

    /**
     * Only the first call's context is used; later calls return the existing instance whatever
     * context they pass.
     */
    public static JunkDatabase getInstance(Context context) {
        if (instance == null) {
            synchronized (JunkDatabase.class) {
                if (instance == null) {
                    instance = new JunkDatabase(context);
                }
            }
        }

        return instance;
    }

    /**
     * Building the file comes first, so a null return means the file still does not exist after
     * getDatabaseFile tried to prepare it. The second null check inside the lock stops two threads
     * from each opening a handle.
     */
    final SQLiteDatabase getDatabase() {
        File junkFile = this.getDatabaseFile();
        if (!junkFile.exists()) {
            logger.error("Fail to get pdb!");
            return null;
        } else {
            if (this.database == null) {
                synchronized (JunkDatabase.class) {
                    if (this.database == null) {
                        this.database = SQLiteDatabase.openDatabase(junkFile.getAbsolutePath(), null, SQLiteDatabase.OPEN_READONLY);
                    }
                }
            }

            return this.database;
        }
    }

    /**
     * Reads at most maxCount rows with _id at least fromId, in ascending _id order, so a caller
     * can page by passing the last seen id plus one; with fromId 101 and maxCount 50 and no gaps,
     * ids 101 to 150 come back. Null is returned both when the database is unavailable and when no
     * row matches, not an empty list.
     */
    public final List<JunkItemInfo> queryItemsFrom(int fromId, int maxCount) {
        SQLiteDatabase db = this.getDatabase();
        if (db == null) {
            logger.error("Fail to get jpdb!");
            return null;
        } else {
            Compat.setMode(Compat.isSupported() ? 1 : 0);

            try (Cursor cursor = db.query("jp", null, "_id >= ?",
                new String[]{String.valueOf(fromId)}, null, null, "_id ASC", String.valueOf(maxCount))) {
                // moveToFirst is false on an empty cursor, which falls through to the null return.
                if (cursor.moveToFirst()) {
                    // Column indexes are looked up once and reused for every row.
                    int sortIndex = cursor.getColumnIndex("_id");
                    int indexOfType = cursor.getColumnIndex("c1");
                    int indexOfPkg = cursor.getColumnIndex("c2");
                    int indexOfPath = cursor.getColumnIndex("c3");
                    int indexOfTitle = cursor.getColumnIndex("c4");
                    int indexOfChecked = cursor.getColumnIndex("c5");
                    List<JunkItemInfo> result = new ArrayList<>(cursor.getCount());

                    while (true) {
                        JunkItemInfo item = new JunkItemInfo();
                        item.sortOrder = cursor.getInt(sortIndex);
                        item.type = cursor.getInt(indexOfType);
                        item.packageName = NativeLibHelper.decryptString(context, cursor.getString(indexOfPkg));
                        // Rows whose package value comes back empty are skipped but still
                        // consumed, so the list can hold fewer than maxCount items even when more
                        // rows remain after this page.
                        if (!TextUtils.isEmpty(item.packageName)) {
                            item.path = NativeLibHelper.decryptString(this.context, cursor.getString(indexOfPath));
                            item.title = cursor.getString(indexOfTitle);
                            // comment is derived from the raw c4 text, while title keeps that text
                            // as stored.
                            item.comment = NativeLibHelper.decryptString(this.context, item.title);
                            item.checked = cursor.getInt(indexOfChecked) == 1;
                            result.add(item);
                        }

                        // The loop ends only here, when the cursor runs out of rows.
                        if (!cursor.moveToNext()) {
                            return result;
                        }
                    }
                }

                return null;
            }
        }
    }

    /**
     * Same row mapping as queryItemsFrom, but filtered on c1 equal to type, capped at 2000 rows,
     * and keeping rows whose package is empty.
     */
    public final List<JunkItemInfo> queryItemsByType(int type) {
        SQLiteDatabase db = this.getDatabase();
        if (db == null) {
            logger.error("Fail to get jpdb!");
            return null;
        } else {
            Compat.setMode(Compat.isSupported() ? 1 : 0);

            try (Cursor cursor = db.query("jp", null,
                "c1 = ? ",
                new String[]{String.valueOf(type)}, null, null, "_id ASC", "2000")) {
                if (cursor.moveToFirst()) {
                    int sortIndex = cursor.getColumnIndex("_id");
                    int typeIndex = cursor.getColumnIndex("c1");
                    int packageIndex = cursor.getColumnIndex("c2");
                    int pathIndex = cursor.getColumnIndex("c3");
                    int titleIndex = cursor.getColumnIndex("c4");
                    int checkedIndex = cursor.getColumnIndex("c5");
                    List<JunkItemInfo> result = new ArrayList<>(cursor.getCount());

                    while (true) {
                        JunkItemInfo item = new JunkItemInfo();
                        item.sortOrder = cursor.getInt(sortIndex);
                        item.type = cursor.getInt(typeIndex);
                        item.packageName = NativeLibHelper.decryptString(this.context, cursor.getString(packageIndex));
                        item.path = NativeLibHelper.decryptString(this.context, cursor.getString(pathIndex));
                        item.title = cursor.getString(titleIndex);
                        item.comment = NativeLibHelper.decryptString(this.context, item.title);
                        item.checked = cursor.getInt(checkedIndex) == 1;
                        result.add(item);
                        if (!cursor.moveToNext()) {
                            return result;
                        }
                    }
                }

                return null;
            }
        }
    }

    /**
     * The quick check outside the lock skips locking once the file exists; the repeated check
     * inside the lock lets only one thread rebuild. The same File is returned even when
     * preparation fails, and getDatabase detects that through exists.
     */
    private File getDatabaseFile() {
        String destFile = "jp_20180921185809";
        File junkFile = PhotoRecycleBin.getJpFile(this.context, destFile);
        if (junkFile.exists()) {
            return junkFile;
        } else {
            synchronized (JunkDatabase.class) {
                if (!junkFile.exists()) {
                    File parentDir = junkFile.getParentFile();
                    if (parentDir.exists()) {
                        // A failed mkdirs is only logged; preparation is still attempted.
                        JunkCleanUtil.clearDirectory(parentDir);
                    } else if (!parentDir.mkdirs()) {
                        logger.error("Fail to make dir, path: " + parentDir.getAbsolutePath());
                    }

                    boolean alreadyPrepared = prepareDatabase(junkFile);
                    if (!alreadyPrepared) {
                        logger.error("Fail to prepare jp");
                    }
                }
            }

            return junkFile;
        }
    }

    /**
     * Loads into destFile plus ".temp" and renames it into place only after the whole load has
     * committed, so destFile is either absent or complete, which is what lets getDatabaseFile
     * treat exists as ready. Returns false on an I/O or SQL error or a failed rename.
     */
    private boolean prepareDatabase(File destFile) {
        File tempFile = new File(destFile.getAbsolutePath() + ".temp");
        ZipInputStream zin = null;
        BufferedReader reader = null;
        SQLiteDatabase db = null;

        try {
            zin = new ZipInputStream(new ResourceInputStream(this.context.getResources().openRawResource(R.raw.jp_20180921185809)));
            reader = new BufferedReader(new InputStreamReader(zin));
            db = SQLiteDatabase.openOrCreateDatabase(tempFile, null);
            // c1 holds the record type, c2 the name, c3 the path, c4 the alias and c5 the enabled
            // flag, matching what insertRow writes and the queries read.
            db.execSQL("CREATE TABLE IF NOT EXISTS `jp` (_id INTEGER PRIMARY KEY AUTOINCREMENT, c1 INTEGER NOT NULL, c2 TEXT NOT NULl, c3 TEXT, c4 TEXT, c5 INTEGER NOT NULL DEFAULT 1)");
            db.execSQL("CREATE INDEX IF NOT EXISTS jppnIndex ON jp (c4);");
            // Positions the stream at the first zip entry, the only one read; this must come
            // before the reader pulls any bytes.
            zin.getNextEntry();
            Compat.setMode(Compat.isSupported() ? 1 : 0);

            try {
                // One transaction wraps every insert; if an exception escapes the loop,
                // setTransactionSuccessful is skipped and endTransaction rolls the whole load
                // back.
                db.beginTransaction();
                // One JunkRecord is reused for every line; each branch sets all fields it uses
                // before insertRow, so no value leaks from the previous line.
                JunkDatabase.JunkRecord record = new JunkRecord();

                // Each line is a type followed by space-separated fields; the last field is the enabled flag
                String line;
                while ((line = reader.readLine()) != null) {
                    // Types 1 and 2 need five fields (type, name, path, alias, flag), type 3 needs
                    // four (no alias) and type 4 needs three (name and flag); lines with any other
                    // type or field count are dropped without a log. For example "3 a b 1" stores
                    // c1=3, c2=a, c3=b, c4 NULL, c5=1.
                    String[] keyValues = line.split(" ");
                    if (keyValues.length > 0) {
                        record.type = Integer.parseInt(keyValues[0]);
                        if (record.type != 1 && record.type != 2) {
                            if (record.type == 3) {
                                if (keyValues.length == 4) {
                                    record.name = keyValues[1];
                                    record.path = keyValues[2];
                                    record.alias = null;
                                    record.enabled = "1".equals(keyValues[3]);

                                    long id = insertRow(db, record);
                                    // insertOrThrow throws rather than returning -1 on failure, so
                                    // a failed insert usually ends the load through the catch
                                    // below instead of reaching this log.
                                    if (id <= 0L) {
                                        logger.error("Fail to parse, line: " + line);
                                    }
                                }
                            } else if (record.type == 4 && keyValues.length == 3) {
                                record.name = keyValues[1];
                                record.path = null;
                                record.alias = null;
                                record.enabled = "1".equals(keyValues[2]);
                                long id = insertRow(db, record);
                                if (id <= 0L) {
                                    logger.error("Fail to parse, line: " + line);
                                }
                            }
                        } else if (keyValues.length == 5) {
                            record.name = keyValues[1];
                            record.path = keyValues[2];
                            record.alias = keyValues[3];
                            record.enabled = "1".equals(keyValues[4]);
                            long id = insertRow(db, record);
                            if (id <= 0L) {
                                logger.error("Fail to parse, line: " + line);
                            }
                        }
                    }
                }

                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        } catch (IOException | SQLException e) {
            logger.error(e);
            return false;
        } finally {
            // The temporary database is closed before the rename below, so the file is no longer
            // held open when it moves.
            if (db != null) {
                db.close();
            }

            IoUtils.closeQuietly(reader);
        }

        // Reached only after a committed load, since the catch returns early on any error.
        boolean renamed = tempFile.renameTo(destFile);
        if (!renamed) {
            logger.error("Failed to rename file, " + tempFile.getAbsolutePath() + " -> " + destFile.getAbsolutePath());
        }
        return renamed;
    }

    /**
     * Empty path or alias is left out of the row so c3 and c4 stay NULL; the flag is stored as 1
     * or 0, and the queries treat only 1 as checked.
     */
    private static long insertRow(SQLiteDatabase db, JunkDatabase.JunkRecord record) {
        Compat.setMode(Compat.isSupported() ? 1 : 0);
        ContentValues values = new ContentValues();
        values.put("c1", record.type);
        values.put("c2", record.name);
        if (!TextUtils.isEmpty(record.path)) {
            values.put("c3", record.path);
        }

        if (!TextUtils.isEmpty(record.alias)) {
            values.put("c4", record.alias);
        }

        values.put("c5", record.enabled ? 1 : 0);
        return db.insertOrThrow("jp", null, values);
    }

    /**
     * Mutable holder for one parsed line, shared across lines by prepareDatabase.
     */
    private final class JunkRecord {
        String alias;
        String name;
        String path;
        int type;
        boolean enabled;

        private JunkRecord() {
        }
    }

}
