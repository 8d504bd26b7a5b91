/*
 * An engine module that records a reporter and a ready flag. init marks it ready whatever context
 * it gets, and nothing clears the flag, so isReady stays true after the first init.
 */
package com.taobao.statistic.module.channel;

import android.content.Context;

import com.taobao.statistic.core.ModuleBase;
import com.taobao.statistic.event.Reporter;
import com.taobao.statistic.event.StatisticEngine;

/**
 * Stand-in for the channel to the upload server, which is not rebuilt: it only keeps its reporter
 * and whether it was set up.
 */
public final class Sender extends ModuleBase {
    private Reporter reporter = null;
    private boolean ready = false;

    public Sender(StatisticEngine engine) {
        super(engine);
    }

    public final void setReporter(Reporter reporter) {
        this.reporter = reporter;
    }

    public final boolean isReady() {
        return ready;
    }

    public final void init(Context context) {
        ready = true;
    }
}
