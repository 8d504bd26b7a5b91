/*
 * An engine module whose upload call only writes a packet saved message at level 2 through
 * DebugLog; nothing is sent.
 */
package com.taobao.statistic.event;

import com.taobao.statistic.core.ModuleBase;

/**
 * Stand-in for the reporter that asks the upload server to fetch the saved packets; that server
 * is not rebuilt, so a request is only logged.
 */
public final class Reporter extends ModuleBase {
    public Reporter(StatisticEngine engine) {
        super(engine);
    }

    public final void upload() {
        DebugLog.log(2, "Reporter", "packet saved");
    }
}
