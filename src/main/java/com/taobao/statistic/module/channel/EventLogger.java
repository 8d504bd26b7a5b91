/*
 * An engine module that carries only its engine reference and has no methods of its own.
 */
package com.taobao.statistic.module.channel;

import com.taobao.statistic.core.ModuleBase;
import com.taobao.statistic.event.StatisticEngine;

/**
 * Stand-in: the engine only creates it.
 */
public final class EventLogger extends ModuleBase {
    public EventLogger(StatisticEngine engine) {
        super(engine);
    }
}
