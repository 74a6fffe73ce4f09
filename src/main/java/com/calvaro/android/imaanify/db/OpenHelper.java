/*
 * Extends SQLiteOpenHelper for the bundled maxmind.sqlite database used by DataHelper. It builds
 * the files-directory path where the copy lives and probes whether a readable copy exists there.
 * It sets needsCopy when onUpgrade sees a higher version; DataHelper reads and clears that flag.
 * DataHelper also stores its read-only handle in database so that close releases it.
 */
package com.calvaro.android.imaanify.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

public class OpenHelper extends SQLiteOpenHelper{
    boolean needsCopy = false;
    String dbPath;
    SQLiteDatabase database;
    Context context;

    OpenHelper(Context context) {
        // Version 1 is the newVersion that onUpgrade compares with; no cursor factory is given.
        super(context, "maxmind.sqlite", null, 1);
        this.context = context;
        // The trailing slash lets callers append the file name directly, giving the files
        // directory plus "/maxmind.sqlite".
        dbPath = this.context.getFilesDir().getAbsolutePath();
        dbPath += "/";
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    /**
     * Probes by opening the copy read-only and closing it at once. Any SQLiteException, such as
     * one for a missing file, is swallowed and yields false.
     */
    final boolean databaseExists() {
        SQLiteDatabase database = null;
        try {
            database = SQLiteDatabase.openDatabase(dbPath + "maxmind.sqlite", null, SQLiteDatabase.OPEN_READONLY);
        } catch (SQLiteException ignored) {}

        if (database != null) {
            database.close();
        }
        return database != null;
    }

    @Override
    public synchronized void close() {
        if (this.database != null) {
            this.database.close();
            this.database = null;
        }
        super.close();
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion,
                          int newVersion) {
        if (newVersion > oldVersion) {
            this.needsCopy = true;
        }
    }
}
