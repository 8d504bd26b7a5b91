/*
 * Keeps one row per package that is being downloaded, with its apk url, icon, name, size, status,
 * progress and request time. Each helper gets the table object from DatabaseManager, runs a select
 * built from escaped values, then reads or changes the records that query left behind. All of this
 * happens while holding AppStoreDatabase.lock, so no other helper's query can replace those
 * results in between. Writes go through markDelete or markInsert on a fetched record, or newRecord
 * and addRecord for a new row, and are followed by save. Lookups by package act on the first match
 * only.
 */
package com.yz.tv.appstore.db;

import android.util.Log;

import com.yz.tv.database.Column;
import com.yz.tv.database.ColumnType;
import com.yz.tv.database.Database;
import com.yz.tv.database.DatabaseManager;
import com.yz.tv.database.Record;
import com.yz.tv.database.Table;
import com.yz.tv.util.LogTags;
import com.yz.tv.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class AppDownloadingTable extends Table {
	//this table is used to store all the Downloading APKs.

	
	/**
	 * @return the apk is existed in downloadingTable or not.
	 */
	public static boolean exists(String packageName){
		// The query and the read of its results stay in one locked section because the results are
		// read back from the table object after query returns.
		synchronized (AppStoreDatabase.lock) {
			boolean ret = false;
			Table t = DatabaseManager.getInstance().getTable(AppStoreDatabase.class, AppDownloadingTable.class);
			
			StringBuffer strSql = new StringBuffer(64);
			strSql.append("select * from ").append("appDownloadingRecord").append(" where ").append("packagename")
			.append("='").append(escape(packageName)).append("'");
			t.query(strSql.toString());
			
			List<Record> rs = t.getRecords();
			// A null result list and an empty one both count as absent.
			if (rs!=null && rs.size()>0) {
				ret = true;
			}
			return ret;
		}
	}
	
	
	/**
	 * Deletes only the first matching row, and calls save only when a row matched.
	 */
	public static void removeByPackageName(String packageName){
		synchronized (AppStoreDatabase.lock) {
			Table t = DatabaseManager.getInstance().getTable(AppStoreDatabase.class, AppDownloadingTable.class);
			
			StringBuffer strSql = new StringBuffer(64);
			strSql.append("select * from ").append("appDownloadingRecord").append(" where ").append("packagename")
			.append("='").append(escape(packageName)).append("'");
			t.query(strSql.toString());
			
			if (t.getRecordCount() > 0) {
				t.getRecords().get(0).markDelete();
				t.save();
			}
		}
	}
	
	public static void addRecord(String packageName,String apkUrl,String icon, String appname,int progress,long time,String status,String size) {
		// A row needs a package name and apk url; the other fields are simply left unset below
		// when empty.
		if(StringUtils.isEmpty(packageName) || StringUtils.isEmpty(apkUrl)){
			Log.e(LogTags.databasePackage, "AppUpdateTable.add param is null packageName = "+packageName+", apkUrl="+apkUrl);
			return;
		}

		synchronized (AppStoreDatabase.lock) {
			Table t = DatabaseManager.getInstance().getTable(AppStoreDatabase.class, AppDownloadingTable.class);
			// exists takes AppStoreDatabase.lock again, and Java monitors are reentrant, so this
			// does not block. Because the check runs inside the lock, two concurrent adds for one
			// package cannot both insert.
			if (exists(packageName)) {
				return;
			}
			
			Record r = t.newRecord();
			t.addRecord(r);
			if(!StringUtils.isEmpty(packageName)){
				r.setValue("packagename", packageName);
			}
			if(!StringUtils.isEmpty(apkUrl)){
				r.setValue("apkUrl", apkUrl);
			}
			if(!StringUtils.isEmpty(icon)){
				r.setValue("icon", icon);
			}
            if (!StringUtils.isEmpty(status)) {
                r.setValue("status", status);
            }
			if(!StringUtils.isEmpty(appname)){
				r.setValue("appName", appname);
			}
			if(!StringUtils.isEmpty(size)){
				r.setValue("size", size);
			}
			// Zero means no time was given, so requestTime stays unset; progress below is written
			// even when it is 0.
			if(time!=0L){
				r.setValue("requestTime", time);
			}
			r.setValue("downloadedProgress", progress);
			t.save();
		}
	}
	
	public static void updateStatus(String packageName,String status){
	    // The lookup and the status comparison run before the lock is taken, so the row is queried
	    // again inside it before writing.
	    Record r = findByPackageName(packageName);
        if (r == null) {
            return;
        }
        
        // String.valueOf turns a null value into the text null, so a missing status does not throw
        // here; an equal status skips the write.
        String statusInDB = String.valueOf(r.getValue("status"));
        if (statusInDB.equals(status)) {
            return ;
        }
	    
		synchronized (AppStoreDatabase.lock) {
			Table t = DatabaseManager.getInstance().getTable(AppStoreDatabase.class, AppDownloadingTable.class);
			
			StringBuffer strSql = new StringBuffer(64);
			strSql.append("select * from ").append("appDownloadingRecord").append(" where ").append("packagename")
			.append("='").append(escape(packageName)).append("'");
			
			t.query(strSql.toString());
			
			// Only the first matching row gets the new status.
			if (t.getRecords()!=null && t.getRecords().size()>0) {
				Record record = t.getRecords().get(0);
				record.markInsert();
				record.setValue("status", status);
				t.save();
			}
		}
	}
	
	/**
	 * @return the record of the package, or null if there is none
	 */
	private static Record findByPackageName(String packageName){
		synchronized (AppStoreDatabase.lock) {
			Table t = DatabaseManager.getInstance().getTable(AppStoreDatabase.class, AppDownloadingTable.class);
			
			StringBuffer strSql = new StringBuffer(64);
			strSql.append("select * from ").append("appDownloadingRecord").append(" where ").append("packagename")
			.append("='").append(escape(packageName)).append("'");
			t.query(strSql.toString());
			
			Record ret = null;
			if (t.getRecordCount()>0) {
				ret = t.getRecords().get(0);
			}
			return ret;
		}
	}
	
	public static List<Record> listAll(){
		List<Record> ret;
		synchronized (AppStoreDatabase.lock) {
			Table t = DatabaseManager.getInstance().getTable(AppStoreDatabase.class, AppDownloadingTable.class);
			StringBuffer strSql = new StringBuffer(64);
			strSql.append("select * from ").append("appDownloadingRecord ").append(" order by id").append(" asc");
			t.query(strSql.toString());
			ret = t.getRecords();
		}
		return ret;
	}

	// doubles single quotes so the value stays inside its SQL string literal
	private static String escape(String value) {
		// A null value stays null, and StringBuffer.append writes a null String as the text null,
		// so the query then matches packagename = 'null'. Example: it's becomes it''s.
		return value == null ? null : value.replace("'", "''");
	}

	@Override
	protected final String getPrimaryKey() {
		return "id";
	}

	@Override
	protected final void defineColumns(ArrayList<Column> columns) {
		// id is the key named by getPrimaryKey; the other names must match the strings used in the
		// queries and setValue calls above.
		columns.add(new Column("id", ColumnType.COL_INT));
		columns.add(new Column("packagename", ColumnType.COL_STRING));
		columns.add(new Column("apkUrl", ColumnType.COL_STRING));
		columns.add(new Column("icon", ColumnType.COL_STRING));
		columns.add(new Column("appName", ColumnType.COL_STRING));
		columns.add(new Column("requestTime", ColumnType.COL_NUMERIC));
		columns.add(new Column("downloadedProgress", ColumnType.COL_INT));
        columns.add(new Column("status", ColumnType.COL_STRING));
		columns.add(new Column("size", ColumnType.COL_STRING));
	}
	
	@Override
	public final String getTableName() {
		return "appDownloadingRecord";
	}

	@Override
	protected final Class<? extends Database> getDatabaseClass() {
		return AppStoreDatabase.class;
	}
}
