/*
 * Base for request parameter objects, each giving its method name and a cache key.
 */
package com.yz.tv.appstore.net;

public abstract class BaseRequest implements Model {

    private static final long serialVersionUID = -6751476082580618537L;

    public abstract String getMethod();

    /**
     * 此url的缓存码
     */
    public abstract String getCacheKey();
}
