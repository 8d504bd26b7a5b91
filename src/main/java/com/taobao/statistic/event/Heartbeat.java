/*
 * An engine module whose start call does nothing with the interval it receives.
 */
package com.taobao.statistic.event;

import com.taobao.statistic.core.ModuleBase;

/**
 * Stand-in for the heartbeat to the upload server, which is not rebuilt; Config keeps it off.
 */
public final class Heartbeat extends ModuleBase {
    public Heartbeat(StatisticEngine engine) {
        super(engine);
    }

    public final void start(int interval) {
    }
}
