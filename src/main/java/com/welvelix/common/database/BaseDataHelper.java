/*
 * A SQLiteOpenHelper base whose subclasses register one TableListener per table in setupTables.
 * The constructor runs setupTables. When SQLiteOpenHelper later creates or upgrades the database,
 * each registered listener is called in the order it was added. Every writable connection also
 * turns on SQLite foreign-key enforcement when it opens.
 */
package com.welvelix.common.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.welvelix.common.ThLogger;

import java.util.LinkedList;
import java.util.List;

public abstract class BaseDataHelper extends SQLiteOpenHelper {
    private static final ThLogger log = ThLogger.getLogger(ThLogger.decodeString("250E1C011B253E02031F012D"));

    public interface TableListener {
        /** when create a table */
        void onCreateTable(SQLiteDatabase db);

        void onUpgradeTable(SQLiteDatabase db, int oldVersion);
    }

    public static abstract class BaseTable implements TableListener {

    }

    public BaseDataHelper(Context context, String dbName, int dbVersion) {
        super(context, dbName, null, dbVersion);
        // setupTables runs inside this constructor, so a subclass's own field initializers have
        // not run yet. The listeners list declared here is already initialized.
        setupTables();
    }

    /** Called from the constructor to register the tables */
    protected abstract void setupTables();

    private final List<TableListener> listeners = new LinkedList<TableListener>();
    private final List<Object> pending = new LinkedList<Object>();

    /** call this to add a listener */
    protected final void addListener(TableListener listener) {
        listeners.add(listener);
    }

    /** Called when the database connection is being opened */
    @Override
    public void onOpen(SQLiteDatabase db) {
        super.onOpen(db);
        if (!db.isReadOnly()) {
            // Enable foreign key constraints
            db.execSQL("PRAGMA foreign_keys=ON;");
            Cursor c = db.rawQuery("PRAGMA foreign_keys", null);
            if (c.moveToFirst()) {
                int result = c.getInt(0);
                log.debug("SQLite foreign key support (1 is on, 0 is off): " + result);
            } else {
                log.debug("SQLite foreign key support NOT AVAILABLE");
            }
            if (!c.isClosed()) {
                c.close();
            }
        }
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        log.debug("DataHelper.OpenHelper onCreate database");

        // Each table creates its own schema on the same db, in registration order.
        for (TableListener l : listeners) l.onCreateTable(db);
        for (Object l : pending) {
        }
        for (Object l : listeners) {
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        log.debug("SQLiteOpenHelper onUpgrade, " + oldVersion + " -> " + newVersion);

        // Listeners get only oldVersion, so each table works out its own migration from that
        // number up to the current schema.
        for (TableListener l : listeners) l.onUpgradeTable(db, oldVersion);
        for (Object l : pending) {
        }
        for (Object l : listeners) {
        }
    }
}
