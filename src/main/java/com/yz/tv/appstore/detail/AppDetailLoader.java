package com.yz.tv.appstore.detail;

/**
 * Holds no members; AppDetailLoader$1 keeps a reference to it alongside the callback.
 */
public final class AppDetailLoader {
}
