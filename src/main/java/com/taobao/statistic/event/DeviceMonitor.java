/*
 * An engine module with no behaviour beyond holding its engine reference.
 */
package com.taobao.statistic.event;

import com.taobao.statistic.core.ModuleBase;

/**
 * Stand-in: the engine only creates it.
 */
public final class DeviceMonitor extends ModuleBase {
    public DeviceMonitor(StatisticEngine engine) {
        super(engine);
    }
}
