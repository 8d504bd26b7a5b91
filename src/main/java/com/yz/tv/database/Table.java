/*
 * Base class for one table: a subclass names the table, its key and its columns, and
 * Database.attachTable links it to a database. Callers make records with newRecord, fill them,
 * queue them with addRecord and call save, which goes through DatabaseManager.saveTable to flush.
 * flush reads each queued record's state, turns it into an insert, update or delete through the
 * attached Database, then resets the state. A primary key may be one column or several joined by
 * commas.
 */
package com.yz.tv.database;

import android.content.ContentValues;

import com.yz.tv.util.DatabaseErrorException;
import com.yz.tv.util.StringUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public abstract class Table
{
    /**
     * Static, so query and save on any table instance run one at a time across all tables.
     */
    private static Object lock = new Object();
      private Database database;
      private String tableName;
      private String primaryKeyColumns;
      private ArrayList<Column> columns;
      ArrayList<Record> records;
      private boolean autoIncrement;

      protected Table()
      {
        autoIncrement = false;
          // The subclass's getTableName, getPrimaryKey and defineColumns run here once, before its
          // own constructor body, and their results are kept for later SQL.
          tableName = getTableName();
          primaryKeyColumns = getPrimaryKey();
          autoIncrement = false;
          columns = new ArrayList<Column>();
          defineColumns(columns);
          records = new ArrayList<Record>();
          if (StringUtils.isEmpty(tableName))
            DatabaseErrorException.logError("Table struct is fail", null);
      }

      final void attachDatabase(Database db)
      {
          database = db;
      }

      public final void query(String sql)
      {
    	  synchronized (lock) {
    		  if (database == null) {
              DatabaseErrorException.logError("no attach database!", null);
          } else
              database.query(new TableTask(this), sql);
		}
      }

      protected abstract void defineColumns(ArrayList<Column> columns);

      public final void addRecord(Record r)
      {
        records.add(r);
      }

      public final Record newRecord()
      {
        // The record is not queued; addRecord must be called for flush to see it. State 2 makes
        // flush insert it.
        Record record = new Record(columns, this);
        record.setState((byte)2);
        return record;
      }

      public final int getRecordCount()
      {
        return records.size();
      }

      public final List<Record> getRecords()
      {
        // Returns the live list rather than a copy, so changes through it affect what flush
        // processes.
        return records;
      }

      public abstract String getTableName();

      protected abstract String getPrimaryKey();

      protected abstract Class<? extends Database> getDatabaseClass();

      public final ArrayList<Column> getColumns()
      {
        return columns;
      }

      public final void save()
      {
    	  synchronized (lock) {
    		  if (database == null)
    	            DatabaseErrorException.logError("no attach database!", null);
    		  else
    		  {
    	            try{
    	            	// A DatabaseErrorException here is dropped without logging, so save gives
    	            	// no sign of failure.
    	            	DatabaseManager.getInstance().saveTable(this);
    	            	}catch (DatabaseErrorException e){}
    		  }
		}
      }

      final void flush() {

          // Nothing queued means no max query is run.
          if (records.size() == 0)
              return;

          int nextIndex;

          // A composite key such as "a,b" gives -1. Otherwise, a max of 41 gives 42. insertRecord
          // only checks for -1: the key column is then left out, and otherwise the record's own
          // key value is written, or this next value when the record has none.
          if ((this.autoIncrement) || (primaryKeyColumns.indexOf(',') >= 0))
              nextIndex = -1;
          else
              nextIndex = database.queryMaxValue(tableName, primaryKeyColumns) + 1;

          // Records stay in the list after flush with their state cleared, so a later save does
          // not insert, update or delete them again.
          for (Record r : records)
          {
              switch (r.getState())
              {
              default:
                  break;
              case 2:
                  insertRecord(nextIndex, r);
                  if (nextIndex == -1)
                      break;
                  // Each insert moves the counter, even when the record brought its own key. With
                  // max 41, two inserts get 42 and 43 if they lack keys.
                  nextIndex++;
                  break;
              case 1:
                  updateRecord(r);
                  break;
              case 3:
                  deleteRecord(r);
              }
              // The state is reset even when the insert, update or delete failed, as their results
              // are not read.
              r.setState((byte)0);
          }



      }

      private boolean insertRecord(int increase, Record r)
      {
          boolean result = true;
          ContentValues values = new ContentValues();
          for (Column c : columns)
          {
              String field = c.getName();

              // With -1 the key column is left out. For a composite key, no column name equals the
              // whole key string, so nothing is skipped or filled in.
              if ((increase == -1) && (this.primaryKeyColumns.equals(field))) {
                  continue;
              }
              if ((this.primaryKeyColumns.equals(field)) && (r.getValue(field) == null)) {
                  r.setValue(field, increase);
              }

              Object value = r.getValue(field);
              // Every value is written as its toString text, whatever the column type.
              if (value != null)
                  values.put(field, value.toString());
          }
          try
          {
              database.insert(tableName, values);
              result = true;
          }
          catch (Exception e) {
              result = false;
              DatabaseErrorException.logError(e.getMessage(), e);
          }
          return result;

      }

      private boolean deleteRecord(Record r)
      {
          boolean result = false;
          String[] keys = primaryKeyColumns.split(",");

          StringBuilder sb = new StringBuilder();
          for (String k : keys){
               sb.append(" and ");
               sb.append(k);
               sb.append("='");
               // Double single quotes so the value stays inside the SQL literal
               sb.append(String.valueOf(r.getValue(k)).replace("'", "''"));
               sb.append("'");
           }

          try{
              // substring(5) drops the leading " and ". Keys a,b with values 1 and x give a='1'
              // and b='x', and a missing value becomes the text null.
              database.delete(tableName, sb.toString().substring(5));
              result = true;
          }
          catch (Exception e)
          {
              result = false;
              DatabaseErrorException.logError(e.getMessage(), e);
          }
          return result;
      }

      private boolean updateRecord(Record r)
      {
          boolean flag = false; //result
          ContentValues values = new ContentValues();
          StringBuilder condition = new StringBuilder();
          String[] keys = this.primaryKeyColumns.split(",");
          String[] args = new String[keys.length];
          String field;
          int i;
          for (i = 0; i < keys.length; i++) {
              field = keys[i];
              if (i == 0)
              {
                  condition.append(field);
              }
              else
              {
                  condition.append(" and ");
                  condition.append(field);
              }

              // Keys a,b give the clause a=? and b=? with their values as arguments; a missing key
              // value is passed as the text null.
              condition.append("=?");
              args[i] = String.valueOf(r.getValue(field));
          }

          for (Column c : columns) {
              field = c.getName();
              // Only the columns named in the key are left out.
              if (!Arrays.asList(keys).contains(field))
              {
                  i = r.getValueState(field);
                  // State 0 means the field was only set once, so it is not sent.
                  if (i != 0) {
                      Object value = r.getValue(field);
                      if (value != null)
                      {
                          String str = value.toString();
                          switch (c.getType())
                          {
                              case COL_INT:
                                  // Integer.valueOf needs the text to be a whole number.
                                  // COL_NUMERIC and COL_REAL fall to default and are not written.
                                  values.put(field, Integer.valueOf(str));
                                  break;
                              case COL_STRING:
                              case COL_TEXT:
                                  values.put(field, str);
                                  break;
                              case COL_BLOB:
                                  values.put(field, str);
                                  break;
                              default:
                                  break;
                          }
                      }
                  }
              }
          }
          // With no changed fields, no UPDATE runs and false is returned. An
          // IllegalArgumentException from update is not logged, unlike other failures.
          if (values.size() != 0) {
              try {
                  database.update(this.tableName, values, condition.toString(), args);
                  flag = true;
              }catch (IllegalArgumentException e) {
                  flag = false;
              }catch (Exception e) {
                  flag = false;
                  DatabaseErrorException.logError(e.getMessage(), e);
              }
          }

          return flag;
      }

      /*
       * build create sql
       */
      final String buildCreateSql()
      {
          // Columns id (INT) and name (STRING) with key id give "create table t ( id INTEGER
          // primary key,name varchar(0) )"; the final comma is cut before the closing bracket.
          StringBuilder sb = new StringBuilder();
          sb.append("create table ");
          sb.append(this.tableName);
          sb.append(" ( ");
          for(Column c : columns){
              String field = c.getName();
              String column = c.toSqlDefinition();
              sb.append(column);
              // A single key column gets " primary key"; a composite key follows the columns.
              if (this.primaryKeyColumns.equals(field)) {
                  if (autoIncrement)
                      sb.append(" identity(1,1)");
                  sb.append(" primary key");
              }
              sb.append(",");
          }
          if (this.primaryKeyColumns.indexOf(',') >= 0)
              sb.append("primary key (").append(this.primaryKeyColumns).append("),");

           return sb.substring(0, sb.length() - 1) + ")";
      }
}
