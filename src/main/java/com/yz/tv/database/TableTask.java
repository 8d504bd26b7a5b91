/*
 * Serves as the QueryCallback for a table's select: it rebuilds table.records from the cursor, one
 * Record per row, reading every column as a string.
 */
package com.yz.tv.database;

import android.database.Cursor;

/**
 * Fills a table's records with the rows of a query, every column set (NULLs too), so that a later
 * setValue marks a changed column for update.
 */
final class TableTask extends QueryCallback
{
    private final Table table;

    TableTask(Table table)
    {
        this.table = table;
    }

    @Override
    public void onCursor(Cursor cursor)
    {
        // Cleared first, so the records hold only this query's rows.
        table.records.clear();
        while (cursor.moveToNext())
        {
            Record record = new Record(table.getColumns(), table);
            for (Column c : table.getColumns())
            {
                int index = cursor.getColumnIndex(c.getName());
                // A column missing from the result set is stored as null.
                record.setValue(c.getName(), index < 0 ? null : cursor.getString(index));
            }
            table.records.add(record);
        }
    }
}
