/*
 * Tracks packages that have an update available: apk url, version code, icon, name, size, and a
 * status that starts as waitUpdating. addRecord inserts a row in that status, updateStatus changes
 * the first matching row's status, and removeAllWaiting and listWaitingUpdate select the rows
 * still at waitUpdating. Each helper takes AppStoreDatabase.lock, runs a select on the table
 * object and acts on the records it leaves behind, so queries from different helpers cannot
 * interleave. Package lookups act on the first match only.
 */
package com.yz.tv.appstore.db;

import com.yz.tv.database.Column;
import com.yz.tv.database.ColumnType;
import com.yz.tv.database.Database;
import com.yz.tv.database.DatabaseManager;
import com.yz.tv.database.Record;
import com.yz.tv.database.Table;
import com.yz.tv.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class CouldUpdateTable extends Table {
	//this table is used to tag all the updatable APKs.
	
	/**
	 * @return the apk is existed in updatingTable or not.
	 */
	public static boolean exists(String packageName){
		synchronized (AppStoreDatabase.lock) {
			boolean ret = false;
			Table t = DatabaseManager.getInstance().getTable(AppStoreDatabase.class, CouldUpdateTable.class);
			
			StringBuffer strSql = new StringBuffer();
			strSql.append("select * from ")
			.append("couldUpdateRecord")
			.append(" where ")
			.append("packagename")
			.append("='")
			.append(escape(packageName))
			.append("'");
			t.query(strSql.toString());
			
			List<Record> rs = t.getRecords();
			// A null result list and an empty one both mean absent.
			if (rs!=null && rs.size()>0) {
				ret = true;
			}
			return ret;
		}
	}
	
	
	public static void removeByPackageName(String packageName){
		synchronized (AppStoreDatabase.lock) {
			Table t = DatabaseManager.getInstance().getTable(AppStoreDatabase.class, CouldUpdateTable.class);
			
			StringBuffer strSql = new StringBuffer(64);
			strSql.append("select * from ").append("couldUpdateRecord").append(" where ").append("packagename")
			.append("='").append(escape(packageName)).append("'");
			t.query(strSql.toString());
			
			// Deletes just the first match, and saves only when something matched.
			if (t.getRecordCount() > 0) {
				t.getRecords().get(0).markDelete();
				t.save();
			}
		}
	}
	
	/**
	 * Requires package name, apk url and version code. It does not check for an existing row, so
	 * repeated calls can add several rows for one package, and the by-package helpers then act on
	 * the first.
	 */
	public static void addRecord(String packageName,String apkurl,String appIconUrl,String appName,String appVerCode,String size) {
		if(StringUtils.isEmpty(packageName) || StringUtils.isEmpty(apkurl)
				|| StringUtils.isEmpty(appVerCode)){
			return;
		}

		synchronized (AppStoreDatabase.lock) {
			Table t = DatabaseManager.getInstance().getTable(AppStoreDatabase.class, CouldUpdateTable.class);
			Record r = t.newRecord();
			t.addRecord(r);
			r.setValue("packagename", packageName);
			r.setValue("apkurl", apkurl);
			r.setValue("appVerCode", appVerCode);
			if (!StringUtils.isEmpty(appIconUrl)) {
				r.setValue("appIconUrl", appIconUrl);
			}
			if (!StringUtils.isEmpty(appName)) {
				r.setValue("appName", appName);
			}
			if (!StringUtils.isEmpty(size)) {
				r.setValue("size", size);
			}
			
			//default is waiting updating status
			r.setValue("status", "waitUpdating");
			t.save();
		}
	}
	
	public static void updateStatus(String packageName,String status) {
		// An empty package or status is ignored, so this method cannot clear a status.
		if(StringUtils.isEmpty(packageName) || StringUtils.isEmpty(status)){
			return;
		}
		
		synchronized (AppStoreDatabase.lock) {
			Table t = DatabaseManager.getInstance().getTable(AppStoreDatabase.class, CouldUpdateTable.class);
			
			StringBuffer strSql = new StringBuffer(64);
			strSql.append("select * from ").append("couldUpdateRecord").append(" where ").append("packagename")
			.append("='").append(escape(packageName)).append("'");
			
			t.query(strSql.toString());
			
			// Only the first matching row's status changes.
			if (t.getRecords()!=null && t.getRecords().size()>0) {
				Record r = t.getRecords().get(0);
				r.markInsert();
				r.setValue("status", status);
				t.save();
			}
		}
	}
	
	/**
	 * @return Record if not exsited, return null
	 */
	public static Record findByPackageName(String packageName){
		synchronized (AppStoreDatabase.lock) {
			Table t = DatabaseManager.getInstance().getTable(AppStoreDatabase.class, CouldUpdateTable.class);
			
			StringBuffer strSql = new StringBuffer(64);
			strSql.append("select * from ").append("couldUpdateRecord").append(" where ").append("packagename")
			.append("='").append(escape(packageName)).append("'");
			t.query(strSql.toString());
			
			Record ret = null;
			// The query has no order by, so with duplicate rows the database decides which comes
			// first.
			if (t.getRecordCount()>0) {
				ret = t.getRecords().get(0);
			}
			return ret;
		}
	}
	
	/**
	 * Remove all the apks waiting for update.
	 */
	public static void removeAllWaiting(){
		synchronized (AppStoreDatabase.lock) {
			Table t = DatabaseManager.getInstance().getTable(AppStoreDatabase.class, CouldUpdateTable.class);
			
			// The status literal must match the default written by addRecord; rows moved to
			// another status through updateStatus are kept.
			t.query("select * from couldUpdateRecord where status = 'waitUpdating'");
			
			boolean removed = false;
			// Each matching row is marked for deletion; save runs once afterwards and is skipped
			// when nothing matched.
			for (int i=0; i<t.getRecordCount(); i++) {
				t.getRecords().get(i).markDelete();
				removed = true;
			}
			
			if (removed) {
				t.save();
			}
		}
	}

	/**
	 * List all the apks waiting for update.
	 */
	public static List<Record> listWaitingUpdate(){
		List<Record> ret;
		synchronized (AppStoreDatabase.lock) {
			Table t = DatabaseManager.getInstance().getTable(AppStoreDatabase.class, CouldUpdateTable.class);
			StringBuffer strSql = new StringBuffer(64);
			// Builds the same filter as removeAllWaiting; the doubled spaces do not matter to SQL.
			strSql.append("select * from ").append("couldUpdateRecord ").append(" where ").append("status ")
			.append(" = 'waitUpdating").append("'");
			t.query(strSql.toString());
			ret = t.getRecords();
		}
		return ret;
	}
	
	/**
	 * List all the records ordered by id.
	 */
	public static List<Record> listAll(){
		List<Record> ret;
		synchronized (AppStoreDatabase.lock) {
			Table t = DatabaseManager.getInstance().getTable(AppStoreDatabase.class, CouldUpdateTable.class);
			StringBuffer strSql = new StringBuffer(64);
			strSql.append("select * from ").append("couldUpdateRecord ").append(" order by id").append(" asc");
			t.query(strSql.toString());
			ret = t.getRecords();
		}
		return ret;
	}
	
	// doubles single quotes so the value stays inside its SQL string literal
	private static String escape(String value) {
		// A null value is returned as null and then appended as the text null, so such a lookup
		// matches packagename = 'null'. Example: it's becomes it''s.
		return value == null ? null : value.replace("'", "''");
	}

	@Override
	protected final String getPrimaryKey() {
		return "id";
	}

	@Override
	protected final void defineColumns(ArrayList<Column> columns) {
		// These names must match the strings in the queries and setValue calls; here the url
		// column is apkurl in lower case, unlike apkUrl in the downloading table.
		columns.add(new Column("id", ColumnType.COL_INT));
		columns.add(new Column("packagename", ColumnType.COL_TEXT));
		columns.add(new Column("appName", ColumnType.COL_TEXT));
		columns.add(new Column("appIconUrl", ColumnType.COL_TEXT));
		columns.add(new Column("appUrn", ColumnType.COL_TEXT));
		columns.add(new Column("appVerCode", ColumnType.COL_TEXT));
		columns.add(new Column("apkurl", ColumnType.COL_TEXT));
		columns.add(new Column("status", ColumnType.COL_TEXT));
		columns.add(new Column("size", ColumnType.COL_TEXT));
	}
	
	@Override
	public final String getTableName() {
		return "couldUpdateRecord";
	}

	@Override
	protected final Class<? extends Database> getDatabaseClass() {
		return AppStoreDatabase.class;
	}

}
