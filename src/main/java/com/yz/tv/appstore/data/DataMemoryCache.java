/*
 * Keeps parsed responses in memory, keyed by any object. It stores and returns the result of
 * clone() rather than the object passed in or held.
 */
package com.yz.tv.appstore.data;

import android.util.LruCache;

import com.yz.tv.appstore.net.BaseResponse;

public final class DataMemoryCache {
    /**
     * The limit passed to LruCache. When it is exceeded, the least recently used entries are
     * evicted first.
     */
    static LruCache<Object, BaseResponse> cache = new LruCache<Object,BaseResponse>(3*1024*1024);

    public static BaseResponse getData(Object key){
    	// If clone() throws, the exception is swallowed and the cached instance itself is
    	// returned.
    	BaseResponse result = cache.get(key);
    	if(result != null){
    		try {
				result = (BaseResponse) result.clone();
			} catch (CloneNotSupportedException e) {
			}
    	}
        return result;
    }

    public static void clearAll() {
    	cache.evictAll();
    }

    public static void putData(Object key, BaseResponse obj) {
    	try {
			// If clone() throws, nothing is stored. A null obj throws NullPointerException here.
			cache.put(key, (BaseResponse) obj.clone());
		} catch (CloneNotSupportedException e) {
		}
    }
}
