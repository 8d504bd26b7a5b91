/*
 * Base class for one SQLite database file, passing inserts, deletes, updates and queries to a
 * helper built by open, which must run before any other call. Query results come back through
 * QueryCallback objects whose value is preset and then set inside onCursor. attachTable creates a
 * table class and checks whether its table exists. If not, it creates it from the table's own
 * CREATE statement, then links the table back to this database.
 */
package com.yz.tv.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.yz.tv.util.DatabaseErrorException;
import com.yz.tv.util.LogTags;
import com.yz.tv.util.ObjectUtil;
import com.yz.tv.util.StringUtils;
import com.yz.tv.util.ValueUtil;

import java.util.HashSet;
import java.util.Set;

public abstract class Database
{
    private SqliteHelper helper = null;
    
    /**
     * Names confirmed in sqlite_master. A table created by attachTable is not added, so the next
     * attach of it queries again and then finds it.
     */
    Set<String> existingTables = new HashSet<String>();

    final String getDatabaseFileName()
    {
        // For a subclass com.x.MyDb this gives "com.x.MyDb.db"; DatabaseManager opens that name
        // and also checks for that file.
        return new StringBuilder(String.valueOf(getClass().getCanonicalName())).append(".db").toString();
    }
    
    final void open(Context context, String path)
    {
    	helper = SqliteHelper.create(context, path);
    }
    
    final long insert(String table, ContentValues values)
	{
    	return helper.insert(table, values);
	}
    final int delete(String table, String whereClause)
	{
    	return helper.delete(table, whereClause);
	}
	final int update(String table, ContentValues values, String whereClause, String[] whereArgs)
	{
    	return helper.update(table, values, whereClause, whereArgs);
	}
	 final void query(QueryCallback func, String sql)
	 {
		 helper.query(func, sql);
	 }
	 final int queryMaxValue(String table, String columns)
	 {
		 QueryCallback qc=new QueryCallback() {
				@Override
				public void onCursor(Cursor cursor) {
					if(cursor.moveToFirst()){
						setValue(cursor.getInt(0));
					}else{
						setValue(0);
					}
				}
			};
			// -1 stays only if onCursor never runs; a cursor with no first row sets 0, and
			// Table.flush adds 1 to whatever comes back.
			qc.setValue(-1);
			
		String sql = "select max("+columns+") mx from "+table;
		helper.query(qc, sql);
		
		return ValueUtil.toInt(qc.getValue());
	 }

    
    /**
     * Creates the table object and checks the name cache, then sqlite_master. It runs CREATE only
     * when the table is not found; a new table without a primary key gives null.
     */
    final synchronized Table attachTable(Class<? extends Table> cls)
    {
    	Table table = (Table)ObjectUtil.createInstance(cls);
    	 if(table == null || StringUtils.isEmpty(table.getTableName())){
             DatabaseErrorException.logError(LogTags.databasePackage, null);
             return null;
         }
         else
         {
        	 final String tableName = table.getTableName();
        	 boolean flag = existingTables.contains(tableName);
             if(!flag)
             {
            	 QueryCallback qc=new QueryCallback() {
    					@Override
    					public void onCursor(Cursor cursor) {
    						if(cursor.moveToFirst()){
    							existingTables.add(tableName);
    							setValue(true);
    						}
    					}
    				};
    				// Preset to false so the name counts as missing unless the query returns a
    				// row; getValue is then read back through its string form.
    				qc.setValue(false);
    				
    				String sql = "select *  from sqlite_master where name='"+tableName+"'";
    				helper.query(qc, sql);
    				flag = Boolean.valueOf(qc.getValue().toString());
             }
             if(!flag)
             {
                 // An empty column list is only logged; creation still goes on when a primary key
                 // is named.
                 if(table.getColumns().size() == 0)
                     DatabaseErrorException.logError((new StringBuilder(String.valueOf(table.getTableName()))).append(LogTags.databasePackage).toString(), null);
                 if(StringUtils.isEmpty(table.getPrimaryKey()))
                 {
                     DatabaseErrorException.logError((new StringBuilder(String.valueOf(table.getTableName()))).append(LogTags.databasePackage).toString(), null);
                     return null;
                 } else
                 {
                     String createSql = table.buildCreateSql();
                     helper.execSql(createSql);
                 }
             }
             table.attachDatabase(this);
         }
         return table;
    }
}
