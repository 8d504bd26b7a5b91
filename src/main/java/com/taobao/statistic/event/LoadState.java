/*
 * Holds two one-way flags, loaded and failed, which start false and are only ever set true.
 */
package com.taobao.statistic.event;

public final class LoadState {
    private boolean loaded = false;
    private boolean failed = false;

    public final boolean isLoaded() {
        return this.loaded;
    }

    public final void markLoaded() {
        loaded = true;
    }

    public final void markFailed() {
        failed = true;
    }
}
