package com.yz.tv.appstore.detail;

/**
 * Holds no members; DetailRequestCallback keeps a reference to it alongside the callback.
 */
public final class AppDetailLoader {
}
