/*
 * Wraps one SQLite file at schema version 1 and runs inserts, deletes, updates, raw queries and
 * plain statements on its writable database. create opens the file eagerly, and every method below
 * fetches the writable database again.
 */
package com.yz.tv.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The SQLite file of one Database; its tables are created by Database.attachTable.
 */
final class SqliteHelper extends SQLiteOpenHelper
{
    private SqliteHelper(Context context, String fileName)
    {
        super(context, fileName, null, 1);
    }

    /** Opens the file at once, so that DatabaseManager finds it from the next call on. */
    static SqliteHelper create(Context context, String fileName)
    {
        SqliteHelper helper = new SqliteHelper(context, fileName);
        helper.getWritableDatabase();
        return helper;
    }

    /**
     * Both hooks are empty, so a new file starts with no tables.
     */
    @Override
    public void onCreate(SQLiteDatabase db)
    {
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
    }

    long insert(String table, ContentValues values)
    {
        return getWritableDatabase().insert(table, null, values);
    }

    int delete(String table, String whereClause)
    {
        // No where arguments are passed, so any values must be written into whereClause itself.
        return getWritableDatabase().delete(table, whereClause, null);
    }

    int update(String table, ContentValues values, String whereClause, String[] whereArgs)
    {
        return getWritableDatabase().update(table, values, whereClause, whereArgs);
    }

    void query(QueryCallback callback, String sql)
    {
        Cursor cursor = getWritableDatabase().rawQuery(sql, null);
        try {
            // The finally closes the cursor even when onCursor throws, so the callback must be
            // done with the cursor before it returns.
            callback.onCursor(cursor);
        } finally {
            cursor.close();
        }
    }

    void execSql(String sql)
    {
        getWritableDatabase().execSQL(sql);
    }
}
