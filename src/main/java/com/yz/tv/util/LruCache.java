/*
 * A size-bounded map guarded by a read/write lock: get shares the read lock, put takes the write
 * lock, and once maxSize is passed one entry is dropped.
 */
package com.yz.tv.util;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public final class LruCache<K, E>{
	/** Multiple-Thread-Shared-Resource Lock */
	final ReadWriteLock lock = new ReentrantReadWriteLock();
	/** The maximum size of Map */
	int maxSize = 20;
	
		
	/**
	 * The map keeps insertion order, so the entry removed when size passes maxSize is the first
	 * one put. The write lock is reentrant, so put can take it again here.
	 */
	private LinkedHashMap<K, E> cache = new LinkedHashMap<K, E>(maxSize){
		private static final long serialVersionUID = -9165777183357349715L;
		@Override
		protected final boolean removeEldestEntry(Map.Entry eldest) {
		      // With maxSize 20, putting a 21st distinct key removes the first. false is returned
		      // because the entry has already been removed here.
		      if(size() > maxSize){
		    	  lock.writeLock().lock();
		    	  remove(eldest.getKey());
		    	  lock.writeLock().unlock();
		      }
		      return false;
		}
	};
	
	public final E get(K key) {
		lock.readLock().lock();
		// In an insertion-ordered map, get does not change the structure, so readers can share the
		// lock.
		E e = cache.get(key);
		lock.readLock().unlock();
		return e;
	}
	
	
	public final void put(final K key, final E e) {
		// Null keys and values are dropped, so a null from get always means absent.
		if(key == null || e == null){ return; }
		
		lock.writeLock().lock();
		// Putting an existing key replaces its value but keeps its place in the eviction order.
		cache.put(key, e);
		lock.writeLock().unlock();
	}

}
