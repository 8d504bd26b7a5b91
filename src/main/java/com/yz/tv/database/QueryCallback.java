/*
 * SqliteHelper.query hands one open cursor to onCursor and closes it afterwards; setValue stores
 * the result for getValue.
 */
package com.yz.tv.database;

import android.database.Cursor;

/**
 * Receives the cursor of one query and keeps a value that its caller reads back afterwards.
 */
public abstract class QueryCallback
{
    private Object value;

    public abstract void onCursor(Cursor cursor);

    public void setValue(Object obj)
    {
        value = obj;
    }

    public Object getValue()
    {
        return value;
    }
}
