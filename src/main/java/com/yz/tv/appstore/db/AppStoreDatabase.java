/*
 * Database type whose static lock the table helpers hold around each query and its read.
 */
package com.yz.tv.appstore.db;

import com.yz.tv.database.Database;

public final class AppStoreDatabase extends Database{
	public static final Object lock = new Object();
}
