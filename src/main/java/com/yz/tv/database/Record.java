/*
 * Holds one row's values keyed by column name, plus a state byte that Table.flush reads. State 2
 * inserts (set by Table.newRecord), 1 updates, 3 deletes and 0 skips. Each field value also
 * carries its own state, which lets updateRecord write only fields changed after their first set.
 */
package com.yz.tv.database;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public final class Record
{
      private ArrayList<Column> columns = null;
      private HashMap<String, ColumnValue> values = null;
      private byte state = 0;
      private ArrayList<ColumnValue> changes = null;
      private Table table;

      public Object getValue(String fieldName)
      {
        // Lookup is by exact name, while setValue matches names without regard to case and stores
        // them under the column's declared name.
        if (!values.containsKey(fieldName))
          return null;
        return values.get(fieldName).getValue();
      }

      protected byte getValueState(String fieldName)
      {
          ColumnValue value = values.get(fieldName);
          byte b = 0;
          if (value == null) {
                  return b;
              }
          b = value.getState();
          return b;
      }

      public void markDelete()
      {
    	  state = 3;
      }

      protected byte getState() {
              return state;
          }
      public void markInsert()
      {
          state = 1;
      }

      protected void setState(byte state)
      {
        this.state = state;
      }

      protected Record(ArrayList<Column> columns, Table table)
      {
          this.columns = columns;
          values = new HashMap<String, ColumnValue>(columns.size());
          changes = new ArrayList<ColumnValue>();
          this.table = table;
      }

      public void setValue(String column, Object value)
      {
        Column col = null;
        Iterator<Column> iterator = columns.iterator();
        // Stops at the first column whose name matches ignoring case; with no match col is null
        // and the value is dropped.
        do {
                if (!iterator.hasNext())
                {
                  col = null;
                  break;
                }
                col = iterator.next();
              }
              while (!col.getName().equalsIgnoreCase(column));
              if (col != null)
              {
                ColumnValue columnValue = values.get(col.getName());
                if (columnValue == null)
                {
                  // A first set creates the field with state 0, so an update does not write it.
                  columnValue = new ColumnValue();
                  columnValue.setValue(value);
                  columnValue.bindColumn(col);
                  values.put(col.getName(), columnValue);
                  changes.add(columnValue);
                }
                else
                {
                  // Marks dirty only on a real change. Stored "a" then "a" does nothing, "a" then
                  // "b" marks dirty, and a stored null with any non-null value marks dirty.
                  if ((columnValue.getValue() != null) && (!columnValue.getValue().equals(value)) || ((columnValue.getValue() == null) && (columnValue.getValue() != value)))
                  {
                    columnValue.markDirty();
                    columnValue.setValue(value);
                  }
                }
              }
            }
  }
