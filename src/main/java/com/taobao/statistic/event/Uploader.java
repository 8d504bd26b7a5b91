/*
 * An engine module whose start and stop calls have no effect, so it holds no running state.
 */
package com.taobao.statistic.event;

import com.taobao.statistic.core.ModuleBase;

/**
 * Stand-in for the upload stage of the pipeline: the upload server is not rebuilt, so the
 * packets stay as files in the engine's data folder.
 */
public final class Uploader extends ModuleBase {
    public Uploader(StatisticEngine engine) {
        super(engine);
    }

    public final void start() {
    }

    public final void stop() {
    }
}
