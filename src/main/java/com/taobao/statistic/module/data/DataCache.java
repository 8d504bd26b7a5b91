/*
 * Made only through the static create factory, since the constructor is private; its onPause call
 * has no effect.
 */
package com.taobao.statistic.module.data;

import com.taobao.statistic.core.ModuleBase;
import com.taobao.statistic.event.StatisticEngine;

/**
 * Stand-in: the engine creates it and tells it of a pause.
 */
public final class DataCache extends ModuleBase {
    private DataCache(StatisticEngine engine) {
        super(engine);
    }

    public static DataCache create(StatisticEngine engine) {
        return new DataCache(engine);
    }

    public final void onPause() {
    }
}
