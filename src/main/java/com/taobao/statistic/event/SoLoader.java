/*
 * Keeps one shared instance, created on the first getInstance call under the class lock, so every
 * caller sees the same LoadState, already marked loaded before it is handed out.
 */
package com.taobao.statistic.event;

import android.content.Context;

/**
 * Stand-in for the loader of the engine's native library, which can't be had here; its only
 * user, NDKUtils.Compress, has a Java replacement, so the state reports it loaded.
 */
public final class SoLoader {
    private static SoLoader instance = null;
    private final LoadState loadState = new LoadState();

    private SoLoader() {
        loadState.markLoaded();
    }

    public static synchronized SoLoader getInstance(Context context) {
        if (instance == null) {
            instance = new SoLoader();
        }
        return instance;
    }

    public final LoadState getLoadState() {
        return loadState;
    }
}
