/*
 * An engine module that only keeps its engine reference from ModuleBase.
 */
package com.taobao.statistic.module.trace;

import com.taobao.statistic.core.ModuleBase;
import com.taobao.statistic.event.StatisticEngine;

/**
 * Stand-in: the engine only creates it.
 */
public final class TraceCollector extends ModuleBase {
    public TraceCollector(StatisticEngine engine) {
        super(engine);
    }
}
