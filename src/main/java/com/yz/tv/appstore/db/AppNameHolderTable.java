/*
 * Caches details per package: display name, whether it is a game, category code and name, icon url
 * and app type, all stored as text. Lookups query by package name, category code or the isGame
 * text, and return either the first match or the whole result list. saveAppName is the write path
 * that upserts: it checks exists, then either rewrites the first matching row or hands off to
 * insertAppName. Every query here runs under AppStoreDatabase.lock and reads its results from the
 * table object straight after, so queries from different helpers cannot interleave.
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

public class AppNameHolderTable extends Table {
	
	
	/**
	 * Returns null both when no row exists and when the row has no appName; the value is cast, so
	 * a non-String value would throw ClassCastException.
	 */
	public static String getAppName(String packageName){
		String ret = null;
		Record r = findByPackageName(packageName);
		if (r!=null) {
			ret = (String) r.getValue("appName");
		}
		return ret;
	}
	
	
	public static List<Record> listByCategory(String catCode){
		synchronized (AppStoreDatabase.lock) {
			Table t = DatabaseManager.getInstance().getTable(AppStoreDatabase.class, AppNameHolderTable.class);
			
			StringBuffer strSql = new StringBuffer(64);
			// A null catCode is appended as the text null, so it matches rows whose catCode is
			// that text, not the empty text that insertAppName stores for a missing code.
			strSql.append("select * from ").append("AppNameHolderRecord").append(" where ").append("catCode")
			.append("='").append(escape(catCode)).append("'");
			t.query(strSql.toString());
			
			return t.getRecords();
		}
	}
	
	public static List<Record> listByGame(boolean isGame){
		synchronized (AppStoreDatabase.lock) {
			Table t = DatabaseManager.getInstance().getTable(AppStoreDatabase.class, AppNameHolderTable.class);
			
			StringBuffer strSql = new StringBuffer(64);
            // isGame is stored as the text true or false, so the boolean is turned into that text
            // before comparing.
            String isGameStr = "false";
            if (isGame) {
                isGameStr = "true";
            }
			strSql.append("select * from ").append("AppNameHolderRecord").append(" where ").append("isGame")
			.append("='").append(isGameStr).append("'");
			t.query(strSql.toString());
			
			return t.getRecords();
		}
	}
	
	/**
	 * @return Record if not exsited, return null
	 */
	public static Record findByPackageName(String packageName){
		synchronized (AppStoreDatabase.lock) {
			Table t = DatabaseManager.getInstance().getTable(AppStoreDatabase.class, AppNameHolderTable.class);
			
			StringBuffer strSql = new StringBuffer(64);
			strSql.append("select * from ").append("AppNameHolderRecord").append(" where ").append("packagename")
			.append("='").append(escape(packageName)).append("'");
			t.query(strSql.toString());
			
			Record ret = null;
			// Only the first match is returned; the query has no order by.
			if (t.getRecordCount()>0) {
				ret = t.getRecords().get(0);
			}
			return ret;
		}
	}
	
	/**
	 * Does not look for an existing row; callers that want one row per package go through
	 * saveAppName, which checks first.
	 */
	public static void insertAppName(String pn,String an,String isGame,String catCode,String catName,String iconUrl,String appType){
		if(StringUtils.isEmpty(pn) || StringUtils.isEmpty(an)
		        || StringUtils.isEmpty(isGame)){
			return;
		}

		synchronized (AppStoreDatabase.lock) {
			Table t = DatabaseManager.getInstance().getTable(AppStoreDatabase.class, AppNameHolderTable.class);
			Record r = t.newRecord();
			t.addRecord(r);
			r.setValue("packagename",pn);
			r.setValue("appName",an);
            r.setValue("isGame",isGame);
            // Missing optional values are stored as empty text, and appType defaults to 0, so
            // later reads get text rather than null.
            r.setValue("catCode",catCode == null ? "" : catCode);
            r.setValue("catName",catName == null ? "" : catName);
            r.setValue("iconUrl",iconUrl == null ? "" : iconUrl);
            r.setValue("appType",appType == null ? "0" : appType);
			t.save();
		}
	}
	
	private static boolean exists(String pn){
		boolean ret = false;
		// An empty name returns false without running a query.
		if(StringUtils.isEmpty(pn)){
			return ret;
		}

		synchronized (AppStoreDatabase.lock) {
			Table t = DatabaseManager.getInstance().getTable(AppStoreDatabase.class, AppNameHolderTable.class);
			
			StringBuffer strSql = new StringBuffer();
			strSql.append("select * from ").append("AppNameHolderRecord").append(" where ").append("packagename")
			.append("='").append(escape(pn)).append("'");
			t.query(strSql.toString());
			
			List<Record> rs = t.getRecords();
			if (rs!=null && rs.size()>0) {
				ret = true;
			}
			
		}
		return ret;
	}
	
	/**
	 * Updates the first row for pn if one exists, otherwise inserts. An empty pn, an or isGame
	 * stores nothing. One save runs at a time, so a new package is inserted once.
	 */
	public static synchronized void saveAppName(String pn,String an,String isGame,String catCode,String catName,String iconUrl,String appType){
	    if (StringUtils.isEmpty(pn) || StringUtils.isEmpty(an)
                || StringUtils.isEmpty(isGame)) {
            return ;
        }
	    
	    // The static synchronized method holds the AppNameHolderTable class monitor for the whole
	    // check-then-write, while exists, the update block and insertAppName each take
	    // AppStoreDatabase.lock on their own; here the class monitor is always taken first.
	    if (exists(pn)) {
	        if(StringUtils.isEmpty(pn) || StringUtils.isEmpty(an)
                    || StringUtils.isEmpty(isGame)){
                return;
            }

            synchronized (AppStoreDatabase.lock) {
                Table t = DatabaseManager.getInstance().getTable(AppStoreDatabase.class, AppNameHolderTable.class);
                
                StringBuffer strSql = new StringBuffer(64);
                strSql.append("select * from ").append("AppNameHolderRecord").append(" where ")
                .append("packagename").append("='")
                .append(escape(pn)).append("'");
                t.query(strSql.toString());
                
                if (t.getRecords()!=null && t.getRecords().size()>0) {
                    Record r = t.getRecords().get(0);
                    r.markInsert();
                    
                    r.setValue("packagename",pn);
                    r.setValue("appName",an);
                    r.setValue("isGame",isGame);
                    // Unlike insertAppName, empty optional fields do not overwrite stored ones.
                    // Example: saving with catCode null keeps the previous catCode instead of
                    // writing empty text.
                    if (!StringUtils.isEmpty(catCode)) {
                        r.setValue("catCode", catCode);
                    }
                    if (!StringUtils.isEmpty(catName)) {
                        r.setValue("catName", catName);
                    }
                    if (!StringUtils.isEmpty(iconUrl)) {
                        r.setValue("iconUrl", iconUrl);
                    }
                    if (!StringUtils.isEmpty(appType)) {
                        r.setValue("appType",appType);
                    }
                    
                    t.save();
                }
            }
        }else{
            // No row was found, so the insert defaults apply: empty text for missing category and
            // icon fields, and 0 for appType.
            insertAppName(pn, an, isGame, catCode, catName, iconUrl, appType);
        }
	}
	
	
	public static List<Record> listAll(){
		synchronized (AppStoreDatabase.lock) {
			Table t = DatabaseManager.getInstance().getTable(AppStoreDatabase.class, AppNameHolderTable.class);
			
			StringBuffer strSql = new StringBuffer(64);
			// No where clause and no order, so all rows come back in whatever order the database
			// gives.
			strSql.append("select * from ").append("AppNameHolderRecord");
			t.query(strSql.toString());
			return t.getRecords();
		}
	}

	// doubles single quotes so the value stays inside its SQL string literal
	private static String escape(String value) {
		return value == null ? null : value.replace("'", "''");
	}

	@Override
	protected final String getPrimaryKey() {
		return "id";
	}

	@Override
	protected final void defineColumns(ArrayList<Column> columns) {
		// Every column besides id is text, including isGame, which holds the strings true and
		// false.
		columns.add(new Column("id", ColumnType.COL_INT));
		columns.add(new Column("packagename", ColumnType.COL_TEXT));
		columns.add(new Column("appName", ColumnType.COL_TEXT));
		columns.add(new Column("isGame", ColumnType.COL_TEXT));
		columns.add(new Column("catCode", ColumnType.COL_TEXT));
		columns.add(new Column("catName", ColumnType.COL_TEXT));
		columns.add(new Column("iconUrl", ColumnType.COL_TEXT));
		columns.add(new Column("appType", ColumnType.COL_TEXT));
	}

	@Override
	public final String getTableName() {
		return "AppNameHolderRecord";
	}

	@Override
	protected final Class<? extends Database> getDatabaseClass() {
		return AppStoreDatabase.class;
	}

}
