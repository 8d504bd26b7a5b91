/*
 * An engine module whose prepare and start calls do nothing, so their order does not matter.
 */
package com.taobao.statistic.module.sampling;

import com.taobao.statistic.core.ModuleBase;
import com.taobao.statistic.event.StatisticEngine;

/**
 * Stand-in for upload sampling, which runs only with upload enabled (Settings keeps it off).
 */
public final class Sampler extends ModuleBase {
    public Sampler(StatisticEngine engine) {
        super(engine);
    }

    public final void prepare() {
    }

    public final void start() {
    }
}
