/*
 * Process-wide registry that opens Database subclasses, keeping one per class, and hands out
 * tables attached to them. setContext must come first, since opening uses the context and the
 * existence check uses its data directory. saveTable serializes flushes per database class through
 * the flushingDatabases set.
 */
package com.yz.tv.database;

import android.content.Context;

import com.yz.tv.util.DatabaseErrorException;
import com.yz.tv.util.ObjectUtil;

import java.io.File;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public final class DatabaseManager
{
    private static DatabaseManager instance = null;
    private static Object lock = new Object();
    private Map<Class<? extends Database>, Database> databases = new HashMap<Class<? extends Database>, Database>();
    private String databasePath;
    private Context context;
    
    Set<Class<? extends Database>> flushingDatabases = Collections.synchronizedSet(new HashSet<Class<? extends Database>>());
    
    private DatabaseManager()
    {
    }
    
    public static DatabaseManager getInstance()
    {
    	// The lock guards the lazy creation so concurrent first calls share one instance.
    	synchronized (lock) {
    		if(instance == null)
                instance = new DatabaseManager();
		}
        return instance;
    }
    
    public synchronized Database getDatabase(Class<? extends Database> cls) throws DatabaseErrorException
    {
        boolean flag = false;
        if(databases.containsKey(cls))
        {
            // A cached database is reused only while its file exists under dataDir/databases. If
            // the file is gone, a fresh instance is created and opened, and it replaces the cached
            // one.
            String path = (new StringBuilder(String.valueOf(databasePath))).append(File.separator).append("databases").append(File.separator).append(databases.get(cls).getDatabaseFileName()).toString();
            flag = (new File(path)).exists();
        }
        if(!flag)
            synchronized(this)
            {
                Database database = (Database)ObjectUtil.createInstance(cls);
                if(database == null)
                    throw new DatabaseErrorException("can not create database");
                database.open(context, database.getDatabaseFileName());
                databases.put(cls, database);
            }
        return databases.get(cls);
    }
    
    public void setContext(Context context)
    {
        this.context = context;
        databasePath = context.getApplicationInfo().dataDir;
    }

    /**
     * Opens the table's database and attaches the table to it; null when the database can't be had.
     */
    public Table getTable(Class<? extends Database> dbClass, Class<? extends Table> tableClass)
    {
        try {
            return getDatabase(dbClass).attachTable(tableClass);
        } catch (DatabaseErrorException e) {
            DatabaseErrorException.logError(e.getMessage(), e);
            return null;
        }
    }

    /**
     * Opens the database before flushing. The class is held in flushingDatabases from before the
     * flush until after it; a second save of the same database waits until then.
     */
    public void saveTable(Table table) throws DatabaseErrorException
    {
        getDatabase(table.getDatabaseClass());

        synchronized (this)
        {
            // This thread waits in 2 ms sleeps while holding the manager's monitor, so other
            // getDatabase, getTable or saveTable calls on this manager block meanwhile. An
            // interrupt is ignored and the wait goes on.
            if (flushingDatabases.contains(table.getDatabaseClass())) {
                do {
                    try {
                        Thread.sleep(2);
                    }
                    catch (InterruptedException e) {
                    }
                } while (flushingDatabases.contains(table.getDatabaseClass()));
            }
            flushingDatabases.add(table.getDatabaseClass());
        }

        try {
            table.flush();
        } finally {
            // Removal runs in finally and needs no monitor, as the set is synchronized, so a
            // waiting caller sees it even if flush throws.
            flushingDatabases.remove(table.getDatabaseClass());
        }
    }
}
